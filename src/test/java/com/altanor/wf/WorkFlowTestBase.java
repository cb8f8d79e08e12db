/*
 * Shared fixtures for the workflow tests: one WorkFlow, a WorkFlowConnection for raw SQL, the
 * purchase and leave modules, and helpers that bring a new purchase document to a given stage. The
 * stage helpers chain newDoc, atReview, atAssign, atApprove and atNotification, each adding one
 * step by the user who holds that line, so a test starts where it needs. one, count and closedBy
 * read the tables; inbox, subjects, mailTo and body read what GreenMail received.
 */
package com.altanor.wf;

import com.altanor.masterdata.entity.Module;
import com.altanor.masterdata.entity.User;
import com.altanor.moa.session.UserAccess;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sun.net.httpserver.HttpServer;
import jakarta.mail.internet.MimeMessage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.extension.RegisterExtension;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

// The example's purchase module plus test-data.sql, loaded once through WorkFlowConnection; GreenMail on
// localhost:3025 for each test, and a MOA server on localhost that records the pushes WorkFlow asks for.
abstract class WorkFlowTestBase {

    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

    static final WorkFlow wf = new WorkFlow();
    static final WorkFlowConnection WFC = new WorkFlowConnection();
    /**
     * Bodies posted to /MOA/sendGCM, shared by every test class; tests clear it before counting.
     */
    static final List<String> pushes = new ArrayList<>();
    static Module purchase, leave;
    static HttpServer moa;

    @BeforeAll
    static void load() throws Exception {
        // The static fields outlive each test class, so the scripts run and the server starts once
        // per run, and later classes return here.
        if (moa != null) {
            return;
        }
        for (String file : new String[]{"example/example.sql", "src/test/resources/test-data.sql"}) {
            // Statements are split on a ';' that ends a line, so a ';' inside a line stays within
            // its statement.
            for (String statement : Files.readString(Paths.get(file)).split(";\\s*\\n")) {
                sql(statement);
            }
        }
        // Port 0 lets the system pick a free port, which is then written into the INET_MOA
        // setting.
        moa = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        moa.createContext("/MOA/sendGCM", exchange -> {
            pushes.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Two lines, so callURL returning only the first can be checked.
            byte[] answer = "OK\nforwarded\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        moa.start();
        sql("UPDATE M_SETTING SET VALUE='localhost:" + moa.getAddress().getPort() + "' WHERE TYPE='INET_MOA'");
        purchase = module("PR", "Purchase Request", 0);
        leave = module("LV", "Leave Request", 1);
    }

    static Module module(String code, String name, int testing) {
        Module module = new Module();
        module.setModuleCode(code);
        module.setModuleName(name);
        // Both modules use the same PURCHASE view, so a leave document reads the purchase request
        // row.
        module.setDatabaseName("PURCHASE");
        module.setViewName("V_REQUEST");
        module.setViewDetailName("V_REQUEST");
        module.setIsTesting(testing);
        module.setTestPIC("tester@mail.example");
        return module;
    }

    static UserAccess ua(String username) {
        User user = new User();
        user.setUsername(username);
        // The name comes from MYRMD.M_USER and is null for an unknown username; the email is built
        // from the username.
        user.setName(one("SELECT NAME FROM MYRMD.M_USER WHERE USERNAME='" + username + "'"));
        user.setEmail(username + "@mail.example");
        UserAccess userAccess = new UserAccess();
        userAccess.setUser(user);
        return userAccess;
    }

    static String one(String query) {
        try {
            ResultSet rs = WFC.executeQuery(query);
            // Only the first column of the first row is read; no rows give null.
            return rs.next() ? rs.getString(1) : null;
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    static int count(String table, String where) {
        // table and where are spliced into the SQL text as given.
        return Integer.parseInt(one("SELECT COUNT(*) FROM " + table + " WHERE " + where));
    }

    static void sql(String statement) throws Exception {
        WFC.executeUpdate(statement);
    }

    // a purchase request of 5000 from IT by andi, which takes path 1: its lines are set but not sent
    static String newDoc(String docNo, Module module) throws Exception {
        sql("INSERT INTO PURCHASE.T_REQUEST VALUES ('" + docNo + "', 'Laptops', 5000, 'IT', 'andi', systimestamp)");
        // The lines are copied but InitialAssignment stays open until atReview.
        wf.setWorkflow(docNo, module, ua("andi"));
        return docNo;
    }

    static String atReview(String docNo) throws Exception {
        newDoc(docNo, purchase);
        wf.setInitialAssignment(docNo, "andi", ua("andi"));
        return docNo;
    }

    static String atAssign(String docNo) throws Exception {
        // budi, a REVIEWER, closes Review.
        wf.saveReview(atReview(docNo), ua("budi"));
        return docNo;
    }

    static String atApprove(String docNo) throws Exception {
        // dewi closes Assign, naming eko as APPROVER.
        wf.saveAssign(atAssign(docNo), ua("dewi"), new String[]{"APPROVER"}, new String[]{"eko"});
        return docNo;
    }

    static String atNotification(String docNo) throws Exception {
        // eko's approval leaves Notification as the current line.
        wf.approve(atApprove(docNo), ua("eko"));
        return docNo;
    }

    static String closedBy(String docNo, String activity) {
        return one("SELECT CLOSEBY FROM T_SELECTEDWORKFLOW WHERE DOCNO='" + docNo + "' AND ACTIVITY='" + activity + "'");
    }

    static List<MimeMessage> inbox(String address) throws Exception {
        List<MimeMessage> messages = new ArrayList<>();
        GreenMailUser user = greenMail.getUserManager().getUserByEmail(address);
        // An address that never received mail has no GreenMail user, giving an empty list.
        if (user != null) {
            for (StoredMessage message : greenMail.getManagers().getImapHostManager().getInbox(user).getMessages()) {
                messages.add(message.getMimeMessage());
            }
        }
        return messages;
    }

    static List<String> subjects(String address) throws Exception {
        List<String> subjects = new ArrayList<>();
        for (MimeMessage message : inbox(address)) {
            subjects.add(message.getSubject());
        }
        return subjects;
    }

    static MimeMessage mailTo(String address) throws Exception {
        List<MimeMessage> messages = inbox(address);
        // null unless exactly one message arrived, so a test reading it fails when an address got
        // none or several.
        return messages.size() == 1 ? messages.get(0) : null;
    }

    static String body(MimeMessage message) {
        return GreenMailUtil.getBody(message);
    }
}
