/*
 * Tests how setWorkflow picks a path from the request's data and copies its lines, and how send,
 * sendNotif, setReminder and notifCreator mail, push and log reminders for the current lines.
 */
package com.altanor.wf;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SetupAndSendTest extends WorkFlowTestBase {

    @Test
    void setWorkflowCopiesTheLinesOfThePathTheDocumentMeets() throws Exception {
        String doc = newDoc("SET-1", purchase);
        assertTrue(wf.haveWorkflow(doc));
        assertEquals(1, wf.getSelectedPath(doc, "PR01"));
        assertEquals(6, wf.getNumberOfLine(doc, "PR01"));
        // The creator is PIC of the #SELF# line; group lines get #GROUP#, and lines whose PIC is
        // named later get #ASSIGNED#.
        assertEquals("andi", one("SELECT ASSIGNEDPIC FROM T_SELECTEDWORKFLOW WHERE DOCNO='SET-1' AND GROUPWORKFLOWCODE='#SELF#'"));
        assertEquals("#GROUP#", one("SELECT ASSIGNEDPIC FROM T_SELECTEDWORKFLOW WHERE DOCNO='SET-1' AND ACTIVITY='Review'"));
        assertEquals("#ASSIGNED#", one("SELECT ASSIGNEDPIC FROM T_SELECTEDWORKFLOW WHERE DOCNO='SET-1' AND ACTIVITY='Approve'"));

        sql("INSERT INTO PURCHASE.T_REQUEST VALUES ('SET-2', 'Paper', 300, 'IT', 'andi', systimestamp)");
        assertTrue(wf.setWorkflow("SET-2", purchase, ua("andi")));
        // 300 from IT takes path 2, three lines of which two get andi as PIC.
        assertEquals(2, wf.getSelectedPath("SET-2", "PR01"));
        assertEquals(3, wf.getNumberOfLine("SET-2", "PR01"));
        assertEquals(2, count("T_SELECTEDWORKFLOW", "DOCNO='SET-2' AND ASSIGNEDPIC='andi'"));

        // 4000 from HR meets neither path's terms
        sql("INSERT INTO PURCHASE.T_REQUEST VALUES ('SET-3', 'Chairs', 4000, 'HR', 'andi', systimestamp)");
        // No path matches, yet setWorkflow returns true; it copies no lines and getSelectedPath
        // gives null.
        assertTrue(wf.setWorkflow("SET-3", purchase, ua("andi")));
        assertFalse(wf.haveWorkflow("SET-3"));
        assertNull(wf.getSelectedPath("SET-3", "PR01"));
    }

    @Test
    void aWorkflowWithoutPathsCopiesItsPathZeroLines() throws Exception {
        String doc = newDoc("SET-4", leave);
        assertEquals(6, wf.getNumberOfLine(doc, "LV01"));
        // A workflow without paths reports path 0, not null.
        assertEquals(0, wf.getSelectedPath(doc, "LV01"));
    }

    @Test
    void sendClosesTheInitialAssignmentAndMailsAndPushesTheCurrentPics() throws Exception {
        String doc = newDoc("SEND-1", purchase);
        pushes.clear();
        assertTrue(wf.send(doc, purchase, ua("andi")));

        assertEquals("andi", closedBy(doc, "InitialAssignment"));
        assertEquals(1, count("T_TRACKWORKFLOW", "DOCNO='SEND-1' AND ACTIVITY='InitialAssignment' AND USERNAME='andi' AND CANCELLED=0"));
        // the InitialAssignment's ASSIGNGROUP STAFF: its FinishedNotification line now has the sender as PIC
        assertEquals("andi", one("SELECT ASSIGNEDPIC FROM T_SELECTEDWORKFLOW WHERE DOCNO='SEND-1' AND GROUPWORKFLOWCODE='STAFF'"));

        assertEquals(List.of("Mohon review Purchase Request SEND-1"), subjects("budi@mail.example"));
        assertEquals(List.of("Mohon review Purchase Request SEND-1"), subjects("citra@mail.example"));
        assertTrue(body(mailTo("budi@mail.example")).contains("<td>Jumlah</td><td>:</td><td>5000</td>"));
        // Both reviewers are mailed, but only budi has a GCM device (hasGCM gives null for citra),
        // so one push.
        assertEquals(1, pushes.size());
        assertTrue(pushes.get(0).startsWith("subject=Mohon review Purchase Request SEND-1&message=You have "));
        assertTrue(pushes.get(0).contains("&device=gcm-device-budi&date="));

        // One reminder row per Review user, both with sender andi.
        assertEquals(2, count("T_REMINDERLOG", "DOCNO='SEND-1' AND ACTIVITY='Review' AND SENDER='andi'"));
        assertEquals("citra@mail.example", one("SELECT SENDTO FROM T_REMINDERLOG WHERE DOCNO='SEND-1' AND RECIPIENTUSERNAME='citra'"));

        // while its reminders stand, sendNotif sends nothing again
        assertFalse(wf.sendNotif(doc, "PR"));
        // Counts stay at two mails and one push.
        assertEquals(2, greenMail.getReceivedMessages().length);
        assertEquals(1, pushes.size());
    }

    @Test
    void setReminderLogsTheAssignedPicOfTheLinesThatNeedIt() throws Exception {
        String doc = atApprove("REM-1");
        wf.setReminder(doc, "IND", "dewi");
        // Only the Approve line, whose PIC eko was named by saveAssign, gets a row; its SENDER is
        // the dewi passed in and CREATORNAME the creator's user name.
        assertEquals(1, count("T_REMINDERLOG", "DOCNO='REM-1'"));
        assertEquals("eko|eko@mail.example|Mohon approve Purchase Request REM-1|dewi|Andi Staff",
                one("SELECT RECIPIENTUSERNAME||'|'||SENDTO||'|'||SUBJECT||'|'||SENDER||'|'||CREATORNAME FROM T_REMINDERLOG WHERE DOCNO='REM-1'"));
        assertTrue(one("SELECT BODY FROM T_REMINDERLOG WHERE DOCNO='REM-1'").startsWith("<html>"));
    }

    @Test
    void notifCreatorMailsTheSignedInCreator() throws Exception {
        String doc = newDoc("CRE-1", purchase);
        assertTrue(wf.notifCreator(doc, purchase, ua("andi")));
        assertEquals(List.of("Dokumen Purchase Request CRE-1 telah dibuat"), subjects("andi@mail.example"));
        // A document number with no request row gives false.
        assertFalse(wf.notifCreator("CRE-NONE", purchase, ua("andi")));
    }
}
