/*
 * Holds one wallet transfer row as strings. Each field has a getter and setter except senderName,
 * which can be set but not read back. AccountScreensTest reads the receiver, amount, balance and
 * status of rows loaded through DBHelper.
 */
package com.belnodex.smartnet.model;

public class WalletHistoryData {
    private String date;
    private String time;
    private String senderName;
    private String receiverName;
    /**
     * Status text such as "SUCCESS", which the tests expect after a transfer goes through.
     */
    private String status;
    private String amount;
    private String transId;
    /**
     * Balance left after the transfer. In the tests it is "4500.00" after 500 is sent from a
     * balance of 5000.00.
     */
    private String currentBalance;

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

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(String currentBalance) {
        this.currentBalance = currentBalance;
    }
}
