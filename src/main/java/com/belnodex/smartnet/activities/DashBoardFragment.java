/*
 * Builds the main dashboard screen. It inflates the dashboard layout into the inherited
 * frameLayout, fills the header labels from stored preferences, and lays out a three-column grid
 * whose taps open recharge flows, balance checks and history screens. The preference
 * connectionType picks the path: "SMS" shows the server number and sends balance checks through
 * ApplicationConstant.FetchInfo, while any other value asks the web service for the balance with
 * command "CB". Recharge tiles open OperatorSelectionDialog, and onComplete then opens the
 * matching recharge dialog. The balance label lives in a static field, so the static
 * updateUserbalance can refresh it from an SMS reply text.
 */
package com.belnodex.smartnet.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.belnodex.smartnet.MainActivity;
import com.belnodex.smartnet.R;
import com.belnodex.smartnet.adapters.DashboardAdapter;
import com.belnodex.smartnet.dialog_fragment.DTHRechargeDialogFragment;
import com.belnodex.smartnet.dialog_fragment.PostpaidRechargeDialogFragment;
import com.belnodex.smartnet.dialog_fragment.PrepaidRechargeDialogFragment;
import com.belnodex.smartnet.helper.ApiServiceGenerator;
import com.belnodex.smartnet.helper.ApplicationConstant;
import com.belnodex.smartnet.helper.ConvertDate;
import com.belnodex.smartnet.helper.CustomProgressDialog;
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.helper.RecyclerItemClickListener;
import com.belnodex.smartnet.helper.ServiceCallApi;
import com.belnodex.smartnet.helper.TelephonyInfo;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashBoardFragment extends MainActivity implements
		OperatorSelectionDialog.OnCompleteListener {

	private RecyclerView mRecyclerView;
	DashboardAdapter dashboardAdapter;
	/**
	 * Static so the static UpdateBalance can reach resources through it; showMessageOKCancel also
	 * builds its dialog on it. It points at the most recently bound dashboard.
	 */
	static Context mContext;
	Activity activity;
	PrefUtils prefs;
	ServiceCallApi service;
	private TextView mTxtConsumerNumber, mTxtUserId;
	private TextView mTxtWelcomeText;
	/**
	 * Tags the READ_PHONE_STATE request made in picDeviceID so onRequestPermissionsResult can
	 * recognise its answer.
	 */
	private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
	/**
	 * Static so updateUserbalance, which has no instance, can write the balance; it stays null
	 * until bindViews runs, and UpdateBalance then skips the update.
	 */
	private static TextView mTxtCurrentBalance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds the dashboard layout under the inherited frameLayout; bindViews looks its views up
		// afterwards, so the inflate must come first.
		getLayoutInflater().inflate(R.layout.dashboard, frameLayout);
		bindViews();

	}

	private void bindViews() {

		// Set before anything else because the adapter, the preference reads and the static
		// balance helpers all use mContext.
		mContext = this;
		activity = this;

		supportInvalidateOptionsMenu();

		// Screen size and density are only logged; nothing below uses them.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		float density = getResources().getDisplayMetrics().density;
		Log.d("width", width + " height" + height + " density" + density);

		dashboardAdapter = new DashboardAdapter(mContext, activity);
		mRecyclerView = this.findViewById(R.id.recyclerView);
		mRecyclerView.setHasFixedSize(true);

		// Three columns with no span lookup set, so positions 0-2 form the first row, 3-5 the
		// second and 6-8 the third.
		GridLayoutManager llm = new GridLayoutManager(this, 3);
		llm.setOrientation(GridLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(llm);
		mRecyclerView.setAdapter(dashboardAdapter);

		mTxtWelcomeText = this.findViewById(R.id.txtWelcomeText);
		mTxtConsumerNumber = this
				.findViewById(R.id.txtConsumerNumber);
		mTxtUserId = this.findViewById(R.id.txtUserId);
		mTxtCurrentBalance = this
				.findViewById(R.id.txtCurrentBalance);

		Spanned WelcomeText;
		// The flags form of Html.fromHtml exists only from API 24 (N), so each header text is
		// built twice; for example userid "abc" shows as "Welcome abc" with abc in bold.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			WelcomeText = Html.fromHtml(
					"Welcome <b>" + prefs.getFromPrefs(mContext, "userid", "")
							+ "</b>", Html.FROM_HTML_MODE_LEGACY);
		} else {
			WelcomeText = Html.fromHtml("Welcome <b>"
					+ prefs.getFromPrefs(mContext, "userid", "") + "</b>");

		}

		Spanned userIdText;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			userIdText = Html.fromHtml(
					"<b>Auth no :</b> "
							+ prefs.getFromPrefs(mContext, "authno", ""),
					Html.FROM_HTML_MODE_LEGACY);
		} else {
			userIdText = Html.fromHtml("<b>Auth no :</b> "
					+ prefs.getFromPrefs(mContext, "authno", ""));

		}

		Spanned ConsumerNumber;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			ConsumerNumber = Html.fromHtml(
					"<b>Consumer Number :</b> M12345678",
					Html.FROM_HTML_MODE_LEGACY);
		} else {
			ConsumerNumber = Html.fromHtml("<b>Consumer Number :</b> M12345678");

		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Html.fromHtml("<b>Company Name :</b> " + "Examplecorp",
					Html.FROM_HTML_MODE_LEGACY);
		} else {
			Html.fromHtml("<b>Company Name :</b> " + "Examplecorp");

		}

		mTxtWelcomeText.setText(WelcomeText);

		mTxtUserId.setText(userIdText);
		mTxtConsumerNumber.setText(ConsumerNumber);
		// SMS mode has no web login to show, so the header switches to the app name and the stored
		// server number and blanks the consumer line; otherwise the balance is fetched quietly at
		// start-up.
		if (prefs.getFromPrefs(mContext, "connectionType", "").equals("SMS")){

			Spanned WlcmText;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				WlcmText = Html.fromHtml("Welcome to  <b>"
								+ getString(R.string.app_name) + "</b>",
						Html.FROM_HTML_MODE_LEGACY);
			} else {
				WlcmText = Html.fromHtml("Welcome to  <b>"
						+ getString(R.string.app_name) + "</b>");

			}

			Spanned serverNumberText;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				serverNumberText = Html.fromHtml(
						"<b>Server no :</b> "
								+ prefs.getFromPrefs(mContext, "server_number", ""),
						Html.FROM_HTML_MODE_LEGACY);
			} else {
				serverNumberText = Html.fromHtml("<b>Server no :</b> "
						+ prefs.getFromPrefs(mContext, "server_number", ""));

			}
			mTxtWelcomeText.setText(WlcmText);

			mTxtUserId.setText(serverNumberText);
			mTxtConsumerNumber.setText("");
		}else {
			getUserBalance();
		}

		mRecyclerView
				.addOnItemTouchListener(new RecyclerItemClickListener(this,
						mRecyclerView,
						new RecyclerItemClickListener.OnItemClickListener() {

							@Override
							public void onItemClick(View view, int position) {

								// Each case is tied to a grid position, so the tile order the
								// adapter shows must match: 0-2 open operator selection, 3 checks
								// the balance, 4-8 open other screens.
								switch (position) {

								case 0:
									// The type/frompage pairs passed here (M/MOBILE, D/DTH,
									// M/POSTPAID) are the pairs onComplete tests to pick the
									// recharge dialog.
									LoadOperator("0", "RECHARGETYPE", "M",
											"MOBILE");

									break;

								case 1:
									LoadOperator("0", "RECHARGETYPE", "D",
											"DTH");

									break;

								case 2:// Postpaid
									LoadOperator("0", "RECHARGETYPE", "M",
											"POSTPAID");

									break;

								case 3:// balance check inquiry

									if (prefs.getFromPrefs(mContext, "connectionType", "").equals("SMS")){


										// picDeviceID returns false after asking for
										// READ_PHONE_STATE; a later grant only re-runs that check,
										// so the balance SMS goes out on the next tap of this
										// tile.
										if (picDeviceID()) {
											TelephonyInfo info = TelephonyInfo
													.getInstance(DashBoardFragment.this);
											ApplicationConstant.FetchInfo(DashBoardFragment.this,
													mContext, info.isDualSIM(), "CB", prefs.getFromPrefs(mContext, "server_number", ""));
										}


									}else{
										// Web mode: getbalance shows the full reply and updates
										// the label.
										getbalance();
									}


									break;

								case 4: {
									Intent intent = new Intent(
											mContext,
											WalletTransferActivity.class);
									mContext.startActivity(intent);
								}

									break;

								case 5: {
									Intent intent = new Intent(mContext,
											AdduserActivity.class);
									mContext.startActivity(intent);
								}

									break;
								case 6: {
									Intent intent = new Intent(mContext,
											CheckStatusHistory.class);
									mContext.startActivity(intent);
								}

									break;

								case 7: {
									Intent intent = new Intent(mContext,
											RechargeHistory.class);
									mContext.startActivity(intent);
								}

									break;
								case 8: {
									Intent intent = new Intent(mContext,
											WalletHistory.class);
									mContext.startActivity(intent);
								}

									break;

								}

							}

							@Override
							public void onItemLongClick(View view, int position) {

							}
						}));

	}

	/**
	 * Opens OperatorSelectionDialog with operatortype under "SERVICETYPE" and serviceType under
	 * "frompage". This screen implements its OnCompleteListener, and onComplete receives the
	 * chosen operator.
	 */
	private void LoadOperator(String operatorId, String rechargetype,
			String operatortype, String serviceType) {
		// Create an instance of the dialog fragment and show it
		FragmentManager fm = getSupportFragmentManager();
		OperatorSelectionDialog operatorSelectionDialog = new OperatorSelectionDialog();
		Bundle bundle = new Bundle();
		bundle.putString("SERVICETYPE", operatortype);
		bundle.putString("frompage", serviceType);
		operatorSelectionDialog.setArguments(bundle);
		operatorSelectionDialog.show(fm, "operatorSelectionDialog");

	}

	/**
	 * Sends the "CB" command with the stored userid, password and authno, the current date and
	 * time from ConvertDate and a fresh 10-character transaction id, behind a progress dialog. The
	 * reply text is always shown to the user, and a balance is parsed only from replies outside
	 * the listed request and error messages.
	 */
	private void getbalance() {
		String requestCommand = "CB";
		final Calendar calendar = Calendar.getInstance();
		String todaysDate = ConvertDate.getDate(calendar.getTime());
		String todaysTime = ConvertDate.getTime(calendar.getTime());
		String transId = ApplicationConstant.randomString(10);
		final ProgressDialog progressDialog = CustomProgressDialog
				.ctor(activity);
		progressDialog.show();

		service = ApiServiceGenerator.createService(ServiceCallApi.class);

		Call<ResponseBody> result = service.rechargeMobile("0598", "EXIN",
				prefs.getFromPrefs(mContext, "userid", ""), prefs
						.getFromPrefs(mContext, "password", ""), prefs
						.getFromPrefs(mContext, "authno", ""), requestCommand,
				transId, todaysDate, todaysTime);
		result.enqueue(new Callback<ResponseBody>() {

			@Override
			public void onResponse(Call<ResponseBody> call,
					Response<ResponseBody> response) {

				// Dismissed first so the progress dialog closes even if reading the body throws.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				try {
					if (response != null && response.body() != null) {
						String MyResult = response.body().string();

						ApplicationConstant.DisplayMessageDialog(activity, "",
								MyResult);
						// contains("Request") is case-sensitive, so the all-caps "REQUEST" needs
						// its own check.
						if (!MyResult.equals("Request sent. No response from device")
								&& (!MyResult.equals("Invalid Reference-Duplicate"))
								&& (!MyResult.equals("Request send Error-1"))
								&& (!MyResult.equals("Error-Request received late"))
								&& (!MyResult.contains("Request"))
								&& (!MyResult.equals("REQUEST"))) {
							try {
								// Example: "Your current Balance is 150.5 Rs" becomes "150.5 Rs",
								// whose first whitespace-separated token gives 150.5; a reply
								// without a leading number throws here, and the catch leaves the
								// label unchanged.
								String balance = MyResult.replace(
										"Your current Balance is", "").trim();
								Double balanceMoney = new Double(
										balance.split("\\s")[0].trim());
								UpdateBalance(balanceMoney);
							} catch (Exception ex) {

							}

						}

					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				// No message on failure; the user only sees the progress dialog close.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

			}
		});

	}

	/**
	 * opType and frompage together choose the prepaid, DTH or postpaid dialog, each given the
	 * operator code and name under "OPERATOR_OPCODE" and "OPERATOR". A pair matching none of the
	 * three opens nothing.
	 */
	@Override
	public void onComplete(String opId, String operatorName, String opType,
			String frompage) {

		if (opType.equals("M") && frompage.equals("MOBILE")) {
			// Create an instance of the dialog fragment and show it
			FragmentManager fm = getSupportFragmentManager();
			PrepaidRechargeDialogFragment prepaidRechargeDialogFragment = new PrepaidRechargeDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putString("OPERATOR_OPCODE", opId);
			bundle.putString("OPERATOR", operatorName);
			prepaidRechargeDialogFragment.setArguments(bundle);
			prepaidRechargeDialogFragment.show(fm, "operatorSelectionDialog");
		}

		if (opType.equals("D") && frompage.equals("DTH")) {

			// Create an instance of the dialog fragment and show it
			FragmentManager fm = getSupportFragmentManager();
			DTHRechargeDialogFragment dthRechargeDialogFragment = new DTHRechargeDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putString("OPERATOR_OPCODE", opId);
			bundle.putString("OPERATOR", operatorName);
			dthRechargeDialogFragment.setArguments(bundle);
			dthRechargeDialogFragment.show(fm, "operatorSelectionDialog");

		}

		if (opType.equals("M") && frompage.equals("POSTPAID")) {

			// Create an instance of the dialog fragment and show it
			FragmentManager fm = getSupportFragmentManager();
			PostpaidRechargeDialogFragment postpaidRechargeDialogFragment = new PostpaidRechargeDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putString("OPERATOR_OPCODE", opId);
			bundle.putString("OPERATOR", operatorName);
			postpaidRechargeDialogFragment.setArguments(bundle);
			postpaidRechargeDialogFragment.show(fm, "operatorSelectionDialog");

		}
	}

	/**
	 * Same "CB" request as getbalance but silent: no progress dialog, no message and nothing on
	 * failure. It fills the balance label at start-up in web mode.
	 */
	private void getUserBalance() {
		String requestCommand = "CB";
		final Calendar calendar = Calendar.getInstance();
		String todaysDate = ConvertDate.getDate(calendar.getTime());
		String todaysTime = ConvertDate.getTime(calendar.getTime());
		String transId = ApplicationConstant.randomString(10);

		service = ApiServiceGenerator.createService(ServiceCallApi.class);

		Call<ResponseBody> result = service.rechargeMobile("0598", "EXIN",
				prefs.getFromPrefs(mContext, "userid", ""), prefs
						.getFromPrefs(mContext, "password", ""), prefs
						.getFromPrefs(mContext, "authno", ""), requestCommand,
				transId, todaysDate, todaysTime);
		result.enqueue(new Callback<ResponseBody>() {

			@Override
			public void onResponse(Call<ResponseBody> call,
					Response<ResponseBody> response) {

				try {
					if (response != null && response.body() != null) {
						String MyResult = response.body().string();

						// Only a reply containing "current Balance" is parsed; for example "Your
						// current Balance is 75 Rs" gives 75.0.
						if (MyResult.contains("current Balance")) {

							String balance = MyResult.replace(
									"Your current Balance is", "").trim();
							// As in getbalance, a reply that passes the check but has no number
							// leaves the label as it was.
							Double balanceMoney = new Double(
									balance.split("\\s")[0].trim());
							UpdateBalance(balanceMoney);
						}

					}
				} catch (IOException | NumberFormatException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {

			}
		});

	}

	/**
	 * Writes "Current Balance :", the R.string.Rs text and the amount to two decimals, so 150.5
	 * becomes "150.50"; String.format uses the default locale, so the separator may be a comma.
	 */
	private static void UpdateBalance(double totalBalance) {
		if (mTxtCurrentBalance != null) {
			mTxtCurrentBalance.setText("Current Balance :"
					+ mContext.getResources().getString(R.string.Rs)
					+ " "
					+ String.format("%.2f", totalBalance));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
		// Only the READ_PHONE_STATE request from picDeviceID is handled here.
		switch (requestCode) {
		case REQUEST_CODE_ASK_PERMISSIONS:
			// An empty grantResults array, as after an interrupted request, counts as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Successfully Permission Granted.
				picDeviceID();
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// A true result means asking is still allowed, so OK asks again. A false
					// result after a denial means asking is blocked, so OK opens this app's system
					// settings page instead.
					if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
						showMessageOKCancel(
								"You need to allow us to get device id for security puroose",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										picDeviceID();
									}
								});
					} else {
						showMessageOKCancel(
								"You need to allow access to get Device ID..go to app setting and enable permission",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										Intent intent = new Intent();
										intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										Uri uri = Uri
												.fromParts("package",
														getPackageName(), null);
										intent.setData(uri);
										startActivity(intent);
									}
								});
					}
				}
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	/**
	 * Cancel has no listener, so it only closes the dialog.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(DashBoardFragment.mContext)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null)
				.create().show();
	}

	/**
	 * Returns true when READ_PHONE_STATE is held or the device is below API 23, where permissions
	 * are granted at install. Otherwise it starts the runtime request and returns false, and the
	 * answer arrives in onRequestPermissionsResult.
	 */
	private boolean picDeviceID() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int hasPhoneStatePermission = mContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
			if (hasPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_ASK_PERMISSIONS);
				return false;
			}
		}
		return true;
	}

	/**
	 * Parses the third colon-separated part of an SMS reply, so "A:B:Your current Balance is 20
	 * Rs" gives 20.0. A body with fewer than two colons throws ArrayIndexOutOfBoundsException, and
	 * a non-numeric first token throws NumberFormatException; neither is caught here.
	 */
	public static void updateUserbalance(String smsBody) {

		String balanceText =smsBody.split(":")[2];
		String balance = balanceText.replace("Your current Balance is", "").trim();
		Double balanceMoney = new Double(balance.split("\\s")[0].trim());
		UpdateBalance(balanceMoney);
	}
}
