-- Beside the example's purchase module: a leave module in testing mode whose workflow has no paths (path 0),
-- with two parallel Review lines and a Print line; and the transfer that PR01's reviewers may make.
INSERT INTO MYRMD.M_MODULE VALUES ('LV', 'Leave Request', 'PURCHASE', 'V_REQUEST', 'V_REQUEST', 'leave', 1, 'tester@mail.example');
INSERT INTO M_WORKFLOW VALUES ('LV', 1, 'LV01', 'Leave Approval');
INSERT INTO M_WORKFLOWLINES VALUES ('LV01', 0, 1, 1, '#SELF#', 'InitialAssignment', '#SELF#', 1, 1, 0, 0, 0, NULL, NULL, NULL, NULL);
INSERT INTO M_WORKFLOWLINES VALUES ('LV01', 0, 2, 1, 'REVIEWER', 'Review', NULL, 0, 0, 0, 0, 0, NULL, NULL, NULL, NULL);
INSERT INTO M_WORKFLOWLINES VALUES ('LV01', 0, 2, 2, 'MANAGER', 'Review', NULL, 0, 0, 0, 0, 0, NULL, NULL, NULL, NULL);
INSERT INTO M_WORKFLOWLINES VALUES ('LV01', 0, 3, 1, '#SELF#', 'Print', NULL, 1, 0, 0, 0, 0, NULL, NULL, NULL, NULL);
INSERT INTO M_WORKFLOWLINES VALUES ('LV01', 0, 4, 1, 'REVIEWER', 'Notification', NULL, 0, 0, 0, 0, 0, NULL, NULL, NULL, NULL);
INSERT INTO M_WORKFLOWLINES VALUES ('LV01', 0, 5, 1, '#SELF#', 'FinishedNotification', NULL, 1, 0, 0, 0, 0, NULL, NULL, NULL, NULL);
INSERT INTO M_TRANSFERGROUPWORKFLOW VALUES ('PR01', 'REVIEWER', 'MANAGER');

-- a module of two workflows, one after the other; the first numbers its line in tens
INSERT INTO MYRMD.M_MODULE VALUES ('RT', 'Return Test', 'PURCHASE', 'V_REQUEST', 'V_REQUEST', 'rt', 0, NULL);
INSERT INTO M_WORKFLOW VALUES ('RT', 1, 'RT01', 'Request');
INSERT INTO M_WORKFLOW VALUES ('RT', 2, 'RT02', 'Approval');
INSERT INTO M_WORKFLOWLINES VALUES ('RT01', 0, 10, 1, '#SELF#', 'InitialAssignment', '#SELF#', 1, 1, 0, 0, 0, NULL, NULL, NULL, NULL);
INSERT INTO M_WORKFLOWLINES VALUES ('RT02', 0, 1, 1, 'MANAGER', 'Review', NULL, 0, 0, 0, 0, 0, NULL, NULL, NULL, NULL);
INSERT INTO M_WORKFLOWLINES VALUES ('RT02', 0, 2, 1, 'APPROVER', 'Approve', NULL, 0, 0, 0, 0, 0, NULL, NULL, NULL, NULL);
