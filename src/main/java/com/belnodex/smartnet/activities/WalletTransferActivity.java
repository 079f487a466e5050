/*
 * Sends a wallet transfer to another user id from a three-field form inside the MainActivity
 * frame. A valid click builds the command "ST <id>A<amount>P<pin>" and routes it by the
 * "connectionType" preference. In SMS mode, ApplicationConstant.FetchInfo takes the command and
 * the stored server number, and a SUCCESS row is written to the SMS table at once. Otherwise the
 * command goes through Retrofit behind a progress dialog, and a row is stored only when the reply
 * contains "Transferred". Each click computes one date, time and 10-character transaction id,
 * shared by the request and the stored row.
 */
package com.belnodex.smartnet.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belnodex.smartnet.MainActivity;
import com.belnodex.smartnet.R;
import com.belnodex.smartnet.helper.ApiServiceGenerator;
import com.belnodex.smartnet.helper.ApplicationConstant;
import com.belnodex.smartnet.helper.ConvertDate;
import com.belnodex.smartnet.helper.CustomProgressDialog;
import com.belnodex.smartnet.helper.DBHelper;
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.helper.ServiceCallApi;
import com.belnodex.smartnet.helper.TelephonyInfo;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Turns off lint's API-level check for the whole class.
 */
@SuppressLint("NewApi")
public class WalletTransferActivity extends MainActivity implements View.OnClickListener {

