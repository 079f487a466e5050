/*
 * Change-password screen built on the MainActivity drawer shell: it inflates its form into the
 * inherited frameLayout and validates the three password fields when the button is pressed. A
 * valid form is sent as a "CW" command through the ServiceCallApi HTTP call behind a progress
 * dialog, using the stored userid, password and authno. A readable reply clears the fields and is
 * shown in a dialog, while validation failures appear as a long Snackbar on the coordinator
 * layout.
 */
package com.belnodex.smartnet.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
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

import java.io.IOException;
import java.util.Calendar;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("NewApi")
public class ChangePasswordActivity extends MainActivity
        implements View.OnClickListener {

    Context mContext;
    private Button mBtnChangePassword;
    PrefUtils prefs;
    ServiceCallApi service;
    /**
     * Used only as the source of the typeface given to the three password fields.
     */
    private EditText invisible;


    private EditText mOldPassword;
    private EditText mNewPassword;
    private EditText mConfirmPassword;
    private CoordinatorLayout mCoordinatorLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.change_password, frameLayout);
        bindViews();
    }

    public void bindViews() {
        mContext = this;
        mOldPassword = findViewById(R.id.oldPassword);
        mNewPassword = findViewById(R.id.newPassword);
        mConfirmPassword = findViewById(R.id.confirmPassword);
        mBtnChangePassword = findViewById(R.id.btnChangePassword);
        invisible = findViewById(R.id.invisible);
        // All three password fields take the same typeface as the hidden field.
        mOldPassword.setTypeface(invisible.getTypeface());
        mNewPassword.setTypeface(invisible.getTypeface());
        mConfirmPassword.setTypeface(invisible.getTypeface());
        mCoordinatorLayout = findViewById(R.id.coordinatorLayout);

        mBtnChangePassword.setOnClickListener(this);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnChangePassword:
                Calendar calendar = Calendar.getInstance();
                String todaysDate = ConvertDate.getDate(calendar.getTime());
                String todaysTime = ConvertDate.getTime(calendar.getTime());
                // Date, time and transaction id are computed even when validation then fails.
                final String transId = ApplicationConstant.randomString(10);
                ApplicationConstant.hideKeypad(this);

                // The checks run in this order: all three fields non-empty by raw length, then a
                // trimmed new password longer than 4, then an exact match. For example, "abcd" is
                // rejected as too short while "abcde" passes.
                if (mOldPassword.getText().toString().length() > 0 && mNewPassword.getText().toString().length() > 0 && mConfirmPassword.getText().toString().length() > 0) {
                    if (mNewPassword.getText().toString().trim().length() > 4) {
                        // The comparison uses the untrimmed text, so "abcde " against "abcde"
                        // fails as a mismatch even though the command sends trimmed values.
                        if (mNewPassword.getText().toString().equals(mConfirmPassword.getText().toString())) {
                            final ProgressDialog progressDialog = CustomProgressDialog.ctor(this);
                            progressDialog.show();
                            // "CW" is joined to the old password with no space. Example: old
                            // "old12" and new "new123" give "CWold12 new123 new123".
                            final String requestCommand = "CW" + mOldPassword.getText().toString().trim() + " " + mNewPassword.getText().toString().trim() + " " + mConfirmPassword.getText().toString().trim();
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

                                    // The dialog is dismissed first, and the fields are cleared
                                    // only when a body exists and reads without an IOException.
                                    if (progressDialog != null && progressDialog.isShowing())
                                        progressDialog.dismiss();
                                    if (response != null && response.body() != null) {
                                        try {
                                            String MyResult = response.body().string();
                                            mConfirmPassword.setText("");
                                            mNewPassword.setText("");
                                            mOldPassword.setText("");
                                            ApplicationConstant.DisplayMessageDialog(ChangePasswordActivity.this, "", MyResult);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }


                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    // On a network failure only the dialog is dismissed, leaving
                                    // the typed passwords in place.
                                    if (progressDialog != null && progressDialog.isShowing())
                                        progressDialog.dismiss();
                                }
                            });

                        } else {
                            DisplaySnakeBar("Password Dosent Match");
                        }
                    } else {
                        DisplaySnakeBar("Password Too Short...!");
                    }
                } else {
                    DisplaySnakeBar("Enter missing values");
                }
                break;

        }


    }

    /**
     * Hides the keypad, then shows the message for Snackbar.LENGTH_LONG, anchored on the
     * coordinator layout found in bindViews.
     */
    private void DisplaySnakeBar(String message) {
        ApplicationConstant.hideKeypad(this);
        Snackbar snackbar = Snackbar
                .make(mCoordinatorLayout, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

}
