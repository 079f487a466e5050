/*
 * Holds static helpers shared by the screens: random codes, keyboard hiding, OK-only dialogs,
 * input length limits, and sending a request by SMS. FetchInfo is the SMS path. It checks the
 * SEND_SMS permission, then sends through the default SmsManager or, on a dual-SIM phone, lists
 * the active SIMs and sends through the one tapped. sendSms does the sending and shows the
 * confirmation toast.
 */
package com.belnodex.smartnet.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.belnodex.smartnet.R;

import java.security.SecureRandom;
import java.util.List;

public class ApplicationConstant {

    /**
     * The fixed start of every user id: the login screen shows it before the typed ID.
     */
    public static final String DEFAULTID = "0598";

    /**
     * Thirty-six symbols: uppercase letters, then digits.
     */
    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * One shared SecureRandom serves every call to randomString.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Request code that identifies FetchInfo's permission prompt in the activity's permission
     * result.
     */
    private static final int SMS_PERMISSION_REQUEST = 124;

    /**
     * Each character is drawn uniformly from CHARACTERS, so a length of 6 gives a code like
     * "K3Z09Q". A length of 0 gives an empty string, and a negative length throws from the
     * StringBuilder capacity.
     */
    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
        }
        return builder.toString();
    }

    public static void hideKeypad(Activity activity) {
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The OK button has a null listener, so tapping it only closes the dialog.
     */
    public static void DisplayMessageDialog(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static void DisplayHelplineDialog(Activity activity) {
        DisplayMessageDialog(activity, "Help", activity.getString(R.string.helpline));
    }

    /**
     * Replaces all of the field's existing input filters with this single length limit.
     */
    public static void setEditTextMaxLength(EditText editText, int length) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    /**
     * Sends message by SMS to serverNumber. Without the SMS permission it asks for it and sends
     * nothing, so the user taps again once it is granted; with two SIMs the user picks the one to
     * send from.
     */
    public static void FetchInfo(final Activity activity, Context context, boolean dualSim, final String message, final String serverNumber) {
        // Only SEND_SMS is checked, but RECEIVE_SMS is requested alongside it in the same prompt.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS}, SMS_PERMISSION_REQUEST);
            return;
        }
        if (!dualSim) {
            sendSms(activity, SmsManager.getDefault(), message, serverNumber);
            return;
        }
        // The dialog lists the SIMs in the order of this list, so the tapped index picks the
        // matching entry.
        final List<SubscriptionInfo> sims = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
        String[] simNames = new String[sims.size()];
        for (int i = 0; i < simNames.length; i++) {
            // Slot indexes start at zero, so slot 0 with the display name "Work" shows as "SIM 1
            // Work".
            simNames[i] = "SIM " + (sims.get(i).getSimSlotIndex() + 1) + " " + sims.get(i).getDisplayName();
        }
        new AlertDialog.Builder(activity)
                .setTitle("Send SMS from")
                .setItems(simNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends through the SmsManager bound to the chosen SIM's subscription id.
                        sendSms(activity, SmsManager.getSmsManagerForSubscriptionId(sims.get(which).getSubscriptionId()), message, serverNumber);
                    }
                })
                .show();
    }

    private static void sendSms(Activity activity, SmsManager smsManager, String message, String serverNumber) {
        // No sent or delivery intents are passed, so the toast only says the text was handed to
        // the system, not that it reached serverNumber.
        smsManager.sendTextMessage(serverNumber, null, message, null, null);
        Toast.makeText(activity, "Request sent to " + serverNumber, Toast.LENGTH_SHORT).show();
    }
}
