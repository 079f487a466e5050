/*
 * Polls a remote service and writes the replies into the local database. updateData sends the
 * SENDPENDING command and updates one transaction row per usable record in the reply.
 * updatePendingRechargeStatus reads pending recharge ids from the database and sends one
 * GIVESTATUS request per id, storing each returned status. Both methods send the fixed codes
 * "0598" and "EXIN" with the user id, password and auth number read from preferences. Requests are
 * enqueued asynchronously, so both methods return before any database write.
 */
package com.belnodex.smartnet.receiver;

import android.content.Context;

import com.belnodex.smartnet.helper.ApiServiceGenerator;
import com.belnodex.smartnet.helper.DBHelper;
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.helper.ServiceCallApi;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateServiceHelper {
    /**
     * Used to open the database helper and read preferences; it stays null when the no-argument
     * constructor is used.
     */
    public Context mContext;
    PrefUtils prefs;
    /**
     * Replaced with a freshly generated client before each request is built.
     */
    ServiceCallApi service;

    public UpdateServiceHelper() {
    }

    public UpdateServiceHelper(Context context) {
        try {
            this.mContext = context;
        } catch (Exception e) {
        }
    }

    /**
     * Enqueues one SENDPENDING request and parses the reply inside the callback, so nothing is
     * updated when this method returns.
     */
    public void updateData() {
        DBHelper helper = new DBHelper(mContext);
        this.service = ApiServiceGenerator.createService(ServiceCallApi.class);

        Call<ResponseBody> call = service.sendCommand("0598",
                "EXIN",
                prefs.getFromPrefs(mContext, "userid", ""),
                prefs.getFromPrefs(mContext, "password", ""),
                prefs.getFromPrefs(mContext, "authno", ""),
                "SENDPENDING");

        call.enqueue(new Callback<ResponseBody>() {
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                ResponseBody body = response.body();
                try {
                    if (body != null) {
                        String strResponse = body.string();

                        // A reply equal to one of these four known error strings hits the empty
                        // statement and is ignored.
                        if (strResponse.equals("Request sent. No response from device")
                                || strResponse.equals("Invalid Reference-Duplicate")
                                || strResponse.equals("Request send Error-1")
                                || strResponse.equals("Error-Request received late")) ;
                        else {
                            // Records are separated by semicolons and fields by whitespace, and
                            // each field loses its key prefix. For example, "number=98 amount=10
                            // status=OK yourref=A marsref=B" updates the transaction with 98, 10,
                            // OK, A and B.
                            String[] infoArr = strResponse.split(";");
                            for (int i = 0; i < infoArr.length; i++) {
                                String[] arrData = infoArr[i].split("\\s");
                                // Records starting with "Your", records with fewer than five
                                // fields and the "No Pending responses" reply are skipped.
                                if (infoArr[i].split("\\s")[0].equals("Your") || arrData.length < 5 || strResponse.equals("No Pending responses"))
                                    ;
                                else
                                    helper.upDateTransactionData(arrData[0].replace("number=", ""), arrData[1].replace("amount=", ""), arrData[2].replace("status=", ""), arrData[3].replace("yourref=", ""), arrData[4].replace("marsref=", ""), "", "");
                            }
                        }
                    }
                } catch (IOException e) {
                    // If the body cannot be read, only the stack trace is logged and nothing is
                    // written.
                    e.printStackTrace();
                }
            }

            // A network failure is only printed; no database row changes.
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                System.out.println("response failed" + t.getMessage());
            }
        });
    }


    /**
     * Sends one status request per pending recharge id; an empty list sends nothing. Replies may
     * arrive in any order, so each callback finds its id through its own captured position.
     */
    public void updatePendingRechargeStatus() {
        DBHelper helper = new DBHelper(mContext);
        List<String> pendingDetails = helper.getPendingRechargeId();


        for (int k = 0; k < pendingDetails.size(); k++) {
            // The callback cannot capture k because the loop changes it, so it uses this
            // per-iteration copy.
            int pos = k;
            this.service = ApiServiceGenerator.createService(ServiceCallApi.class);
            Call<ResponseBody> call = service.getPendingRechargeStatus("0598",
                    "EXIN",
                    prefs.getFromPrefs(mContext, "userid", ""),
                    prefs.getFromPrefs(mContext, "password", ""),
                    prefs.getFromPrefs(mContext, "authno", ""),
                    "GIVESTATUS",
                    pendingDetails.get(k));

            call.enqueue(new Callback<ResponseBody>() {
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    ResponseBody body = response.body();
                    try {
                        if (body != null) {
                            String strResponse = body.string();

                            // Besides the four known errors, any reply containing "reference" is
                            // also dropped.
                            if (strResponse.equals("Request sent. No response from device")
                                    || strResponse.equals("Invalid Reference-Duplicate")
                                    || strResponse.equals("Request send Error-1")
                                    || strResponse.equals("Error-Request received late")
                                    ||strResponse.contains("reference")) ;
                            else {
                                String[] infoArr = strResponse.split(";");
                                String status = null;
                                // Fields are taken by position: index 2 status, 3 transid, 6
                                // curbal; a reply with fewer than seven semicolon-separated parts
                                // is ignored. "PENDING" is stored as "Pending", other statuses as
                                // sent.
                                if (infoArr.length < 7)
                                    return;
                                if (infoArr[2].replace("status=", "").equals("PENDING"))
                                    status = "Pending";
                                else
                                    status = infoArr[2].replace("status=", "");
                                // For example, "a;b;status=SUCCESS;transid= 77 ;d;e;curbal=50"
                                // stores SUCCESS, the trimmed pending id, 77 and 50; curbal is not
                                // trimmed.
                                helper.upDateRechargeStatus(status, pendingDetails.get(pos).trim(), infoArr[3].replace("transid=", "").trim(), infoArr[6].replace("curbal=", ""));
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // A failed request is only printed, so that recharge stays pending in the
                // database.
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    System.out.println("response failed" + t.getMessage());
                }
            });
        }
    }
}
