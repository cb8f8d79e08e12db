-- A purchase-request module's configuration and documents; the module's document view lives in its own schema.
CREATE SCHEMA PURCHASE;
CREATE TABLE PURCHASE.T_REQUEST (DOCNO VARCHAR2(50) PRIMARY KEY, DESCRIPTION VARCHAR2(200), AMOUNT NUMBER(12),
    DEPARTMENT VARCHAR2(50), CREATEDBY VARCHAR2(50), CREATEDDATE TIMESTAMP);
CREATE VIEW PURCHASE.V_REQUEST AS SELECT R.*, U.NAME CREATORNAME, U.EMAIL CREATOREMAIL
    FROM PURCHASE.T_REQUEST R JOIN MYRMD.M_USER U ON U.USERNAME = R.CREATEDBY;
INSERT INTO PURCHASE.T_REQUEST VALUES ('PR-001', 'Laptops for the new hires', 5000, 'IT', 'andi', systimestamp);
INSERT INTO PURCHASE.T_REQUEST VALUES ('PR-002', 'Printer paper', 300, 'IT', 'andi', systimestamp);
INSERT INTO PURCHASE.T_REQUEST VALUES ('PR-003', 'Office chairs', 4000, 'HR', 'andi', systimestamp);

INSERT INTO MYRMD.M_MODULE VALUES ('PR', 'Purchase Request', 'PURCHASE', 'V_REQUEST', 'V_REQUEST', 'purchase', 0, 'tester@mail.example');
INSERT INTO MYRMD.M_USER VALUES ('andi', 'Andi Staff', 'andi@mail.example');
INSERT INTO MYRMD.M_USER VALUES ('budi', 'Budi Reviewer', 'budi@mail.example');
INSERT INTO MYRMD.M_USER VALUES ('citra', 'Citra Reviewer', 'citra@mail.example');
INSERT INTO MYRMD.M_USER VALUES ('dewi', 'Dewi Manager', 'dewi@mail.example');
INSERT INTO MYRMD.M_USER VALUES ('eko', 'Eko Director', 'eko@mail.example');
INSERT INTO MYRMD.M_USER VALUES ('fajar', 'Fajar Finance', 'fajar@mail.example');
INSERT INTO MYRMD.M_GCMPUSHNOTIFICATION VALUES ('budi', 'gcm-device-budi');

INSERT INTO M_GROUPACCESSWORKFLOW VALUES ('STAFF', 'andi', 'dewi');
INSERT INTO M_GROUPACCESSWORKFLOW VALUES ('REVIEWER', 'budi', 'dewi');
INSERT INTO M_GROUPACCESSWORKFLOW VALUES ('REVIEWER', 'citra', 'dewi');
INSERT INTO M_GROUPACCESSWORKFLOW VALUES ('MANAGER', 'dewi', 'eko');
INSERT INTO M_GROUPACCESSWORKFLOW VALUES ('APPROVER', 'eko', NULL);
INSERT INTO M_GROUPACCESSWORKFLOW VALUES ('FINANCE', 'fajar', 'dewi');

INSERT INTO M_SETTING VALUES ('MOA_2', 'localhost/');
INSERT INTO M_SETTING VALUES ('INET_MOA', 'localhost:8085');

INSERT INTO M_DEFAULTSUBJECT VALUES ('InitialNotification', 'IND', 'Dokumen #ModuleName# #DocNo# telah dibuat');
INSERT INTO M_DEFAULTSUBJECT VALUES ('Review', 'IND', 'Mohon review #ModuleName# #DocNo#');
INSERT INTO M_DEFAULTSUBJECT VALUES ('Assign', 'IND', 'Mohon assign #ModuleName# #DocNo#');
INSERT INTO M_DEFAULTSUBJECT VALUES ('Approve', 'IND', 'Mohon approve #ModuleName# #DocNo#');
INSERT INTO M_DEFAULTSUBJECT VALUES ('Notification', 'IND', 'Notifikasi #ModuleName# #DocNo#');
INSERT INTO M_DEFAULTSUBJECT VALUES ('FinishedNotification', 'IND', '#ModuleName# #DocNo# selesai');
INSERT INTO M_DEFAULTSUBJECT VALUES ('Reject', 'IND', '#ModuleName# #DocNo# direject');
INSERT INTO M_DEFAULTSUBJECT VALUES ('Return', 'IND', '#ModuleName# #DocNo# dikembalikan');

