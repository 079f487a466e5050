/*
 * Shows the recharge history inside the MainActivity frame, first from records stored on the
 * device and then, on request, from the remote service. On open, getRechargeHistory reads
 * DBHelper's SMS or online table, chosen by the "connectionType" preference; in SMS mode the
 * search box and button are hidden. Tapping search sends "CR" plus the entered number through
 * Retrofit, and the asynchronous callback parses the reply into TransactionHistoryData rows. Both
 * paths share transactionHistoryDataList and bind it to a fresh RechargeHistoryAdapter, so the
 * remote path empties the list before refilling it.
 */
package com.belnodex.smartnet.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnodex.smartnet.MainActivity;
import com.belnodex.smartnet.R;
import com.belnodex.smartnet.adapters.RechargeHistoryAdapter;
import com.belnodex.smartnet.helper.ApiServiceGenerator;
import com.belnodex.smartnet.helper.ApplicationConstant;
import com.belnodex.smartnet.helper.ConvertDate;
import com.belnodex.smartnet.helper.DBHelper;
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.helper.ServiceCallApi;
import com.belnodex.smartnet.model.TransactionHistoryData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class RechargeHistory extends MainActivity implements View.OnClickListener {

    private ListView mActivity_main_listview;
    private TextView mEmpty_view;
    private EditText mEdittextSearchByNumber;
    private ImageView mImageViewSearch;
    ServiceCallApi service;
    Context mContext;
    private ProgressBar mRegistrationProgressBar;
    RechargeHistoryAdapter rechargeHistoryAdapter;
    /**
     * Starts empty, is replaced by the DBHelper result on open, and is cleared and refilled by
     * each search; the adapter wraps this same list instance.
     */
    List<TransactionHistoryData> transactionHistoryDataList = new ArrayList<>();
    PrefUtils prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into frameLayout inherited from MainActivity, so this screen's
        // views sit inside the base activity's frame rather than replacing it.
        getLayoutInflater().inflate(R.layout.transaction_history, frameLayout);
        mContext = this;
        mActivity_main_listview = findViewById(R.id.activity_main_listview);
        mEdittextSearchByNumber = findViewById(R.id.edittextSearchByNumber);
        mImageViewSearch = findViewById(R.id.imageViewSearch);
        mRegistrationProgressBar = findViewById(R.id.registrationProgressBar);
        mEmpty_view = findViewById(R.id.empty_view);
        mImageViewSearch.setOnClickListener(this);
        // Loads the locally stored history as soon as the screen opens, before any search.
        getRechargeHistory("CR");
    }

    private void getRechargeHistory(String cr) {
        DBHelper dbHelper = new DBHelper(mContext);
        // A missing preference reads as "", so any value other than exactly "SMS" takes the
        // online-table branch.
        if (PrefUtils.getFromPrefs(mContext, "connectionType", "").equals("SMS")) {
            mEdittextSearchByNumber.setVisibility(View.GONE);
            mImageViewSearch.setVisibility(View.GONE);
            transactionHistoryDataList = dbHelper.getTransactionHistorySMS();
        } else {
            transactionHistoryDataList = dbHelper.getTransactionHistory();
        }
        // An empty result shows "No Record found" and leaves the list view without an adapter.
        if (transactionHistoryDataList.size() > 0) {
            rechargeHistoryAdapter = new RechargeHistoryAdapter(getApplicationContext(), transactionHistoryDataList);
            mActivity_main_listview.setAdapter(rechargeHistoryAdapter);
        } else {
            mEmpty_view.setText("No Record found");
            mEmpty_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * requestCommand arrives as "CR" plus the trimmed number, for example "CR9000000000".
     */
    private void getRechargeHistoryByID(String requestCommand) {
        mRegistrationProgressBar.setVisibility(View.VISIBLE);
        ApplicationConstant.hideKeypad(this);
        mEmpty_view.setVisibility(View.GONE);
        // A non-empty list always came from one of the two loaders, and each of them creates the
        // adapter whenever the list has rows, so the adapter exists here; clearing and notifying
        // empties the visible rows before the new reply arrives.
        if (transactionHistoryDataList != null && transactionHistoryDataList.size() > 0) {
            transactionHistoryDataList.clear();
            rechargeHistoryAdapter.notifyDataSetChanged();
        }
        Calendar calendar = Calendar.getInstance();
        String todaysDate = ConvertDate.getDate(calendar.getTime());
        String todaysTime = ConvertDate.getTime(calendar.getTime());
        // Each search gets its own 10-character random transaction id, sent with the current date
        // and time.
        String transId = ApplicationConstant.randomString(10);
        service = ApiServiceGenerator.createService(ServiceCallApi.class);
        // User id, password and auth number are read from preferences at call time, each
        // defaulting to "" when absent.
        Call<ResponseBody> result = service.rechargeMobile("0598", "EXIN", PrefUtils.getFromPrefs(mContext, "userid", ""), PrefUtils.getFromPrefs(mContext, "password", ""), PrefUtils.getFromPrefs(mContext, "authno", ""), requestCommand, transId, todaysDate, todaysTime);
        // enqueue returns at once, and Retrofit on Android delivers the callbacks on the main
        // thread, so they can update views directly.
        result.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The spinner is hidden before the reply is examined, so it disappears whichever
                // branch follows.
                mRegistrationProgressBar.setVisibility(View.GONE);
                if (response != null && response.body() != null) {
                    try {
                        String MyResult = response.body().string();
                        System.out.println("postJSONRequest response.body : " + MyResult);
                        // These four exact replies count as request-level errors and are shown in
                        // the empty-state text with " Please Try Again" appended.
                        if (MyResult.equals("Request sent. No response from device") || MyResult.equals("Invalid Reference-Duplicate") || MyResult.equals("Request send Error-1") || MyResult.equals("Error-Request received late")) {
                            mEmpty_view.setText(MyResult + " Please Try Again");
                            mEmpty_view.setVisibility(View.VISIBLE);
                        } else {
                            // Matched by substring, so any reply mentioning "Number not found" is
                            // shown as a message instead of being parsed as rows.
                            if (MyResult.contains("Number not found")) {
                                mEmpty_view.setText(MyResult + " Please Try Again");
                                mEmpty_view.setVisibility(View.VISIBLE);
                            } else {
                                // Entries are separated by ';', fields by whitespace: date time number amount status
                                String[] transDrtails = MyResult.split(";");
                                // Each ';' segment becomes at most one row, in reply order.
                                for (int i = 0; i < transDrtails.length; i++) {
                                    TransactionHistoryData transactionHistoryData = new TransactionHistoryData();
                                    transDrtails[i] = transDrtails[i].trim();
                                    // A segment whose first whitespace token is "Your", or that
                                    // has fewer than five tokens, is skipped rather than parsed.
                                    // Otherwise tokens 0 to 4 map in order:
                                    // the segment "D T N A S" gives date D, time T, number N,
                                    // amount A and status S. split("\\s") splits on every single
                                    // whitespace character, so the fields must be one space apart
                                    // to land in those positions.
                                    if (!transDrtails[i].split("\\s")[0].equals("Your") && transDrtails[i].split("\\s").length >= 5) {
                                        transactionHistoryData.setDate(transDrtails[i].split("\\s")[0]);
                                        transactionHistoryData.setTime(transDrtails[i].split("\\s")[1]);
                                        transactionHistoryData.setNumber(transDrtails[i].split("\\s")[2]);
                                        transactionHistoryData.setAmount(transDrtails[i].split("\\s")[3]);
                                        transactionHistoryData.setStatus(transDrtails[i].split("\\s")[4]);
                                        // The reply carries no balance, so the field is set to an
                                        // empty string.
                                        transactionHistoryData.setCurrentBal("");
                                        transactionHistoryDataList.add(transactionHistoryData);
                                    }
                                }
                                // A new adapter is bound on every successful search, even when
                                // only skipped segments came back, in which case the empty-state
                                // message shows instead.
                                if (transactionHistoryDataList.size() > 0) {
                                    rechargeHistoryAdapter = new RechargeHistoryAdapter(getApplicationContext(), transactionHistoryDataList);
                                    mActivity_main_listview.setAdapter(rechargeHistoryAdapter);
                                } else {
                                    mEmpty_view.setText("No Record found");
                                    mEmpty_view.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // On failure only the spinner is hidden; the list stays cleared and no message is
            // shown.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mRegistrationProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewSearch:
                // Blank or whitespace-only input marks the field with an error and sends no
                // request.
                if (TextUtils.isEmpty(mEdittextSearchByNumber.getText().toString().trim())) {
                    mEdittextSearchByNumber.setError("Enter Number");
                } else {
                    mEdittextSearchByNumber.setError(null);
                    // The number is trimmed before the "CR" prefix is added.
                    getRechargeHistoryByID("CR" + mEdittextSearchByNumber.getText().toString().trim());
                }
                break;
        }
    }
}
