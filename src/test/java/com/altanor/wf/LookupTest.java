/*
 * Tests WorkFlow's read-only lookups, namely the current path, lines and users of a document,
 * settings, superiors and GCM devices, plus the HTML wrapper and the HTTP post used for pushes.
 */
package com.altanor.wf;

import org.junit.jupiter.api.Test;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class LookupTest extends WorkFlowTestBase {

    @Test
    void theCurrentLinesOfADocumentAndWhoIsOnThem() throws Exception {
        // Read before the new document is made, since other tests may already have left documents
        // pending for citra.
        String before = wf.getMessageGCM("citra");
        String doc = atReview("LOOK-1");
        assertEquals(1, wf.getCurrentPath(doc, "citra"));
        assertNull(wf.getCurrentPath(doc, "eko"));
        assertEquals(List.of("PR01"), wf.getCurrentWorkflowCode(doc));
        assertEquals(List.of("REVIEWER"), wf.getCurrentGroupWorkflow(doc, "budi"));
        assertEquals(List.of(), wf.getCurrentGroupWorkflow(doc, "dewi"));

        List<String> users = new ArrayList<>();
        ResultSet rs = wf.getDetailCurrentWorkflowLines(doc);
        while (rs.next()) {
            users.add(rs.getString("ACTIVITY") + ":" + rs.getString("USERNAME"));
        }
        users.sort(null);
        assertEquals(List.of("Review:budi", "Review:citra"), users);

        // Removing every non-digit leaves the count, e.g. "You have 3 pending document(s) in
        // joblist" gives 3, which must rise by one.
        int waiting = Integer.parseInt(before.replaceAll("\\D", ""));
        assertEquals("You have " + (waiting + 1) + " pending document(s) in joblist", wf.getMessageGCM("citra"));
    }

    @Test
    void settingsSuperiorsAndPhones() throws Exception {
        assertEquals("localhost/", wf.getSetting("MOA_2"));
        // An unknown setting comes back as an empty string, not null.
        assertEquals("", wf.getSetting("NO_SUCH_SETTING"));
        assertEquals("dewi", wf.getSuperior("budi", "REVIEWER"));
        assertNull(wf.getSuperior("budi", "FINANCE"));
        assertEquals("gcm-device-budi", wf.hasGCM("budi"));
        assertNull(wf.hasGCM("citra"));
        assertFalse(wf.isClosedWorkflow("NO-SUCH-DOC"));
    }

    @Test
    void createHtmlMsgWrapsTheTextAndBreaksItsLines() {
        assertEquals("<html><head><title></title></head><body>a<br/>b<br/></body></html>", wf.createHtmlMsg("a\nb"));
    }

    @Test
    void callUrlPostsTheDataAndReturnsTheFirstLine() throws Exception {
        pushes.clear();
        String url = "http://" + wf.getSetting("INET_MOA") + "/MOA/sendGCM";
        // The test server answers "OK" then "forwarded"; callURL returns only the first line, and
        // the posted data reaches the server unchanged.
        assertEquals("OK", wf.callURL(url, "subject=s&message=m&device=d&date=01-01-2026"));
        assertEquals(List.of("subject=s&message=m&device=d&date=01-01-2026"), pushes);
    }
}
