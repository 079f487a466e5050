/*
 * Screen where the user types a user id and asks for that user's balance with the command "SB
 * <id>". If the preference connectionType is "SMS", the command goes through
 * ApplicationConstant.FetchInfo to the stored server number. Otherwise it is posted to the web
 * service with the stored login, and the reply is shown in a dialog.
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
public class DownLineActivity extends MainActivity implements
		View.OnClickListener {

	private EditText mUserIdEdittext;
	private Button mCheck_button;
	Context mContext;
	ServiceCallApi service;
	PrefUtils prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflates into the inherited frameLayout before bindViews looks up the field and button.
		getLayoutInflater().inflate(R.layout.downline, frameLayout);
		bindViews();

	}

	public void bindViews() {
		mContext = this;
		mUserIdEdittext = this.findViewById(R.id.userIdEdittext);
		mCheck_button = this.findViewById(R.id.check_button);
		mCheck_button.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_button:
			final Calendar calendar = Calendar.getInstance();
			String todaysDate = ConvertDate.getDate(calendar.getTime());
			String todaysTime = ConvertDate.getTime(calendar.getTime());
			String transId = ApplicationConstant.randomString(10);

			ApplicationConstant.hideKeypad(this);
			// A blank or spaces-only id stops here with an error on the field, and nothing is
			// sent.
			if (TextUtils.isEmpty(mUserIdEdittext.getText().toString().trim())) {
				mUserIdEdittext.setError("Enter ID");

				return;
			} else {
				mUserIdEdittext.setError(null);
			}
			// For example id " U42 " is trimmed and gives "SB U42".
			String requestCommand = "SB "
					+ mUserIdEdittext.getText().toString().trim();// Get user
																	// balance..command

			if (prefs.getFromPrefs(mContext, "connectionType", "").equals("SMS")){

				// The SMS path sends the command with no progress dialog and no reply handling
				// here.
				TelephonyInfo info = TelephonyInfo.getInstance(DownLineActivity.this);
				ApplicationConstant.FetchInfo(DownLineActivity.this,
						mContext, info.isDualSIM(), requestCommand, prefs.getFromPrefs(mContext, "server_number", ""));


			}else{
				final ProgressDialog progressDialog = CustomProgressDialog
						.ctor(DownLineActivity.this);
				progressDialog.show();

				service = ApiServiceGenerator
						.createService(ServiceCallApi.class);

				// Same request shape as the dashboard's balance calls, with the date, time and
				// 10-character transaction id made at click time.
				Call<ResponseBody> result = service
						.rechargeMobile(
								"0598",
								"EXIN",
								prefs.getFromPrefs(mContext, "userid", ""),
								prefs.getFromPrefs(mContext, "password", ""),
								prefs.getFromPrefs(mContext, "authno", ""),
								requestCommand,
								transId, todaysDate, todaysTime);
				result.enqueue(new Callback<ResponseBody>() {

					public void onResponse(Call<ResponseBody> call,
							Response<ResponseBody> response) {

						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (response != null && response.body() != null) {
							try {
								String MyResult = response.body().string();
								// The field is cleared only when a reply with a body arrives; on
								// failure it keeps the typed id for a retry.
								mUserIdEdittext.setText("");
								ApplicationConstant.DisplayMessageDialog(
										DownLineActivity.this, "", MyResult);
								supportInvalidateOptionsMenu();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					public void onFailure(Call<ResponseBody> call, Throwable t) {

						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});

			}



			break;
		}
	}

}
