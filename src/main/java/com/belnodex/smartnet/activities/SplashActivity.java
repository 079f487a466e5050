/*
 * Shows the app version and makes the user pick a GPRS or SMS connection mode before anything else
 * runs. The choice is written to the "connectionType" preference, which other screens read to
 * decide between the remote service and SMS. Choosing GPRS saves "GPRS", sends the user to the
 * dashboard or the login screen depending on the "savedUserLoggedIn" preference, and closes this
 * screen. Any other choice saves "SMS" and opens ServerDialogFragment, leaving this screen in
 * place.
 */
package com.belnodex.smartnet.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belnodex.smartnet.R;
import com.belnodex.smartnet.dialog_fragment.ServerDialogFragment;
import com.belnodex.smartnet.helper.PrefUtils;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {
    private static int SPLASH_TIME_OUT = 2500;
    private TextView txtVersionCode;
    private RadioGroup mRadioGroup;
    private RadioButton mRadioButtonGPRS, mRadioButtonSMS;
    private Button mBtnSet;
    PrefUtils prefs;
    Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        mContext = this;
        txtVersionCode = findViewById(R.id.txtVersionCode);
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            // Looks up this app's own package; if the lookup throws, only a stack trace is printed
            // and the version label keeps its layout text.
            info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            txtVersionCode.setText("Version " + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The status bar colour can only be set from API 21 on; older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        mRadioGroup = findViewById(R.id.radioGroup);
        mRadioButtonGPRS = findViewById(R.id.radioButtonGPRS);
        mRadioButtonSMS = findViewById(R.id.radioButtonSMS);
        mBtnSet = findViewById(R.id.btnSet);
        mBtnSet.setOnClickListener(this);
    }

    private void checkUserLoggedIn() {
        // "GPRS" is saved before routing so the next screen already sees the online mode.
        PrefUtils.saveToPrefs(mContext, "connectionType", "GPRS");
        // The user counts as logged in when the stored value is non-empty and not "false": "true"
        // opens the dashboard, while "" or "false" opens login.
        if (PrefUtils.getFromPrefs(mContext, "savedUserLoggedIn", "") != null && !PrefUtils.getFromPrefs(mContext, "savedUserLoggedIn", "").equals("") && !PrefUtils.getFromPrefs(mContext, "savedUserLoggedIn", "").equals("false")) {
            Intent intent = new Intent(mContext, DashBoardFragment.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // setFlags replaces the CLEAR_TOP added on the line above, so the final flags are
            // NEW_TASK and CLEAR_TASK, which start the target in a fresh task with this screen
            // removed from the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            Intent mIntent = new Intent(SplashActivity.this, LoginActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mIntent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSet:
                // Any checked id other than the GPRS button, including -1 when nothing is checked,
                // takes the SMS branch.
                if (mRadioGroup.getCheckedRadioButtonId() == R.id.radioButtonGPRS) {
                    checkUserLoggedIn();
                    // finish runs only on the GPRS path; in the SMS path the dialog is shown over
                    // this still-open screen.
                    finish();
                } else {
                    // "SMS" is stored before the dialog opens, so the mode is already recorded
                    // while the dialog is showing.
                    PrefUtils.saveToPrefs(mContext, "connectionType", "SMS");
                    FragmentManager fm = getSupportFragmentManager();
                    ServerDialogFragment serverDialogFragment = new ServerDialogFragment();
                    serverDialogFragment.show(fm, "operatorSelectionDialog");
                }
                break;
        }
    }
}