-- workflow PR01: path 1 for IT requests of 1000 or more, path 2 for requests under 1000
INSERT INTO M_WORKFLOW VALUES ('PR', 1, 'PR01', 'Purchase Request Approval');
INSERT INTO M_WORKFLOWPATH VALUES ('PR01', 1, 'AMOUNT', '>=', '1000', 'AND');
INSERT INTO M_WORKFLOWPATH VALUES ('PR01', 1, 'DEPARTMENT', '=', '''IT''', NULL);
INSERT INTO M_WORKFLOWPATH VALUES ('PR01', 2, 'AMOUNT', '<', '1000', NULL);
-- WORKFLOWCODE, PATH, LINE, PARAREL, GROUP, ACTIVITY, ASSIGNGROUP, NEEDASSIGNMENT, INITIALASSIGNMENT,
-- NEEDREMINDER, REMINDERDURATION, NEEDCCSUPERIOR, CCLIST, DESCLINES, DESCASSIGNMENT, TAG
INSERT INTO M_WORKFLOWLINES VALUES ('PR01', 1, 1, 1, '#SELF#', 'InitialAssignment', 'STAFF', 1, 1, 0, 0, 0, NULL, 'Requester sends', NULL, NULL);
INSERT INTO M_WORKFLOWLINES VALUES ('PR01', 1, 2, 1, 'REVIEWER', 'Review', NULL, 0, 0, 1, 2, 0, NULL, 'Reviewer checks', NULL, NULL);
INSERT INTO M_WORKFLOWLINES VALUES ('PR01', 1, 3, 1, 'MANAGER', 'Assign', NULL, 0, 0, 1, 2, 0, NULL, 'Manager picks the approver', 'APPROVER', NULL);
INSERT INTO M_WORKFLOWLINES VALUES ('PR01', 1, 4, 1, 'APPROVER', 'Approve', NULL, 1, 0, 1, 2, 1, NULL, 'Director approves', NULL, NULL);
INSERT INTO M_WORKFLOWLINES VALUES ('PR01', 1, 5, 1, 'FINANCE', 'Notification', NULL, 0, 0, 0, 0, 1, 'audit@mail.example; purchasing@mail.example', 'Finance is told', NULL, NULL);
INSERT INTO M_WORKFLOWLINES VALUES ('PR01', 1, 6, 1, 'STAFF', 'FinishedNotification', NULL, 1, 0, 0, 0, 1, NULL, 'Requester is told', NULL, NULL);
INSERT INTO M_WORKFLOWLINES VALUES ('PR01', 2, 1, 1, '#SELF#', 'InitialAssignment', '#SELF#', 1, 1, 0, 0, 0, NULL, 'Requester sends', NULL, NULL);
INSERT INTO M_WORKFLOWLINES VALUES ('PR01', 2, 2, 1, 'MANAGER', 'Approve', NULL, 0, 0, 0, 0, 0, NULL, 'Manager approves', NULL, NULL);
INSERT INTO M_WORKFLOWLINES VALUES ('PR01', 2, 3, 1, '#SELF#', 'FinishedNotification', NULL, 1, 0, 0, 0, 0, NULL, 'Requester is told', NULL, NULL);

-- the message mailed for the Review line and the FinishedNotification line: header, fields, footer
INSERT INTO M_REMINDERMESSAGE VALUES (1, 'PR01', 1, 2, 'Mohon review permintaan berikut:', 'Terima kasih', 'Keterangan', 'DESCRIPTION');
INSERT INTO M_REMINDERMESSAGE VALUES (2, 'PR01', 1, 2, 'Mohon review permintaan berikut:', 'Terima kasih', 'Jumlah', 'AMOUNT');
INSERT INTO M_REMINDERMESSAGE VALUES (3, 'PR01', 1, 6, 'Permintaan Anda telah disetujui:', 'Terima kasih', 'Keterangan', 'DESCRIPTION');
INSERT INTO M_REMINDERMESSAGE VALUES (4, 'PR01', 1, 6, 'Permintaan Anda telah disetujui:', 'Terima kasih', 'Jumlah', 'AMOUNT');
