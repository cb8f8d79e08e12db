/*
 * Tests the calls a user makes on the current line: review and saveReview, checkApprove and
 * approve, assign and saveAssign, transfer and saveTransfer, pending and unpending, and
 * checkReject and saveReject. review, checkApprove, assign, transfer and checkReject report a
 * status code and leave the line as it was. The save forms and approve write the change. The tests
 * follow the code each user gets before, during and after that step.
 */
package com.altanor.wf;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DecisionTest extends WorkFlowTestBase {

    @Test
    void reviewAndSaveReviewGiveEachReviewerItsCode() throws Exception {
        String doc = newDoc("REV-1", purchase);
        // Before setInitialAssignment the Review line is not reached, so budi gets #UNDONE#.
        assertEquals("#UNDONE#", wf.review(doc, ua("budi")));
        wf.setInitialAssignment(doc, "andi", ua("andi"));
        assertEquals("#SUCCESSCURRENT#", wf.review(doc, ua("budi")));
        assertEquals("#UNAUTHORIZED#", wf.saveReview(doc, ua("dewi")));

        assertEquals("#SUCCESS#", wf.saveReview(doc, ua("budi")));
        assertEquals("budi", closedBy(doc, "Review"));
        // After budi's save, budi gets #SUCCESSTRACK# and citra, the other user on the line, gets
        // #DONEBYOTHER#.
        assertEquals("#SUCCESSTRACK#", wf.review(doc, ua("budi")));
        assertEquals("#DONEBYOTHER#", wf.review(doc, ua("citra")));
        // while the next line is still open, the reviewer may save again (the wfCode form)
        assertEquals("#SUCCESS#", wf.saveReview(doc, "PR01", ua("budi")));
        // Each save writes its own track row, so two saves by budi leave two.
        assertEquals(2, count("T_TRACKWORKFLOW", "DOCNO='REV-1' AND ACTIVITY='Review' AND USERNAME='budi'"));

        wf.saveAssign(doc, ua("dewi"), new String[]{"APPROVER"}, new String[]{"eko"});
        // Once Assign is saved the document has moved past Review, and both review and saveReview
        // give budi #DONE#.
        assertEquals("#DONE#", wf.review(doc, ua("budi")));
        assertEquals("#DONE#", wf.saveReview(doc, "PR01", ua("budi")));
    }

    @Test
    void reviewOfAnUnassignedOrClosedDocument() throws Exception {
        String doc = atReview("REV-2");
        // The line says it is assigned but names nobody, which review reports as #NOTASSIGNED#.
        sql("UPDATE T_SELECTEDWORKFLOW SET ASSIGNEDPIC='#ASSIGNED#' WHERE DOCNO='REV-2' AND ACTIVITY='Review'");
        assertEquals("#NOTASSIGNED#", wf.review(doc, ua("budi")));

        // forceAssign names budi as the Review PIC so that he may reject; after the reject both
        // review calls see #CLOSED#.
        wf.forceAssign(doc, "PR", "REVIEWER", "budi", ua("dewi"));
        assertEquals("#SUCCESS#", wf.reject(doc, ua("budi")));
        assertEquals("#CLOSED#", wf.review(doc, ua("budi")));
        assertEquals("#CLOSED#", wf.saveReview(doc, ua("budi")));
    }

    @Test
    void checkApproveAndApprove() throws Exception {
        String doc = atAssign("APP-1");
        // the Assign line is closed without naming an approver
        wf.forceCloseLine(doc, ua("dewi"), "PR01", 1, 3, 1);
        // Approve still carries the #ASSIGNED# marker that setWorkflow gives it, since no approver
        // was named, hence #NOTASSIGNED#.
        assertEquals("#NOTASSIGNED#", wf.approve(doc, ua("eko")));

        wf.forceAssign(doc, "PR", "APPROVER", "eko", ua("dewi"));
        assertEquals("#SUCCESS#", wf.checkApprove(doc, ua("eko")));
        assertNull(closedBy(doc, "Approve"));
        assertEquals("#UNAUTHORIZED#", wf.checkApprove(doc, ua("dewi")));
        assertEquals("#UNAUTHORIZED#", wf.approve(doc, ua("dewi")));

        assertEquals("#SUCCESS#", wf.approve(doc, ua("eko")));
        assertEquals("eko", closedBy(doc, "Approve"));
        assertEquals(1, count("T_TRACKWORKFLOW", "DOCNO='APP-1' AND ACTIVITY='Approve' AND USERNAME='eko'"));
        assertEquals("#DONE#", wf.approve(doc, ua("eko")));
        assertEquals("#DONE#", wf.checkApprove(doc, ua("eko")));

        // the approval's track row can't be written: approve says so
        doc = atApprove("APP-2");
        // The CHECK only stops the Approve track insert of APP-2, and it is dropped right after so
        // later tests can still write track rows.
        sql("ALTER TABLE T_TRACKWORKFLOW ADD CONSTRAINT NO_APP2 CHECK (DOCNO <> 'APP-2' OR ACTIVITY <> 'Approve')");
        assertEquals("#FAILED#", wf.approve(doc, ua("eko")));
        sql("ALTER TABLE T_TRACKWORKFLOW DROP CONSTRAINT NO_APP2");
    }

    @Test
    void assignAndSaveAssign() throws Exception {
        String doc = atAssign("ASG-1");
        assertEquals("#SUCCESS#", wf.assign(doc, ua("dewi"), purchase));
        assertEquals("#UNAUTHORIZED#", wf.assign(doc, ua("budi"), purchase));
        // Two groups with only one username are refused, and Assign stays open.
        assertEquals("#FAILED#", wf.saveAssign(doc, ua("dewi"), new String[]{"APPROVER", "FINANCE"}, new String[]{"eko"}));
        assertNull(closedBy(doc, "Assign"));

        assertEquals("#SUCCESS#", wf.saveAssign(doc, ua("dewi"), new String[]{"APPROVER$4", "STAFF$5"}, new String[]{"eko", "citra"}));
        assertEquals("eko", one("SELECT ASSIGNEDPIC FROM T_SELECTEDWORKFLOW WHERE DOCNO='ASG-1' AND ACTIVITY='Approve'"));
        // STAFF has no line 5: its FinishedNotification line (6) keeps the sender
        assertEquals("andi", one("SELECT ASSIGNEDPIC FROM T_SELECTEDWORKFLOW WHERE DOCNO='ASG-1' AND GROUPWORKFLOWCODE='STAFF'"));
        assertEquals("dewi", closedBy(doc, "Assign"));
        assertEquals("#DONE#", wf.assign(doc, ua("dewi"), purchase));
        // Once Assign is closed, any further saveAssign returns #FAILED#.
        assertEquals("#FAILED#", wf.saveAssign(doc, ua("dewi"), new String[]{"APPROVER"}, new String[]{"fajar"}));

        doc = atAssign("ASG-2");
        // A username with an apostrophe is stored as given.
        assertEquals("#SUCCESS#", wf.saveAssign(doc, ua("dewi"), new String[]{"APPROVER"}, new String[]{"o'neil"}));
        assertEquals("o'neil", one("SELECT ASSIGNEDPIC FROM T_SELECTEDWORKFLOW WHERE DOCNO='ASG-2' AND ACTIVITY='Approve'"));
    }

    @Test
    void transferOnlyToAGroupTheWorkflowAllows() throws Exception {
        String doc = atReview("TRF-1");
        assertEquals("#INVALIDGROUPWORKFLOWCODE#", wf.saveTransfer(doc, ua("budi"), purchase, "FINANCE"));
        // Both calls give #INVALIDGROUPWORKFLOWCODE#: FINANCE is not a group this transfer allows,
        // and O'NEIL, with its quote, is no group at all.
        assertEquals("#INVALIDGROUPWORKFLOWCODE#", wf.transfer(doc, ua("budi"), purchase, "O'NEIL"));
        assertEquals("#UNAUTHORIZED#", wf.transfer(doc, ua("dewi"), purchase, "MANAGER"));
        assertEquals("#SUCCESS#", wf.transfer(doc, ua("budi"), purchase, "MANAGER"));
        // transfer only checks: it returns #SUCCESS# but the Review line keeps REVIEWER until
        // saveTransfer.
        assertEquals("REVIEWER", one("SELECT GROUPWORKFLOWCODE FROM T_SELECTEDWORKFLOW WHERE DOCNO='TRF-1' AND ACTIVITY='Review'"));

        assertEquals("#SUCCESS#", wf.saveTransfer(doc, ua("budi"), purchase, "MANAGER"));
        assertEquals("MANAGER", one("SELECT GROUPWORKFLOWCODE FROM T_SELECTEDWORKFLOW WHERE DOCNO='TRF-1' AND ACTIVITY='Review'"));
        assertEquals("#SUCCESSCURRENT#", wf.review(doc, ua("dewi")));
        // After the move, dewi of MANAGER holds Review and budi is no longer on it.
        assertEquals("#UNAUTHORIZED#", wf.review(doc, ua("budi")));
    }

    @Test
    void pendingAndUnpending() throws Exception {
        String doc = atReview("PND-1");
        assertEquals("#UNAUTHORIZED#", wf.pending(doc, ua("dewi"), 2));
        assertEquals("#SUCCESS#", wf.pending(doc, ua("budi"), 2));
        assertEquals("2|2|budi", one("SELECT WORKFLOWLINESID||'|'||DURATION||'|'||USERNAME FROM T_PENDINGWORKFLOW WHERE DOCNO='PND-1'"));
        // The duration 2 is counted in months: UNTILDATE is two months after DATE_.
        assertEquals("2", one("SELECT DATEDIFF(MONTH, DATE_, UNTILDATE) FROM T_PENDINGWORKFLOW WHERE DOCNO='PND-1'"));

        assertTrue(wf.unpending(doc, ua("budi")));
        assertEquals(0, count("T_PENDINGWORKFLOW", "DOCNO='PND-1'"));
    }

    @Test
    void rejectClosesTheDocumentAndMailsEveryoneOnIt() throws Exception {
        String doc = atAssign("REJ-1");
        assertEquals("#UNAUTHORIZED#", wf.checkReject(doc, "budi"));
        assertEquals("#SUCCESS#", wf.checkReject(doc, "dewi"));
        assertEquals("#SUCCESS#", wf.saveReject(doc, purchase, ua("dewi"), "too expensive"));

        assertTrue(wf.isClosedWorkflow(doc));
        // All six lines get REJECTBY dewi with CLOSEBY left null, and no track row of the document
        // stays uncancelled.
        assertEquals(6, count("T_SELECTEDWORKFLOW", "DOCNO='REJ-1' AND REJECTBY='dewi' AND CLOSEBY IS NULL"));
        assertEquals(0, count("T_TRACKWORKFLOW", "DOCNO='REJ-1' AND CANCELLED=0"));
        // Every user on the document gets one reject mail, the creator andi and fajar of the
        // unreached FINANCE line included.
        for (String user : new String[]{"andi", "budi", "citra", "dewi", "fajar"}) {
            assertEquals(List.of("Purchase Request REJ-1 direject"), subjects(user + "@mail.example"), user);
        }
        assertTrue(body(mailTo("andi@mail.example")).contains("Direject oleh : Dewi Manager, Alasan : too expensive"));
        assertEquals("#CLOSED#", wf.checkReject(doc, "dewi"));
        // Once rejected, checkReject reports #CLOSED# and a second saveReject returns #FAILED#.
        assertEquals("#FAILED#", wf.saveReject(doc, purchase, ua("dewi"), "again"));
    }
}
