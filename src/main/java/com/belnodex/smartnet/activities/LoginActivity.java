/*
 * Signs a user in by sending the typed ID, prefixed with ApplicationConstant.DEFAULTID, together
 * with the password and PIN as a "CB" request. Any reply that is not one of the known error texts
 * counts as success: the credentials and a remember-me flag go into prefs, and then GetOperator
 * runs. GetOperator requests "GIVEOPERATORS" using the credentials it reads back from prefs,
 * rewrites the local operator table through DBHelper and opens DashBoardFragment. One progress
 * dialog is created per attempt and handed along the chain, so it stays visible until the operator
 * step ends or an earlier step fails. At start-up, checkUserLoggedIn jumps straight to the
 * dashboard when a remembered login is stored.
 */
package com.belnodex.smartnet.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belnodex.smartnet.R;
import com.belnodex.smartnet.helper.ApiServiceGenerator;
import com.belnodex.smartnet.helper.ApplicationConstant;
import com.belnodex.smartnet.helper.ConvertDate;
import com.belnodex.smartnet.helper.CustomProgressDialog;
import com.belnodex.smartnet.helper.DBHelper;
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.helper.ServiceCallApi;
import com.belnodex.smartnet.model.OperatorList;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

@SuppressLint("NewApi")
public class LoginActivity extends AppCompatActivity implements
        View.OnClickListener {
    private Button mBtnLogIn;
    private EditText mEditText_username, mEditText_password, mPinEditText;
    private TextView txtUserId;
    private CheckBox checkBox_remember_me;
    PrefUtils prefs;
    /**
     * True while the password is shown as plain text; each tap on the field's right-hand icon
     * flips it and swaps the transformation method to match.
     */
    private boolean eyesFlag = false;
    Context mContext;
    /**
     * Rebuilt from ApiServiceGenerator before each request and shared by the login call and
     * GetOperator.
     */
    ServiceCallApi service;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);
        // Must run after setContentView, because every findViewById in bindViews looks up views in
        // the login_screen layout.
        bindViews();
    }

    public void bindViews() {

        mContext = this;

        mEditText_username = findViewById(R.id.editText_username);
        mEditText_password = findViewById(R.id.editText_password);
        mPinEditText = findViewById(R.id.pinEditText);
        mBtnLogIn = findViewById(R.id.btnLogIn);
        checkBox_remember_me = findViewById(R.id.checkBox_remember_me);


        txtUserId = findViewById(R.id.txtUserId);
        // Shows the fixed prefix that is put in front of the typed username, both in the request
        // and in the "userid" value saved to prefs.
        txtUserId.setText(ApplicationConstant.DEFAULTID);

        mEditText_password.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean tapped = false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables() is the right-hand drawable, so a release
                    // counts as an icon tap when its raw X lies within the icon's width of the
                    // field's right edge; for example, with the right edge at 1000 and an icon 60
                    // wide, an X of 940 or more toggles.
                    if (event.getRawX() >= (mEditText_password.getRight() - mEditText_password.getCompoundDrawables()[2].getBounds().width())) {
                        if (!eyesFlag) {
                            eyesFlag = true; // show pass
                            mEditText_password.setTransformationMethod(null); // eye click
                        } else {
                            eyesFlag = false; // hide pass
                            mEditText_password
                                    .setTransformationMethod(new PasswordTransformationMethod()); // eye-slash click
                        }
                        tapped = true;
                    }
                }
                // Returns true only for an icon tap, so ordinary touches fall through to the
                // EditText and still place the cursor and open the keyboard.
                return tapped;
            }
        });
        // Runs before the click listener is attached; when a remembered login exists, the
        // dashboard replaces this task at once.
        checkUserLoggedIn();
        mBtnLogIn.setOnClickListener(this);
    }

    private void checkUserLoggedIn() {
        // A login is remembered only when the stored value is non-empty and not "false"; login
        // saves "true" only when Remember me is checked, so an unchecked login always shows this
        // screen again.
        if ((prefs.getFromPrefs(mContext, "savedUserLoggedIn", "") != null) && (!prefs.getFromPrefs(mContext, "savedUserLoggedIn", "").equals(""))
                && (!prefs.getFromPrefs(mContext, "savedUserLoggedIn", "").equals("false"))) {
            Intent intent = new Intent(mContext, DashBoardFragment.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // setFlags overwrites the CLEAR_TOP flag added just above, leaving CLEAR_TASK with
            // NEW_TASK, which starts the dashboard as the root of a fresh task with no login
            // screen behind it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnLogIn:

                // The three fields are checked in order and only the first empty one gets an
                // error, so the request goes out only when username, password and PIN are all
                // non-blank after trimming.
                ApplicationConstant.hideKeypad(this);
                if (TextUtils.isEmpty(mEditText_username.getText().toString().trim())) {
                    mEditText_username.setError("Enter ID");
                } else {
                    mEditText_username.setError(null);
                    if (TextUtils.isEmpty(mEditText_password.getText().toString().trim())) {
                        mEditText_password.setError("Enter Amount");
                    } else {
                        mEditText_password.setError(null);

                        if (TextUtils.isEmpty(mPinEditText.getText().toString().trim())) {
                            mPinEditText.setError("Enter Pin");
                        } else {
                            mPinEditText.setError(null);

                            final ProgressDialog progressDialog = CustomProgressDialog.ctor(this);
                            progressDialog.show();
                            String requestCommand = "CB";
                            Calendar calendar = Calendar.getInstance();
                            String todaysDate = ConvertDate.getDate(calendar.getTime());
                            String todaysTime = ConvertDate.getTime(calendar.getTime());
                            // Each attempt sends a new random 10-character transaction id together
                            // with the current date and time, all formatted by ConvertDate.
                            String transid = ApplicationConstant.randomString(10);
                            service = ApiServiceGenerator.createService(ServiceCallApi.class);
                            // The user id sent here is DEFAULTID plus the trimmed username, which
                            // is the same string saved under "userid" on success.
                            Call<ResponseBody> result = service.rechargeMobile("0598", "EXIN", ApplicationConstant.DEFAULTID + mEditText_username.getText().toString().trim(),
                                    mEditText_password.getText().toString().trim(), mPinEditText.getText().toString().trim(), requestCommand, transid, todaysDate, todaysTime);
                            result.enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                                    if (response != null && response.body() != null) {
                                        try {
                                            // string() reads the whole body once; an IOException
                                            // while reading lands in the catch below, which only
                                            // closes the dialog.
                                            String MyResult = response.body().string();
                                            // These three texts are matched exactly and shown as a
                                            // server error; any other wording falls through to the
                                            // credential checks.
                                            if ((MyResult.equals("Request sent. No response from device")) || (MyResult.equals("Invalid Reference-Duplicate")) || (MyResult.equals("Request send Error-1"))) {
                                                ApplicationConstant.DisplayMessageDialog(LoginActivity.this, "Server Error", MyResult);
                                                if (progressDialog != null && progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }
                                            } else {
                                                // Both spellings of the invalid-ID text are matched
                                                // exactly; every reply matching none of these five
                                                // texts is treated as a successful login.
                                                if ((MyResult.equals("Invalid Credentials")) || (MyResult.equals("Invalid  user ID")) || (MyResult.equals("Invalid User ID"))) {
                                                    if (progressDialog != null && progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                    ApplicationConstant.DisplayMessageDialog(LoginActivity.this, "Server Error", MyResult);
                                                } else {
                                                    // Stores "true" or "false" explicitly, so a later
                                                    // unchecked login overwrites an earlier remembered
                                                    // one.
                                                    if (checkBox_remember_me.isChecked()) {
                                                        prefs.saveToPrefs(mContext, "savedUserLoggedIn", "true");
                                                    } else {
                                                        prefs.saveToPrefs(mContext, "savedUserLoggedIn", "false");
                                                    }
                                                    // All three credentials must be stored before
                                                    // GetOperator is called, because it reads them back
                                                    // from prefs rather than from the fields.
                                                    prefs.saveToPrefs(mContext, "userid", ApplicationConstant.DEFAULTID + mEditText_username.getText().toString().trim());
                                                    prefs.saveToPrefs(mContext, "password", mEditText_password.getText().toString().trim());
                                                    prefs.saveToPrefs(mContext, "authno", mPinEditText.getText().toString().trim());


                                                    // Get Operator List service
                                                    GetOperator(progressDialog);

                                                }
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                        }
                                    } else {
                                        // A missing body, which Retrofit gives for a
                                        // non-successful HTTP status, only closes the dialog and
                                        // shows no message.
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    // A network or conversion failure also closes the dialog
                                    // without telling the user anything.
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            });

                        }
                    }
                }

                break;

            default:
                break;
        }
    }


    /**
     * Takes over the dialog opened by the login step; it is dismissed after the try block on every
     * reply and in onFailure, so it never outlives this call.
     */
    private void GetOperator(final ProgressDialog progressDialog) {
        final DBHelper dbHelper = new DBHelper(getApplicationContext());
        service = ApiServiceGenerator
                .createService(ServiceCallApi.class);
        Call<ResponseBody> result = service.sendCommand("0598", "EXIN", prefs.getFromPrefs(mContext, "userid", ""),
                prefs.getFromPrefs(mContext, "password", ""), prefs.getFromPrefs(mContext, "authno", ""), "GIVEOPERATORS");
        result.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                try {
                    // A missing body becomes an empty string, which fails the format check below
                    // and ends in the "No Operator found" toast.
                    String operatorReply = response.body() != null ? response.body().string() : "";
                    // Only a reply holding "<type>:<NAME>,<code>" lines replaces the stored operators.
                    if (operatorReply.contains(":") && operatorReply.contains(",")) {
                        // Existing operators are deleted only once the reply contains both ":" and
                        // ",", so a failed or error reply keeps the previous table.
                        dbHelper.deleteExistingOperator();
                        // Lines are split on CRLF; each line is read as type:name,code, and
                        // anything after a second colon or comma is ignored. For example,
                        // "MOB:ALPHA,A1" becomes type "MOB", name "ALPHA" and id "A1".
                        String[] operatorData = operatorReply.split("\r\n");
                        for (int i = 0; i < operatorData.length; i++) {
                            String[] d = operatorData[i].split(":");
                            // Skips lines with no colon, or with no comma after it, such as a
                            // trailing empty line or a status message.
                            if (d.length < 2 || d[1].split(",").length < 2)
                                continue;
                            OperatorList operatorList = new OperatorList();
                            operatorList.setOpType(d[0]);
                            operatorList.setOpId(d[1].split(",")[1]);
                            operatorList.setOpName(d[1].split(",")[0]);
                            dbHelper.insertOperator(operatorList);
                        }
                        // The dashboard opens whenever the reply passes the check, even if every
                        // line was skipped and the table is now empty.
                        Intent intent = new Intent(mContext, DashBoardFragment.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "No Operator found", Toast.LENGTH_LONG).show();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch so the dialog closes whether parsing finished or the
                // body read threw.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Log error here since request failed
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The failure is only printed; the user sees the dialog close and stays on the
                // login screen.
                System.out.println("response failed" + t.getMessage());
            }
        });
    }

}
