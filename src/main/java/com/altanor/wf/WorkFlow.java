/*
 * Runs a document's approval workflow, which lives in database tables. setWorkflow picks the
 * configured lines that match the document and copies them into T_SELECTEDWORKFLOW. Later actions
 * (review, approve, assign, notification, print, pending, transfer, reject, undo and return) find
 * the caller's open line in V_DETAILCURRENTWORKFLOWLINES and close it through closeLine, which
 * stamps CLOSEBY/CLOSEDATE and appends a T_TRACKWORKFLOW row. The class keeps no fields: its
 * shared state is the database, reached through a new WorkFlowConnection for each statement.
 * Check-then-save pairs (review/saveReview, transfer/saveTransfer, checkReject/reject) rerun the
 * check inside the save, and results come back as Result code strings. Message bodies come from
 * M_REMINDERMESSAGE templates and go out through sendMail, with optional push calls over HTTP and
 * reminder rows in T_REMINDERLOG.
 */
package com.altanor.wf;

import com.altanor.masterdata.entity.Module;
import com.altanor.moa.session.UserAccess;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Declares no fields, so an instance holds nothing between calls and two calls interact only
 * through the rows they read and write.
 */
public class WorkFlow {

    /**
     * Sends data as the request body to urlString and returns the first line of the response, or
     * null when the response has no lines. Failures in connecting, writing or reading are not
     * caught here; they reach the caller through the declared Exception.
     */
    public String callURL(String urlString, String data) throws Exception {

        URL url = new URL(urlString);
        URLConnection conn = url.openConnection();
        // Output must be enabled before getOutputStream is called; for an HTTP URL this makes the
        // request a POST that carries data as its body.
        conn.setDoOutput(true);
        try (OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream())) {
            writer.write(data);
            writer.flush();
        }

        List<String> listString = new ArrayList<String>();

