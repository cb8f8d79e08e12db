/*
 * Tests the mails sent when the Notification or FinishedNotification line is closed, and the Print
 * step of the leave module, whose two review lines are current together. Recipients, CC lists,
 * subjects and bodies are read back from GreenMail through the base class helpers.
 */
package com.altanor.wf;

import jakarta.mail.Message;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class NotifyTest extends WorkFlowTestBase {

    static String cc(MimeMessage mail) throws Exception {
        // InternetAddress.toString joins the addresses with ", ", the form the assertions compare
        // against.
        return InternetAddress.toString(mail.getRecipients(Message.RecipientType.CC));
    }

    @Test
    void notificationOfAGroupLineMailsTheWholeGroupWithCcListAndSuperior() throws Exception {
        String doc = atNotification("NOT-1");
        assertEquals("#SUCCESS#", wf.notification(doc, ua("eko"), purchase, "IND"));
        assertEquals("eko", closedBy(doc, "Notification"));
        MimeMessage mail = mailTo("fajar@mail.example");
        assertEquals("Notifikasi Purchase Request NOT-1", mail.getSubject());
        // The line's CC list comes first, then dewi as the superior.
        assertEquals("audit@mail.example, purchasing@mail.example, dewi@mail.example", cc(mail));
        assertEquals("#DONE#", wf.notification(doc, ua("eko"), purchase, "IND"));
    }

    @Test
    void notificationOfAnAssignedLineMailsItsPic() throws Exception {
        String doc = atNotification("NOT-2");
        wf.forceAssign(doc, "PR", "FINANCE", "PR01", 5, 1, "fajar", ua("dewi"));
        wf.forceCCList(doc, "PR", "FINANCE", "PR01", 5, "boss@mail.example", ua("dewi"));
        assertEquals("#SUCCESS#", wf.notification(doc, ua("eko"), purchase, "IND"));
        // With the line assigned to fajar only fajar is mailed, and the forced CC list replaces
        // the line's own, leaving boss and dewi.
        assertEquals("boss@mail.example, dewi@mail.example", cc(mailTo("fajar@mail.example")));
        // GreenMail stores one copy per recipient: fajar, boss and dewi make three.
        assertEquals(3, greenMail.getReceivedMessages().length);
    }

    @Test
    void aTestingModuleMailsItsTestingPicInsteadOfTheGroup() throws Exception {
        String doc = newDoc("LV-1", leave);
        wf.setInitialAssignment(doc, "andi", ua("andi"));
        wf.saveReview(doc, ua("budi"));
        wf.saveReview(doc, ua("dewi"));
        wf.print_(doc, "LV", ua("andi"));
        // The leave module has isTesting 1, so the mail goes to its testPIC alone, and the single
        // stored message shows no group member got a copy.
        assertEquals("#SUCCESS#", wf.notification(doc, ua("andi"), leave, "IND"));
        assertEquals(List.of("Notifikasi Leave Request LV-1"), subjects("tester@mail.example"));
        assertEquals(1, greenMail.getReceivedMessages().length);
    }

    @Test
    void parallelLinesAreCurrentTogetherAndPrintWaitsForBoth() throws Exception {
        String doc = newDoc("LV-2", leave);
        wf.setInitialAssignment(doc, "andi", ua("andi"));
        assertEquals("#SUCCESSCURRENT#", wf.review(doc, ua("budi")));
        assertEquals("#SUCCESSCURRENT#", wf.review(doc, ua("dewi")));
        wf.saveReview(doc, ua("budi"));
        // Print is still closed to andi while dewi's parallel Review is open.
        assertFalse(wf.print_(doc, "LV", ua("andi")));
        assertEquals("#SUCCESSCURRENT#", wf.review(doc, ua("dewi")));
        wf.saveReview(doc, ua("dewi"));

        assertFalse(wf.print_(doc, "LV", ua("budi")));
        assertTrue(wf.print_(doc, "LV", ua("andi")));
        assertEquals("andi", closedBy(doc, "Print"));
        // A second print_ by andi still returns true but writes no second track row.
        assertTrue(wf.print_(doc, "LV", ua("andi")));
        assertEquals(1, count("T_TRACKWORKFLOW", "DOCNO='LV-2' AND ACTIVITY='Print'"));
    }

    @Test
    void finishedNotificationMailsTheCreatorTheMessageAndClosesTheWorkflow() throws Exception {
        String doc = atNotification("FIN-1");
        // FinishedNotification is refused while Notification is still open.
        assertEquals("#FAILED#", wf.finishedNotification(doc, ua("eko"), purchase, "IND"));
        wf.notification(doc, ua("eko"), purchase, "IND");
        assertFalse(wf.isClosedWorkflow(doc));

        assertEquals("#SUCCESS#", wf.finishedNotification(doc, ua("eko"), purchase, "IND"));
        assertTrue(wf.isClosedWorkflow(doc));
        MimeMessage mail = mailTo("andi@mail.example");
        assertEquals("Purchase Request FIN-1 selesai", mail.getSubject());
        assertEquals("dewi@mail.example", cc(mail));
        // The body shows the request's description and amount from the module view, here the
        // Laptops and 5000 that newDoc inserts.
        assertTrue(body(mail).contains("Permintaan Anda telah disetujui:<br/><br/><table><tr><td>Keterangan</td><td>:</td><td>Laptops</td></tr>"
                + "<tr><td>Jumlah</td><td>:</td><td>5000</td></tr></table><br/>Terima kasih<br/>"));
        assertTrue(body(mail).contains("<a href='http://localhost/purchase/Detail/?docNo=FIN-1'>Lihat Dokumen</a>"));
        assertEquals("#CLOSED#", wf.notification(doc, ua("eko"), purchase, "IND"));
    }
}
