/*
 * Shows a centred dialog that takes a DTH number and an amount for an operator passed in through
 * the fragment arguments, then submits a recharge request. A tap on the recharge button checks the
 * fields in order, builds a compact command string and sends it by SMS through the device or over
 * HTTP through Retrofit, depending on the stored connection type. Each request gets the current
 * date, time and a random transaction id, which are saved locally as a Pending record. On the SMS
 * path the record is saved before sending; on the network path it is saved only after an accepted
 * reply. An operator-selection result can later replace the opcode taken from the arguments.
 */
package com.belnodex.smartnet.dialog_fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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
import retrofit2.Callback;
import retrofit2.Response;

public class DTHRechargeDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Set from getActivity() in bindViews, so it is null until the view has been created; the
     * database and preference calls rely on it.
     */
    Context mContext;
    protected EditText mPhone_editText, mMobile_operator, mAmount_editText;
    protected ImageView mImageViewPicNumber;
    protected Button mRecharge_button;
    ServiceCallApi service;
    PrefUtils prefs;

    /**
     * Operator code placed straight after the service letter in the request command; it comes from
     * the arguments and can be replaced in onActivityResult.
     */
    String opcode;
    /**
     * SELECTOPERATOR is compared with both the request code and the result code in
     * onActivityResult.
     */
    protected int SELECTOPERATOR = 1101, CONTACTPICK = 301;
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    //Create dialog
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        //call parent
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        //set parameters
        final Window window = dialog.getWindow();
        // A fresh LayoutParams object is applied, so the window takes default attributes apart
        // from the centred gravity.
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        //apply parameters
        window.setAttributes(layoutParams);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        //get dialog
        final Dialog dialog = getDialog();

        // getDialog() returns null when the fragment is shown as an embedded view rather than as a
        // dialog, so the resize is skipped then.
        if (dialog != null)
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater,
                                          final ViewGroup container,
                                          final Bundle savedInstanceState) {
        //root view
        final View rootView = inflater.inflate(R.layout.mobile_fragment, container, false);
        setStyle(DialogFragment.STYLE_NORMAL, 0);
        //Setting up screen
        bindViews(rootView);


        return rootView;
    }


    protected void bindViews(View rootView) {
        mContext = getActivity();
        mPhone_editText = rootView.findViewById(R.id.phone_editText);
        mMobile_operator = rootView.findViewById(R.id.mobile_operator);
        mAmount_editText = rootView.findViewById(R.id.amount_editText);
        mRecharge_button = rootView.findViewById(R.id.recharge_button);
        mImageViewPicNumber = rootView.findViewById(R.id.imageViewPicNumber);
        mImageViewPicNumber.setOnClickListener(this);
        mRecharge_button.setOnClickListener(this);
        // Caps input length at 18 characters for the number and 5 for the amount, so the largest
        // amount that can be typed is 99999.
        ApplicationConstant.setEditTextMaxLength(mPhone_editText, 18);
        ApplicationConstant.setEditTextMaxLength(mAmount_editText, 5);
        // getArguments() must be non-null and carry "OPERATOR_OPCODE" and "OPERATOR", or the
        // command is built with a null opcode.
        opcode = getArguments().getString("OPERATOR_OPCODE");
        mMobile_operator.setText(getArguments().getString("OPERATOR"));
        mPhone_editText.setHint("DTH Number");
        mRecharge_button.setText("Recharge DTH");
        // The contact-pick icon is hidden because a DTH number is not picked from contacts.
        mImageViewPicNumber.setVisibility(View.GONE);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge_button:
                // The fields are checked in a fixed order: number, then operator, then amount. The
                // first empty one gets an error and stops the submit, so only one error shows at a
                // time.
                if (TextUtils.isEmpty(mPhone_editText.getText().toString().trim())) {
                    mPhone_editText.setError("Enter Number");
                } else {
                    mPhone_editText.setError(null);
                    if (mPhone_editText.getText().toString().trim().length() > 0) {
                        mPhone_editText.setError(null);
                        if (TextUtils.isEmpty(mMobile_operator.getText().toString().trim())) {
                            mMobile_operator.setError("Enter Operator");
                        } else {
                            mMobile_operator.setError(null);

                            if (TextUtils.isEmpty(mAmount_editText.getText().toString().trim())) {
                                mAmount_editText.setError("Enter Amount");
                            } else {
                                mAmount_editText.setError(null);

                                RechargeMobile(mPhone_editText.getText().toString().trim(),
                                        mMobile_operator.getText().toString().trim(),
                                        mAmount_editText.getText().toString().trim());

                                // RechargeMobile returns before the network reply arrives, so the
                                // menu is refreshed here while the request may still be pending.
                                getActivity().supportInvalidateOptionsMenu();

                            }


                        }


                    } else {
                        mPhone_editText.setError("Enter Valid Number");
                    }
                }
                break;
        }
    }

    /**
     * The service letter that starts the recharge command: "D" for DTH.
     */
    protected String commandPrefix() {
        return "D";
    }

    private void RechargeMobile(final String number, final String operator, final String amopunt) {
        ApplicationConstant.hideKeypad(getActivity());
        final String requestCommand;
        // Command layout is the service letter + opcode + number + "a" + amount with no
        // separators, e.g. DTH, opcode "12", number "1234567890", amount "200" gives
        // "D121234567890a200". The same string is used for both the SMS and the network path.
        requestCommand = commandPrefix() + opcode + number + "a" + amopunt;
        // Date and time are read once and shared by the request and the stored record, so both
        // carry the same timestamp.
        final Calendar c = Calendar.getInstance();
        final String todaysDate = ConvertDate.getDate(c.getTime());
        final String todaysTime = ConvertDate.getTime(c.getTime());
        // The 10-character id is sent with the network request and stored with the local record,
        // which links the two.
        final String transId = ApplicationConstant.randomString(10);


        // Only the exact stored value "SMS" selects the SMS path; any other value, including the
        // "" default when nothing is stored, goes to the network.
        if (prefs.getFromPrefs(mContext, "connectionType", "").equals("SMS")) {

            // On the SMS path the form closes and a Pending record with an empty reference is
            // written before the message goes out, because no reply is awaited here.
            if (getDialog() != null)
                getDialog().dismiss();
            insertRechargeTransaction(number, operator, amopunt, todaysDate, todaysTime, transId, "", "Pending", prefs.getFromPrefs(mContext, "userid", ""), "Mobile", "", "", "sms");
            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(getActivity());
            ApplicationConstant.FetchInfo(getActivity(), mContext, telephonyInfo.isDualSIM(), requestCommand, prefs.getFromPrefs(mContext, "server_number", ""));


        } else {
            final ProgressDialog progressDialog = CustomProgressDialog.ctor(getActivity());
            progressDialog.show();
            service = ApiServiceGenerator.createService(ServiceCallApi.class);
            // Besides the stored user id, password and auth number, the command, transaction id,
            // date and time are sent with two fixed leading values.
            Call<ResponseBody> result = service.rechargeMobile("0598", "EXIN", prefs.getFromPrefs(mContext, "userid", ""),
                    prefs.getFromPrefs(mContext, "password", ""),
                    prefs.getFromPrefs(mContext, "authno", ""), requestCommand, transId, todaysDate, todaysTime);
            result.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    // The progress dialog is closed first, so it never stays on screen whatever
                    // the reply turns out to be.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (response != null && response.body() != null) {
                        String MyResult = null;

                        try {
                            // If the body cannot be read, the IOException is printed and the
                            // same error dialog as for a failed call is shown.
                            MyResult = response.body().string();
                            // Error messages are built by joining the reply and the retry text
                            // with no space, for example "Request send Error-1Please Try Again".
                            if (MyResult.equals("Request sent. No response from device") || MyResult.equals("Invalid Reference-Duplicate") ||
                                    MyResult.equals("Request send Error-1") || MyResult.equals("Error-Request received late")) {

                                ApplicationConstant.DisplayMessageDialog(getActivity(), "Error", MyResult + "Please Try Again");

                            } else if (MyResult.equals("RECHARGE VALUE NOT ACCEPTED FOR SELECTED OPERATOR")) {
                                ApplicationConstant.DisplayMessageDialog(getActivity(), "Error", MyResult + "Please Try Again");
                            } else if (MyResult.contains("ACCEPTED")) {
                                // Only a successful reply closes the form; on any error the dialog
                                // stays open with the entries kept, so the user can try again.
                                if (getDialog() != null)
                                    getDialog().dismiss();
                                ApplicationConstant.DisplayMessageDialog(getActivity(), "Submission Successfully", MyResult);

                                mPhone_editText.setText("");
                                mAmount_editText.setText("");
                                mMobile_operator.setText("");


                                // Removes the fixed prefix to get the reference, for example
                                // "REQUEST ACCEPTED ref=AB12" gives "AB12". If the prefix is
                                // absent, the whole trimmed reply is stored as the reference.
                                String marsREf = MyResult.replace("REQUEST ACCEPTED ref=", "").trim();
                                insertRechargeTransaction(number, operator, amopunt, todaysDate, todaysTime, transId, marsREf, "Pending", prefs.getFromPrefs(mContext, "userid", ""), "Mobile", "", "", "GPRS");


                            } else {
                                ApplicationConstant.DisplayMessageDialog(getActivity(), "Error", MyResult + "Please Try Again");
                            }
                        } catch (IOException e) {

                            e.printStackTrace();
                            ApplicationConstant.DisplayMessageDialog(getActivity(), "Error", "An Error Occured. Try Again");
                        }
                        // Prints null when reading the body threw.
                        System.out.println("postJSONRequest response.body : " + MyResult);

                    } else {
                        // A response with no body, such as a non-success HTTP status in Retrofit,
                        // ends here.
                        ApplicationConstant.DisplayMessageDialog(getActivity(), "Error", "An Error Occured. Try Again");
                    }
                }

                // A transport failure closes the progress dialog, logs and tells the user; nothing
                // is stored.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ApplicationConstant.DisplayMessageDialog(getActivity(), "Error", "An Error Occured. Try Again");

                    System.out.println("response failed" + t.getMessage());

                }
            });

        }
    }

    private void insertRechargeTransaction(String number, String operator, String amopunt, String todaysDate, String todaysTime, String transId, String marsREf, String pending,
                                           String userid, String mobile, String extra1, String extra2, String connectionType) {

        DBHelper dbhelper = new DBHelper(mContext);
        // Only the exact value "GPRS" uses the network insert and refreshes the menu; "sms" or any
        // other value uses the SMS insert. Status, user id and service type are taken from fixed
        // values and preferences rather than from the matching parameters.
        if (connectionType.equals("GPRS")) {
            dbhelper.insertRechargeTransaction(number, operator, amopunt, todaysDate, todaysTime, transId, marsREf, "Pending", prefs.getFromPrefs(mContext, "userid", ""), "Mobile", "", "");
            getActivity().supportInvalidateOptionsMenu();

        } else {
            dbhelper.insertRechargeTransactionSMS(number, operator, amopunt, todaysDate, todaysTime, transId, marsREf, "Pending", prefs.getFromPrefs(mContext, "userid", ""), "Mobile", "", "");

        }


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must equal SELECTOPERATOR; only then is data read, replacing the opcode and
        // the operator shown.
        if (requestCode == SELECTOPERATOR && resultCode == SELECTOPERATOR) {

            opcode = data.getStringExtra("OPERATOR_OPCODE");
            mMobile_operator.setText(data.getStringExtra("OPERATOR"));
        }

    }


}
