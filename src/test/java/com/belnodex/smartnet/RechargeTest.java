/*
 * Drives the recharge screens end to end under Robolectric and checks what each submission sends
 * and stores. A test seeds the operator table with operators(), opens the dashboard in GPRS or SMS
 * mode, and pick() taps a tile, compares the listed operator names and selects one; shown() then
 * returns the recharge form under the same dialog tag. submit() fills and clicks the form and
 * reply() reads the resulting alert. Each success path then checks the command the gateway
 * received or the SMS sent, plus exactly one Pending row in the matching history table.
 * operators() must run before pick(), since with an empty table the dialog shows only its empty
 * view.
 */
package com.belnodex.smartnet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnodex.smartnet.activities.DashBoardFragment;
import com.belnodex.smartnet.activities.OperatorSelectionActvity;
import com.belnodex.smartnet.activities.RechargeActivity;
import com.belnodex.smartnet.helper.DBHelper;
import com.belnodex.smartnet.model.OperatorList;
import com.belnodex.smartnet.model.TransactionHistoryData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RechargeTest extends GatewayTestBase {
    /**
     * Expected list order in the operator dialog: M holds the mobile operators and D the DTH ones,
     * each in the order operators() inserts them, because pick() compares the whole list with
     * assertEquals.
     */
    private static final String[] M = {"AIRTEL", "VODAFONE", "IDEA", "BSNL"};
    private static final String[] D = {"TATASKY", "DISHTV", "SUNDIRECT"};

    /**
     * Answers every query with one row holding "+91 98765-43210" in the Phone.NUMBER column,
     * whatever URI, projection or selection is asked for; the contact-pick test expects the form
     * to end up showing 9876543210 from it. The write methods do nothing.
     */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{Phone.NUMBER});
            c.addRow(new Object[]{"+91 98765-43210"});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Opens a new DBHelper on the Robolectric application on each call, so a test reads the rows
     * the app wrote through the same helper class.
     */
    private static DBHelper db() {
        return new DBHelper(RuntimeEnvironment.getApplication());
    }

    private static void operators() {
        // Each entry is "type:name,id" with a one-letter type at index 0 and the separator at
        // index 1; "D:TATASKY,TS" gives type "D", name "TATASKY" (index 2 up to the comma) and id
        // "TS" (after the comma).
        String[] ops = {"M:AIRTEL,A", "M:VODAFONE,V", "M:IDEA,I", "M:BSNL,B", "D:TATASKY,TS", "D:DISHTV,DT", "D:SUNDIRECT,SD"};
        for (String o : ops) {
            OperatorList op = new OperatorList();
            op.setOpType(o.substring(0, 1));
            op.setOpName(o.substring(2, o.indexOf(',')));
            op.setOpId(o.substring(o.indexOf(',') + 1));
            db().insertOperator(op);
        }
    }

    private static DashBoardFragment dashboard(String mode) {
        // loggedIn(mode) runs before setup(), so the stored login and connection mode are already
        // in place when the activity is created.
        loggedIn(mode);
        return Robolectric.buildActivity(DashBoardFragment.class).setup().get();
    }

    private static View shown(AppCompatActivity a) {
        // Idles the main looper first so the pending fragment transaction has run; without it
        // findFragmentByTag can still return null. The operator list and the recharge form are
        // both found under the tag "operatorSelectionDialog", so this call returns the list before
        // a pick and the form after it.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentByTag("operatorSelectionDialog").getView();
    }

    private static TextView tv(View root, int id) {
        return (TextView) root.findViewById(id);
    }

    /**
     * Builds each row with getView(i, null, list) and reads its title1 text, so names come from
     * the adapter even when the ListView has never been laid out.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(tv(list.getAdapter().getView(i, null, list), R.id.title1).getText().toString());
        return names;
    }

    private static void tap(ListView list, List<String> names, String name) {
        // indexOf gives -1 for a name that is not listed; pick() asserts the full list first, so
        // the name is present there. The position is passed as both position and id, and the
        // looper is then idled so the click's follow-up work runs.
        int i = names.indexOf(name);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the tile, checks the operators listed, picks one and returns the recharge form. */
    private static View pick(DashBoardFragment a, int tile, String operator, String... listed) {
        tapTile(a, tile);
        ListView list = (ListView) shown(a).findViewById(R.id.activity_main_listview);
        List<String> names = names(list);
        // The whole list is compared in order, so an extra, missing or reordered operator fails
        // here.
        assertEquals(Arrays.asList(listed), names);
        tap(list, names, operator);
        // Fetched again because picking an operator replaces the dialog content; the view is now
        // the form, checked by its mobile_operator text.
        View form = shown(a);
        assertEquals(operator, tv(form, R.id.mobile_operator).getText().toString());
        return form;
    }

    private static void submit(View form, String number, String amount) {
        // A null number leaves the phone field as it is, which the contact-pick test needs after
        // the pick has filled it; an empty string is set as given so the validation messages can
        // be tested.
        if (number != null) tv(form, R.id.phone_editText).setText(number);
        tv(form, R.id.amount_editText).setText(amount);
        form.findViewById(R.id.recharge_button).performClick();
    }

    private static String reply() throws Exception {
        // awaitDialogMessage waits for the reply dialog's message; the title is then read from the
        // latest AlertDialog and joined as "title|message", e.g. "Error|Insufficient balance".
        String message = awaitDialogMessage();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getTitle() + "|" + message;
    }

    private static void pendingRow(List<TransactionHistoryData> rows, String number, String amount) {
        // Exactly one row, so a second insert for the same submission also fails the check.
        assertEquals(1, rows.size());
        assertEquals(number, rows.get(0).getNumber());
        assertEquals(amount, rows.get(0).getAmount());
        assertEquals("Pending", rows.get(0).getStatus());
    }

    /** Tile 0, AIRTEL, number picked from contacts, recharge accepted and stored Pending. */
    @Test
    public void prepaidRechargeWithContactPick() throws Exception {
        operators();
        DashBoardFragment a = dashboard("GPRS");
        View form = pick(a, 0, "AIRTEL", M);
        // Registered under the "com.android.contacts" authority just before the picker button is
        // tapped, so the query the app makes for the picked contact reaches the Contacts provider
        // above.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        form.findViewById(R.id.imageViewPicNumber).performClick();
        // The button must start an ACTION_PICK on Phone.CONTENT_URI; the result is then handed
        // back with RESULT_OK and a data URI for contact 1, which the provider answers with its
        // single row whatever the id.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, started.getAction());
        assertEquals(Phone.CONTENT_URI, started.getData());
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "1")));
        assertEquals("9876543210", tv(form, R.id.phone_editText).getText().toString());

        // null keeps the number filled from the contact.
        submit(form, null, "100");
        assertTrue(reply().startsWith("Submission Successfully|REQUEST ACCEPTED ref="));
        // Command layout from this case: "M" for the prepaid tile, AIRTEL's id "A", the number
        // 9876543210, then "a" and the amount 100, giving "MA9876543210a100".
        assertTrue(gateway.commands.contains("MA9876543210a100"));
        pendingRow(db().getTransactionHistory(), "9876543210", "100");
    }

    /** GPRS: tile 1, TATASKY, "DTS123456a250" accepted and stored Pending. */
    @Test
    public void dthRechargeOverGprs() throws Exception {
        operators();
        DashBoardFragment a = dashboard("GPRS");
        submit(pick(a, 1, "TATASKY", D), "123456", "250");
        assertTrue(reply().startsWith("Submission Successfully|REQUEST ACCEPTED ref="));
        // Same layout on the DTH tile: "D", TATASKY's id "TS", number 123456, "a", amount 250.
        assertTrue(gateway.commands.contains("DTS123456a250"));
        pendingRow(db().getTransactionHistory(), "123456", "250");
    }

    /** SMS: the command goes by SMS to the server number and a Pending SMS row is stored. */
    @Test
    public void dthRechargeBySms() {
        grantSmsPermissions();
        operators();
        DashBoardFragment a = dashboard("SMS");
        submit(pick(a, 1, "TATASKY", D), "123456", "250");
        // Idles again so work posted by the click, including the send, has run before the shadow
        // SmsManager is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("9000000001", sms.getDestinationAddress());
        // The SMS text is the same command string the GPRS path sends to the gateway.
        assertEquals("DTS123456a250", sms.getText());
        // The row goes only to the SMS history table; the next two checks confirm the GPRS table
        // stays empty and the gateway got no command at all.
        pendingRow(db().getTransactionHistorySMS(), "123456", "250");
        assertTrue(db().getTransactionHistory().isEmpty());
        assertTrue(gateway.commands.isEmpty());
    }

    /** Tile 2, AIRTEL, bill payment "PV9876543210a300" accepted and stored Pending. */
    @Test
    public void postpaidBillPayment() throws Exception {
        operators();
        DashBoardFragment a = dashboard("GPRS");
        // Tile 2 prefixes the command with "P"; with VODAFONE's id "V" this gives
        // "PV9876543210a300".
        submit(pick(a, 2, "VODAFONE", M), "9876543210", "300");
        assertTrue(reply().startsWith("Submission Successfully|REQUEST ACCEPTED ref="));
        assertTrue(gateway.commands.contains("PV9876543210a300"));
        pendingRow(db().getTransactionHistory(), "9876543210", "300");
    }

    /** Rules: empty operator table, field errors, zero amount, low balance, an error status and no connection store nothing. */
    @Test
    public void rechargeErrorsStoreNothing() throws Exception {
        // operators() has not run yet, so the operator table is empty and the dialog must show its
        // empty view.
        DashBoardFragment a = dashboard("GPRS");
        tapTile(a, 0);
        View empty = shown(a);
        assertEquals("No Operator Found...!", tv(empty, R.id.empty_view).getText().toString());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_view).getVisibility());
        ((android.support.v4.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag("operatorSelectionDialog")).dismiss();

        operators();
        View form = pick(a, 0, "AIRTEL", M);
        // With both fields empty only the phone error is checked; the next submit fills the number
        // to reach the amount check.
        submit(form, "", "");
        assertEquals("Enter Number", String.valueOf(tv(form, R.id.phone_editText).getError()));
        submit(form, "9876543210", "");
        assertEquals("Enter Amount", String.valueOf(tv(form, R.id.amount_editText).getError()));
        // Field errors stop the submission before any request, so no alert dialog has been shown
        // yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Zero passes the form's empty check, so the request reaches the gateway, which refuses it
        // with the operator-value message shown under an "Error" title.
        submit(form, "9876543210", "0");
        assertTrue(reply().startsWith("Error|RECHARGE VALUE NOT ACCEPTED FOR SELECTED OPERATOR"));
        submit(form, "9876543210", "6000");
        assertTrue(reply().startsWith("Error|Insufficient balance"));
        // serve(500, c -> "") is called before this submission, after which only the generic error
        // text is expected, with no gateway message in it.
        serve(500, c -> "");
        submit(form, "9876543210", "100");
        assertEquals("Error|An Error Occured. Try Again", reply());
        // Binds a free local port and closes the socket at once, then points the gateway.url
        // property at that port, so the next request finds nothing listening and must fail to
        // connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("gateway.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        submit(form, "9876543210", "100");
        assertEquals("Error|An Error Occured. Try Again", reply());
        // None of the failures above stored a history row.
        assertTrue(db().getTransactionHistory().isEmpty());
    }

    /** Operator screen by Intent opens RechargeActivity on the DTH tab, which recharges. */
    @Test
    public void operatorScreenOpensDthTab() throws Exception {
        loggedIn("GPRS");
        operators();
        // Operator type "D" selects the DTH operators listed below, and InitialPos "1" is the tab
        // the recharge screen is expected to open on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OperatorSelectionActvity.class)
                .putExtra("OPERATORTYPE", "D").putExtra("RECHARGETYPE", "DTH").putExtra("InitialPos", "1");
        OperatorSelectionActvity ops = Robolectric.buildActivity(OperatorSelectionActvity.class, intent).setup().get();
        ListView list = (ListView) ops.findViewById(R.id.activity_main_listview);
        List<String> names = names(list);
        assertEquals(Arrays.asList(D), names);
        tap(list, names, "TATASKY");
        // Tapping an operator starts RechargeActivity with its op code and name as extras and
        // finishes the selection screen.
        Intent next = shadowOf(ops).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("TS", next.getStringExtra("OPERATOR_OPCODE"));
        assertEquals("TATASKY", next.getStringExtra("OPERATOR"));
        assertTrue(ops.isFinishing());

        RechargeActivity r = Robolectric.buildActivity(RechargeActivity.class, next).setup().get();
        // Idled so the pager's fragments are attached before the tab view is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) r.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        // instantiateItem at position 1 gives the DTH tab fragment, whose view holds the form
        // already showing the chosen operator.
        View tab = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        assertEquals("TATASKY", tv(tab, R.id.mobile_operator).getText().toString());
        submit(tab, "123456", "250");
        assertTrue(reply().startsWith("Submission Successfully|REQUEST ACCEPTED ref="));
        assertTrue(gateway.commands.contains("DTS123456a250"));
        pendingRow(db().getTransactionHistory(), "123456", "250");
    }
}
