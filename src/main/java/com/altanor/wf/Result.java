/*
 * Lists the outcomes a workflow call can report, each tied to a fixed code string.
 */
package com.altanor.wf;

public enum Result {
    succ("#SUCCESS#"),
    fail("#FAILED#"),
    closed("#CLOSED#"),
    notAssigned("#NOTASSIGNED#"),
    unauth("#UNAUTHORIZED#"),
    done("#DONE#"),
    undone("#UNDONE#"),
    donebyother("#DONEBYOTHER#"),
    invalidTransferGroup("#INVALIDGROUPWORKFLOWCODE#");

    /**
     * getCode returns this string, for example "#UNAUTHORIZED#" for unauth, so the codes differ
     * from the constant names.
     */
    private final String code;

    Result(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
