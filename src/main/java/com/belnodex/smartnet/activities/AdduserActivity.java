/*
 * Add-user screen built on the MainActivity drawer shell: it inflates its form into the inherited
 * frameLayout and, when the button is pressed, builds an "SC name,number" command. If the stored
 * connectionType is "SMS", the command goes out through ApplicationConstant.FetchInfo. Otherwise
 * it is sent through the ServiceCallApi HTTP call behind a progress dialog, and on a readable
 * reply the form is cleared and the server's text is shown in a dialog.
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
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.helper.ServiceCallApi;
import com.belnodex.smartnet.helper.TelephonyInfo;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("NewApi")
public class AdduserActivity extends MainActivity
        implements View.OnClickListener {

    /**
     * Separate from MainActivity's mContext; assigned in bindViews and read by onClick for
     * preference lookups.
     */
    Context mContext;
    private Button mAdd_user_button;
    PrefUtils prefs;
    ServiceCallApi service;
    private EditText mEditUserName;
    private EditText mNumberEdittext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate must run first because it sets the content view and assigns frameLayout;
        // before that this inflate has no container.
        getLayoutInflater().inflate(R.layout.add_user, frameLayout);
        bindViews();
    }

    public void bindViews() {
        mContext = this;

        mEditUserName = findViewById(R.id.editUserName);
        mNumberEdittext = findViewById(R.id.numberEdittext);
        mAdd_user_button = findViewById(R.id.add_user_button);
        // Caps the number field at 10 characters.
        ApplicationConstant.setEditTextMaxLength(mNumberEdittext, 10);
        mAdd_user_button.setOnClickListener(this);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_user_button:
                // Date, time and transaction id are computed before validation, but only the HTTP
                // branch sends them.
                Calendar calendar = Calendar.getInstance();
                String todaysDate = ConvertDate.getDate(calendar.getTime());
                String todaysTime = ConvertDate.getTime(calendar.getTime());
                final String transId = ApplicationConstant.randomString(10);
                ApplicationConstant.hideKeypad(this);

                // Fields are checked trimmed and in order, so only the first empty one shows an
                // error and nothing is sent.
                if (TextUtils.isEmpty(mEditUserName.getText().toString().trim())) {
                    mEditUserName.setError("Enter Name");
                    return;
                } else {
                    mEditUserName.setError(null);
                }
                if (TextUtils.isEmpty(mNumberEdittext.getText().toString().trim())) {
                    mNumberEdittext.setError("Enter Number");
                    return;
                } else {
                    mNumberEdittext.setError(null);
                }

                // Example: name "Shop A" and number "9876543210" give "SC Shop A,9876543210".
                final String requestCommand = "SC " + mEditUserName.getText().toString().trim() + "," + mNumberEdittext.getText().toString().trim();
                if (prefs.getFromPrefs(mContext, "connectionType", "").equals("SMS")) {
                    TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(this);
                    // The SMS path passes the dual-SIM flag and the stored server_number, and
                    // shows no progress dialog.
                    ApplicationConstant.FetchInfo(this, mContext, telephonyInfo.isDualSIM(), requestCommand,  prefs.getFromPrefs(mContext, "server_number", ""));
                } else {
                    // The dialog is dismissed in both the response and failure callbacks.
                    final ProgressDialog progressDialog = CustomProgressDialog.ctor(this);
                    progressDialog.show();
                    service = ApiServiceGenerator.createService(ServiceCallApi.class);


                    Call<ResponseBody> result = service.rechargeMobile("0598", "EXIN",
                            prefs.getFromPrefs(mContext, "userid", ""),
                            prefs.getFromPrefs(mContext, "password", ""),
                            prefs.getFromPrefs(mContext, "authno", ""),
                            requestCommand,
                            transId,
                            todaysDate,
                            todaysTime);

                    result.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                            // The fields are cleared only when a body exists and reads without an
                            // IOException; the reply appears in a dialog with an empty title.
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            if (response != null && response.body() != null) {
                                try {
                                    String MyResult = response.body().string();
                                    mNumberEdittext.setText("");
                                    mEditUserName.setText("");
                                    ApplicationConstant.DisplayMessageDialog(AdduserActivity.this, "", MyResult);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }


                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                        }
                    });
                }
                break;

        }


    }
}