    private EditText mUserIdEdittext;
    private EditText mAmountEdittext;
    private EditText mPinEdittext;
    private Button mTransfer_button;
    PrefUtils prefs;
    ServiceCallApi service;
    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.wallet_transfer, frameLayout);
        bindViews();
    }

    /**
     * Must run after the layout is inflated in onCreate, since findViewById only finds views
     * already attached to the window.
     */
    public void bindViews() {
        mContext = this;
        mUserIdEdittext = findViewById(R.id.userIdEdittext);
        mAmountEdittext = findViewById(R.id.amountEdittext);
        mPinEdittext = findViewById(R.id.pinEdittext);
        mTransfer_button = findViewById(R.id.transfer_button);
        // Amount and PIN are capped at 5 characters each, so the largest amount that can be typed
        // is 99999.
        ApplicationConstant.setEditTextMaxLength(mAmountEdittext, 5);
        ApplicationConstant.setEditTextMaxLength(mPinEdittext, 5);
        mTransfer_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.transfer_button:
                // Date, time and id are taken once per click and captured as finals, so the
                // request and the stored row carry identical values.
                Calendar calendar = Calendar.getInstance();
                final String todaysDate = ConvertDate.getDate(calendar.getTime());
                final String todaysTime = ConvertDate.getTime(calendar.getTime());
                final String transId = ApplicationConstant.randomString(10);
                // The keyboard is hidden on every click, before validation, so it closes even when
                // a field error is about to show.
                ApplicationConstant.hideKeypad(this);
                // Fields are checked in the order id, amount, pin; only the first blank one gets
                // an error, and later ones are not checked on that click.
                if (TextUtils.isEmpty(mUserIdEdittext.getText().toString().trim())) {
                    mUserIdEdittext.setError("Enter ID");
                } else {
                    mUserIdEdittext.setError(null);
                    if (TextUtils.isEmpty(mAmountEdittext.getText().toString().trim())) {
                        mAmountEdittext.setError("Enter Amount");
                    } else {
                        mAmountEdittext.setError(null);
                        if (TextUtils.isEmpty(mPinEdittext.getText().toString().trim())) {
                            mPinEdittext.setError("Enter Pin");
                        } else {
                            mPinEdittext.setError(null);
                            // For id "U12", amount "500" and pin "1234" the command is "ST
                            // U12A500P1234".
                            final String requestCommand = "ST " + mUserIdEdittext.getText().toString().trim() + "A" + mAmountEdittext.getText().toString().trim() + "P" + mPinEdittext.getText().toString().trim();
                            if (PrefUtils.getFromPrefs(mContext, "connectionType", "").equals("SMS")) {
                                TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(WalletTransferActivity.this);
                                // FetchInfo gets the dual-SIM flag and the "server_number"
                                // preference, which is "" when unset.
                                ApplicationConstant.FetchInfo(WalletTransferActivity.this, mContext, telephonyInfo.isDualSIM(), requestCommand, PrefUtils.getFromPrefs(mContext, "server_number", ""));
                                DBHelper dbHelper = new DBHelper(mContext);
                                // The SMS path has no reply to inspect, so the row is written
                                // right after sending, with an empty seventh field and status
                                // "SUCCESS".
                                dbHelper.InsertWalletTransferDataSMS(transId, todaysDate, todaysTime, PrefUtils.getFromPrefs(mContext, "userid", ""), mUserIdEdittext.getText().toString().trim(), mAmountEdittext.getText().toString().trim(), "", "SUCCESS");
                            } else {
                                // The dialog is shown before enqueue and dismissed in both
                                // callbacks, so it closes whether the call succeeds or fails.
                                final ProgressDialog progressDialog = CustomProgressDialog.ctor(this);
                                progressDialog.show();
                                service = ApiServiceGenerator.createService(ServiceCallApi.class);
                                Call<ResponseBody> result = service.rechargeMobile("0598", "EXIN", PrefUtils.getFromPrefs(mContext, "userid", ""), PrefUtils.getFromPrefs(mContext, "password", ""), PrefUtils.getFromPrefs(mContext, "authno", ""), requestCommand, transId, todaysDate, todaysTime);
                                result.enqueue(new retrofit2.Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        // The isShowing check keeps dismiss from running on a
                                        // dialog that is already closed.
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        if (response != null && response.body() != null) {
                                            try {
                                                String MyResult = response.body().string();
                                                // These four exact replies count as request-level
                                                // errors and are shown in an "Error" dialog.
                                                if (MyResult.equals("Request sent. No response from device") || MyResult.equals("Invalid Reference-Duplicate") || MyResult.equals("Request send Error-1") || MyResult.equals("Error-Request received late")) {
                                                    ApplicationConstant.DisplayMessageDialog(WalletTransferActivity.this, "Error", MyResult + "Please Try Again");
                                                } else {
                                                    // Substring checks run in order and the first match
                                                    // wins, so a reply containing both "PIN Error" and
                                                    // "Transferred" is reported as an error and stores
                                                    // no row.
                                                    if (MyResult.contains("PIN Error")) {
                                                        ApplicationConstant.DisplayMessageDialog(WalletTransferActivity.this, "Error", MyResult + "Please Try Again");
                                                    } else if (MyResult.contains("Insufficient balance")) {
                                                        ApplicationConstant.DisplayMessageDialog(WalletTransferActivity.this, "Error", MyResult + "Please Try Again");
                                                    } else if (MyResult.contains("Transfer amount cannot")) {
                                                        ApplicationConstant.DisplayMessageDialog(WalletTransferActivity.this, "Error", MyResult + "Please Try Again");
                                                    } else if (MyResult.contains("Transferred")) {
                                                        // The eleventh word of the reply is stored with the transfer record
                                                        String[] replyWords = MyResult.split("\\s");
                                                        DBHelper dbHelper = new DBHelper(mContext);
                                                        // The row takes the id and amount from the fields as
                                                        // they read when the reply arrives, so it must be
                                                        // inserted before the fields are cleared below.
                                                        dbHelper.InsertWalletTransferData(transId, todaysDate, todaysTime, PrefUtils.getFromPrefs(mContext, "userid", ""), mUserIdEdittext.getText().toString().trim(), mAmountEdittext.getText().toString().trim(), replyWords[10], "SUCCESS");
                                                        ApplicationConstant.DisplayMessageDialog(WalletTransferActivity.this, "", MyResult);
                                                        // Asks the framework to rebuild the options menu so
                                                        // it can reflect the completed transfer.
                                                        supportInvalidateOptionsMenu();
                                                        // The fields are cleared only after a successful
                                                        // transfer; every error path keeps the input for
                                                        // another try.
                                                        mAmountEdittext.setText("");
                                                        mPinEdittext.setText("");
                                                        mUserIdEdittext.setText("");
                                                    } else {
                                                        // Any reply that matches none of the known phrases
                                                        // is also shown as an error, and no row is stored.
                                                        ApplicationConstant.DisplayMessageDialog(WalletTransferActivity.this, "Error", MyResult + "Please Try Again");
                                                    }
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        // A failed call only closes the dialog; no message is
                                        // shown and the fields keep their input.
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
                break;
        }
    }
}
