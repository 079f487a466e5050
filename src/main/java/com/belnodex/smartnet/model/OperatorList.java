/*
 * Holds one operator record as plain strings: the id, name and type that OperatorSelectionDialog
 * hands back to its host activity.
 */
package com.belnodex.smartnet.model;

public class OperatorList {
    private String opId;
    private String opType;
    private String opName;

    public String getOpId() {
        return opId;
    }

    public void setOpId(String opId) {
        this.opId = opId;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }
}
