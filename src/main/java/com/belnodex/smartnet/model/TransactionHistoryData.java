/*
 * Each field has a getter and setter except the two reference ids, which can be set but not read
 * back. Every value is kept as the text it arrived as, so amounts and balances are never parsed
 * here.
 */
package com.belnodex.smartnet.model;

/**
 * One recharge row, from the local tables or from a "CR" reply. Replies carry no operator, so it
 * starts empty rather than null for RechargeHistoryAdapter's icon lookup.
 */
public class TransactionHistoryData {
    private String date;
    private String time;
    private String number;
    private String amount;
    private String status;
    private String marsRefId;
    private String myRefID;
    private String operator = "";
    private String marsTransId;
    /**
     * Balance after this recharge, stored as text.
     */
    private String currentBal;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMarsRefId(String marsRefId) {
        this.marsRefId = marsRefId;
    }

    public void setMyRefID(String myRefID) {
        this.myRefID = myRefID;
    }

    public String getOperator() {
        return operator;
    }

    /**
     * Setting null replaces the empty default the row starts with.
     */
    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getMarsTransId() {
        return marsTransId;
    }

    public void setMarsTransId(String marsTransId) {
        this.marsTransId = marsTransId;
    }

    public String getCurrentBal() {
        return currentBal;
    }

    public void setCurrentBal(String currentBal) {
        this.currentBal = currentBal;
    }
}
