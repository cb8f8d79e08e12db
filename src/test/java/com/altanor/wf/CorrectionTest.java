/*
 * Tests the WorkFlow calls that take back or override earlier steps: undo, undoClose, return_,
 * checkCurrentLineReturn_2, returnUndo, the forceAssign forms, forceCCList, forceCloseLine and the
 * remove and clear calls. Each test builds a document at a chosen stage with the base class
 * helpers. Most then call the correction as a user who may not make it and as one who may, and
 * read the result back from CLOSEBY, the CANCELLED flags and the GreenMail inboxes.
 */
package com.altanor.wf;

import com.altanor.masterdata.entity.Module;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CorrectionTest extends WorkFlowTestBase {

    /**
     * Returns null when no line has that activity, and the first row's PIC if several do.
     */
    static String pic(String docNo, String activity) {
        return one("SELECT ASSIGNEDPIC FROM T_SELECTEDWORKFLOW WHERE DOCNO='" + docNo + "' AND ACTIVITY='" + activity + "'");
    }

    @Test
    void undoReopensTheLineTheUserClosedLast() throws Exception {
        String doc = atAssign("UND-1");
        // atAssign leaves Review closed by budi, so only budi may undo it; citra, who is on the
        // same Review line, is refused.
        assertEquals("#UNAUTHORIZED#", wf.undo(doc, ua("citra"), purchase));
        assertEquals("#SUCCESS#", wf.undo(doc, ua("budi"), purchase));
        assertNull(closedBy(doc, "Review"));
        // The undone step's track row stays in the table, flagged CANCELLED=1 rather than deleted.
        assertEquals(1, count("T_TRACKWORKFLOW", "DOCNO='UND-1' AND ACTIVITY='Review' AND CANCELLED=1"));
        assertEquals("#SUCCESSCURRENT#", wf.review(doc, ua("budi")));
        // With Review open again the Assign line is not reached yet, so dewi gets #UNDONE#.
        assertEquals("#UNDONE#", wf.assign(doc, ua("dewi"), purchase));
    }

    @Test
    void undoCloseReopensTheFinishedNotification() throws Exception {
        String doc = atNotification("UND-2");
        wf.notification(doc, ua("eko"), purchase, "IND");
        wf.finishedNotification(doc, ua("eko"), purchase, "IND");
        assertFalse(wf.undoClose(doc, ua("andi"), purchase));
        assertTrue(wf.undoClose(doc, ua("eko"), purchase));
        assertFalse(wf.isClosedWorkflow(doc));
        assertNull(closedBy(doc, "FinishedNotification"));
        assertEquals("eko", closedBy(doc, "Notification"));
        // With the workflow open again there is nothing closed for undoClose to reopen, so the
        // second call returns false.
        assertFalse(wf.undoClose(doc, ua("eko"), purchase));
    }

    @Test
    void returnReopensTheLinesFromTheTargetOnAndMailsTheirClosers() throws Exception {
        String doc = atApprove("RET-1");
        assertEquals("#UNAUTHORIZED#", wf.return_(doc, ua("budi"), purchase, "PR01", 1, 2, 1, "no"));
        assertEquals("#SUCCESS#", wf.return_(doc, ua("eko"), purchase, "PR01", 1, 2, 1, "wrong amount"));

        assertNull(closedBy(doc, "Review"));
        assertNull(closedBy(doc, "Assign"));
        assertEquals("andi", closedBy(doc, "InitialAssignment"));
        assertEquals(2, count("T_TRACKWORKFLOW", "DOCNO='RET-1' AND CANCELLED=1"));
        assertEquals(List.of("Purchase Request RET-1 dikembalikan"), subjects("budi@mail.example"));
        assertEquals(List.of("Purchase Request RET-1 dikembalikan"), subjects("dewi@mail.example"));
        assertTrue(body(mailTo("dewi@mail.example")).contains("This document was returned by : Eko Director, Reason : wrong amount"));
        assertEquals("#SUCCESSCURRENT#", wf.review(doc, ua("budi")));
    }

    @Test
    void returnToTheFirstLineMarksTheCurrentLineAndReopensEveryLine() throws Exception {
        String doc = atApprove("RET-2");
        assertEquals("#SUCCESS#", wf.return_(doc, ua("eko"), purchase, "PR01", 1, 1, 1, "start over"));
        assertEquals("eko", one("SELECT REJECTBY FROM T_SELECTEDWORKFLOW WHERE DOCNO='RET-2' AND ACTIVITY='Approve'"));
        assertEquals(0, count("T_SELECTEDWORKFLOW", "DOCNO='RET-2' AND CLOSEBY IS NOT NULL"));
        assertEquals(List.of("Purchase Request RET-2 dikembalikan"), subjects("andi@mail.example"));
        assertFalse(wf.isClosedWorkflow(doc));
        assertEquals("#SUCCESS#", wf.setInitialAssignment(doc, "andi", ua("andi")));
    }

    @Test
    void checkCurrentLineReturn2ReopensFromTheTargetAndMailsTheClosers() throws Exception {
        String doc = atApprove("RET-3");
        assertEquals("#UNAUTHORIZED#", wf.checkCurrentLineReturn_2(doc, ua("dewi"), purchase, 1, 3, 1, "no"));
        assertEquals("#SUCCESS#", wf.checkCurrentLineReturn_2(doc, ua("eko"), purchase, 1, 3, 1, "check again"));
        assertEquals("budi", closedBy(doc, "Review"));
        assertNull(closedBy(doc, "Assign"));
        assertTrue(body(mailTo("dewi@mail.example")).contains("This document was returned by : Eko Director, Reason : check again"));
        assertEquals("#SUCCESS#", wf.assign(doc, ua("dewi"), purchase));

        // ids of two digits: returning to line 10 of the first workflow reopens the second one's closed line too
        Module twoWorkflows = module("RT", "Return Test", 0);
        doc = newDoc("RET-5", twoWorkflows);
        wf.setInitialAssignment(doc, "andi", ua("andi"));
        wf.saveReview(doc, ua("dewi"));
        assertEquals("#SUCCESS#", wf.checkCurrentLineReturn_2(doc, ua("eko"), twoWorkflows, 1, 10, 1, "again"));
        assertEquals(0, count("T_SELECTEDWORKFLOW", "DOCNO='RET-5' AND CLOSEBY IS NOT NULL"));
    }

    @Test
    void returnUndoReopensTheLatestClosedLineAndMailsItsUsers() throws Exception {
        String doc = newDoc("RET-4", purchase);
        assertEquals("#UNAUTHORIZED#", wf.returnUndo(doc, "Dewi Manager", purchase, "no"));
        wf.setInitialAssignment(doc, "andi", ua("andi"));
        wf.saveReview(doc, ua("budi"));
        // The returner is passed as a display name, not a UserAccess, and that string is what the
        // mail body quotes.
        assertEquals("#SUCCESS#", wf.returnUndo(doc, "Dewi Manager", purchase, "review again"));
        assertNull(closedBy(doc, "Review"));
        assertEquals(1, count("T_TRACKWORKFLOW", "DOCNO='RET-4' AND ACTIVITY='Review' AND CANCELLED=1"));
        // Both users of the reopened Review line are mailed: citra, who never acted on it, as well
        // as budi, who closed it.
        assertTrue(body(mailTo("citra@mail.example")).contains("This document was returned by : Dewi Manager, Reason : review again"));
        assertEquals(List.of("Purchase Request RET-4 dikembalikan"), subjects("budi@mail.example"));
    }

    @Test
    void forceAssignInItsFourFormsForceCcListAndForceCloseLine() throws Exception {
        String doc = newDoc("FRC-1", purchase);
        // Usernames holding an apostrophe go through every forceAssign form tested here and come
        // back unchanged as the Approve PIC.
        assertEquals("#SUCCESS#", wf.forceAssign(doc, "PR", "APPROVER", "o'brien", ua("dewi")));
        assertEquals("o'brien", pic(doc, "Approve"));
        wf.forceAssign(doc, "PR", "APPROVER", "PR01", "d'souza", ua("dewi"));
        assertEquals("d'souza", pic(doc, "Approve"));
        wf.forceAssign(doc, "PR", "APPROVER", "PR01", 4, "o'neil", ua("dewi"));
        assertEquals("o'neil", pic(doc, "Approve"));
        wf.forceAssign(doc, "PR", "APPROVER", "PR01", 4, 1, "n'dour", ua("dewi"));
        assertEquals("n'dour", pic(doc, "Approve"));
        // Neither the call that passes 2 where the others pass 1 nor the one with workflow code
        // PR99 changes the PIC, which stays as the previous call set it.
        wf.forceAssign(doc, "PR", "APPROVER", "PR01", 4, 2, "u5", ua("dewi"));
        wf.forceAssign(doc, "PR", "APPROVER", "PR99", "u5", ua("dewi"));
        assertEquals("n'dour", pic(doc, "Approve"));

        assertEquals("#SUCCESS#", wf.forceCCList(doc, "PR", "FINANCE", "PR01", 5, "boss@mail.example", ua("dewi")));
        assertEquals("boss@mail.example", one("SELECT CCLIST FROM T_SELECTEDWORKFLOW WHERE DOCNO='FRC-1' AND ACTIVITY='Notification'"));

        assertTrue(wf.forceCloseLine(doc, ua("dewi"), "PR01", 1, 1, 1));
        assertEquals("dewi", closedBy(doc, "InitialAssignment"));
        assertFalse(wf.forceCloseLine(doc, ua("dewi"), "PR01", 1, 9, 1));
        // Force-closing InitialAssignment makes Review current without setInitialAssignment having
        // run, so citra can review.
        assertEquals("#SUCCESSCURRENT#", wf.review(doc, ua("citra")));
    }

    @Test
    void removingLinesWorkflowsAndReminders() throws Exception {
        String doc = newDoc("DEL-1", purchase);
        assertTrue(wf.removeLine(doc, "PR01", 4));
        assertEquals(4, wf.getNumberOfLine(doc, "PR01"));
        assertEquals(1, count("T_SELECTEDWORKFLOW", "DOCNO='DEL-1' AND ACTIVITY='FinishedNotification'"));
        assertTrue(wf.removeSingleLine(doc, "PR01", 2));
        assertEquals(0, count("T_SELECTEDWORKFLOW", "DOCNO='DEL-1' AND ACTIVITY='Review'"));
        // The group list is passed as SQL text, parentheses and quotes included; afterwards one
        // PR01 line is left.
        assertTrue(wf.removeWorkflowByGroups(doc, "('MANAGER','STAFF')"));
        assertEquals(1, wf.getNumberOfLine(doc, "PR01"));
        assertTrue(wf.removeWorkflow(doc, "PR01"));
        assertFalse(wf.haveWorkflow(doc));

        doc = newDoc("DEL-2", purchase);
        wf.send(doc, purchase, ua("andi"));
        // A CC reminder row is written by hand so that clearReminder's emptying of both reminder
        // tables can be checked.
        sql("INSERT INTO T_CCREMINDERLOG VALUES ('DEL-2', 'dewi@mail.example')");
        assertTrue(wf.clearReminder(doc));
        assertEquals(0, count("T_REMINDERLOG", "DOCNO='DEL-2'") + count("T_CCREMINDERLOG", "DOCNO='DEL-2'"));
        wf.setReminder(doc, "IND", "andi");
        // clearWorkflow removes the lines, the track rows and the reminder rows setReminder has
        // just written.
        assertTrue(wf.clearWorkflow(doc));
        assertFalse(wf.haveWorkflow(doc));
        assertEquals(0, count("T_TRACKWORKFLOW", "DOCNO='DEL-2'") + count("T_REMINDERLOG", "DOCNO='DEL-2'"));
    }
}
