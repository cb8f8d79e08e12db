// Stands in for an enterprise module's screens: loads a purchase-request module's configuration (example.sql)
// and takes document PR-001 through its workflow, printing what each call returns.
// Run from the project's root, with the SMTP server and the MOA stand-in started (README).

import com.altanor.masterdata.entity.Module;
import com.altanor.masterdata.entity.User;
import com.altanor.moa.session.UserAccess;
import com.altanor.wf.WorkFlow;
import com.altanor.wf.WorkFlowConnection;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Applies the SQL script over one WorkFlowConnection, builds a Module and four UserAccess sessions
 * in memory, then drives one WorkFlow instance through ten calls on a single document number. The
 * script runs first, before any workflow call. Every result is collected before anything is
 * printed.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        WorkFlowConnection WFC = new WorkFlowConnection();
        // Splits only where a semicolon ends a line. For example, "A;\nB;\n" gives "A" and "B",
        // while a semicolon in the middle of a line stays inside its statement.
        for (String statement : Files.readString(Paths.get("example", "example.sql")).split(";\\s*\\n")) {
            WFC.executeUpdate(statement);
        }

        Module module = new Module();
        module.setModuleCode("PR");
        module.setModuleName("Purchase Request");
        module.setDatabaseName("PURCHASE");
        module.setViewName("V_REQUEST");
        module.setViewDetailName("V_REQUEST");
        module.setIsTesting(0);
        module.setTestPIC("tester@mail.example");

        UserAccess andi = signIn("andi", "Andi Staff");
        UserAccess budi = signIn("budi", "Budi Reviewer");
        UserAccess dewi = signIn("dewi", "Dewi Manager");
        UserAccess eko = signIn("eko", "Eko Director");

        WorkFlow wf = new WorkFlow();
        String docNo = "PR-001";
        // Array elements are evaluated left to right, so the workflow calls run in exactly this
        // listed order, and moving an entry moves its call.
        String[] results = {
            "setWorkflow          : " + wf.setWorkflow(docNo, module, andi),
            "send                 : " + wf.send(docNo, module, andi),
            "review               : " + wf.review(docNo, budi),
            "saveReview           : " + wf.saveReview(docNo, budi),
            "assign               : " + wf.assign(docNo, dewi, module),
            "saveAssign           : " + wf.saveAssign(docNo, dewi, new String[]{"APPROVER"}, new String[]{"eko"}),
            "approve              : " + wf.approve(docNo, eko),
            "notification         : " + wf.notification(docNo, eko, module, "IND"),
            "finishedNotification : " + wf.finishedNotification(docNo, eko, module, "IND"),
            "isClosedWorkflow     : " + wf.isClosedWorkflow(docNo)
        };

        // Anything the calls print themselves appears before this blank line, since every call has
        // already returned.
        System.out.println();
        System.out.println("=== " + docNo + " ===");
        for (String result : results) {
            System.out.println(result);
        }
    }

    private static UserAccess signIn(String username, String name) {
        User user = new User();
        user.setUsername(username);
        user.setName(name);
        user.setEmail(username + "@mail.example");
        UserAccess userAccess = new UserAccess();
        userAccess.setUser(user);
        return userAccess;
    }
}
