/*
 * Shows a searchable list of past transactions for a phone number, inside the frame supplied by
 * MainActivity. Tapping the search icon checks the number field and calls getRechargeHistory with
 * a command built from it. That method clears earlier results and sends the request with
 * credentials from preferences, a random transaction id and the current date and time. The
 * plain-text reply is parsed asynchronously, and the adapter is rebuilt only when at least one row
 * was parsed from it.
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
import retrofit2.Response;

public class CheckStatusHistory extends MainActivity implements View.OnClickListener{
    private ListView mActivity_main_listview;
    private TextView mEmpty_view;
    private EditText mEdittextSearchByNumber;
    private ImageView mImageViewSearch;
    private ProgressBar mRegistrationProgressBar;

    Context mContext;

    /**
     * Backs the list view; it is emptied at the start of every search and appended to in the
     * response callback.
     */
    List<TransactionHistoryData> transactionHistoryDataList = new ArrayList<>();

    RechargeHistoryAdapter rechargeHistoryAdapter;
    ServiceCallApi service;
    PrefUtils prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into the parent's frameLayout instead of replacing the content
        // view, so the MainActivity views stay around it.
        getLayoutInflater().inflate(R.layout.transaction_history, frameLayout);

        mContext = this;

        mActivity_main_listview = findViewById(R.id.activity_main_listview);
        mEdittextSearchByNumber = findViewById(R.id.edittextSearchByNumber);
        mImageViewSearch = findViewById(R.id.imageViewSearch);
        mRegistrationProgressBar = findViewById(R.id.registrationProgressBar);

        mEmpty_view = findViewById(R.id.empty_view);

        // Limits input to 10 characters through the helper and shows a numeric keyboard; onClick
        // only checks that the trimmed text is non-empty, not its length.
        ApplicationConstant.setEditTextMaxLength(mEdittextSearchByNumber, 10);
        mEdittextSearchByNumber.setInputType(InputType.TYPE_CLASS_NUMBER);

        mImageViewSearch.setOnClickListener(this);
    }

    private void getRechargeHistory(String requestCommand) {
        mRegistrationProgressBar.setVisibility(View.VISIBLE);

        ApplicationConstant.hideKeypad(this);

        mEmpty_view.setVisibility(View.GONE);

        // The adapter is created only when a search filled the list, so a non-empty list means the
        // adapter exists; on the first search the list is empty and the adapter is never touched
        // here.
        if(transactionHistoryDataList!=null && transactionHistoryDataList.size()>0) {
            transactionHistoryDataList.clear();
            rechargeHistoryAdapter.notifyDataSetChanged();
        }

        Calendar calendar = Calendar.getInstance();
        String todaysDate = ConvertDate.getDate(calendar.getTime());
        String todaysTime = ConvertDate.getTime(calendar.getTime());
        // A single Calendar snapshot feeds both date and time so they agree, and each request gets
        // a fresh 10-character random transId.
        String transId = ApplicationConstant.randomString(10);

        service = ApiServiceGenerator.createService(ServiceCallApi.class);
        // The first two arguments are fixed; userid, password and authno fall back to empty
        // strings when nothing is stored.
        Call<ResponseBody> result = service.rechargeMobile("0598", "EXIN",
                prefs.getFromPrefs(mContext, "userid", ""),
                prefs.getFromPrefs(mContext, "password", ""),
                prefs.getFromPrefs(mContext, "authno", ""),
                requestCommand, transId, todaysDate, todaysTime);
        result.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The spinner is hidden before parsing, so it disappears whether or not the body
                // can be read.
                mRegistrationProgressBar.setVisibility(View.GONE);
                try {
                    if (response != null && response.body() != null) {
                        String MyResult = response.body().string();
                        System.out.println("postJSONRequest response.body : " + MyResult);

                        // Only these exact replies are shown as failures with a retry hint; any
                        // other text, including an unlisted error, goes to the record parser.
                        if (MyResult.equals("Request sent. No response from device") || MyResult.equals("Invalid Reference-Duplicate") || MyResult.equals("Request send Error-1") ||
                                MyResult.equals("Error-Request received late")) {
                            mEmpty_view.setText(MyResult+" Please Try Again");
                            mEmpty_view.setVisibility(View.VISIBLE);
                        }else{
                            // Records are ';'-separated, each as "date time number amount status"
                            String transDrtails[] = MyResult.split(";");
                            // For example the piece " d1 t1 9876543210 50 OK" is trimmed, split on
                            // single whitespace characters into five tokens and mapped in order to
                            // date, time, number, amount and status. A piece whose first token is
                            // "Your", or with fewer than five tokens, is skipped, and tokens after
                            // the fifth are ignored. Two spaces in a row yield an empty token that
                            // shifts the later fields.
                            for(int i=0; i<transDrtails.length; i++){
                                TransactionHistoryData transactionHistoryData = new TransactionHistoryData() ;
                                transDrtails[i] = transDrtails[i].trim();
                                if(!transDrtails[i].split("\\s")[0].equals("Your") && transDrtails[i].split("\\s").length >= 5){
                                    transactionHistoryData.setDate(transDrtails[i].split("\\s")[0]);
                                    transactionHistoryData.setTime(transDrtails[i].split("\\s")[1]);
                                    transactionHistoryData.setNumber(transDrtails[i].split("\\s")[2]);
                                    transactionHistoryData.setAmount(transDrtails[i].split("\\s")[3]);
                                    transactionHistoryData.setStatus(transDrtails[i].split("\\s")[4]);
                                    transactionHistoryDataList.add(transactionHistoryData);
                                }
                            }

                            // A non-empty result gets a new adapter built on the application
                            // context; otherwise the empty view reports that no records were
                            // found.
                            if(transactionHistoryDataList.size()>0) {
                                rechargeHistoryAdapter = new RechargeHistoryAdapter(getApplicationContext(), transactionHistoryDataList);
                                mActivity_main_listview.setAdapter(rechargeHistoryAdapter);
                            }else{
                                mEmpty_view.setText("No Record found");
                                mEmpty_view.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (IOException e) {
                    // Reading the body can throw IOException; it is only printed, so the list
                    // stays as it was cleared and no message appears.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On network failure only the spinner is hidden; the empty view stays gone and no
                // message is shown.
                mRegistrationProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageViewSearch:
                // An empty or whitespace-only field shows an inline error and sends nothing.
                if (TextUtils.isEmpty(mEdittextSearchByNumber.getText().toString().trim())) {
                    mEdittextSearchByNumber.setError("Enter Number");
                } else {
                    mEdittextSearchByNumber.setError(null);
                    // The command is "CR" followed by the trimmed number, for example
                    // "CR9876543210".
                    getRechargeHistory("CR"+mEdittextSearchByNumber.getText().toString().trim());
                }
                break;
            default:
                break;
        }
    }
}