        // Reading the input stream, after the writer has been closed, completes the exchange; for
        // HTTP an error status makes getInputStream throw an IOException.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
            String line = null;
            while ((line = reader.readLine()) != null) {
                listString.add(line);
            }
        }

        // Every line is read, but just the first is returned; a response of "OK" followed by a
        // second line returns "OK".
        return listString.isEmpty() ? null : listString.get(0);
    }

    /**
     * Looks up the device id stored for a user in m_gcmpushnotification (matched on the nik
     * column) and returns the first GCMID, or null when there is no row or the query fails.
     * sendNotif treats a non-null result as a reason to make a push call.
     */
    public String hasGCM(String username) {
        try {
            String query = "SELECT gcmid from myrmd.m_gcmpushnotification where nik = '" + username + "'";
            ResultSet rs = selectQuery(query, new WorkFlowConnection());
            if (rs.next()) {
                return rs.getString("GCMID");
            } else {
                return null;
            }
        } catch (Exception ex) {
            System.out.println(ex);
            return null;
        }
    }

    /**
     * Turns a string into an SQL literal for the statements built by concatenation. A non-null
     * value gets single quotes, so "DOC1" becomes 'DOC1'. A null is returned as is, and string
     * concatenation then writes the word null, which the database reads as NULL.
     */
    private String checkNull(String result) {
        if (result == null) {
            return result;
        } else {
            return "'" + result + "'";
        }
    }

    /**
     * Joins M_WORKFLOWPATH condition rows into one SQL condition as FIELDID OPERATOR VALUE,
     * followed by the row's CONNECTOR when it has one. Rows (AMOUNT, >, 1000, AND) and (DEPT, =,
     * 'FIN', null) give "AMOUNT > 1000 AND DEPT = 'FIN'". VALUE is inserted raw, so it must
     * already be a valid SQL literal.
     */
    private String getWhereClause(ResultSet rs) {
        String where = "";

        try {
        	// Rows are joined in result-set order; the caller's query has no ORDER BY, so the
        	// database decides that order.
        	while (rs.next()) {
        		String connector = "";

				// Only a non-null CONNECTOR gets padding, so the last condition row should carry
				// none, or the clause would end with a dangling operator.
				if(rs.getString("CONNECTOR") != null) {
					connector = " " + rs.getString("CONNECTOR") + " ";
				}

				where += rs.getString("FIELDID") + " " + rs.getString("OPERATOR") + " " + rs.getString("VALUE") + connector;
			}
        } catch (SQLException ex) {
            // On a read error the text built so far is returned; with no rows read the result is
            // the empty string.
            Logger.getLogger(WorkFlow.class.getName()).log(Level.SEVERE, null, ex);
        }

        return where;
    }

    /**
     * Maps a line's NEEDASSIGNMENT flag to the ASSIGNEDPIC placeholder written by setWorkflow.
     * false gives "#GROUP#", the placeholder that checkDoneByOtherWF, transfer and sendNotif treat
     * as a group line. true gives "#ASSIGNED#", which notExistWorkflowAssignedPIC reports as a
     * line still waiting for a named person.
     */
    private String genAssignedPIC(Boolean needAssignment) {
        String assignedPIC = null;

        try {
            // Unboxing a null argument would throw, the catch would log it, and null would be
            // returned; setWorkflow passes the boxed result of rs.getBoolean, which is never null.
            if (!needAssignment) {
                assignedPIC = "#GROUP#";
            } else if (needAssignment) {
                assignedPIC = "#ASSIGNED#";
            }
        } catch (Exception ex) {
            Logger.getLogger(WorkFlow.class.getName()).log(Level.SEVERE, null, ex);
        }

        System.out.println("assignedPIC : "+assignedPIC);
        return assignedPIC;
    }

    /**
     * Hands the SQL text and any bind values to the given connection; callers that build literal
     * SQL pass no params, so the varargs array is empty.
     */
    private ResultSet selectQuery(String query, WorkFlowConnection WFC, Object... params) throws SQLException {
        return WFC.executeQuery(query, params);
    }

    /**
     * Same pass-through as selectQuery, for statements that change data; the caller gets no row
     * count, so nothing here tells whether any row matched.
     */
    private void updateQuery(String query, WorkFlowConnection WFC, Object... params) throws SQLException {
        WFC.executeUpdate(query, params);
    }

    /**
     * Inserts one T_SELECTEDWORKFLOW row for a document line as a literal statement. Strings pass
     * through checkNull, Integers and Dates are concatenated as they are, and DATE_ is set by the
     * database's systimestamp. A null Integer writes null and so stores NULL. The two callers,
     * both in setWorkflow, pass null for closeDate and rejectDate, so a new line starts open.
     */
    private void doUpdate(String docNo, String moduleCode, String groupWorkflowCode, String assignGroup,
                          String assignedPIC, String activity, String workflowCode, String insertBy,
                          String ccList, String descLines, String workflowName, String descAssignment,
						  String closeBy, String rejectBy, String tag, Date closeDate, Date rejectDate,
                          Integer workflowID, Integer workflowPathID, Integer workflowLinesID,
                          Integer idPararelLine, Integer reminderDuration, Integer needReminder,
                          Integer needCcSuperior, Integer needAssignment, Integer initialAssignment) throws SQLException {
        // The parameter order differs from the column order; the 27 columns and the 27 values are
        // matched by position, so adding a column means editing both lists at the same place.
        String query = "INSERT INTO T_SELECTEDWORKFLOW (DOCNO,MODULECODE,WORKFLOWID,WORKFLOWCODE,WORKFLOWPATHID,WORKFLOWLINESID,"
                + "IDPARARELLINE,GROUPWORKFLOWCODE,ACTIVITY,ASSIGNGROUP, ASSIGNEDPIC, DATE_, INSERTBY,"
                + " NEEDREMINDER, REMINDERDURATION, NEEDCCSUPERIOR, CCLIST, DESCLINES, WORKFLOWNAME, NEEDASSIGNMENT,"
                + "INITIALASSIGNMENT,DESCASSIGNMENT, CLOSEDATE, CLOSEBY, REJECTDATE, REJECTBY, TAG) VALUES ("
                + checkNull(docNo) + "," + checkNull(moduleCode) + "," + workflowID + "," + checkNull(workflowCode) + "," + workflowPathID + ","
                + workflowLinesID + "," + idPararelLine + "," + checkNull(groupWorkflowCode) + "," + checkNull(activity)
                + "," + checkNull(assignGroup) + "," + checkNull(assignedPIC) + "," + "systimestamp" + "," + checkNull(insertBy)
                + "," + needReminder + "," + reminderDuration + "," + needCcSuperior
                + "," + checkNull(ccList) + "," + checkNull(descLines) + "," + checkNull(workflowName) + ","
                + needAssignment + ","+initialAssignment+"," + checkNull(descAssignment) + "," + closeDate + "," + checkNull(closeBy)
				+ "," + rejectDate + "," + checkNull(rejectBy) + "," + checkNull(tag) + ")";
        
        // Runs on its own new connection, so setWorkflow issues one insert per configured line.
        updateQuery(query, new WorkFlowConnection());
    }
    
        /**
         * After setWorkflow has inserted the lines, sets ASSIGNEDPIC on the document's '#SELF#'
         * group rows to the submitting user, so those lines wait on the creator. Errors are
         * printed and swallowed, and setWorkflow still returns true.
         */
        private void updateAssignedPIC(String username, String docNo, String moduleCode){
        try {
            String query = "UPDATE T_SELECTEDWORKFLOW SET ASSIGNEDPIC=" + checkNull(username) + " "
                    + "WHERE MODULECODE=" + checkNull(moduleCode) + " AND DOCNO=" + checkNull(docNo) + " "
                    + "AND GROUPWORKFLOWCODE='#SELF#'";
            System.out.println("update assignedPIC : "+query);
            updateQuery(query, new WorkFlowConnection());
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    /**
     * Marks one line as done and records who closed it. First it updates the T_SELECTEDWORKFLOW
     * row matching the full key: document, module, workflow id and code, path, line, parallel
     * index, group code and activity. Then it inserts a T_TRACKWORKFLOW row with CANCELLED 0.
     * closeDate is pasted in raw, so callers pass SQL text such as "systimestamp" or "sysdate" and
     * the database supplies the time. Returns the success or fail code; exceptions inside are
     * caught, so the declared SQLException does not escape from here.
     */
    private String closeLine(String docNo, String moduleCode, Integer workflowID, String workflowCode, Integer workflowPathID,
                             Integer workflowLinesID, Integer IDpararelLine, String groupworkflowCode, String assignGroup,
                             String username, String descLines, String closeDate, String activity, String delegatedBy) throws SQLException {

        try {
            String query = "UPDATE T_SELECTEDWORKFLOW SET closeBy=" + checkNull(username) + ", closeDate=" + closeDate
                    + " WHERE docno=" + checkNull(docNo) + " AND modulecode=" + checkNull(moduleCode) + " AND workflowID="
                    + workflowID + " AND workflowCode=" + checkNull(workflowCode) + " AND workflowPathID=" + workflowPathID
                    + " AND workflowLinesID=" + workflowLinesID + " AND IDpararelLine=" + IDpararelLine
                    + " AND groupworkflowCode=" + checkNull(groupworkflowCode) + " AND activity=" + checkNull(activity);
            System.out.println("closeLine (update T_selected :" + query);
            // The update runs before the track insert, so a failure in the insert returns the fail
            // code with the line already closed.
            updateQuery(query, new WorkFlowConnection());

            // This INSERT lists no columns, so the values follow the table's column order: key
            // fields, close date, user, activity, assign group, delegatedBy and a CANCELLED flag
            // of 0. Undo, return and reject later set that flag to 1.
            String queryUpdate = "INSERT INTO T_TRACKWORKFLOW VALUES(" + checkNull(docNo) + ","
                    + checkNull(moduleCode) + "," + workflowID + "," + checkNull(workflowCode) + ","
                    + workflowPathID + "," + workflowLinesID + "," + IDpararelLine + "," + closeDate
                    + "," + checkNull(username) + "," + checkNull(activity) + "," + checkNull(assignGroup)
                    + "," + checkNull(delegatedBy) + ",0)";
            updateQuery(queryUpdate, new WorkFlowConnection());

            return Result.succ.getCode();
        } catch (Exception ex) {
            System.out.println(ex);
            return Result.fail.getCode();
        }
    }

    /**
     * Returns true when V_FINISHEDWORKFLOW lists the document, false when it does not, and null
     * when the query throws. The public actions test the result first and return the closed code
     * when it is true.
     */
    public Boolean isClosedWorkflow(String docNo) {
        try {
            String query = "SELECT DOCNO FROM V_FINISHEDWORKFLOW WHERE DOCNO='" + docNo + "'";
            ResultSet rs = selectQuery(query, new WorkFlowConnection());
            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            System.out.println(ex);
            return null;
        }
    }

    /**
     * Closes the caller's open Approve and ReviewApprove lines, matching the caller on ASSIGNEDPIC
     * or USERNAME. There can be several, such as two parallel lines open to the same person.
     * Returns true if at least one was closed, false if none matched or the query failed, and null
     * when a closeLine call fails; approve turns that null into the fail code.
     */
    private Boolean checkCurrentLineApprove(String docNo, String username, String delegatedBy) {
        try {
            String query = "select * from V_DETAILCURRENTWORKFLOWLINES WHERE DOCNO='" + docNo + "' AND (ACTIVITY='Approve' OR ACTIVITY='ReviewApprove') AND "
                    + "(ASSIGNEDPIC='" + username + "' OR USERNAME='" + username + "')";
            System.out.println("check current " + query);

            ResultSet rs = selectQuery(query, new WorkFlowConnection());
            Boolean flag = false;

            while (rs.next()) {
                String activity = rs.getString("ACTIVITY");
                // Passed as SQL text so that closeLine writes the database's current timestamp
                // rather than a Java date.
                String date = "systimestamp";
                String assignGroup = rs.getString("ASSIGNGROUP");
                String moduleCode = rs.getString("MODULECODE");
                Integer workflowID = rs.getInt("WORKFLOWID");
                String workflowCode = rs.getString("WORKFLOWCODE");
                Integer workflowPathID = rs.getInt("WORKFLOWPATHID");
                Integer workflowLinesID = rs.getInt("WORKFLOWLINESID");
                Integer IDpararelLine = rs.getInt("IDPARARELLINE");
                String groupworkflowCode = rs.getString("GROUPWORKFLOWCODE");
                String descLines = rs.getString("DESCLINES");

                System.out.println("check current line approve success");
                // A failed close stops the loop with null; lines closed in earlier passes stay
                // closed.
                if (!closeLine(docNo, moduleCode, workflowID, workflowCode, workflowPathID, workflowLinesID, IDpararelLine, groupworkflowCode, assignGroup, username, descLines, date, activity, delegatedBy).equals(Result.succ.getCode())) {
                    return null;
                }
                flag = true;
            }
            return flag;
        } catch (Exception ex) {
            System.out.println(ex);
            return false;
        }
    }

    /**
     * Reports whether at least one row matches for the given status type. Current looks for open
     * lines of the caller, matched as ASSIGNEDPIC or USERNAME. CurrentTrack looks in the
     * current-track view by username. Done and Undone use their views. isTransfer looks for open
     * group lines the caller is a member of. The activity filter comes from
     * generateActivity(action); an unrecognised type leaves the query empty. Returns false on an
     * exception.
     */
    private Boolean checkLineStatus(String docNo, String username, String action, String type) {
        try {
            String activity = generateActivity(action);
            String query = "";
            WorkFlowConnection WFC = new WorkFlowConnection();

            switch (type) {
                case "Current":
                    query = "select * from V_DETAILCURRENTWORKFLOWLINES WHERE DOCNO='" + docNo + "' AND " + activity + " AND (ASSIGNEDPIC='" + username + "' OR USERNAME='" + username + "')";
                    break;

                case "CurrentTrack":
                    query = "select * from V_DETAILCURRENTTRACKWORKFLOWLI WHERE DOCNO='" + docNo + "' AND USERNAME='" + username + "' AND " + activity;
                    break;

                case "Done":
                    query = "SELECT USERNAME FROM V_DONEWORKFLOW WHERE DOCNO='" + docNo + "' AND " + activity + " AND USERNAME='" + username + "'";
                    break;

                case "Undone":
                    query = "SELECT USERNAME FROM VD_UNDONEWF WHERE DOCNO='" + docNo + "' AND " + activity + " AND (USERNAME='" + username + "' OR ASSIGNEDPIC='" + username + "')";
                    break;

                case "isTransfer":
                    query = "select * from V_DETAILCURRENTWORKFLOWLINES WHERE DOCNO='" + docNo + "' AND " + activity + " AND ASSIGNEDPIC='#GROUP#' AND USERNAME='" + username + "'";
                    break;
            }

            System.out.println("checkLineStatus: " + query);
            // Calls the connection directly instead of selectQuery; with no bind values the effect
            // is the same.
            ResultSet rs = WFC.executeQuery(query);

            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            System.out.println(ex);
            return false;
        }
    }

    /**
     * For group lines ('#GROUP#') that V_DONEWORKFLOW lists for the document under the action's
     * activities, checks whether the caller is in that line's group in M_GROUPACCESSWORKFLOW.
     * Returns true at the first membership found. The actions use this to answer donebyother when
     * the caller did not act but could have.
     */
    private Boolean checkDoneByOtherWF(String docNo, String username, String action) {
        try {
            String activity = generateActivity(action);

            String query = "SELECT USERNAME, GROUPWORKFLOWCODE FROM V_DONEWORKFLOW WHERE DOCNO='" + docNo + "' AND " + activity + " AND ASSIGNEDPIC='#GROUP#'";

            ResultSet rs = selectQuery(query, new WorkFlowConnection());
            ResultSet rs1;

            while (rs.next()) {
                String groupWFcode = rs.getString("GROUPWORKFLOWCODE");

                query = "SELECT USERNAME FROM M_GROUPACCESSWORKFLOW WHERE GROUPWORKFLOWCODE='" + groupWFcode + "' AND USERNAME='" + username + "'";
                System.out.println("query: " + query);
                // Runs one membership query per done group line; the first hit ends the method.
                rs1 = selectQuery(query, new WorkFlowConnection());

                if (rs1.next()) {
                    System.out.println("done by other");
                    return true;
                }
            }

            return false;
        } catch (Exception ex) {
            System.out.println(ex);
            return false;
        }
    }

    /**
     * Returns true when an open line for the action's activities still has '#ASSIGNED#' in both
     * ASSIGNEDPIC and USERNAME. setWorkflow writes that placeholder when NEEDASSIGNMENT is set,
     * and saveAssign or forceAssign replaces it with a person. The actions check this before
     * anything else and return the notAssigned code.
     */
    private Boolean notExistWorkflowAssignedPIC(String docNo, String action) {
        try {
            String activity = generateActivity(action);
            String query = "SELECT * FROM V_DETAILCURRENTWORKFLOWLINES WHERE DOCNO='" + docNo + "' AND " + activity + " AND ASSIGNEDPIC='#ASSIGNED#' AND USERNAME='#ASSIGNED#'";
            System.out.println(query);
            ResultSet rs = selectQuery(query, new WorkFlowConnection());

            if (rs.next()) {
                System.out.println("PIC for this activity is not assigned");
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            System.out.println(ex);
            return false;
        }
    }

    /**
     * Deletes the document's track rows, then its selected lines, then its reminder logs. A
     * failure in either delete skips the later steps and returns false. clearReminder catches its
     * own errors, so a failed reminder delete still ends in true here.
     */
    public boolean clearWorkflow(String docNo) {
        try {
            String query = "DELETE FROM T_TRACKWORKFLOW WHERE docno='" + docNo + "'";
            updateQuery(query, new WorkFlowConnection());

            query = "DELETE FROM T_SELECTEDWORKFLOW WHERE docno='" + docNo + "'";
            updateQuery(query, new WorkFlowConnection());
            
            clearReminder(docNo);
            return true;
        } catch (Exception ex) {
            System.out.println(ex);
            return false;
        }
    }
    
    /**
     * Returns the path id of the first open line that waits on the user, or null when the user has
     * none; query errors are thrown to the caller.
     */
    public Integer getCurrentPath(String docNo, String username) throws Exception{
        String query = "select workflowpathid from v_detailcurrentworkflowlines where docno='"+docNo+"' and "
                + "(username='"+username+"' or assignedpic='"+username+"')";
        ResultSet rs = selectQuery(query, new WorkFlowConnection());
        if(rs.next()){
            return rs.getInt("WORKFLOWPATHID");
        }else{
            return null;
        }
        
        
    }
    
    /**
     * Builds the document's workflow from the module's configuration. For each workflow in
     * V_WORKFLOW, in workflowID order, it tries that workflow's paths in id order. The conditions
     * of a path become a WHERE clause, which is tested against the document's row in the module's
     * view. The first path that matches has its lines copied in through doUpdate, and no further
     * paths of that workflow are tried. Example: path 1 is AMOUNT > 1000 and path 2 is AMOUNT <=
     * 1000; a document with amount 500 fails path 1, so the lines of path 2 are copied. If no path
     * matches, that workflow adds no lines.
     */
    public boolean setWorkflow(String docNo, Module module, UserAccess userAcc) {
        try {
            String username = userAcc.getUser().getUsername();
            String moduleCode = module.getModuleCode();
            String query;
            ResultSet rs, rs1, rs2 ,rs3;

            Integer workflowID;
            String workflowCode;
            String closeBy = null;
            String rejectBy = null;
            Date closeDate = null;
            Date rejectDate = null;
            Integer workflowPathID;
            String where;
            String moduleView = module.getViewName();

            // DISTINCT covers the pair (workflowCode, workflowID) despite the parentheses;
            // ordering by workflowID puts each workflow's lines in the table in configured order.
            query = "SELECT DISTINCT(workflowCode),workflowID FROM V_WORKFLOW WHERE modulecode = '" + moduleCode + "' ORDER BY workflowID";
            rs = selectQuery(query, new WorkFlowConnection());
            while (rs.next()) {
                workflowID = rs.getInt("WORKFLOWID");
                workflowCode = rs.getString("WORKFLOWCODE");
                System.out.println("WF ID "+workflowID+"-- WF Code "+workflowCode);

                query = "SELECT distinct(workflowpathid) FROM M_WORKFLOWPATH WHERE workflowcode='" + workflowCode + "' order by workflowpathid";
                System.out.println("query path "+query);
                rs2 = selectQuery(query, new WorkFlowConnection());
                
                // The if has already read the first path row, so a do-while is used to process
                // that row before advancing; a workflow with no path rows goes to the else branch
                // instead.
                if(rs2.next()){
                    do{
                        workflowPathID = rs2.getInt("WORKFLOWPATHID");
                        
                        System.out.println("PATH ID : "+workflowPathID);
                        query = "SELECT * FROM M_WORKFLOWPATH WHERE WORKFLOWCODE='"+workflowCode+"' "
                                    + "AND WORKFLOWPATHID ="+workflowPathID;
                            System.out.println("baca baris path :  "+query);
                            rs1 = selectQuery(query, new WorkFlowConnection()) ;
                            where = getWhereClause(rs1);
                            // select from the module's configured view
                            query = "SELECT docno FROM "+module.getDatabaseName()+"."+moduleView+" WHERE DOCNO = '" + docNo + "' AND (" + where + ")";
                            System.out.println("query where lengkap : "+query);
                            rs1 = selectQuery(query, new WorkFlowConnection());
                            // A returned row means the document meets every condition joined into
                            // where for this path.
                            if (rs1.next()) {
                                System.out.println("path ditemukan");

                                // Orders by line and then by parallel index so the rows are
                                // inserted in line order; DISTINCT drops duplicate rows coming out
                                // of the view.
                                query = "SELECT DISTINCT MODULECODE,ACTIVITY,WORKFLOWID,WORKFLOWCODE,WORKFLOWNAME,WORKFLOWPATHID,WORKFLOWLINESID,"
                                        + "IDPARARELLINE,GROUPWORKFLOWCODE,ACTIVITY,ASSIGNGROUP,NEEDASSIGNMENT,INITIALASSIGNMENT,NEEDREMINDER,REMINDERDURATION,NEEDCCSUPERIOR,CCLIST,DESCLINES,DESCASSIGNMENT,TAG FROM V_WORKFLOW "
                                        + "WHERE workflowpathid="+workflowPathID+" AND modulecode = '" + moduleCode + "' AND WORKFLOWCODE = '" + workflowCode + "'"
                                        + " ORDER BY workflowlinesid, idpararelline";

                                rs3 = selectQuery(query, new WorkFlowConnection());
                                while (rs3.next()) {

                                    // The insertBy field gets the submitting user. Close and
                                    // reject fields are null, and the placeholder comes from
                                    // NEEDASSIGNMENT through genAssignedPIC.
                                    doUpdate(docNo, moduleCode, rs3.getString("GROUPWORKFLOWCODE"), rs3.getString("ASSIGNGROUP"), genAssignedPIC(rs3.getBoolean("NEEDASSIGNMENT")), rs3.getString("ACTIVITY"),
                                            workflowCode, username, rs3.getString("CCLIST"), rs3.getString("DESCLINES"), rs3.getString("WORKFLOWNAME"), rs3.getString("DESCASSIGNMENT"), closeBy,
                						   	rejectBy, rs3.getString("TAG"), closeDate, rejectDate, workflowID, workflowPathID,
                                            rs3.getInt("WORKFLOWLINESID"), rs3.getInt("IDPARARELLINE"), rs3.getInt("REMINDERDURATION"),
                                            rs3.getInt("NEEDREMINDER"), rs3.getInt("NEEDCCSUPERIOR"), rs3.getInt("NEEDASSIGNMENT"),rs3.getInt("INITIALASSIGNMENT"));
                                }
                                System.out.println("keluar dari loop, pindah ke WF ID berikutnya");
                                // Leaves the path loop after the first matching path; the outer
                                // loop then moves on to the next workflow.
                                break;
                            }
                    }while(rs2.next());
                }else{
                    // With no path rows configured, the workflow's lines stored under
                    // workflowpathid 0 are copied without any condition check, and the path id is
                    // read from the row.
                    query = "SELECT * FROM V_WORKFLOW "
                            + "WHERE workflowpathid=0 and modulecode = '" + moduleCode + "' AND WORKFLOWCODE = '" + workflowCode + "'";
                    rs1 = selectQuery(query, new WorkFlowConnection()) ;
                    System.out.println("query non path "+query);
                    while(rs1.next()){
                        doUpdate(docNo, moduleCode, rs1.getString("GROUPWORKFLOWCODE"), rs1.getString("ASSIGNGROUP"), genAssignedPIC(rs1.getBoolean("NEEDASSIGNMENT")), rs1.getString("ACTIVITY"),
                                            workflowCode, username, rs1.getString("CCLIST"), rs1.getString("DESCLINES"), rs1.getString("WORKFLOWNAME"), rs1.getString("DESCASSIGNMENT"), closeBy,
                						   	rejectBy, rs1.getString("TAG"), closeDate, rejectDate, workflowID, rs1.getInt("WORKFLOWPATHID"),
                                            rs1.getInt("WORKFLOWLINESID"), rs1.getInt("IDPARARELLINE"), rs1.getInt("REMINDERDURATION"),
                                            rs1.getInt("NEEDREMINDER"), rs1.getInt("NEEDCCSUPERIOR"), rs1.getInt("NEEDASSIGNMENT"), rs1.getInt("INITIALASSIGNMENT"));
                    }
                    
                }
            }

            // Runs after every workflow has been inserted, so the '#SELF#' rows it updates already
            // exist.
            updateAssignedPIC(username, docNo, moduleCode);

            return true;
        } catch (Exception ex) {
            System.out.println("xx " + ex);
            return false;
        }
    }

    /**
     * Handles the document's open InitialAssignment line. When that line's ASSIGNGROUP is not
     * '#SELF#', every row of the document whose group code equals that ASSIGNGROUP gets
     * assignedPIC. The line is then closed as the calling user. Returns success, fail when there
     * is no such line or the close fails, or the exception text. send() passes the caller's own
     * username as assignedPIC.
     */
    public String setInitialAssignment(String docNo, String assignedPIC, UserAccess userAcc) {
        try {
            String query = "SELECT * FROM V_DETAILCURRENTWORKFLOWLINES WHERE docNo='" + docNo + "' AND ACTIVITY='InitialAssignment'";

            ResultSet rs = selectQuery(query, new WorkFlowConnection());

            if (rs.next()) {
                String date = "systimestamp";
                String assignGroup = rs.getString("ASSIGNGROUP");
                String activity = rs.getString("ACTIVITY");
                String moduleCode = rs.getString("MODULECODE");
                String groupworkflowCode = rs.getString("GROUPWORKFLOWCODE");
                String username = userAcc.getUser().getUsername();
                String descLines = rs.getString("DESCLINES");
                String workflowCode = rs.getString("WORKFLOWCODE");
                Integer workflowPathID = rs.getInt("WORKFLOWPATHID");
                Integer workflowLinesID = rs.getInt("WORKFLOWLINESID");
                Integer IDpararelLine = rs.getInt("IDPARARELLINE");
                Integer workflowID = rs.getInt("WORKFLOWID");

                // A null ASSIGNGROUP would throw here and the caller would receive the exception
                // text.
                if (!assignGroup.equals("#SELF#")) {
                    System.out.println("tes");
                    query = "UPDATE T_SELECTEDWORKFLOW SET assignedPIC='" + assignedPIC + "' WHERE groupworkflowcode='" + assignGroup + "' AND docno='" + docNo + "'";
                    System.out.println(query);
                    updateQuery(query, new WorkFlowConnection());
                }
                System.out.println("ccc");
                if (!closeLine(docNo, moduleCode, workflowID, workflowCode, workflowPathID, workflowLinesID, IDpararelLine, groupworkflowCode, assignGroup, username, descLines, date, activity, userAcc.getDelegatedBy()).equals(Result.succ.getCode())) {
                    return Result.fail.getCode();
                }

                System.out.println("Initial assignment success");
                return Result.succ.getCode();
            } else {
                System.out.println("Initial assignment failed");
                return Result.fail.getCode();
            }
        } catch (Exception ex) {
            System.out.println(ex);
            return ex.toString();
        }
    }

    /**
     * Decides what the caller may do on a review, and the first match wins. The order is: closed,
     * notAssigned, an open Review or ReviewApprove line ("#SUCCESSCURRENT#"), a current track
     * entry ("#SUCCESSTRACK#"), done, undone, donebyother, and unauth. The two success strings are
     * literals rather than Result codes, and saveReview switches on them. Because of the order, a
     * user who has both an open line and a done line gets "#SUCCESSCURRENT#".
     */
    public String review(String docNo, UserAccess userAcc) {
        try {
            Boolean closed, result;

            String username = userAcc.getUser().getUsername();
            closed = isClosedWorkflow(docNo);

            if (closed) {
                return Result.closed.getCode();
            } else if (!closed) {
                result = notExistWorkflowAssignedPIC(docNo, "Review");
                if (result) {
                    return Result.notAssigned.getCode();
                }

                result = checkLineStatus(docNo, username, "Review", "Current");
                if (result) {
                    System.out.println("#SUCCESSCURRENT");
                    return "#SUCCESSCURRENT#";
                }

                result = checkLineStatus(docNo, username, "Review", "CurrentTrack");
                if (result) {
                    System.out.println("#SUCCESSTRACK#");
                    return "#SUCCESSTRACK#";
                }
                
                result = checkLineStatus(docNo, username, "Review", "Done");
                if (result) {
                    System.out.println("#DONE#");
                    return Result.done.getCode();
                }

                result = checkLineStatus(docNo, username, "Review", "Undone");
                if (result) {
                    System.out.println("#UNDONE#");
                    return Result.undone.getCode();
                }

                result = checkDoneByOtherWF(docNo, username, "Review");
                if (result) {
                    System.out.println("#DONEBYOTHER#");
                    return Result.donebyother.getCode();
                }

                System.out.println("#UNAUTHORIZED#");
                return Result.unauth.getCode();
            }

            System.out.println("Process Failed");
            return Result.fail.getCode();
        } catch (Exception ex) {
            Logger.getLogger(WorkFlow.class.getName()).log(Level.SEVERE, null, ex);
            return ex.toString();
        }
    }

    /**
     * Runs review, then for the two success answers selects the matching Review lines and closes
     * them through closeLine; any other answer from review is returned unchanged. Returns fail at
     * the first failed close and success once the loop ends.
     */
    public String saveReview(String docNo, UserAccess userAcc) {
        String username = userAcc.getUser().getUsername();
        String query = "";
        Integer flag = 0;

        try {
            String checkReview = review(docNo, userAcc);

            switch (checkReview) {
                case "#SUCCESSCURRENT#":
                    query = "select * from V_DETAILCURRENTWORKFLOWLINES WHERE DOCNO='" + docNo + "' AND ACTIVITY='Review' AND (ASSIGNEDPIC='" + username + "' OR USERNAME='" + username + "')";
                    flag = 1;
                    break;

                case "#SUCCESSTRACK#":
                    query = "select * from V_DETAILCURRENTTRACKWORKFLOWLI WHERE DOCNO='" + docNo + "' AND USERNAME='" + username + "' AND ACTIVITY='Review'";
                    flag = 1;
                    break;
            }
            System.out.println("test " + query);

            // flag is set only by the two success cases of the switch, so other review answers
            // skip the database work.
            if (flag == 1) {
                WorkFlowConnection WFC = new WorkFlowConnection();

                ResultSet rs = WFC.executeQuery(query);

                // Closes every matched row, such as parallel lines open to the same user; lines
                // closed before a failure stay closed.
                while (rs.next()) {
					String activity = rs.getString("ACTIVITY");
					String date = "systimestamp";

					String assignGroup = rs.getString("ASSIGNGROUP");
					String moduleCode = rs.getString("MODULECODE");
					Integer workflowID = rs.getInt("WORKFLOWID");
					String workflowCode = rs.getString("WORKFLOWCODE");
					Integer workflowPathID = rs.getInt("WORKFLOWPATHID");
					Integer workflowLinesID = rs.getInt("WORKFLOWLINESID");
					Integer IDpararelLine = rs.getInt("IDPARARELLINE");
					String groupworkflowCode = rs.getString("GROUPWORKFLOWCODE");
					String descLines = rs.getString("DESCLINES");

                    if (!closeLine(docNo, moduleCode, workflowID, workflowCode, workflowPathID, workflowLinesID, IDpararelLine, groupworkflowCode, assignGroup, username, descLines, date, activity, userAcc.getDelegatedBy()).equals(Result.succ.getCode())) {
                        return Result.fail.getCode();
                    }

                    System.out.println("save review success");
                }

                return Result.succ.getCode();
            } else {

                System.out.println(checkReview);
                return checkReview;
            }
        } catch (Exception ex) {
            System.out.println(ex);
            return Result.fail.getCode();
        }
    }

	/**
	 * Same as the two-argument saveReview, except that the select is limited to the workflow code
	 * wfCode and only the first matching row is closed.
	 */
	public String saveReview(String docNo, String wfCode, UserAccess userAcc) {
        String username = userAcc.getUser().getUsername();
        String query = "";
        Integer flag = 0;

        try {
            String checkReview = review(docNo, userAcc);

            switch (checkReview) {
                case "#SUCCESSCURRENT#":
                    query = "select * from V_DETAILCURRENTWORKFLOWLINES WHERE DOCNO='" + docNo
							+ "' and workflowcode='"+wfCode
							+ "' AND ACTIVITY='Review' AND (ASSIGNEDPIC='" + username + "' OR USERNAME='" + username + "')";
                    flag = 1;
                    break;

                case "#SUCCESSTRACK#":
                    query = "select * from V_DETAILCURRENTTRACKWORKFLOWLI WHERE DOCNO='" + docNo
							+ "' and workflowcode='"+wfCode
							+ "' AND USERNAME='" + username + "' AND ACTIVITY='Review'";
                    flag = 1;
                    break;
            }
            System.out.println("test " + query);

            if (flag == 1) {
                WorkFlowConnection WFC = new WorkFlowConnection();

                ResultSet rs = WFC.executeQuery(query);

                // Uses if rather than while, so at most one line is closed; no match still returns
                // the success code.
                if (rs.next()) {
					String activity = rs.getString("ACTIVITY");
					String date = "systimestamp";

					String assignGroup = rs.getString("ASSIGNGROUP");
					String moduleCode = rs.getString("MODULECODE");
					Integer workflowID = rs.getInt("WORKFLOWID");
					String workflowCode = rs.getString("WORKFLOWCODE");
					Integer workflowPathID = rs.getInt("WORKFLOWPATHID");
					Integer workflowLinesID = rs.getInt("WORKFLOWLINESID");
					Integer IDpararelLine = rs.getInt("IDPARARELLINE");
					String groupworkflowCode = rs.getString("GROUPWORKFLOWCODE");
					String descLines = rs.getString("DESCLINES");

                    if (!closeLine(docNo, moduleCode, workflowID, workflowCode, workflowPathID, workflowLinesID, IDpararelLine, groupworkflowCode, assignGroup, username, descLines, date, activity, userAcc.getDelegatedBy()).equals(Result.succ.getCode())) {
                        return Result.fail.getCode();
                    }

                    System.out.println("save review success");
                }

                return Result.succ.getCode();
            } else {

                System.out.println(checkReview);
                return checkReview;
            }
        } catch (Exception ex) {
            System.out.println(ex);
            return Result.fail.getCode();
        }
    }

    /**
     * Checks approve rights without changing anything. Returns success when the caller has an open
     * Approve or ReviewApprove line; otherwise it falls through to the done, undone, donebyother
     * and unauth checks in the same order as approve.
     */
    public String checkApprove(String docNo, UserAccess userAcc) {
        try {
            Boolean closed, result;

            String username = userAcc.getUser().getUsername();
            closed = isClosedWorkflow(docNo);

            if (closed) {
                System.out.println("closed");
                return Result.closed.getCode();
            } else if (!closed) {
                result = notExistWorkflowAssignedPIC(docNo, "Approve");
                if (result) {
                    return Result.notAssigned.getCode();
                }

                String query = "select * from V_DETAILCURRENTWORKFLOWLINES WHERE DOCNO='" + docNo + "' AND (ACTIVITY='Approve' OR ACTIVITY='ReviewApprove') AND (ASSIGNEDPIC='" + username + "' OR USERNAME='" + username + "')";
                System.out.println(query);
                ResultSet rs = selectQuery(query, new WorkFlowConnection());
                if (rs.next()) {
                    return Result.succ.getCode();
                }

                if (result) {
                    System.out.println("success");
                    return Result.succ.getCode();
                }
                result = checkLineStatus(docNo, username, "Approve", "Done");
                if (result) {
                    System.out.println("done");
                    return Result.done.getCode();
                }
                result = checkLineStatus(docNo, username, "Approve", "Undone");
                if (result) {
                    System.out.println("undone");
                    return Result.undone.getCode();
                }
                result = checkDoneByOtherWF(docNo, username, "Approve");
                if (result) {
                    System.out.println("donebyother");
                    return Result.donebyother.getCode();
                }

                System.out.println("unauthorized");
                return Result.unauth.getCode();
            }

            System.out.println("Failed");
            return Result.fail.getCode();
        } catch (Exception ex) {
            System.out.println(ex);
            return ex.toString();
        }
    }

    /**
     * Approve action: after the closed and notAssigned checks, checkCurrentLineApprove closes the
     * caller's open approval lines. Its null becomes fail and its true becomes success. On false
     * the method reports whether the caller already acted (done), still has a pending line
     * (undone), belongs to a group that acted (donebyother), or has no rights (unauth).
     */
    public String approve(String docNo, UserAccess userAcc) {
        try {
            Boolean closed, result;

            String username = userAcc.getUser().getUsername();
            closed = isClosedWorkflow(docNo);

            if (closed) {
                System.out.println("closed");
                return Result.closed.getCode();
            } else if (!closed) {
                result = notExistWorkflowAssignedPIC(docNo, "Approve");
                if (result) {
                    return Result.notAssigned.getCode();
                }

                result = checkCurrentLineApprove(docNo, username, userAcc.getDelegatedBy());
                if (result == null) {
                    return Result.fail.getCode();
                }
                if (result) {
                    System.out.println("success");
                    return Result.succ.getCode();
                }
                result = checkLineStatus(docNo, username, "Approve", "Done");
                if (result) {
                    System.out.println("done");
                    return Result.done.getCode();
                }
                result = checkLineStatus(docNo, username, "Approve", "Undone");
                if (result) {
                    System.out.println("undone");
                    return Result.undone.getCode();
                }
                result = checkDoneByOtherWF(docNo, username, "Approve");
                if (result) {
                    System.out.println("donebyother");
                    return Result.donebyother.getCode();
                }

                System.out.println("unauthorized");
                return Result.unauth.getCode();
            } else {
                System.out.println("Failed");
                return Result.fail.getCode();
            }
        } catch (Exception ex) {
            System.out.println(ex);
            return ex.toString();
        }
    }

    /**
     * Closes the document's open FinishedNotification line and calls sendMail with the creator
     * address (CREATOREMAIL from the module's detail view) as recipient. The cc list holds the
     * line's CCLIST plus, when NEEDCCSUPERIOR is set, the superior of its ASSIGNEDPIC. Without a
     * subject template for this activity and language, or without the document row, it returns
     * fail and the line stays open.
     */
    public String finishedNotification(String docNo, UserAccess userAcc, Module module, String language) {
        try {
            ResultSet rs;
            String query;
            String moduleName = module.getModuleName();
            String moduleView = module.getDatabaseName()+"."+module.getViewDetailName();

            query = "SELECT * FROM V_DETAILCURRENTWORKFLOWLINES WHERE DOCNO='" + docNo + "' AND ACTIVITY='FinishedNotification'";
            rs = selectQuery(query, new WorkFlowConnection());
            System.out.println("query cek finishnotif: "+query);
            if (rs.next()) {
                String activity = rs.getString("ACTIVITY");
                String date = "systimestamp";
                String assignGroup = rs.getString("ASSIGNGROUP");
                String moduleCode = rs.getString("MODULECODE");
                Integer workflowID = rs.getInt("WORKFLOWID");
                String workflowCode = rs.getString("WORKFLOWCODE");
                Integer workflowPathID = rs.getInt("WORKFLOWPATHID");
                Integer workflowLinesID = rs.getInt("WORKFLOWLINESID");
                Integer IDpararelLine = rs.getInt("IDPARARELLINE");
                String groupworkflowCode = rs.getString("GROUPWORKFLOWCODE");
                String descLines = rs.getString("DESCLINES");
                String ccList = rs.getString("CCLIST");
                // rs.getBoolean maps a numeric 1 in the column to true, as JDBC does for numeric
                // types.
                Boolean needCCsuperior = rs.getBoolean("NEEDCCSUPERIOR");
                // The line's ASSIGNEDPIC is used only to find the superior for the cc list; the
                // close is recorded under the calling user.
                String username = rs.getString("ASSIGNEDPIC");

                ccList = getCcList(ccList, needCCsuperior, username);
                System.out.println("final ccList : "+ccList);

                String subject = getMsgSubject(activity, language, moduleName, docNo);
                if(subject != null) {
                    System.out.println(moduleView);
                    query = "SELECT * FROM "+moduleView+" WHERE DOCNO='" + docNo + "'";
                    rs = selectQuery(query, new WorkFlowConnection());

                    if (rs.next()) {
                        String sender = getMsgSender();
                        String recipient = rs.getString("CREATOREMAIL");
                        String textMsg = createPartialBody(docNo, workflowCode, workflowPathID, workflowLinesID, moduleView, moduleCode);
                        String htmlMsg = createHtmlMsg(textMsg);

                        // The line is closed before sendMail is called, so a failure while sending
                        // comes after the close is stored.
                        if (!closeLine(docNo, moduleCode, workflowID, workflowCode, workflowPathID, workflowLinesID, IDpararelLine,
                            groupworkflowCode, assignGroup, userAcc.getUser().getUsername(), descLines, date, activity, userAcc.getDelegatedBy()).equals(Result.succ.getCode())) {
                            return Result.fail.getCode();
                        }

                        WorkFlowConnection WFC = new WorkFlowConnection();
                        WFC.sendMail(sender, ccList, recipient, subject, textMsg, htmlMsg);

                        System.out.println(recipient);

                        System.out.println("Finish notification Success");
                        return Result.succ.getCode();
                    }
                }
                System.out.println("finish notification failed");
                return Result.fail.getCode();
            } else {
                System.out.println("finish notification failed");
                return Result.fail.getCode();
            }
        } catch (SQLException | NumberFormatException ex) {
            System.out.println(ex);
            return Result.fail.getCode();
        }
    }
    
    /**
     * Returns VALUE for a TYPE row in M_SETTING, or the empty string when there is none, so
     * callers can concatenate it without a null check; sendNotif uses it for the INET_MOA host.
     */
    public String getSetting(String type) throws SQLException{
        String query = "SELECT TYPE,VALUE FROM M_SETTING WHERE TYPE='"+type+"'";
        ResultSet rs = selectQuery(query, new WorkFlowConnection());
        String value = "";
        if(rs.next()){
            value = rs.getString("VALUE");
        }
        
        return value;
    }

    /**
     * Builds the cc address list. Spaces are stripped from ccList, and the superior's email is
     * appended after a ';' when needCcSuperior is set and a superior is found. Example: ccList
     * "x1, x2" and superior "s1" give "x1,x2;s1". ccList null with superior "s1" gives "s1", and
     * both null give null. Commas are kept as they are.
     */
    private String getCcList(String ccList, Boolean needCcSuperior, String username) throws SQLException {
        String superiorEmail = null;

        if (needCcSuperior) {
            String query = "SELECT DISTINCT EMAILSUPERIOR, SUPERIOR_USER_NAME FROM V_GROUPACCESSWORKFLOW WHERE USER_NAME='" + username + "'";

            ResultSet rs = selectQuery(query, new WorkFlowConnection());
            // Only the first DISTINCT superior row is used, so a user listed under several
            // superiors gets whichever row the database returns first.
            if (rs.next()) {
                superiorEmail = rs.getString("EMAILSUPERIOR");
            }
        }
        
        if(ccList != null){
            ccList = ccList.replace(" ", "");
        }
        
        if(ccList == null && superiorEmail != null) {
            ccList = superiorEmail;
        }else if(ccList != null && superiorEmail != null) {
            ccList += ";"+superiorEmail;
        }else if(ccList == null && superiorEmail == null){
            ccList = null;
        }

        return ccList;
    }

    /**
     * Builds the HTML body from the M_REMINDERMESSAGE template rows for this workflow, path and
     * line, taken in id order. Each row adds a table row of FIELDALIAS and a placeholder; every
     * placeholder is then replaced with the value of the named column of the document's row in
     * moduleView. HEADER and FOOTER come from the first template row. A link to the document is
     * appended at the end. Returns the empty string when there are no template rows.
     */
    private String createPartialBody(String docNo, String workflowCode, Integer workflowPathID, Integer workflowLinesID,
            String moduleView, String moduleCode) throws SQLException {
        String query = "select * from M_REMINDERMESSAGE WHERE workflowCode='" + workflowCode + "' AND workflowPathID=" + workflowPathID + " AND workflowLinesId=" + workflowLinesID + " order by id asc";
        System.out.println("reminder : "+query);
        ResultSet rs = selectQuery(query, new WorkFlowConnection());
        String text = "";

        if (rs.next()) {
            ArrayList<String> placeholders = new ArrayList<>();
            String header = rs.getString("HEADER");
            String footer = rs.getString("FOOTER");
            
            // A null header or footer would otherwise be written as the text "null" in the
            // message.
            if(footer == null){footer = "";}
            if(header == null){header = "";}
            
            do {
                // The placeholder is the column name with a fixed marker appended, so its text
                // does not clash with labels or with other values during replacement.
                text += "<tr><td>"+rs.getString("FIELDALIAS")+"</td><td>:</td><td>"+rs.getString("FIELDTOSHOW")+"*&^#@</td></tr>";
                placeholders.add(rs.getString("FIELDTOSHOW")+"*&^#@");
            } while (rs.next());

            text = header+"<br/><br/><table>"+text;
            text += "</table>"+"<br/>"+footer+"<br/><br/>Dokumen dapat dilihat melalui link dibawah ini<br/>";
            query = "SELECT * FROM "+moduleView+" WHERE DOCNO='"+docNo+"'";
            rs = selectQuery(query, new WorkFlowConnection());

            if (rs.next()) {
                for (int i = 0; i < placeholders.size(); i++) {
                    // Removing the marker gives back the column name; a name the view lacks makes
                    // getString throw, and that SQLException reaches the caller.
                    String column = placeholders.get(i).replace("*&^#@", "");

                    if(rs.getString(column)==null){
                        // A null column value is shown as "-" rather than as the text null.
                        text = text.replace(placeholders.get(i), "-");
                    }else{
                    	// String.replace changes every occurrence, so two template rows naming the
                    	// same column are both filled in the first pass.
                    	text = text.replace(placeholders.get(i), rs.getString(column));
                    }
                }
            }
            
            query = "select WEBNAME from MYRMD.M_MODULE where moduleCode='"+moduleCode+"'";
            rs = selectQuery(query, new WorkFlowConnection());
            if(rs.next()){
                String web = rs.getString("WEBNAME");
                
                query = "select VALUE from M_SETTING where type='MOA_2'";
                rs = selectQuery(query, new WorkFlowConnection());
                if(rs.next()){
                    text += "<br/><a href='http://" + rs.getString("VALUE")+web+"/Detail/?docNo="+docNo+"'>Lihat Dokumen</a>";
                }
            }

        }

        return text;
    }

    /**
     * Wraps the text in a minimal HTML page; newlines are turned into <br/> after wrapping, so
     * line breaks in plain text survive in the HTML form.
     */
    public String createHtmlMsg(String text) {
        String htmlText = "<html><head><title></title></head><body>"
                + text + "<br/>"
                + "</body>"
                + "</html>";

        htmlText = htmlText.replace("\n", "<br/>");
        return htmlText;
    }

    /**
     * Checks, without changing anything, whether the caller may assign. With no open Assign line
     * it reports done, undone, donebyother or unauth in that order. With one it re-reads the line
     * and returns success; fail is returned when the second query finds nothing.
     */
    public String assign(String docNo, UserAccess userAcc, Module module) {
        try {
            Boolean closed, result;
            String username = userAcc.getUser().getUsername();
            
            closed = isClosedWorkflow(docNo);

            if (closed) {
                System.out.println("closed");
                return Result.closed.getCode();
            } else if (!closed) {
                result = notExistWorkflowAssignedPIC(docNo, "Assign");
                if(result){return Result.notAssigned.getCode();}

                result = checkLineStatus(docNo, username, "Assign", "Current");
                if (!result) {
                    result = checkLineStatus(docNo,username,"Assign","Done");
                    if(result){
                        System.out.println("done");
                        return Result.done.getCode();
                    }
                    
                    result = checkLineStatus(docNo,username,"Assign","Undone");
                    if(result){
                        System.out.println("undone");
                        return Result.undone.getCode();
                    }
                    
                    result = checkDoneByOtherWF(docNo, username, "Assign");
                    if(result){
                        System.out.println("donebyother");
                        return Result.donebyother.getCode();
                    }
                    
                    System.out.println("unauthorized");
                    return Result.unauth.getCode();
                }
                
                String query = "SELECT * FROM V_DETAILCURRENTWORKFLOWLINES WHERE DOCNO='" + docNo + "' AND Activity='Assign' AND (USERNAME='" + username + "' OR ASSIGNEDPIC='" + username + "')";
                System.out.println("detail: "+query);
                ResultSet rs = selectQuery(query, new WorkFlowConnection());

                if (rs.next()) {
                    return Result.succ.getCode();
                }
            }
            System.out.println("FAILED");
            return Result.fail.getCode();
        } catch (Exception ex) {
            Logger.getLogger(WorkFlow.class.getName()).log(Level.SEVERE, null, ex);
            return ex.toString();
        }
    }

    /**
     * Assigns people to lines, then closes the caller's Assign line. group and pic are parallel
     * arrays, and pair i sets ASSIGNEDPIC to pic[i] using bind values. If the arrays differ in
     * length nothing is updated and fail is returned.
     */
    public String saveAssign(String docNo, UserAccess ua, String[] group, String[] pic) {
        try {
            String query = null;
            Object[] params;
            String username = ua.getUser().getUsername();
            if(group.length == pic.length){
                for (int i = 0; i < group.length; i++) {
                    if (group[i].contains("$")) {
                        // Text after the first '$' must parse as an integer; otherwise
                        // NumberFormatException is caught below and fail is returned, with earlier
                        // pairs already updated.
                        Integer line = Integer.valueOf(group[i].substring(group[i].indexOf("$") + 1));
                        String groupWF = group[i].substring(0, group[i].indexOf("$"));

                        query = "update T_selectedworkflow set assignedpic=? where docno=?"
                                + " and workflowlinesid=? and groupworkflowcode=?";
                        params = new Object[]{pic[i], docNo, line, groupWF};
                    } else {
                        query = "update T_selectedworkflow set assignedpic=? where docno=?"
                                + " and groupworkflowcode=?";
                        params = new Object[]{pic[i], docNo, group[i]};
                    }
                    System.out.println(query);
                    updateQuery(query, new WorkFlowConnection(), params);
                }

                query = "select * from v_detailcurrentworkflowlines where docno='" + docNo + "'"
                        + " and activity='Assign' and (username='" + username + "' or assignedpic='" + username + "')";
                ResultSet rs = selectQuery(query, new WorkFlowConnection());

                if (rs.next()) {
                    // Returns closeLine's code directly; "sysdate" is passed as SQL text for the
                    // close time, and the activity is the literal "Assign".
                    return closeLine(docNo, rs.getString("MODULECODE"), rs.getInt("WORKFLOWID"), rs.getString("WORKFLOWCODE"), rs.getInt("WORKFLOWPATHID"), rs.getInt("WORKFLOWLINESID"), rs.getInt("IDPARARELLINE"), rs.getString("GROUPWORKFLOWCODE"), rs.getString("ASSIGNGROUP"), username, rs.getString("DESCLINES"), "sysdate", "Assign", ua.getDelegatedBy());
                }
            }
            // Also reached when the arrays match but the caller has no open Assign line; the
            // assignments made above stay in place and fail is returned.
            System.out.println("Jumlah grup dan pic tidak sesuai cuy");
            return Result.fail.getCode();
        } catch (Exception e) {
            e.printStackTrace();
            return Result.fail.getCode();
        }
    }
    
    /**
     * Maps an action name to an SQL condition on ACTIVITY that callers paste after "AND". Review
     * and Pending give the same condition, and so do Undo and Return. Reject covers Review,
     * Assign, ReviewApprove and Approve. An unrecognised action gives the empty string.
     */
    private String generateActivity(String action){
        String activity = "";
        switch (action){
            case "Review": 
                activity = "(ACTIVITY='Review' OR ACTIVITY='ReviewApprove')";        
                break;
                
            case "Approve": 
                activity = "(ACTIVITY='Approve' OR ACTIVITY='ReviewApprove')";
                break;
                
            case "Assign":
                activity = "ACTIVITY='Assign'";
                break;
                
            case "Notification":
                activity = "ACTIVITY='Notification'";
                break;

            case "Reject":
                activity = "(ACTIVITY = 'Review' OR Activity = 'Assign' OR Activity = 'ReviewApprove' OR ACTIVITY='Approve')";
                break;
                
            case "Pending":
                activity = "(ACTIVITY = 'Review' OR Activity = 'ReviewApprove')";
                break;
                
            case "Transfer":
                activity = "ACTIVITY='Review'";
                break;

            case "Undo":
                activity = "(ACTIVITY='Review' OR ACTIVITY='ReviewApprove' OR ACTIVITY='Assign' OR ACTIVITY='Approve' OR ACTIVITY='Print')";
                break;

            case "Return":
                activity = "(ACTIVITY='Review' OR ACTIVITY='ReviewApprove' OR ACTIVITY='Assign' OR ACTIVITY='Approve' OR ACTIVITY='Print')";
                break;
        }
        
        return activity; 
    }
    
    /**
     * Print step. If the caller has an open Print line it is closed and the result says whether
     * that worked; the moduleCode argument, not the row's, goes to closeLine. Otherwise the result
     * is true when V_DONEWORKFLOW already lists a Print line of the caller. It is false in every
     * other case, including errors.
     */
    public Boolean print_(String docNo, String moduleCode, UserAccess ua){
        try {
            String query;
            ResultSet rs;
            
            String username = ua.getUser().getUsername();
            query = "select * from V_DETAILCURRENTWORKFLOWLINES where docno='"+docNo+"' and activity='Print' AND (USERNAME='" + username + "' OR ASSIGNEDPIC='" + username + "')";
            rs = selectQuery(query, new WorkFlowConnection());
            
            if(rs.next()){
                System.out.println("sekarang line print");
                
                String stat = closeLine(docNo, moduleCode, rs.getInt("WORKFLOWID"), rs.getString("WORKFLOWCODE"), rs.getInt("WORKFLOWPATHID"), 
                             rs.getInt("WORKFLOWLINESID"), rs.getInt("IDPARARELLINE"), rs.getString("GROUPWORKFLOWCODE"), rs.getString("ASSIGNGROUP"), 
                             username, rs.getString("DESCLINES"), "systimestamp", rs.getString("ACTIVITY"), ua.getDelegatedBy());
                
                return stat.equals(Result.succ.getCode());
            }else{
                System.out.println("print sudah lewat");
                
                query = "select * from V_DONEWORKFLOW where docno='"+docNo+"' and activity='Print' AND (ASSIGNEDPIC='"+username+"' or username='"+username+"')";
                rs = selectQuery(query, new WorkFlowConnection());
                
                if(rs.next()){return true;}
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        
        return false;
    }

    private Boolean checkCurrentLineReturn_2(String docNo, UserAccess ua, Module module, String action, Integer targetWFid, Integer targetWFline, Integer targetPararel, String reason) {
        try {
        	String query, updateQuery;
            ResultSet rs;
            String activity = generateActivity(action);
            String username = ua.getUser().getUsername();

            query = "SELECT * FROM V_DETAILCURRENTWORKFLOWLINES WHERE DOCNO='" + docNo + "' AND " + activity + " AND (USERNAME='" + username + "' OR ASSIGNEDPIC='" + username + "')";
            rs = selectQuery(query, new WorkFlowConnection());
            System.out.println("cek current return : " + query);

            String workflowCode, email = "";
            Integer workflowPathID, workflowLinesID, pararel;

            if (rs.next()) {
            	// Target (1,1,1), the very first line, also stamps REJECTBY/REJECTDATE on the
            	// caller's current line; the Integer comparisons unbox, so a null target throws
            	// and the method returns false.
            	if(targetWFid == 1 && targetWFline == 1 && targetPararel == 1){
            		query = "update t_selectedworkflow set rejectby='"+ua.getUser().getUsername()+"', rejectdate=systimestamp"
                            + " where docno='"+docNo+"'"
                            + " and workflowid="+rs.getInt("WORKFLOWID")+" and workflowlinesid="+rs.getInt("WORKFLOWLINESID")
                            + " and idpararelline="+rs.getInt("IDPARARELLINE");

                    updateQuery(query, new WorkFlowConnection());
            	}
                
                // Rows come in workflow and line order, so notices go out from the earliest
                // reopened line onward; only rows that still have closeby set are touched.
                query = "select distinct workflowcode, workflowid, workflowpathid, workflowlinesid,idpararelline,email from v_longdocumentstatus where docNo='" + docNo + "'" +
                		" AND ((workflowid > "+targetWFid+" OR (workflowid = "+targetWFid+" AND workflowlinesid >= "+targetWFline+"))" +
                        " OR (workflowid = "+targetWFid+" AND workflowlinesid = "+targetWFline+" AND idpararelline = "+targetPararel+"))"+
                		" and closeby is not null"+
                        " order by workflowid, workflowlinesid asc";

                rs = selectQuery(query, new WorkFlowConnection());

                System.out.println(query);
                while (rs.next()) {
                	email = rs.getString("EMAIL");
                    workflowCode = rs.getString("WORKFLOWCODE");
                    workflowPathID = rs.getInt("WORKFLOWPATHID");
                    workflowLinesID = rs.getInt("WORKFLOWLINESID");
                    pararel = rs.getInt("IDPARARELLINE");

                    query = "UPDATE T_SELECTEDWORKFLOW SET CLOSEBY=null, CLOSEDATE=null WHERE DOCNO='" + docNo + "'"
                            + " AND WORKFLOWCODE='" + workflowCode + "'"
                            + " AND WORKFLOWPATHID=" + workflowPathID
                            + " AND WORKFLOWLINESID=" + workflowLinesID
                            + " AND IDPARARELLINE = "+pararel;
                    updateQuery(query, new WorkFlowConnection());
                    System.out.println("return workflow : "+query);

                    updateQuery = "UPDATE T_TRACKWORKFLOW SET CANCELLED=1 WHERE DOCNO='" + docNo + "'"
                            + " AND WORKFLOWCODE='" + workflowCode + "'"
                            + " AND WORKFLOWPATHID=" + workflowPathID
                            + " AND WORKFLOWLINESID=" + workflowLinesID
                            + " AND IDPARARELLINE = "+pararel;
                    updateQuery(updateQuery, new WorkFlowConnection());
                    System.out.println("cancel t track (return) : " + updateQuery);

                    String subject = getMsgSubject("Return", "IND", module.getModuleName(), docNo);
                    String partialMsg = createPartialBody(docNo, workflowCode, workflowPathID, workflowLinesID, module.getDatabaseName()+"."+module.getViewName(), module.getModuleCode());

                    // The notice names the returning user and the reason given; the text is the
                    // same for every reopened line.
                    String text = partialMsg + "<br/><br/>This document was returned by : " + ua.getUser().getName()
                            + ", Reason : " + reason ;

                    String htmlText = createHtmlMsg(text);

                    WorkFlowConnection wfc = new WorkFlowConnection();

                    // Test mode is read from m_module for each row; when the module is flagged,
                    // the notice goes to TESTINGPIC instead of the line's EMAIL.
                    query = "select * from myrmd.m_module where modulecode='"+module.getModuleCode()+"' AND istesting=1";
                    ResultSet rs1 = selectQuery(query, new WorkFlowConnection());
                    
                    if (rs1.next()) {
                        System.out.println("send mail to test recipient");
                        wfc.sendMail(getMsgSender(), null, rs1.getString("TESTINGPIC"), subject, text, htmlText);
                    } else {
                        System.out.println("send mail to normal recipient");
                        wfc.sendMail(getMsgSender(), null, email, subject, text, htmlText);
                    }
                }
        		

                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            System.out.println(ex);
            return false;
        }
    }
    
    /**
     * Same return flow as checkCurrentLineReturn_2, but the target also carries a workflow code,
     * lines are picked by closebyusername, and test mode comes from module.getIsTesting(). Returns
     * true once the caller's open line is found and the reopen loop ends, and false otherwise or
     * on error.
     */
    private Boolean checkCurrentLineReturn(String docNo, UserAccess ua, Module module, String action, String targetWFCode, Integer targetWFid, Integer targetWFline, Integer targetPararel, String reason) {
        try {
            String query, updateQuery;
            ResultSet rs;
            String activity = generateActivity(action);
            String username = ua.getUser().getUsername();

            query = "SELECT * FROM V_DETAILCURRENTWORKFLOWLINES WHERE DOCNO='" + docNo + "' AND " + activity + " AND (USERNAME='" + username + "' OR ASSIGNEDPIC='" + username + "')";
            rs = selectQuery(query, new WorkFlowConnection());
            System.out.println("cek current return : " + query);

            String workflowCode, email = "";
            Integer workflowPathID, workflowLinesID, pararel;

            if (rs.next()) {
            	if(targetWFid == 1 && targetWFline == 1 && targetPararel == 1){
            		query = "update t_selectedworkflow set rejectby='"+ua.getUser().getUsername()+"', rejectdate=systimestamp"
                            + " where docno='"+docNo+"'"
                            + " and workflowid="+rs.getInt("WORKFLOWID")+" and workflowlinesid="+rs.getInt("WORKFLOWLINESID")
                            + " and idpararelline="+rs.getInt("IDPARARELLINE");

                    updateQuery(query, new WorkFlowConnection());
                    
                    query = "select distinct workflowcode, workflowid, workflowpathid, workflowlinesid,idpararelline,email "
                        	+ "from v_longdocumentstatus where docNo='" + docNo + "'" +
        		 			" AND workflowid||workflowlinesid >= 11"+
        		 			" and closebyusername is not null"+
        		 			" order by workflowid, workflowlinesid asc";
            	}else{
            		// Reopens lines of any code in later workflow ids, later lines of the target
            		// workflow when the code matches, and the exact target line and parallel
            		// index.
            		query = "select distinct workflowcode, workflowid, workflowpathid, workflowlinesid,idpararelline,email "
                    	+ "from v_longdocumentstatus where docNo='" + docNo + "' and" +
        		 		" ((workflowid > "+targetWFid+") or" +
                		" (workflowid = "+targetWFid+" and workflowlinesid > "+targetWFline+" and workflowcode='"+targetWFCode+"') or" +
                		" (workflowid = "+targetWFid+" and workflowlinesid = "+targetWFline+" and idpararelline = "+targetPararel+" and workflowcode='"+targetWFCode+"'))"+
        		 		" and closebyusername is not null"+
        		 		" order by workflowid, workflowlinesid asc";
            	}

                rs = selectQuery(query, new WorkFlowConnection());

                System.out.println(query);
                while (rs.next()) {
                	email = rs.getString("EMAIL");
                    workflowCode = rs.getString("WORKFLOWCODE");
                    workflowPathID = rs.getInt("WORKFLOWPATHID");
                    workflowLinesID = rs.getInt("WORKFLOWLINESID");
                    pararel = rs.getInt("IDPARARELLINE");

                    query = "UPDATE T_SELECTEDWORKFLOW SET CLOSEBY=null, CLOSEDATE=null WHERE DOCNO='" + docNo + "'"
                            + " AND WORKFLOWCODE='" + workflowCode + "'"
                            + " AND WORKFLOWPATHID=" + workflowPathID
                            + " AND WORKFLOWLINESID=" + workflowLinesID
                            + " AND IDPARARELLINE = "+pararel;
                    updateQuery(query, new WorkFlowConnection());
                    System.out.println("return workflow : "+query);

                    updateQuery = "UPDATE T_TRACKWORKFLOW SET CANCELLED=1 WHERE DOCNO='" + docNo + "'"
                            + " AND WORKFLOWCODE='" + workflowCode + "'"
                            + " AND WORKFLOWPATHID=" + workflowPathID
                            + " AND WORKFLOWLINESID=" + workflowLinesID
                            + " AND IDPARARELLINE = "+pararel;
                    updateQuery(updateQuery, new WorkFlowConnection());
                    System.out.println("cancel t track (return) : " + updateQuery);

                    String subject = getMsgSubject("Return", "IND", module.getModuleName(), docNo);
                    String partialMsg = createPartialBody(docNo, workflowCode, workflowPathID, workflowLinesID, module.getDatabaseName()+"."+module.getViewName(), module.getModuleCode());

                    String text = partialMsg + "<br/><br/>This document was returned by : " + ua.getUser().getName()
                            + ", Reason : " + reason ;
                    String htmlText = createHtmlMsg(text);

                    WorkFlowConnection wfc = new WorkFlowConnection();
                    if(module.getIsTesting() == 1){
                        System.out.println("send mail to test recipient");
                        wfc.sendMail(getMsgSender(), null, module.getTestPIC(), subject, text, htmlText);
                    }else{
                        System.out.println("send mail to normal recipient");
                        wfc.sendMail(getMsgSender(), null, email, subject, text, htmlText);
                    }
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            System.out.println(ex);
            return false;
        }
    }
    
    /**
     * Returns the document's current track line, without checking who is asking. The line is taken
     * from the first row of the current-track view. Its selected rows are reopened and its track
     * rows cancelled, across every parallel index because that filter is absent. The users on the
     * document's current lines get a notice signed with name.
     */
    private Boolean checkCurrentLineReturnUndo(String docNo, String name, Module module, String reason){
        try {
            String query, email = "";
            ResultSet rs;
            
            query = "SELECT * FROM V_DETAILCURRENTTRACKWORKFLOWLI WHERE DOCNO='" + docNo + "'"; // CURRENT TRACK UNTUK MENGAMBIL NILAI DALAM FUNCTION
            rs = selectQuery(query, new WorkFlowConnection());
            
            if(rs.next()){
                String workflowCode = rs.getString("WORKFLOWCODE");
                Integer workflowPathID = rs.getInt("WORKFLOWPATHID");
                Integer workflowLinesID = rs.getInt("WORKFLOWLINESID");
        
                query = "UPDATE T_SELECTEDWORKFLOW SET CLOSEBY=null, CLOSEDATE=null WHERE DOCNO='" + docNo + "'"
                        + " AND WORKFLOWCODE='" + workflowCode + "'"
                        + " AND WORKFLOWPATHID=" + workflowPathID
                        + " AND WORKFLOWLINESID=" + workflowLinesID;
                
                updateQuery(query, new WorkFlowConnection());
                System.out.println("undo t selected : " + query);

                String updateQuery = "UPDATE T_TRACKWORKFLOW SET CANCELLED=1 WHERE DOCNO='" + docNo + "'"
                        + " AND WORKFLOWCODE='" + workflowCode + "'"
                        + " AND WORKFLOWPATHID=" + workflowPathID
                        + " AND WORKFLOWLINESID=" + workflowLinesID;
                updateQuery(updateQuery, new WorkFlowConnection());
                System.out.println("cancel t track (return) : " + updateQuery);
                
                
                //SEND EMAIL
                query = "SELECT * FROM V_DETAILCURRENTWORKFLOWLINES WHERE DOCNO='" + docNo + "'"; // DETAIL CURRENT LINES UNTUK MEMBERI INFO PENERIMA
                rs = selectQuery(query, new WorkFlowConnection());

                String userList = "";
                while(rs.next()){
                    // A USERNAME of '#ASSIGNED#' means the person sits in ASSIGNEDPIC, so that
                    // column is used for the recipient.
                    if(rs.getString("USERNAME").equals("#ASSIGNED#")){
                        userList += rs.getString("ASSIGNEDPIC")+"','";
                    }else{
                        userList += rs.getString("USERNAME")+"','";
                    }
                }

                // Names are joined with "','" and the last three characters are cut: u1 and u2
                // give "u1','u2','" and then "u1','u2", which the query wraps into ('u1','u2').
                // With no current lines the cut throws StringIndexOutOfBoundsException, which this
                // catch does not cover, so it reaches returnUndo and becomes fail.
                userList = userList.substring(0, userList.length()-3);
                
                query = "SELECT * FROM V_groupaccessworkflow WHERE user_name in ('"+userList+"')";
                rs = selectQuery(query, new WorkFlowConnection());
                
                while(rs.next()){
                    email += rs.getString("EMAIL")+";";
                }
                
                String subject = getMsgSubject("Return", "IND", module.getModuleName(), docNo);
                String partialMsg = createPartialBody(docNo, workflowCode, workflowPathID, workflowLinesID,
                                                      module.getDatabaseName()+"."+module.getViewName(), module.getModuleCode());

                String text = partialMsg + "<br/><br/>This document was returned by : " + name
                        + ", Reason : " + reason ;
                
                String htmlText = createHtmlMsg(text);

                WorkFlowConnection wfc = new WorkFlowConnection();
                
                query = "select * from myrmd.m_module where modulecode='"+module.getModuleCode()+"' AND istesting=1";
                ResultSet rs1 = selectQuery(query, new WorkFlowConnection());
                
                // Removes the trailing ';'; an empty email string throws here in the same way.
                email = email.substring(0, email.length()-1);
                if (rs1.next()) {
                    System.out.println("send mail to test recipient");
                    wfc.sendMail(getMsgSender(), null, rs1.getString("TESTINGPIC"), subject, text, htmlText);
                } else {
                    System.out.println("send mail to normal recipient");
                    wfc.sendMail(getMsgSender(), null, email, subject, text, htmlText);
                }
                
                return true;
            }else{
                return false;
            }
        } catch (SQLException | NumberFormatException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Undoes the caller's own last action. The caller's entry in the current-track view is found
     * for the Undo activities. The matching selected row, identified by group, path, line and
     * parallel index, is reopened, and only the caller's track rows for that line are cancelled.
     * Returns true when there was an entry to undo.
     */
    private Boolean checkTrackUndo(String docNo, String username, String action) {
        try {
            String query;
            ResultSet rs ;
            String activity = generateActivity(action);

            query = "SELECT * FROM V_DETAILCURRENTTRACKWORKFLOWLI WHERE DOCNO='" + docNo + "' AND " + activity + " AND USERNAME='" + username + "'";
            rs = selectQuery(query, new WorkFlowConnection());
            System.out.println("cek current track undo : " + query);

            if (rs.next()) {
                String groupWFcode = rs.getString("GROUPWORKFLOWCODE");
                String workflowCode  = rs.getString("WORKFLOWCODE");
                Integer workflowPathID = rs.getInt("WORKFLOWPATHID");
                Integer workflowLinesID = rs.getInt("WORKFLOWLINESID");
                Integer pararelLineID = rs.getInt("IDPARARELLINE");
                
                query = "UPDATE T_SELECTEDWORKFLOW SET CLOSEBY=null, CLOSEDATE=null WHERE DOCNO='" + docNo + "'"
                        + " AND WORKFLOWCODE='" + workflowCode + "' AND GROUPWORKFLOWCODE='"+groupWFcode+"'"
                        + " AND WORKFLOWPATHID=" + workflowPathID
                        + " AND WORKFLOWLINESID=" + workflowLinesID
                        + " AND IDPARARELLINE="+pararelLineID;
                
                updateQuery(query, new WorkFlowConnection());
                System.out.println("undo t selected : " + query);

                String updateQuery = "UPDATE T_TRACKWORKFLOW SET CANCELLED=1 WHERE DOCNO='" + docNo + "'"
                        + " AND WORKFLOWCODE='" + workflowCode + "'"
                        + " AND WORKFLOWPATHID=" + workflowPathID
                        + " AND WORKFLOWLINESID=" + workflowLinesID
                        + " AND IDPARARELLINE=" + pararelLineID
                        + " AND USERNAME='"+username+"'";
                updateQuery(updateQuery, new WorkFlowConnection());
                System.out.println("cancel t track (undo) : " + updateQuery);
                
                return true;
            }else{
                return false;
            }
        } catch (Exception ex) {
            System.out.println(ex);
            return false;
        }
    }

    /**
     * Splits a '|'-separated list and returns groupWorkflowCode when it appears as one whole
     * entry, otherwise null; ("FIN", "HR|FIN") gives "FIN" and ("FIN", "FINANCE") gives null. The
     * pipe is escaped because split takes a regex.
     */
    private String splitGroup(String groupWorkflowCode, String returnedResult) {
        String[] buffer = returnedResult.split("\\|");
        for (int i=0; i<buffer.length; i++) {
            if (buffer[i].equals(groupWorkflowCode)) {
                return buffer[i];

            }
        }
        return null;
    }

    /**
     * Sets ASSIGNEDPIC, through bind values, on every row of the document in the given group.
     * Success is returned whether or not a row matched, since no row count is checked.
     */
    public String forceAssign(String docNo, String moduleCode, String groupWorkFlowCode, String assignedPIC, UserAccess userAcc) {
        try {
            String query = "UPDATE T_SELECTEDWORKFLOW SET assignedPIC=? "
                    + "WHERE docNo=? AND "
                    + "groupWorkflowCode=?";
            updateQuery(query, new WorkFlowConnection(), assignedPIC, docNo, groupWorkFlowCode);
            System.out.println("force assign query : "+query);
            System.out.println("Success forceAssign group");
            return Result.succ.getCode();
        } catch (Exception ex) {
            System.out.println(ex);
            System.out.println("Failed forceAssign");
            return Result.fail.getCode();
        }
    }
    
    /**
     * Same as the previous forceAssign, narrowed further to one workflow code.
     */
    public String forceAssign(String docNo, String moduleCode, String groupWorkFlowCode, String workflowCode, String assignedPIC, UserAccess userAcc) {
        try {
            String query = "UPDATE T_SELECTEDWORKFLOW SET assignedPIC=? "
                    + "WHERE docNo=? AND "
                    + "groupWorkflowCode=? AND "
                    + "workflowcode=?";
            updateQuery(query, new WorkFlowConnection(), assignedPIC, docNo, groupWorkFlowCode, workflowCode);
            System.out.println("force assign query : "+query);
            System.out.println("Success forceAssign group + workflowcode");
            return Result.succ.getCode();
        } catch (Exception ex) {
            System.out.println(ex);
            System.out.println("Failed forceAssign");
            return Result.fail.getCode();
        }
    }
    
    /**
     * Same, narrowed to one workflow code and one line, covering every parallel entry of that
     * line.
     */
    public String forceAssign(String docNo, String moduleCode, String groupWorkFlowCode, String workflowCode, Integer workflowLinesID, String assignedPIC, UserAccess userAcc) {
        try {
            String query = "UPDATE T_SELECTEDWORKFLOW SET assignedPIC=? "
                    + "WHERE docNo=? AND "
                    + "groupWorkflowCode=? AND "
                    + "workflowcode=? AND "
                    + "workflowLinesID=?";
            updateQuery(query, new WorkFlowConnection(), assignedPIC, docNo, groupWorkFlowCode, workflowCode, workflowLinesID);
            System.out.println("force assign query : "+query);
            System.out.println("Success forceAssign + workflowcode + workflowline ");
            return Result.succ.getCode();
        } catch (Exception ex) {
            System.out.println(ex);
            System.out.println("Failed forceAssign");
            return Result.fail.getCode();
        }
    }
    
    /**
     * Narrowest form: one workflow code, line and parallel index.
     */
    public String forceAssign(String docNo, String moduleCode, String groupWorkFlowCode, String workflowCode, Integer workflowLinesID, Integer idPararelLine, String assignedPIC, UserAccess userAcc) {
        try {
            String query = "UPDATE T_SELECTEDWORKFLOW SET assignedPIC=? "
                    + "WHERE docNo=? AND "
                    + "groupWorkflowCode=? AND "
                    + "workflowcode=? AND "
                    + "workflowLinesID=? AND "
                    + "idPararelLine=?";
            updateQuery(query, new WorkFlowConnection(), assignedPIC, docNo, groupWorkFlowCode, workflowCode, workflowLinesID, idPararelLine);
            System.out.println("force assign query : "+query);
            System.out.println("Success forceAssign + workflowcode + workflowline + pararel ");
            return Result.succ.getCode();
        } catch (Exception ex) {
            System.out.println(ex);
            System.out.println("Failed forceAssign");
            return Result.fail.getCode();
        }
    }

    /**
     * Notification action: after the closed and notAssigned checks, checkCurrentLineNotification
     * closes the line and calls sendMail with the notice. Its null becomes fail, its true success,
     * and its false leads to the done, undone, donebyother and unauth checks in that order.
     */
    public String notification(String docNo, UserAccess userAcc, Module module, String language) {
        try {
            Boolean closed, result;

            String username = userAcc.getUser().getUsername();
            closed = isClosedWorkflow(docNo);

            if (closed) {
                System.out.println("closed");
                return Result.closed.getCode();
            } else if (!closed) {
            	result = notExistWorkflowAssignedPIC(docNo, "Notification");
            	if(result){
                    return Result.notAssigned.getCode();
                }

                result = checkCurrentLineNotification(docNo, username, module, language, userAcc.getDelegatedBy());
                if (result == null) {
                    return Result.fail.getCode();
                }
                if (result) {
                    System.out.println("testes");
                    return Result.succ.getCode();
                }
                result = checkLineStatus(docNo, username, "Notification", "Done");
                if (result) {
                    System.out.println("done");
                    return Result.done.getCode();
                }
                result = checkLineStatus(docNo, username, "Notification", "Undone");
                if (result) {
                    System.out.println("undone");
                    return Result.undone.getCode();
                }
                result = checkDoneByOtherWF(docNo, username, "Notification");
                if (result) {
                    System.out.println("donebyother");
                    return Result.donebyother.getCode();
                }

                System.out.println("unauthorized");
                return Result.unauth.getCode();
            }

            System.out.println("FAILED");
            return Result.fail.getCode();
        } catch (Exception ex) {
            Logger.getLogger(WorkFlow.class.getName()).log(Level.SEVERE, null, ex);
            return ex.toString();
        }
    }

    /**
     * Handles the document's open Notification line and needs a subject template first. For a
     * group line ('#GROUP#') the notice goes to the group members' emails from
     * V_GROUPACCESSWORKFLOW. Otherwise, for a line whose USERNAME is '#ASSIGNED#', it goes to that
     * line's PIC. The line is closed as the caller before sendMail is called. Returns true after
     * sending, null when a close fails, and false otherwise.
     */
    private Boolean checkCurrentLineNotification(String docNo, String username, Module module, String language, String delegatedBy) throws Exception {
        try {
            ResultSet rs;
            String query;
            String moduleName = module.getModuleName();
            String moduleView = module.getDatabaseName()+"."+module.getViewDetailName();

            String activity = "Notification";
            String recipient, sender, subject;

            sender = getMsgSender();
            subject = getMsgSubject(activity, language, moduleName, docNo);

            if(subject != null){
                query = "select * from V_DETAILCURRENTWORKFLOWLINES WHERE DOCNO='" + docNo + "' AND ACTIVITY='" + activity + "'"
                        + " AND ASSIGNEDPIC='#GROUP#'";

                rs = selectQuery(query, new WorkFlowConnection());
                if (rs.next()) {
                    String date = "systimestamp";

                    String assignGroup = rs.getString("ASSIGNGROUP");
                    String moduleCode = rs.getString("MODULECODE");
                    Integer workflowID = rs.getInt("WORKFLOWID");
                    String workflowCode = rs.getString("WORKFLOWCODE");
                    Integer workflowPathID = rs.getInt("WORKFLOWPATHID");
                    Integer workflowLinesID = rs.getInt("WORKFLOWLINESID");
                    Integer IDpararelLine = rs.getInt("IDPARARELLINE");
                    String groupworkflowCode = rs.getString("GROUPWORKFLOWCODE");
                    String descLines = rs.getString("DESCLINES");
                    String memberUsername = rs.getString("USERNAME");
                    String ccList = rs.getString("CCLIST");
                    Boolean needCCsuperior = rs.getBoolean("NEEDCCSUPERIOR");


                    // For a group line the superior is looked up from the row's USERNAME.
                    ccList = getCcList(ccList, needCCsuperior, memberUsername);


                    query = "SELECT * FROM "+moduleView+" WHERE DOCNO='" + docNo + "'";
                    rs = selectQuery(query, new WorkFlowConnection());

                    if (rs.next()) {
                    	String textMsg = createPartialBody(docNo, workflowCode, workflowPathID, workflowLinesID, moduleView, moduleCode);
                        String htmlMsg = createHtmlMsg(textMsg);
                        String rcptList = "";

                        query = "SELECT EMAIL, USER_NAME FROM V_GROUPACCESSWORKFLOW WHERE GROUPWORKFLOWCODE='" + groupworkflowCode + "'";
                        ResultSet rs1 = selectQuery(query, new WorkFlowConnection());

                        while (rs1.next()) {
                            recipient = rs1.getString("EMAIL");
                            // Every address gets a ';' in front, so e1 and e2 give ";e1;e2"; the
                            // leading ';' is removed below, after the empty check, giving "e1;e2".
                            rcptList += ";"+recipient;
                        }

                        // A group with no members returns false before the line is closed, so it
                        // stays open.
                        if (rcptList.isEmpty()) {
                            System.out.println("email not found");
                            return false;
                        }

                        if (!closeLine(docNo, moduleCode, workflowID, workflowCode, workflowPathID, workflowLinesID, IDpararelLine,
                            groupworkflowCode, assignGroup, username, descLines, date, activity, delegatedBy).equals(Result.succ.getCode())) {
                            return null;
                        }


                        rcptList = rcptList.substring(1);

                        WorkFlowConnection WFC = new WorkFlowConnection();

                        // Test-mode modules send to TESTINGPIC with the same cc list; the line is
                        // already closed either way.
                        query = "select * from myrmd.m_module where modulecode='"+module.getModuleCode()+"' AND istesting=1";
                        rs = selectQuery(query, new WorkFlowConnection());
                        if (rs.next()) {
                            System.out.println("send mail to test recipient");
                            WFC.sendMail(sender, ccList, rs.getString("TESTINGPIC"), subject, textMsg, htmlMsg);
                        }else{
                            System.out.println("send mail to normal recipient");
                            WFC.sendMail(sender, ccList, rcptList, subject, textMsg, htmlMsg);
                        }

                        return true;
                    }else{
                        System.out.println("zzzzzz");
                    }
                } else {
                    query = "select * from V_DETAILCURRENTWORKFLOWLINES WHERE DOCNO='" + docNo + "' AND ACTIVITY='" + activity + "'"
                            + " AND USERNAME='#ASSIGNED#'";

                    System.out.println(query);
                    rs = selectQuery(query, new WorkFlowConnection());
                    if (rs.next()) {
                        String date = "systimestamp";

                        String assignGroup = rs.getString("ASSIGNGROUP");
                        String moduleCode = rs.getString("MODULECODE");
                        Integer workflowID = rs.getInt("WORKFLOWID");
                        String workflowCode = rs.getString("WORKFLOWCODE");
                        Integer workflowPathID = rs.getInt("WORKFLOWPATHID");
                        Integer workflowLinesID = rs.getInt("WORKFLOWLINESID");
                        Integer IDpararelLine = rs.getInt("IDPARARELLINE");
                        String groupworkflowCode = rs.getString("GROUPWORKFLOWCODE");
                        String descLines = rs.getString("DESCLINES");
                        String ccList = rs.getString("CCLIST");
                        Boolean needCCsuperior = rs.getBoolean("NEEDCCSUPERIOR");

                        String PIC = rs.getString("ASSIGNEDPIC");

                        ccList = getCcList(ccList, needCCsuperior, PIC);
                        System.out.println("final ccList : "+ccList);

                        query = "SELECT * FROM "+moduleView+" WHERE DOCNO='" + docNo + "'";

                        System.out.println(query);
                        rs = selectQuery(query, new WorkFlowConnection());
                        if (rs.next()) {
                        	String textMsg = createPartialBody(docNo, workflowCode, workflowPathID, workflowLinesID, moduleView, moduleCode);
                            String htmlMsg = createHtmlMsg(textMsg);

                            // For '#SUPERIOR#' and '#SELF#' lines the email comes from the user
                            // table by PIC alone; for other groups the PIC must also be a member
                            // of the line's group.
                            if(!groupworkflowCode.equals("#SUPERIOR#") && !groupworkflowCode.equals("#SELF#")){
                                query = "SELECT EMAIL,USER_NAME FROM V_GROUPACCESSWORKFLOW WHERE USER_NAME='" + PIC + "' and GROUPWORKFLOWCODE='" + groupworkflowCode + "'";
                            }else{
                                query = "SELECT EMAIL,USERNAME FROM myrmd.m_user WHERE USERNAME='" + PIC + "'";
                            }
                            ResultSet rs1 = selectQuery(query, new WorkFlowConnection());
                            System.out.println(query);
                            if (rs1.next()) {
                                recipient = rs1.getString("EMAIL");

                                if (!closeLine(docNo, moduleCode, workflowID, workflowCode, workflowPathID, workflowLinesID, IDpararelLine,
                                    groupworkflowCode, assignGroup, username, descLines, date, activity, delegatedBy).equals(Result.succ.getCode())) {
                                    return null;
                                }

                                WorkFlowConnection WFC = new WorkFlowConnection();

                                query = "select * from myrmd.m_module where modulecode='"+module.getModuleCode()+"' AND istesting=1";
                                rs = selectQuery(query, new WorkFlowConnection());
                                if (rs.next()) {
                                    System.out.println("send mail to test recipient");
                                    WFC.sendMail(sender, ccList, rs.getString("TESTINGPIC"), subject, textMsg, htmlMsg);
                                }else{
                                    System.out.println("send mail to normal recipient");
                                    WFC.sendMail(sender, ccList, recipient, subject, textMsg, htmlMsg);
                                }

                                System.out.println("notification Success : " + recipient);
                                return true;
                            }else{
                                System.out.println("email not found");
                            }
                        }else{
                            System.out.println("docNo not found");
                        }
                    }
                }

                // Also reached when lookups fail, after their own messages; it continues to the
                // final print and returns false.
                System.out.println("PIC not found");
            }
            System.out.println("Subject not found");
            return false;
        } catch (SQLException | NumberFormatException ex) {
            System.out.println(ex);
            return false;
        }
    }

    /**
     * Returns true when T_REMINDERLOG already holds an entry for this document, activity,
     * workflow, path, line and group addressed to username or assignedpic. sendNotif uses it to
     * avoid sending the same notice twice.
     */
    private boolean reminderExist(String docNo, String activity, String workflowCode, Integer workflowPathID,
                                  Integer workflowLinesID, String groupworkflowCode, String username, String assignedpic)
            throws Exception{
        String query = "select * from T_REMINDERLOG WHERE ACTIVITY='"+activity+"' "
                + "and docno='"+docNo+"' and workflowcode='"+workflowCode+"' "
                + "and workflowpathid="+workflowPathID+" "
                + "and workflowlinesid="+workflowLinesID+" "
                + "and groupworkflowcode='"+groupworkflowCode+"' "
                + "and (recipientusername='"+username+"' or recipientusername='"+assignedpic+"')";
        System.out.println(query);
        ResultSet rs = selectQuery(query, new WorkFlowConnection());

        if(rs.next()){
            return true;
        }

        return false;
    }
    
    /**
     * Calls sendMail for the submitting user with the body of the document's InitialAssignment
     * line and the InitialNotification subject. A sendMail error is printed and ignored, so true
     * is returned once the line exists; false when it does not.
     */
    public Boolean notifCreator(String docNo, Module module, UserAccess ua) throws Exception{
        String query, subject, textMsg, htmlMsg;
        String moduleView = module.getDatabaseName()+"."+module.getViewName();
        
        subject = getMsgSubject("InitialNotification", "IND", module.getModuleName(), docNo);
        query = "select * from T_SELECTEDWORKFLOW WHERE DOCNO='"+docNo+"' AND ACTIVITY = 'InitialAssignment'";
        
        ResultSet rs = selectQuery(query, new WorkFlowConnection());
        if(rs.next()){
            String workflowCode = rs.getString("WORKFLOWCODE");
            Integer workflowPathID = rs.getInt("WORKFLOWPATHID");
            Integer workflowLinesID = rs.getInt("WORKFLOWLINESID");
            
            textMsg = createPartialBody(docNo, workflowCode, workflowPathID, workflowLinesID, moduleView, module.getModuleCode());
            htmlMsg = createHtmlMsg(textMsg);
            
            WorkFlowConnection WFC = new WorkFlowConnection();
            
            try{
                WFC.sendMail(getMsgSender(), null, ua.getUser().getEmail(), subject, textMsg, htmlMsg);
            }catch(Exception e){
                System.out.println(e);
            }
            
            return true;
        }
        
        return false;
    }
    
    /**
     * Builds the push message text from the count of v_joblist rows for the user, as a named user
     * or as PIC; returns null on error.
     */
    public String getMessageGCM(String username){
        try{
            String query = "select count(docno) total from v_joblist where (username='"+username+"' or assignedpic='"+username+"')";
            ResultSet rs = selectQuery(query, new WorkFlowConnection());
            
            if(rs.next()){
                return "You have "+rs.getString("TOTAL")+" pending document(s) in joblist";
            }
        }catch(Exception e){
            System.out.println(e);
        }
        
        return null;
    }

    /**
     * Sends notices for the document's open lines, skipping Notification and FinishedNotification.
     * It first reads the module row for test mode, test address, name and view, and returns false
     * when that row is missing. Group lines call sendMail for the whole group, plus a push call
     * for members with a device id. Other lines call sendMail for their one PIC. Returns true
     * after the loop.
     */
    public Boolean sendNotif(String docNo, String moduleCode) throws Exception{
        String subject, query, sender, groupworkflowCode, username, textMsg, ccList, activity, workflowCode, assignedPIC, rcptList, recipient, htmlMsg, notifiedGroup="";
        Boolean needCCsuperior;
        Integer workflowPathID, workflowLinesID, istesting;

        sender = getMsgSender();
        ResultSet rs;

        query = "SELECT * FROM MYRMD.M_MODULE WHERE MODULECODE='"+moduleCode+"'";
        rs = selectQuery(query, new WorkFlowConnection());

        if(rs.next()){
            istesting = rs.getInt("ISTESTING");
            String testingpic = rs.getString("TESTINGPIC");
            String moduleName = rs.getString("MODULENAME");
            String moduleView = rs.getString("DATABASENAME")+"."+rs.getString("VIEWNAME");

            query = "select * from V_DETAILCURRENTWORKFLOWLINES WHERE DOCNO='"+docNo+"' AND ACTIVITY != 'Notification' AND ACTIVITY != 'FinishedNotification'";
            System.out.println(query);
            ResultSet rs2 = selectQuery(query, new WorkFlowConnection());
            while(rs2.next()){
                activity = rs2.getString("ACTIVITY");
                workflowCode = rs2.getString("WORKFLOWCODE");
                workflowPathID = rs2.getInt("WORKFLOWPATHID");
                workflowLinesID = rs2.getInt("WORKFLOWLINESID");
                groupworkflowCode = rs2.getString("GROUPWORKFLOWCODE");
                username = rs2.getString("USERNAME");
                assignedPIC = rs2.getString("ASSIGNEDPIC");

                // One line already logged ends the whole call with false, leaving later lines
                // without notices; send() then skips setReminder.
                if(reminderExist(docNo, activity, workflowCode, workflowPathID, workflowLinesID, groupworkflowCode, username, assignedPIC)){
                    System.out.println("reminder sudah ada bro");
                    return false;
                }
                
                subject = getMsgSubject(activity, "IND", moduleName, docNo);
                ccList = rs2.getString("CCLIST");
                needCCsuperior = rs2.getBoolean("NEEDCCSUPERIOR");

                // For an '#ASSIGNED#' line the cc superior is looked up from the PIC, otherwise
                // from the line's username.
                ccList = getCcList(ccList, needCCsuperior, username.equals("#ASSIGNED#") ? assignedPIC : username);

                Boolean flag;
                if (assignedPIC.equals("#GROUP#")) {
                    // notifiedGroup holds the last group notified, so back-to-back rows of one
                    // group send once; for groups G1, G1, G2 the second G1 row gets flag false.
                    // With flag false that group row goes to the single-recipient branch, which
                    // searches for a user named '#GROUP#'.
                    if(!groupworkflowCode.equals(notifiedGroup))
                        { notifiedGroup = groupworkflowCode; flag = true;}
                    else
                        {flag = false;}
                } else {
                    flag = false;
                }
                
                if(flag) {
                    query = "SELECT * FROM "+moduleView+" WHERE DOCNO='" + docNo + "'";
                    rs = selectQuery(query, new WorkFlowConnection());

                    if (rs.next()) {
                        textMsg = createPartialBody(docNo, workflowCode, workflowPathID, workflowLinesID, moduleView, moduleCode);
                        htmlMsg = createHtmlMsg(textMsg);

                        query = "SELECT EMAIL, USER_NAME FROM V_GROUPACCESSWORKFLOW WHERE GROUPWORKFLOWCODE='"+groupworkflowCode+"'";
                        ResultSet rs1 = selectQuery(query, new WorkFlowConnection());
                        rcptList = "";
                                
                        List<String> listDevice = new ArrayList<>();
                        List<String> listUser = new ArrayList<>();
                                    
                        while(rs1.next()){
                            String device = hasGCM(rs1.getString("USER_NAME"));
                            if(device != null){
                                listUser.add(rs1.getString("USER_NAME"));
                                listDevice.add(device);
                            }
                                        
                            recipient = rs1.getString("EMAIL");
                            rcptList += ";"+recipient;
                        }

                        // Removes the leading ';'; a group with no members leaves the string
                        // empty, substring(1) throws, and the exception leaves sendNotif.
                        rcptList = rcptList.substring(1);
                        
                        WorkFlowConnection WFC = new WorkFlowConnection();

                        // In test mode one mail goes to testingpic and no push calls are made.
                        if(istesting == 1){
                            WFC.sendMail(sender, ccList, testingpic, subject, textMsg, htmlMsg);
                        }else{
                            for(int i=0;i<listDevice.size();i++){
                                String url = "http://"+getSetting("INET_MOA")+"/MOA/sendGCM";
                                // Posts form fields subject, message, device and today's date
                                // (dd-MM-yyyy) to the sendGCM address under the INET_MOA host; the
                                // values are joined as they are.
                                String data = "subject="+subject+"&message="+getMessageGCM(listUser.get(i))+"&device="+listDevice.get(i)+"&date="+new SimpleDateFormat("dd-MM-yyyy").format(new Date());
                                callURL(url, data);
                            }
                            
                            WFC.sendMail(sender, ccList, rcptList, subject, textMsg, htmlMsg);
                        }
                    }

                }else{
                    query = "SELECT * FROM "+moduleView+" WHERE DOCNO='"+docNo+"'";
                    rs = selectQuery(query, new WorkFlowConnection());

                    if(rs.next()){
                        textMsg = createPartialBody(docNo, workflowCode, workflowPathID, workflowLinesID, moduleView, moduleCode);
                        htmlMsg = createHtmlMsg(textMsg);

                        // '#SUPERIOR#' and '#SELF#' lines match the PIC in any group; other lines
                        // also require membership of the line's group.
                        if(!groupworkflowCode.equals("#SUPERIOR#") && !groupworkflowCode.equals("#SELF#")){
                            query = "SELECT EMAIL,USER_NAME FROM V_GROUPACCESSWORKFLOW WHERE USER_NAME='"+assignedPIC+"' and GROUPWORKFLOWCODE='" + groupworkflowCode + "'";
                        }else{
                            query = "SELECT EMAIL,USER_NAME FROM V_GROUPACCESSWORKFLOW WHERE USER_NAME='"+assignedPIC+"'";
                        }

                        ResultSet rs1 = selectQuery(query, new WorkFlowConnection());

                        if(rs1.next()){
                            recipient = rs1.getString("EMAIL");

                            WorkFlowConnection WFC = new WorkFlowConnection();

                            if(istesting == 1){
                                WFC.sendMail(sender, ccList, testingpic, subject, textMsg, htmlMsg);
                            }else{
                                String recipientName = rs1.getString("USER_NAME");
                                String device = hasGCM(recipientName);
                                if(device != null){
                                    String url = "http://"+getSetting("INET_MOA")+"/MOA/sendGCM";
                                    String data = "subject="+subject+"&message="+getMessageGCM(recipientName)+"&device="+device+"&date="+new SimpleDateFormat("dd-MM-yyyy").format(new Date());
                                    callURL(url, data);
                                }
                                
                                WFC.sendMail(sender, ccList, recipient, subject, textMsg, htmlMsg);
                            }
                            System.out.println("send notification Success : "+recipient);
                        }
                    }

                }
            }
        }else{
            return false;
        }
        
        return true;
    }
    
    /**
     * Deletes the T_PENDINGWORKFLOW rows that match the caller's open Review lines, one delete per
     * line. Returns true even when no line matched, and false on error.
     */
    public Boolean unpending(String docNo, UserAccess ua){
        try {
            String username = ua.getUser().getUsername();
            String query = "select * from V_DETAILCURRENTWORKFLOWLINES WHERE DOCNO='" + docNo + "' AND ACTIVITY='Review' AND (ASSIGNEDPIC='" + username + "' OR USERNAME='" + username + "')";
            ResultSet rs = selectQuery(query, new WorkFlowConnection());
            System.out.println("unpending "+query);
            
            while(rs.next()){
                Integer workflowID = rs.getInt("WORKFLOWID");
                Integer workflowPathID = rs.getInt("WORKFLOWPATHID");
                Integer workflowLinesID = rs.getInt("WORKFLOWLINESID");
                Integer IDpararelLine = rs.getInt("IDPARARELLINE");
            
                query = "delete from t_pendingworkflow where docno='"+docNo+"' and workflowid="+workflowID
                        + " and workflowpathid="+workflowPathID+" and workflowlinesid="+workflowLinesID
                        + " and idpararelline="+IDpararelLine;
            
                System.out.println("delete "+query);
                updateQuery(query, new WorkFlowConnection());
            }
            
            return true;
        }catch(Exception e){
            System.out.println(e);
        }
        
        return false;
    }
    
    /**
     * Puts the caller's open Review lines on hold for duration months. Authorisation uses the
     * Pending activities, and the notAssigned check uses the Reject activities. One
     * T_PENDINGWORKFLOW row is inserted per open Review line; no line gives unauth.
     */
    public String pending(String docNo, UserAccess ua, Integer duration) {
        try {
			Boolean closed, result;
            String username = ua.getUser().getUsername();
            closed = isClosedWorkflow(docNo);

            Calendar cal = Calendar.getInstance();
            // The end date is computed before any checks; Calendar.add clamps the day to the
            // length of the target month, and a null duration throws and gives fail.
            cal.add(Calendar.MONTH, duration);
            Date until = cal.getTime();

            if (closed){
                return Result.closed.getCode();
            } else if(!closed) {
                result = notExistWorkflowAssignedPIC(docNo, "Reject");
                if(result){
                    System.out.println("ASSIGNEDPIC NOT EXIST");
                    return Result.notAssigned.getCode();
                }

                result = checkLineStatus(docNo, username, "Pending", "Current");
                if(result){
                    String query = "select * from V_DETAILCURRENTWORKFLOWLINES WHERE DOCNO='" + docNo + "' AND ACTIVITY='Review' AND (ASSIGNEDPIC='" + username + "' OR USERNAME='" + username + "')";
                    ResultSet rs = selectQuery(query, new WorkFlowConnection());

                    while(rs.next()){
                        String moduleCode = rs.getString("MODULECODE");
                        Integer workflowID = rs.getInt("WORKFLOWID");
                        String workflowCode = rs.getString("WORKFLOWCODE");
                        Integer workflowPathID = rs.getInt("WORKFLOWPATHID");
                        Integer workflowLinesID = rs.getInt("WORKFLOWLINESID");
                        Integer IDpararelLine = rs.getInt("IDPARARELLINE");

                        // This INSERT lists no columns, so the values follow the table's column
                        // order. The duration is stored as quoted text and the end date goes
                        // through setDate's to_date expression.
                        String updateQuery = "INSERT INTO T_PENDINGWORKFLOW VALUES('"+docNo+"',"
                                + "'"+moduleCode+"',"+workflowID+","
                                + "'"+workflowCode+"',"+workflowPathID+","+workflowLinesID+","+IDpararelLine+","
                                + "systimestamp,"
                                + "'"+duration+"',"+setDate(until)+","
                                + "'"+ua.getUser().getUsername()+"')";
                        
                        updateQuery(updateQuery, new WorkFlowConnection());
                    }

                    System.out.println("sukses pending gan");
                    return Result.succ.getCode();
                }else{
                    System.out.println("UNAUTHORIZED gan");
                    return Result.unauth.getCode();
                }
            }else{
                return Result.fail.getCode();
            }
        }catch(Exception e){
       		 System.out.println(e);
       		 return Result.fail.getCode();
       	}
    }
    
    /**
     * Writes T_REMINDERLOG entries for the document's open lines that have NEEDREMINDER=1,
     * building the subject and body in the same way as the notices; no mail is sent here. Each
     * line needs its module row, the document row and a recipient found in V_GROUPACCESSWORKFLOW,
     * and only the first recipient is logged. Returns null on completion; query errors are thrown.
     */
    public String setReminder(String docNo, String lang, String loginUsername) throws Exception {
        System.out.println("Anda memanggil set reminder");
        String query = "SELECT * FROM V_DETAILCURRENTWORKFLOWLINES WHERE DOCNO='" + docNo + "' AND NEEDREMINDER=1";

        System.out.println("query " + query);
        ResultSet rs = selectQuery(query, new WorkFlowConnection());
        while (rs.next()) {
            String activity = rs.getString("ACTIVITY");
            String moduleCode = rs.getString("MODULECODE");
            Integer workflowID = rs.getInt("WORKFLOWID");
            String workflowCode = rs.getString("WORKFLOWCODE");
            Integer workflowPathID = rs.getInt("WORKFLOWPATHID");
            Integer workflowLinesID = rs.getInt("WORKFLOWLINESID");
            Integer IDpararelLine = rs.getInt("IDPARARELLINE");
            String groupworkflowCode = rs.getString("GROUPWORKFLOWCODE");
            String username = rs.getString("USERNAME");
            String assignedPIC = rs.getString("ASSIGNEDPIC");
            String ccList = rs.getString("CCLIST");
            Boolean needCCsuperior = rs.getBoolean("NEEDCCSUPERIOR");

            // An '#ASSIGNED#' line takes its cc superior from the PIC rather than from the
            // placeholder.
            if(username.equals("#ASSIGNED#")){
                ccList = getCcList(ccList, needCCsuperior, assignedPIC);
            }else{
                ccList = getCcList(ccList, needCCsuperior, username);
            }

            query = "SELECT * FROM MYRMD.M_MODULE WHERE MODULECODE='" + moduleCode + "'";
            ResultSet rs1 = selectQuery(query, new WorkFlowConnection());

            if(rs1.next()){
                System.out.println("query " + query + " gg");
                String moduleName = rs1.getString("MODULENAME");
                String moduleView = rs1.getString("DATABASENAME")+"."+rs1.getString("VIEWNAME");

                String subject = getMsgSubject(activity, lang, moduleName, docNo);

                query = "SELECT * FROM "+moduleView+" WHERE DOCNO='" + docNo + "'";
                rs1 = selectQuery(query, new WorkFlowConnection());

                if (rs1.next()) {
                    System.out.println("query " + query + " hoho");

                    String creatorName = rs1.getString("CREATORNAME");
                    // CREATEDDATE is read as a timestamp; insertReminderLog formats it to the
                    // second through setDate.
                    Date createdDate = rs1.getTimestamp("CREATEDDATE");
                    String textMsg = createPartialBody(docNo, workflowCode, workflowPathID, workflowLinesID, moduleView, moduleCode);
                    String htmlMsg = createHtmlMsg(textMsg);

                    // '#SELF#' lines match the user by name in any group; other lines require the
                    // line's group as well.
                    if (groupworkflowCode.equals("#SELF#")) {
                        query = "SELECT EMAIL, USER_NAME FROM V_GROUPACCESSWORKFLOW WHERE USER_NAME='" + username + "' or USER_NAME='"+assignedPIC+"'";
                    } else {
                        query = "SELECT EMAIL, USER_NAME FROM V_GROUPACCESSWORKFLOW WHERE GROUPWORKFLOWCODE='" + groupworkflowCode + "' AND (USER_NAME='" + username + "' or USER_NAME='"+assignedPIC+"')";
                    }

                    rs1 = selectQuery(query, new WorkFlowConnection());
                    if (rs1.next()) {
                        String recipient = rs1.getString("EMAIL");
                        String recipientName = rs1.getString("USER_NAME");
                        
                        if(username.equals("#ASSIGNED#")){username = assignedPIC;}

                        insertReminderLog(docNo, moduleCode, workflowID, workflowCode, workflowPathID, 
                                          workflowLinesID, IDpararelLine, activity, recipient, ccList, null, 
                                          subject, htmlMsg, loginUsername, groupworkflowCode, recipientName, 
                                          textMsg, creatorName, createdDate);
                    }
                }
            }

        }
        return null;
    }

    /**
     * Loads the M_DEFAULTSUBJECT template for an activity and language and replaces every
     * #ModuleName# and #DocNo# token; a template of "Approval #DocNo#" for document D7 gives
     * "Approval D7". Returns null when no template exists, and callers treat that as "no subject".
     */
    private String getMsgSubject(String activity, String language, String moduleName, String docNo) throws SQLException {
        String query = "SELECT * FROM M_DEFAULTSUBJECT WHERE ACTIVITY='" + activity + "'" + " AND LANGUAGE='" + language + "'";
        System.out.println("getmsgSubject : "+query);
        ResultSet rs = selectQuery(query, new WorkFlowConnection());
        if (rs.next()) {
            String subject = rs.getString("SUBJECT");
            subject = subject.replace("#ModuleName#", moduleName);
            subject = subject.replace("#DocNo#", docNo);
            return subject;
        } else {
            return null;
        }
    }

    /**
     * Fixed From value passed to sendMail by every mail call in this class.
     */
    public String getMsgSender() {
        return "Reporting_Service<reporting.service@mail.example>";
    }

    /**
     * Checks a transfer without changing anything. The caller must be the named user on an open
     * group Review line, and M_TRANSFERGROUPWORKFLOW must allow moving from that line's group to
     * nextGroupWorkflowCode in its workflow. Returns success, invalidTransferGroup, unauth or
     * closed; only the first matching line is checked.
     */
    public String transfer(String docNo, UserAccess userAcc, Module module, String nextGroupWorkflowCode) {
        try {
            String query;
            ResultSet rs;

            Boolean closed;

            String username = userAcc.getUser().getUsername();
            closed = isClosedWorkflow(docNo);

            if (closed) {
                return Result.closed.getCode();
            } else if (!closed) {

                query = "SELECT * FROM V_DETAILCURRENTWORKFLOWLINES WHERE DOCNO='" + docNo + "' AND ACTIVITY='Review' AND ASSIGNEDPIC='#GROUP#' AND USERNAME='" + username + "'";

                rs = selectQuery(query, new WorkFlowConnection());
                System.out.println("check current line : " + query);

                if (rs.next()) {
                    String workflowCode = rs.getString("WORKFLOWCODE");
                    String groupWorkflowCode = rs.getString("GROUPWORKFLOWCODE");

                    query = "SELECT * FROM M_TRANSFERGROUPWORKFLOW WHERE WORKFLOWCODE=? AND GROUPWORKFLOWCODE=? AND NEXTGROUPWORKFLOWCODE=?";
                    System.out.println("Query check transfergroupworkflow : " + query);

                    // This lookup uses bind values for the three codes, unlike the literal SQL
                    // around it.
                    rs = selectQuery(query, new WorkFlowConnection(), workflowCode, groupWorkflowCode, nextGroupWorkflowCode);
                    if (rs.next()) {
                        System.out.println("Berhak transfer");
                        return Result.succ.getCode();
                    } else {
                        System.out.println("INVALIDGROUPWORKFLOWCODE");
                        return Result.invalidTransferGroup.getCode();
                    }

                } else {
                    System.out.println("You are not authorized");
                    return Result.unauth.getCode();
                }
            }

            System.out.println("Process Failed");
            return Result.fail.getCode();
        } catch (Exception ex) {
            System.out.println(ex);
            return Result.fail.getCode();
        }

    }

    /**
     * Reruns transfer and, when it succeeds, rewrites the group code of that line's rows to
     * nextGroupWorkflowCode, so the line moves to the other group. Any failed check is returned
     * unchanged. If the line is gone by the second query, the success code from transfer is still
     * returned.
     */
    public String saveTransfer(String docNo, UserAccess userAcc, Module module, String nextGroupWorkflowCode) {
        try {
            ResultSet rs;
            String query;
            String username, checkTransfer;

            username = userAcc.getUser().getUsername();
            checkTransfer = transfer(docNo, userAcc, module, nextGroupWorkflowCode);

            if (checkTransfer.equals(Result.succ.getCode())) {
                query = "SELECT * FROM V_DETAILCURRENTWORKFLOWLINES WHERE DOCNO='" + docNo + "' AND ACTIVITY='Review' AND ASSIGNEDPIC='#GROUP#' AND USERNAME='" + username + "'";

                rs = selectQuery(query, new WorkFlowConnection());
                if (rs.next()) {
                    String workflowCode = rs.getString("WORKFLOWCODE");
                    String groupWorkflowCode = rs.getString("GROUPWORKFLOWCODE");
                    Integer workflowPathID = rs.getInt("WORKFLOWPATHID");
                    Integer workflowLinesID = rs.getInt("WORKFLOWLINESID");

                    query = "UPDATE T_SELECTEDWORKFLOW SET GROUPWORKFLOWCODE=? "
                            + "WHERE DOCNO='" + docNo + "' AND "
                            + "GROUPWORKFLOWCODE='" + groupWorkflowCode + "' AND "
                            + "WORKFLOWCODE ='" + workflowCode + "' AND "
                            + "WORKFLOWPATHID =" + workflowPathID + " AND "
                            + "WORKFLOWLINESID =" + workflowLinesID;
                    System.out.println("save transfer : " + query);
                    updateQuery(query, new WorkFlowConnection(), nextGroupWorkflowCode);

                    System.out.println("sukses saveTransfer");
                    return Result.succ.getCode();
                }

            }

            System.out.println("hasil validasi : " + checkTransfer);
            return checkTransfer;
        } catch (Exception ex) {
            System.out.println(ex);
            return Result.fail.getCode();
        }
    }
    
    /**
     * Sends a rejection notice. The body is the InitialAssignment line's template plus footer, and
     * the subject is the Reject template. The addresses come from V_SELECTEDWORKFLOWEMAIL, cc'ing
     * that line's CCLIST; in test mode TESTINGPIC is both recipient and cc. Returns fail when
     * there is no InitialAssignment line or no module row.
     */
    public String forceNotif(String docNo, Module module, String footer){
        try{
            String query, textMsg, htmlText;
            ResultSet rs;
            
            query = "select * from T_SelectedWorkflow where docno='"+docNo+"' and activity='InitialAssignment'";
            rs = selectQuery(query, new WorkFlowConnection());
            
            if(rs.next()){
                String workflowCode = rs.getString("WORKFLOWCODE");
                Integer workflowPathID = rs.getInt("WORKFLOWPATHID");
                Integer workflowLinesID = rs.getInt("WORKFLOWLINESID");
                String ccList = rs.getString("CCLIST");
                
                String partialMsg = createPartialBody(docNo, workflowCode, workflowPathID, workflowLinesID,
                                                    module.getDatabaseName()+"."+module.getViewName(), module.getModuleCode());
                textMsg = partialMsg + "<br/><br/>"+footer;
                htmlText = createHtmlMsg(textMsg);
                
                query = "Select istesting, TESTINGPIC from myrmd.m_module where modulecode='"+module.getModuleCode()+"'";
                rs = selectQuery(query, new WorkFlowConnection());
                
                if(rs.next()){
                    Boolean isTest = rs.getBoolean("ISTESTING");
                    String emailTest = rs.getString("TESTINGPIC");
                    String subject = getMsgSubject("Reject", "IND", module.getModuleName(), docNo);
                    WorkFlowConnection wfc = new WorkFlowConnection();
                    
                    String emails = "";
                    
                    if(!isTest){
                        query = "SELECT * FROM V_SELECTEDWORKFLOWEMAIL where docno='"+docNo+"' and email is not null";
                        rs = selectQuery(query, new WorkFlowConnection());
                
                        while(rs.next()){
                            emails += ";"+rs.getString("EMAIL");
                        }

                        // Removes the leading ';'; with no addresses found this throws
                        // StringIndexOutOfBoundsException, which this multi-catch does not cover,
                        // and saveReject's catch turns it into fail.
                        emails = emails.substring(1);
                        System.out.println("not istesting");

                        wfc.sendMail(getMsgSender(), ccList, emails, subject, textMsg, htmlText);
                    }else{
                        System.out.println("is testing force notif");
                        System.out.println(emailTest);
                        wfc.sendMail(getMsgSender(), emailTest, emailTest, subject, textMsg, htmlText);
                    }
                    
                    return Result.succ.getCode();
                }
            }
        }catch(SQLException | NumberFormatException e){
            System.out.println(e);
            return Result.fail.getCode();
        }
        return Result.fail.getCode();
    }

    /**
     * Rejects the document, then sends the notice with the rejecting user's name and reason in the
     * footer. Success needs both steps; a failed notice still leaves the reject stored.
     */
    public String saveReject(String docNo, Module module, UserAccess ua, String reason) {
        try {
            String status = reject(docNo, ua);
            String footer;
            
            if (status.equals(Result.succ.getCode())) {
                footer = "Direject oleh : "+ua.getUser().getName()+", Alasan : "+reason;
                status = forceNotif(docNo, module, footer);
                
                if(status.equals(Result.succ.getCode())){
                    return Result.succ.getCode();
                }
            }

        } catch (Exception e) {
            System.out.println(e);
        }
        return Result.fail.getCode();
    }
    
    /**
     * After checkReject succeeds, stamps REJECTBY and REJECTDATE and clears the close fields on
     * every selected row of the document, then cancels every track row; any other check result
     * becomes fail.
     */
    public String reject(String docNo, UserAccess userAcc) {
        String username = userAcc.getUser().getUsername();

        try {
            String status = checkReject(docNo, username);

            if (status.equals(Result.succ.getCode())) {
                System.out.println("boleh reject");
                String query = "UPDATE T_SELECTEDWORKFLOW SET REJECTBY='" + username + "', REJECTDATE=systimestamp, CLOSEBY = null, CLOSEDATE=null "
                        + "WHERE DOCNO='" + docNo + "'";
                updateQuery(query, new WorkFlowConnection());
                
                query = "UPDATE T_TRACKWORKFLOW SET CANCELLED = 1 WHERE DOCNO='"+docNo+"'";
                updateQuery(query, new WorkFlowConnection());

                System.out.println("sukses reject");
                return Result.succ.getCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Result.fail.getCode();
    }

    /**
     * Allows a reject when the document is open, has no unassigned line, and the caller has an
     * open line in Review, Assign, ReviewApprove or Approve; returns the matching Result code.
     */
    public String checkReject(String docNo, String username) {
        try {
            Boolean closed, result;
            closed = isClosedWorkflow(docNo);

            if (closed) {
                return Result.closed.getCode();
            } else if (!closed) {
                result = notExistWorkflowAssignedPIC(docNo, "Reject");
                if(result){
                    System.out.println("ASSIGNEDPIC NOT EXIST");
                    return Result.notAssigned.getCode();
                }else{
                    System.out.println("ASSIGNEDPIC DOES EXIST");
                }

                result = checkLineStatus(docNo, username, "Reject", "Current");
                if (result) {
                    return Result.succ.getCode();
                } else {
                    System.out.println("gak boleh reject");
                    return Result.unauth.getCode();
                }

            }

            System.out.println("error happenedd");
            return Result.fail.getCode();
        } catch (Exception ex) {
            System.out.println(ex);
            return Result.fail.getCode();
        }
    }

    /**
     * Checks closed and unassigned lines (using the Notification activities), then undoes the
     * caller's last tracked action through checkTrackUndo; without such an entry it returns
     * unauth.
     */
    public String undo(String docNo, UserAccess userAcc, Module module) {
        try {
            Boolean closed, result;
            String username = userAcc.getUser().getUsername();

            closed = isClosedWorkflow(docNo);

            if (closed) {
                System.out.println("closed");
                return Result.closed.getCode();
            } else if (!closed) {
            	result = notExistWorkflowAssignedPIC(docNo, "Notification");
                if(result){
                	System.out.println("PIC is not assigned");
                    return Result.notAssigned.getCode();
                }

                result = checkTrackUndo(docNo, username, "Undo");
                if (result) {
                    System.out.println("sukses undo cuy");
                    return Result.succ.getCode();
                }
                System.out.println("you are not authorized");
                return Result.unauth.getCode();
            }

            System.out.println("ERROR OCCURED");
            return Result.fail.getCode();
        } catch (Exception ex) {
            System.out.println(ex);
            return Result.fail.getCode();
        }
    }
    
    /**
     * Inserts one T_REMINDERLOG row. body and partialBody have single quotes doubled, so "it's"
     * becomes "it''s" and the literal survives; other strings go through checkNull unchanged. The
     * first value is the constant 1, the rest follow the table's column order, and createdDate
     * goes through setDate.
     */
    private void insertReminderLog(String docNo, String moduleCode, Integer workflowID, String workflowCode,
                                   Integer workflowPathID, Integer workflowLinesID, Integer idPararelLine, 
                                   String activity, String sendTo, String emailCC, String emailBCC, 
                                   String subject, String body, String sender, String groupWorkflowCode, 
                                   String recipient, String partialBody, String creatorName, Date createdDate) throws SQLException{
        body = body.replace("'", "''");
        partialBody = partialBody.replace("'", "''");
        
        String query = "INSERT INTO T_REMINDERLOG VALUES("
                    + "1," + checkNull(docNo) + "," + checkNull(moduleCode) + "," + workflowID + ","
                    + checkNull(workflowCode) + "," + workflowPathID + "," + workflowLinesID + ","
                    + idPararelLine + "," + checkNull(activity) + ","
                    + checkNull(sendTo) + ","
                    + "systimestamp," + checkNull(subject) + ","
                    + checkNull(body) + "," + checkNull(sender) + ","
                    + checkNull(emailCC) + "," + checkNull(emailBCC) + ","
                    + checkNull(groupWorkflowCode) + ","
                    + checkNull(recipient) + "," + checkNull(partialBody) + ","
                    
                    + checkNull(creatorName)+","
                    + setDate(createdDate)+")";

            updateQuery(query, new WorkFlowConnection());

            System.out.println(query);
        
    }
    
    /**
     * Builds an Oracle to_date expression whose Java pattern matches the DD-MM-YYYY HH24:MI:SS
     * mask field for field, so the value round-trips to the second; milliseconds are dropped. A
     * null date makes format throw.
     */
    private String setDate(Date date){
        SimpleDateFormat SDF = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        
        String format = "to_date('"+SDF.format(date)+"', 'DD-MM-YYYY HH24:MI:SS')";
        
        System.out.println(format);
        
        return format;
    }

    
    /**
     * Checks closed and unassigned lines (using the Notification activities), then reopens the
     * current track line through checkCurrentLineReturnUndo; name is the returner shown in the
     * notice. No current track line gives unauth.
     */
    public String returnUndo(String docNo, String name, Module module, String reason){
        try {
            Boolean closed, result;
            closed = isClosedWorkflow(docNo);
        
            if (closed) {
                System.out.println("closed");
                return Result.closed.getCode();
            } else if (!closed) {
            	result = notExistWorkflowAssignedPIC(docNo, "Notification");
                if(result){
                	System.out.println("PIC is not assigned");
                    return Result.notAssigned.getCode();
                }

                result = checkCurrentLineReturnUndo(docNo,name,module,reason);
                if (result) {
                    System.out.println("sukses return cuy");
                    return Result.succ.getCode();
                }
                System.out.println("you are not authorized");
                return Result.unauth.getCode();
            }

            System.out.println("ERROR OCCURED");
            return Result.fail.getCode();
        } catch (Exception ex) {
            System.out.println(ex);
            return Result.fail.getCode();
        }
    }
    
    /**
     * Public entry for return by target id, line and parallel index: after the closed and
     * notAssigned checks it calls the private overload with the "Return" activities and turns
     * false into unauth.
     */
    public String checkCurrentLineReturn_2(String docNo, UserAccess userAcc, Module module, Integer targetWFid, Integer targetWFline, Integer targetPararel, String reason){
        try {
            Boolean closed, result;
            closed = isClosedWorkflow(docNo);
        
            if (closed) {
                System.out.println("closed");
                return Result.closed.getCode();
            } else if (!closed) {
            	result = notExistWorkflowAssignedPIC(docNo, "Notification");
                if(result){
                	System.out.println("PIC is not assigned");
                    return Result.notAssigned.getCode();
                }

                result = checkCurrentLineReturn_2(docNo, userAcc, module, "Return", targetWFid, targetWFline, targetPararel, reason);
                if (result) {
                    System.out.println("sukses return cuy");
                    return Result.succ.getCode();
                }
                System.out.println("you are not authorized");
                return Result.unauth.getCode();
            }

            System.out.println("ERROR OCCURED");
            return Result.fail.getCode();
        } catch (Exception ex) {
            System.out.println(ex);
            return Result.fail.getCode();
        }
    }
    
    /**
     * Public entry for return that also names a target workflow code; same checks as the previous
     * method, delegating to checkCurrentLineReturn.
     */
    public String return_(String docNo, UserAccess userAcc, Module module, String targetWFCode, Integer targetWFid, Integer targetWFline, Integer targetPararel, String reason){
        try {
            Boolean closed, result;
            closed = isClosedWorkflow(docNo);
        
            if (closed) {
                System.out.println("closed");
                return Result.closed.getCode();
            } else if (!closed) {
                result = notExistWorkflowAssignedPIC(docNo, "Notification");
                if(result){
                    System.out.println("PIC is not assigned");
                    return Result.notAssigned.getCode();
                }

                result = checkCurrentLineReturn(docNo, userAcc, module, "Return", targetWFCode, targetWFid, targetWFline, targetPararel, reason);
                if (result) {
                    System.out.println("sukses return cuy");
                    return Result.succ.getCode();
                }
                System.out.println("you are not authorized");
                return Result.unauth.getCode();
            }

            System.out.println("ERROR OCCURED");
            return Result.fail.getCode();
        } catch (Exception ex) {
            System.out.println(ex);
            return Result.fail.getCode();
        }
    }
    
    /**
     * Returns true when the document has at least one row in T_SELECTEDWORKFLOW, as after a
     * setWorkflow that matched; false when it has none or the query fails.
     */
    public Boolean haveWorkflow(String docNo){
        try{
            String query = "select * from T_SELECTEDWORKFLOW WHERE DOCNO='"+docNo+"'";
            ResultSet rs = selectQuery(query, new WorkFlowConnection());
            
            if(rs.next()){
                return true;
            }else{
                return false;
            }
        }catch(Exception ex){
            System.out.println(ex);
            return false;
        }
    }

    public Boolean removeLine(String docNo, String workflowCode, Integer lineID){
        try{
            String query = "delete from T_SELECTEDWORKFLOW WHERE DOCNO='"+docNo+"' and workflowcode='"+workflowCode+"' "
                    + "and workflowLinesid >="+lineID+ " and activity != 'FinishedNotification'";

            updateQuery(query, new WorkFlowConnection());

            System.out.println("success remove line");
            return true;
        }catch(Exception ex){
            System.out.println(ex);
            return false;
        }
    }
    
    /**
     * Deletes every line of one workflow for the document except FinishedNotification lines.
     */
    public Boolean removeWorkflow(String docNo, String workflowCode){
        try{
            String query = "delete from T_SELECTEDWORKFLOW WHERE DOCNO='"+docNo+"' and workflowcode='"+workflowCode+"' "
                    + " and activity != 'FinishedNotification'";

            updateQuery(query, new WorkFlowConnection());

            System.out.println("success remove line");
            return true;
        }catch(Exception ex){
            System.out.println(ex);
            return false;
        }
    }
    
    /**
     * Parses a quoted list like "('FIN','X''Y')" into bind values: the parentheses are trimmed,
     * the text is split on commas, the quotes are stripped and doubled quotes are undone. That
     * gives FIN and X'Y with placeholders "?,?". A comma inside a code would split it in two.
     */
    public Boolean removeWorkflowByGroups(String docNo, String groupWorkflowCodes){
        try{
            // groupWorkflowCodes is a list of quoted group codes: ('A','B')
            String[] groups = groupWorkflowCodes.trim().replaceAll("^\\(|\\)$", "").split(",");
            Object[] params = new Object[groups.length + 1];
            String marks = "";
            params[0] = docNo;
            for (int i = 0; i < groups.length; i++) {
                params[i + 1] = groups[i].trim().replaceAll("^'|'$", "").replace("''", "'");
                marks += (i == 0 ? "?" : ",?");
            }
            String query = "delete from T_SELECTEDWORKFLOW WHERE DOCNO=? and groupworkflowcode in ("+marks+")";
            System.out.println(query);
            
            updateQuery(query, new WorkFlowConnection(), params);

            System.out.println("success remove workflow");
            return true;
        }catch(Exception ex){
            System.out.println(ex);
            return false;
        }
    }
    
    /**
     * Deletes one line, including every parallel entry of it and any FinishedNotification row at
     * that line number.
     */
    public Boolean removeSingleLine(String docNo, String workflowCode, Integer lineID){
        try{
            String query = "delete from T_SELECTEDWORKFLOW WHERE DOCNO='"+docNo+"' and workflowcode='"+workflowCode+"' "
                    + "and workflowLinesid ="+lineID;
            updateQuery(query, new WorkFlowConnection());
            System.out.println("success remove line");
            return true;
        }catch(Exception ex){
            System.out.println(ex);
            return false;
        }
    }
    
    /**
     * Submits a document in order: the submitter closes the initial assignment, naming himself;
     * the Notification step runs; old reminders are cleared; notices go out. setReminder runs only
     * when sendNotif returns true. The results of the first three steps are ignored, and false
     * comes back only when an exception escapes.
     */
    public Boolean send(String docNo, Module module, UserAccess ua)  {
        try{
            setInitialAssignment(docNo, ua.getUser().getUsername(), ua);
            notification(docNo, ua, module, "IND");
            clearReminder(docNo);
            if(sendNotif(docNo, module.getModuleCode()))
                setReminder(docNo, "IND", ua.getUser().getUsername());
        }catch(Exception e){
            System.out.println(e);
            return false;
        }
        
        return true;
    }
    
    /**
     * Deletes both reminder logs of the document, T_REMINDERLOG first; the first failure skips the
     * second delete and returns false.
     */
    public Boolean clearReminder(String docNo){
        try {
            String query = "delete from T_REMINDERLOG WHERE DOCNO='"+docNo+"'";
            updateQuery(query, new WorkFlowConnection());
            
            query = "delete from T_CCREMINDERLOG WHERE DOCNO='"+docNo+"'";
            updateQuery(query, new WorkFlowConnection());
            
            System.out.println("success clear reminder");
            return true;
        } catch (Exception ex) {
            System.out.println(ex);
            return false;
        }
    }
        
    /**
     * Stamps CLOSEDATE and CLOSEBY on the exact line given by code, path, line and parallel index,
     * when it exists. Unlike closeLine it writes no T_TRACKWORKFLOW row. Errors return false
     * without being printed.
     */
    public Boolean forceCloseLine(String docNo, UserAccess ua, String workflowcode, Integer path, Integer line, Integer pararel){
        try {
            String query = "select * from T_SELECTEDWORKFLOW WHERE docno='"+docNo+"' and workflowcode='"+workflowcode+"' "
                            + "and workflowpathid="+path+" and workflowlinesid="+line+" and idpararelline="+pararel;
    				
            ResultSet rs = selectQuery(query, new WorkFlowConnection());
            
            if(rs.next()){
                query = "update T_SELECTEDWORKFLOW set closedate=systimestamp, closeby='"+ua.getUser().getUsername()+"'"
                         + "WHERE docno='"+docNo+"' and workflowcode='"+workflowcode+"' "
                            + "and workflowpathid="+path+" and workflowlinesid="+line+" and idpararelline="+pararel;
                updateQuery(query, new WorkFlowConnection());
                
                System.out.println("force close line success");
                return true;
            }
            
            return false;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Counts the selected rows of one workflow for the document, so a line with two parallel
     * entries counts twice; null when no row comes back or on error.
     */
    public Integer getNumberOfLine(String docNo, String workflowCode){
        try {
            String query = "select count(workflowlinesid) as num from t_selectedworkflow where docNo='"+docNo+"' "
                    + "and workflowCode='"+workflowCode+"'";
            ResultSet rs = selectQuery(query, new WorkFlowConnection());
            
            if(rs.next()){
                return rs.getInt("NUM");
            }
            
            return null;
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
    }
    
    /**
     * Returns the path id of the first selected row of the workflow; setWorkflow inserts one path
     * per workflow, or 0 for the fallback, so any row carries it.
     */
    public Integer getSelectedPath(String docNo, String workflowCode){
        try {
            String query = "select workflowpathid from t_selectedworkflow where docNo='"+docNo+"' "
                    + "and workflowCode='"+workflowCode+"'";
            ResultSet rs = selectQuery(query, new WorkFlowConnection());
            
            if(rs.next()){
                return rs.getInt("WORKFLOWPATHID");
            }
            
            return null;
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
    }
    
    /**
     * If the caller has a non-cancelled FinishedNotification track entry, reopens that line,
     * cancels its track rows, and then calls undo for the caller's previous action. The result of
     * undo is ignored, and true is returned.
     */
    public Boolean undoClose(String docNo, UserAccess ua, Module module){
        try {
            String query = "select * from t_trackworkflow where username='"+ua.getUser().getUsername()+"' "
                    + "and docno='"+docNo+"' and cancelled=0 and activity='FinishedNotification'";
            
            ResultSet rs = selectQuery(query, new WorkFlowConnection());
            System.out.println(query);
            
            if(rs.next()){
                query = "update T_Selectedworkflow set closeby=null,closedate=null where docno='"+docNo+"' "
                            + "and activity = 'FinishedNotification'";
                updateQuery(query, new WorkFlowConnection());
                
                query = "UPDATE T_TRACKWORKFLOW SET CANCELLED=1 WHERE DOCNO='"+docNo+"' "
                            + "AND activity = 'FinishedNotification'";
                updateQuery(query, new WorkFlowConnection());
                
                undo(docNo, ua, module);
                
                return true;
            }
        } catch (Exception e) {
            System.out.println("undo close exception "+e);
        }
        
        return false;
    }
    
    /**
     * Returns the open-lines result set unread, for the caller to iterate; null on error.
     */
    public ResultSet getDetailCurrentWorkflowLines(String docNo){
        try {
            String query = "SELECT * FROM V_DETAILCURRENTWORKFLOWLINES where docNo='" + docNo + "'";
            return selectQuery(query, new WorkFlowConnection());
        }catch(Exception e) {
            System.out.println(e);
            return null;
        }
    }

    /**
     * Returns the distinct workflow codes that still have open lines for the document; empty list
     * when there are none, null on error.
     */
    public List<String> getCurrentWorkflowCode(String docNo){
        try {
            String query = "SELECT distinct workflowcode FROM V_CURRENTWORKFLOWLINES where docNo='"+docNo+"'";
            ResultSet rs = selectQuery(query, new WorkFlowConnection());

            List<String> list = new ArrayList<>();

            while(rs.next()){
                list.add(rs.getString("WORKFLOWCODE"));
            }

            return list;
        }catch(Exception e) {
            System.out.println(e);
            return null;
        }
    }
    
    /**
     * Replaces CCLIST on the rows of one group line in one workflow; getCcList later strips spaces
     * from whatever is stored here.
     */
    public String forceCCList(String docNo, String moduleCode, String groupWorkFlowCode, String workflowCode, Integer workflowLinesID, String ccList, UserAccess userAcc) {
        try {
            String query = "UPDATE T_SELECTEDWORKFLOW SET ccList='" + ccList + "' "
                    + "WHERE docNo='" + docNo + "' AND "
                    + "groupWorkflowCode='" + groupWorkFlowCode + "' AND "
                    + "workflowcode='" + workflowCode + "' AND "
                    + "workflowLinesID="+workflowLinesID;
            
            updateQuery(query, new WorkFlowConnection());
            System.out.println("force cc query : "+query);
            return Result.succ.getCode();
        } catch (Exception ex) {
            System.out.println(ex);
            System.out.println("Failed force cc");
            return Result.fail.getCode();
        }
    }
       
    /**
     * Returns the group codes of the caller's open lines; without DISTINCT a code can appear more
     * than once, and null is returned on error.
     */
    public List<String> getCurrentGroupWorkflow(String docNo, String username){
        try {
            String query = "select groupworkflowcode from v_detailcurrentworkflowlines where docno = '"+docNo+"' "
                    + "and (username='"+username+"' or assignedpic = '"+username+"')";
            ResultSet rs = selectQuery(query, new WorkFlowConnection());
            List<String> list = new ArrayList<>();
            while(rs.next()){
                list.add(rs.getString("GROUPWORKFLOWCODE"));
            }
            
            return list;
        } catch (Exception e) {
            System.out.println(e);
        }
        
        return null;
    }
    
    /**
     * Returns the SUPERIOR value of the user's membership row in the given group, or null when
     * there is no row or the query fails.
     */
    public String getSuperior(String username, String groupWF){
        try {
            String query = "select superior from m_groupaccessworkflow where username = '"+username+"' and groupworkflowcode='"+groupWF+"'";
            ResultSet rs = selectQuery(query, new WorkFlowConnection());
            if(rs.next()){
                return rs.getString("SUPERIOR");
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        
        return null;
    }
    
}
