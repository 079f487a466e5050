/*
 * Shows pending recharges, or a search by reference id, inside MainActivity's frame. The screen
 * requests "SENDPENDING" on open, and the search icon requests "CR" followed by the typed
 * reference. Both use the user id, password and PIN saved to prefs at login. The reply is split on
 * ";" into records, and each record's first five whitespace-separated tokens fill date, time,
 * number, amount and status. Known server error texts are shown in the empty view instead of the
 * list.
 */
package com.belnodex.smartnet.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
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
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.helper.ServiceCallApi;
import com.belnodex.smartnet.model.TransactionHistoryData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

public class PendingRechargeHistory extends MainActivity implements View.OnClickListener {

    private ProgressBar mRegistrationProgressBar;
    Context mContext;
    private EditText mEdittextSearchByNumber;
    private ImageView mImageViewSearch;
    private ListView mActivity_main_listview;
    private TextView mEmpty_view;
    List<TransactionHistoryData> transactionHistoryDataList = new ArrayList<>();
    PrefUtils prefs;
    ServiceCallApi service;
    RechargeHistoryAdapter rechargeHistoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflates into the parent's frameLayout instead of calling setContentView, so
        // MainActivity's surrounding layout stays in place.
        getLayoutInflater().inflate(R.layout.transaction_history, frameLayout);

        this.mContext = this;

        mActivity_main_listview = findViewById(R.id.activity_main_listview);
        mEdittextSearchByNumber = findViewById(R.id.edittextSearchByNumber);
        mImageViewSearch = findViewById(R.id.imageViewSearch);
        mRegistrationProgressBar = findViewById(R.id.registrationProgressBar);
        mEmpty_view = findViewById(R.id.empty_view);
        // The shared history layout's search field is switched to a reference-id hint and plain
        // text input.
        mEdittextSearchByNumber.setHint("ref id");
        mEdittextSearchByNumber.setInputType(InputType.TYPE_CLASS_TEXT);
        mImageViewSearch.setOnClickListener(this);
        getRechargeHistory("SENDPENDING");

    }

    private void getRechargeHistory(String requestCommand) {
        mRegistrationProgressBar.setVisibility(View.VISIBLE);
        ApplicationConstant.hideKeypad(this);
        mEmpty_view.setVisibility(View.GONE);
        // Clears earlier rows before a new request; the list can only be non-empty after an
        // earlier reply filled it and created the adapter, so the adapter exists whenever this
        // runs.
        if (transactionHistoryDataList != null && transactionHistoryDataList.size() > 0) {
            transactionHistoryDataList.clear();
            rechargeHistoryAdapter.notifyDataSetChanged();
        }
        Calendar calendar = Calendar.getInstance();
        String todaysDate = ConvertDate.getDate(calendar.getTime());
        String todaysTime = ConvertDate.getTime(calendar.getTime());
        String transid = ApplicationConstant.randomString(10);
        service = ApiServiceGenerator.createService(ServiceCallApi.class);
        // Sends the credentials stored by the login screen, along with a fresh 10-character
        // transaction id and the current date and time.
        Call<ResponseBody> result = service.rechargeMobile("0598", "EXIN", prefs.getFromPrefs(mContext, "userid", ""),
                prefs.getFromPrefs(mContext, "password", ""), prefs.getFromPrefs(mContext, "authno", ""), requestCommand, transid, todaysDate, todaysTime);
        result.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                // Hidden before any parsing so the bar goes away on every reply branch, including
                // a null body or a read error.
                mRegistrationProgressBar.setVisibility(View.GONE);
                try {
                    if (response != null && response.body() != null) {
                        String MyResult = response.body().string();
                        System.out.println("postJSONRequest response.body : " + MyResult);
                        if ((MyResult.equals("Request sent. No response from device")) || (MyResult.equals("Invalid Reference-Duplicate")) || (MyResult.equals("Request send Error-1"))) {
                            mEmpty_view.setText(MyResult);
                            mEmpty_view.setVisibility(View.VISIBLE);
                        } else {
                            // For example, "d1 t1 n1 a1 OK;Your balance ..." yields one row (date
                            // d1, time t1, number n1, amount a1, status OK), and the second record
                            // is dropped because it starts with "Your".
                            String[] records = MyResult.split(";");
                            for (int i = 0; i < records.length; i++) {
                                TransactionHistoryData transactionHistoryData = new TransactionHistoryData();
                                // Trimming removes the space left after each ";" so the first
                                // token is the date rather than an empty string.
                                records[i] = records[i].trim();
                                // Records starting with "Your" or holding fewer than five tokens
                                // are skipped; tokens after the fifth are ignored.
                                if (!records[i].split("\\s")[0].equals("Your") && records[i].split("\\s").length >= 5) {
                                    transactionHistoryData.setDate(records[i].split("\\s")[0]);
                                    transactionHistoryData.setTime(records[i].split("\\s")[1]);
                                    transactionHistoryData.setNumber(records[i].split("\\s")[2]);
                                    transactionHistoryData.setAmount(records[i].split("\\s")[3]);
                                    transactionHistoryData.setStatus(records[i].split("\\s")[4]);
                                    transactionHistoryDataList.add(transactionHistoryData);
                                }
                            }
                            if (transactionHistoryDataList.size() > 0) {
                                // A new adapter is built for each reply and bound to the list,
                                // replacing the one cleared at the start.
                                rechargeHistoryAdapter = new RechargeHistoryAdapter(getApplicationContext(), transactionHistoryDataList);
                                mActivity_main_listview.setAdapter(rechargeHistoryAdapter);
                            } else {
                                // Shown when the reply had no record that passed the checks above.
                                mEmpty_view.setText("No Record found");
                                mEmpty_view.setVisibility(View.VISIBLE);
                            }


                        }
                    }

                } catch (IOException e) {
                    // A read error is only printed; the progress bar is already hidden and the
                    // empty view stays hidden.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed request only hides the bar, so the user is left with an empty list and
                // no message.
                mRegistrationProgressBar.setVisibility(View.GONE);

            }


        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewSearch:
                if (TextUtils.isEmpty(mEdittextSearchByNumber.getText().toString().trim())) {
                    mEdittextSearchByNumber.setError("Enter Number");
                } else {
                    mEdittextSearchByNumber.setError(null);
                    // The command is "CR" joined directly to the trimmed reference; for example,
                    // "AB12" is sent as "CRAB12".
                    getRechargeHistory("CR" + mEdittextSearchByNumber.getText().toString().trim());
                }
                break;
            default:
                break;
        }
    }
}
