/*
 * Robolectric tests for wallet transfer, adding a user, downline balance and password change, each
 * driven by typing into fields and clicking buttons. In GPRS mode a test waits for the reply
 * dialog and checks the command the test gateway received. In SMS mode it checks the text handed
 * to the shadowed default SmsManager. Field rules are checked through the error on the first
 * invalid field, with nothing sent until every field passes. The final tests make the gateway
 * return an error status and check that every screen still closes its progress dialog.
 */
package com.belnodex.smartnet;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.belnodex.smartnet.activities.AdduserActivity;
import com.belnodex.smartnet.activities.ChangePasswordActivity;
import com.belnodex.smartnet.activities.DashBoardFragment;
import com.belnodex.smartnet.activities.DownLineActivity;
import com.belnodex.smartnet.activities.WalletTransferActivity;
import com.belnodex.smartnet.helper.DBHelper;
import com.belnodex.smartnet.model.WalletHistoryData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountScreensTest extends GatewayTestBase {

    /**
     * Opens a screen the way a user does: builds the dashboard, fires menu item navId, and checks
     * that the next started activity is the expected screen.
     */
    private <T extends Activity> T open(Class<T> screen, int navId) {
        DashBoardFragment d = Robolectric.buildActivity(DashBoardFragment.class).setup().get();
        ((NavigationView) d.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        Intent started = shadowOf(d).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Builds the screen from the dashboard's own intent, so any extras the menu action added
        // are kept.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * SMS mode needs both the stored connection type and the SMS permissions, since FetchInfo
     * sends nothing while SEND_SMS is missing.
     */
    private void smsMode() {
        loggedIn("SMS");
        grantSmsPermissions();
    }

    /**
     * The last message the shadow recorded for the default SmsManager, or null when none was sent.
     */
    private static ShadowSmsManager.TextSmsParams sms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    private static void assertSms(String text) {
        // Destination and text are compared as one string so that a failure shows both; every SMS
        // is expected to go to 9000000001.
        assertEquals("9000000001 " + text, sms().getDestinationAddress() + " " + sms().getText());
    }

    /**
     * Adds a downline user through SC so that later transfers have a recipient. The assertion pins
     * its id to 05982001, which the tests then type.
     */
    private static void addRavi() throws Exception {
        assertEquals("User Ravi added with ID 05982001", seed("SC Ravi,9812345678", "REF0000001"));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Fills the fields in the order the screen checks them, then taps transfer. An empty string
     * leaves a field blank so that its error can be triggered.
     */
    private static void transfer(Activity a, String id, String amount, String pin) {
        type(a, R.id.userIdEdittext, id);
        type(a, R.id.amountEdittext, amount);
        type(a, R.id.pinEdittext, pin);
        click(a, R.id.transfer_button);
    }

    /** A transfer sends ST, shows the reply, stores the wallet row with the new balance, clears the form. */
    @Test
    public void walletTransferStoresRow() throws Exception {
        loggedIn("GPRS");
        addRavi();
        WalletTransferActivity a = open(WalletTransferActivity.class, R.id.nav_wallet_transfer);
        // USER starts at 5000.00, so a transfer of 500 must leave 4500.00 in both the dialog and
        // the stored row.
        transfer(a, "05982001", "500", "1234");
        assertEquals("Rs 500 Transferred to 05982001 successfully. Your current balance is 4500.00", awaitDialogMessage());
        // The command puts the amount after "A" and the PIN after "P": 05982001, 500 and 1234 give
        // "ST 05982001A500P1234".
        assertTrue(gateway.commands.contains("ST 05982001A500P1234"));
        List<WalletHistoryData> rows = new DBHelper(a).getWalletHistoryData();
        WalletHistoryData row = rows.get(0);
        // Count, receiver, amount, new balance and status are checked in one string, and exactly
        // one row must exist.
        assertEquals("1 05982001 500 4500.00 SUCCESS", rows.size() + " " + row.getReceiverName() + " " + row.getAmount() + " " + row.getCurrentBalance() + " " + row.getStatus());
        // An empty join proves that all three fields were cleared after success.
        assertEquals("", text(a, R.id.userIdEdittext) + text(a, R.id.amountEdittext) + text(a, R.id.pinEdittext));
    }

    /** Rules: wrong PIN, zero amount, too large an amount show an error and store nothing. */
    @Test
    public void walletTransferErrors() throws Exception {
        loggedIn("GPRS");
        addRavi();
        WalletTransferActivity a = Robolectric.buildActivity(WalletTransferActivity.class).setup().get();
        // Each case is {amount, PIN, expected start of the message}. The same activity serves all
        // three, and transfer sets every field again each time.
        for (String[] c : new String[][]{{"500", "9999", "PIN Error"}, {"0", "1234", "Transfer amount cannot be zero"}, {"99999", "1234", "Insufficient balance"}}) {
            transfer(a, "05982001", c[0], c[1]);
            String message = awaitDialogMessage();
            // The message is passed first so that a failure prints the dialog text actually shown.
            assertTrue(message, message.startsWith(c[2]) && message.endsWith("Please Try Again"));
        }
        // Checked after all three cases, so none of the rejected transfers may have stored a row.
        assertTrue(new DBHelper(a).getWalletHistoryData().isEmpty());
    }

    /** Field errors in turn, then the SMS path: ST by SMS and an SMS wallet row. */
    @Test
    public void walletTransferFieldErrorsAndSms() {
        smsMode();
        WalletTransferActivity a = open(WalletTransferActivity.class, R.id.nav_wallet_transfer);
        // Each call fills one more field, so the errors appear in order: ID, then amount, then
        // PIN.
        transfer(a, "", "", "");
        assertEquals("Enter ID", error(a, R.id.userIdEdittext).toString());
        transfer(a, "05982001", "", "");
        assertEquals("Enter Amount", error(a, R.id.amountEdittext).toString());
        transfer(a, "05982001", "500", "");
        assertEquals("Enter Pin", error(a, R.id.pinEdittext).toString());
        // No SMS may go out while any field is invalid.
        assertNull(sms());
        transfer(a, "05982001", "500", "1234");
        assertSms("ST 05982001A500P1234");
        // SMS transfers are read through getWalletHistoryDataSMS, and the row is checked right
        // after sending.
        WalletHistoryData row = new DBHelper(a).getWalletHistoryDataSMS().get(0);
        assertEquals("05982001 500 SUCCESS", row.getReceiverName() + " " + row.getAmount() + " " + row.getStatus());
    }

    /** Adding a user sends SC and shows the gateway's new id. */
    @Test
    public void addUserShowsNewId() throws Exception {
        loggedIn("GPRS");
        AdduserActivity a = open(AdduserActivity.class, R.id.nav_add_user);
        type(a, R.id.editUserName, "Ravi");
        type(a, R.id.numberEdittext, "9812345678");
        click(a, R.id.add_user_button);
        // The new id comes back in the gateway's reply dialog.
        assertEquals("User Ravi added with ID 05982001", awaitDialogMessage());
        assertTrue(gateway.commands.contains("SC Ravi,9812345678"));
    }

    /** Rules and SMS path: name, then number are required, then SC goes by SMS. */
    @Test
    public void addUserFieldErrorsAndSms() {
        smsMode();
        AdduserActivity a = open(AdduserActivity.class, R.id.nav_add_user);
        // With both fields empty, only the name error is expected.
        click(a, R.id.add_user_button);
        assertEquals("Enter Name", error(a, R.id.editUserName).toString());
        type(a, R.id.editUserName, "Ravi");
        click(a, R.id.add_user_button);
        assertEquals("Enter Number", error(a, R.id.numberEdittext).toString());
        assertNull(sms());
        type(a, R.id.numberEdittext, "9812345678");
        click(a, R.id.add_user_button);
        assertSms("SC Ravi,9812345678");
    }

    /** A downline balance check sends SB and shows the balance. */
    @Test
    public void downlineBalance() throws Exception {
        loggedIn("GPRS");
        DownLineActivity a = open(DownLineActivity.class, R.id.nav_downLine);
        type(a, R.id.userIdEdittext, USER);
        click(a, R.id.check_button);
        // USER's balance as the gateway reports it.
        assertEquals("Balance of 05981001 is 5000.00 Rs", awaitDialogMessage());
        assertTrue(gateway.commands.contains("SB 05981001"));
    }

    /** Rules and SMS path: an empty id gets "Enter ID", then SB goes by SMS. */
    @Test
    public void downlineFieldErrorAndSms() {
        smsMode();
        DownLineActivity a = open(DownLineActivity.class, R.id.nav_downLine);
        click(a, R.id.check_button);
        assertEquals("Enter ID", error(a, R.id.userIdEdittext).toString());
        assertNull(sms());
        type(a, R.id.userIdEdittext, "05982001");
        click(a, R.id.check_button);
        assertSms("SB 05982001");
    }

    /** Error path: a gateway error status closes the progress dialog on each screen, and no transfer is stored. */
    @Test
    public void gatewayErrorStatusOnAccountScreens() throws Exception {
        loggedIn("GPRS");
        // From here every gateway request gets HTTP 500 with an empty body, so each screen's error
        // branch must still close its progress dialog.
        serve(500, c -> "");
        WalletTransferActivity w = Robolectric.buildActivity(WalletTransferActivity.class).setup().get();
        transfer(w, "05982001", "500", "1234");
        awaitProgressClosed();
        // A failed transfer must not store a row.
        assertTrue(new DBHelper(w).getWalletHistoryData().isEmpty());
        AdduserActivity u = Robolectric.buildActivity(AdduserActivity.class).setup().get();
        type(u, R.id.editUserName, "Ravi");
        type(u, R.id.numberEdittext, "9812345678");
        click(u, R.id.add_user_button);
        awaitProgressClosed();
        DownLineActivity d = Robolectric.buildActivity(DownLineActivity.class).setup().get();
        type(d, R.id.userIdEdittext, USER);
        click(d, R.id.check_button);
        awaitProgressClosed();
        changePassword(Robolectric.buildActivity(ChangePasswordActivity.class).setup().get(), "secret", "newpass", "newpass");
        awaitProgressClosed();
    }

    /**
     * Fills the three password fields, taps change, and runs pending main-looper tasks so that any
     * Snackbar is shown. It returns the Snackbar's text, or null when none appeared.
     */
    private static String changePassword(Activity a, String old, String pass, String confirm) {
        type(a, R.id.oldPassword, old);
        type(a, R.id.newPassword, pass);
        type(a, R.id.confirmPassword, confirm);
        click(a, R.id.btnChangePassword);
        shadowOf(Looper.getMainLooper()).idle();
        // The Snackbar is found inside the activity's window by the design library's text view id.
        TextView bar = (TextView) a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return bar == null ? null : bar.getText().toString();
    }

    /** A valid change sends CW with old, new and confirm and shows the gateway's reply. */
    @Test
    public void changePassword() throws Exception {
        loggedIn("GPRS");
        ChangePasswordActivity a = open(ChangePasswordActivity.class, R.id.nav_change_password);
        // A valid form must produce no Snackbar.
        assertNull(changePassword(a, "secret", "newpass", "newpass"));
        assertEquals("Password changed successfully", awaitDialogMessage());
        // "CW" is followed directly by the old password, then the new one and the confirmation,
        // separated by spaces.
        assertTrue(gateway.commands.contains("CWsecret newpass newpass"));
    }

    /** Rules: missing values, new password under 5 characters, mismatch: a Snackbar each, nothing sent. */
    @Test
    public void changePasswordChecks() {
        loggedIn("GPRS");
        ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // The cases follow the screen's order of checks: a blank field, then "abcd" at four
        // characters, under five, then a mismatch.
        assertEquals("Enter missing values", changePassword(a, "secret", "", "newpass"));
        assertEquals("Password Too Short...!", changePassword(a, "secret", "abcd", "abcd"));
        assertEquals("Password Dosent Match", changePassword(a, "secret", "newpass", "newpasx"));
        // No alert dialog means that none of the three attempts produced a gateway reply.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
