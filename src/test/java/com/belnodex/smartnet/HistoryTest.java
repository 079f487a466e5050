/*
 * Tests the check-status, recharge-history, wallet-history and pending-recharge screens, which
 * fill a list from the local database or from gateway replies depending on the saved connection
 * mode. Gateway data is prepared by seeding commands through the app's API or by serving fixed
 * replies, and local data by inserting rows through DBHelper. Screens are reached through
 * dashboard tiles or built directly. A search types into the search field, clicks the icon and
 * waits for the progress bar to be GONE, and results are compared as one "number amount status;"
 * string per row or as the empty view's text.
 */
package com.belnodex.smartnet;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnodex.smartnet.activities.CheckStatusHistory;
import com.belnodex.smartnet.activities.DashBoardFragment;
import com.belnodex.smartnet.activities.PendingRechargeHistory;
import com.belnodex.smartnet.activities.RechargeHistory;
import com.belnodex.smartnet.activities.WalletHistory;
import com.belnodex.smartnet.helper.ApiServiceGenerator;
import com.belnodex.smartnet.helper.DBHelper;
import com.belnodex.smartnet.helper.ServiceCallApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends GatewayTestBase {

    /**
     * Builds a fresh dashboard, taps the tile and checks which screen it starts. It then builds
     * that screen from the very intent the dashboard started, so anything the dashboard put in the
     * intent reaches the screen. Callers must save login preferences first.
     */
    private static Activity fromTile(Class<? extends Activity> screen, int position) {
        DashBoardFragment d = Robolectric.buildActivity(DashBoardFragment.class).setup().get();
        tapTile(d, position);
        Intent started = shadowOf(d).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * The search counts as finished only when the progress bar is GONE. If it never becomes GONE,
     * await fails after its ten-second limit.
     */
    private static void search(Activity a, String value) throws Exception {
        type(a, R.id.edittextSearchByNumber, value);
        a.findViewById(R.id.imageViewSearch).performClick();
        await(() -> a.findViewById(R.id.registrationProgressBar).getVisibility() == View.GONE);
    }

    /**
     * Asks the adapter for each row's view directly instead of reading laid-out children, so rows
     * outside the visible area are included too. One gateway row gives "9876543210 Rs 100
     * PENDING;", and a list with no adapter gives "".
     */
    private static String rows(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.activity_main_listview);
        StringBuilder s = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            s.append(((TextView) row.findViewById(R.id.txtNumber)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.txtAmount)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.txtStatus)).getText()).append(';');
        }
        return s.toString();
    }

    /**
     * Returns the text only while the empty view is visible, so a hidden empty view gives ""
     * whatever text it holds.
     */
    private static String emptyView(Activity a) {
        View v = a.findViewById(R.id.empty_view);
        return v.getVisibility() == View.VISIBLE ? text(a, R.id.empty_view) : "";
    }

    /**
     * True if either the search field or its icon is visible, so a screen counts as searchable
     * when any part of the search shows.
     */
    private static boolean searchShown(Activity a) {
        return a.findViewById(R.id.edittextSearchByNumber).getVisibility() == View.VISIBLE
                || a.findViewById(R.id.imageViewSearch).getVisibility() == View.VISIBLE;
    }

    /** Searching a number sends CR and lists the gateway's recharges of it. */
    @Test
    public void checkStatusListsGatewayRows() throws Exception {
        loggedIn("GPRS");
        // Creates the recharge that the CR search below lists as 9876543210 for Rs 100, still
        // PENDING.
        seed("MA9876543210a100", "REF0000001");
        Activity a = fromTile(CheckStatusHistory.class, 6);
        search(a, "9876543210");
        assertTrue(gateway.commands.contains("CR9876543210"));
        assertEquals("9876543210 Rs 100 PENDING;", rows(a));
    }

    /** Rules: an empty search asks for a number, an unknown number shows "No Record found". */
    @Test
    public void checkStatusEmptyAndUnknown() throws Exception {
        loggedIn("GPRS");
        Activity a = Robolectric.buildActivity(CheckStatusHistory.class).setup().get();
        // Clicking search with an empty field sets the field error "Enter Number" instead of
        // searching.
        a.findViewById(R.id.imageViewSearch).performClick();
        assertEquals("Enter Number", String.valueOf(error(a, R.id.edittextSearchByNumber)));
        search(a, "9999999999");
        assertEquals("", rows(a));
        assertEquals("No Record found", emptyView(a));
    }

    /** Error paths: segments out of the record form are skipped, and an error status shows no rows. */
    @Test
    public void historyRepliesOutOfForm() throws Exception {
        loggedIn("GPRS");
        // Every command except SENDPENDING gets the same reply, made of three ';'-separated
        // segments. Only the first segment is a record, so each list should show exactly that one
        // row.
        serve(200, c -> c.equals("SENDPENDING") ? "No Pending responses"
                : "18/12/26 10:00:00 9876543210 100 SUCCESS; Your current Balance is 10.00;No more records");
        Activity status = Robolectric.buildActivity(CheckStatusHistory.class).setup().get();
        search(status, "9876543210");
        assertEquals("9876543210 Rs 100 SUCCESS;", rows(status));
        Activity history = Robolectric.buildActivity(RechargeHistory.class).setup().get();
        search(history, "9876543210");
        assertEquals("9876543210 Rs 100 SUCCESS;", rows(history));
        Activity pending = Robolectric.buildActivity(PendingRechargeHistory.class).setup().get();
        await(() -> pending.findViewById(R.id.registrationProgressBar).getVisibility() == View.GONE);
        // The pending screen sends SENDPENDING when it opens, and a reply with no records makes it
        // show the empty text.
        assertEquals("No Record found", emptyView(pending));
        // From here on, every request fails with HTTP 500 and an empty body.
        serve(500, c -> "");
        search(history, "9876543210");
        // The failed search clears the earlier SUCCESS row instead of leaving it on screen.
        assertEquals("", rows(history));
        search(pending, "R0000001");
        // After the error the pending screen also hides the empty view, so neither rows nor "No
        // Record found" show.
        assertEquals("", emptyView(pending));
    }

    /** GPRS mode lists the recharge table on open, and a search replaces it with the gateway's CR rows. */
    @Test
    public void rechargeHistoryLocalThenSearch() throws Exception {
        loggedIn("GPRS");
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // One row goes into the GPRS recharge table and one into the SMS table, so the listing
        // shows which table each mode reads.
        db.insertRechargeTransaction("9000011111", "AIRTEL", "50", "18/12/26", "09:00:00", "TX00000001", "R9", "Pending", USER, "MOBILE", "", "");
        db.insertRechargeTransactionSMS("9000022222", "IDEA", "70", "18/12/26", "09:00:00", "TX00000002", "", "Pending", USER, "MOBILE", "", "");
        seed("MA9876543210a100", "REF0000001");
        Activity a = fromTile(RechargeHistory.class, 7);
        // On open, only the GPRS table's row is listed.
        assertEquals("9000011111 Rs 50 Pending;", rows(a));
        assertTrue(searchShown(a));
        search(a, "9876543210");
        assertTrue(gateway.commands.contains("CR9876543210"));
        // The gateway's row replaces the local row instead of being added to it.
        assertEquals("9876543210 Rs 100 PENDING;", rows(a));
    }

    /** Rules: SMS mode lists the recharge_sms table without a search box; no rows shows "No Record found". */
    @Test
    public void rechargeHistorySmsAndEmpty() {
        loggedIn("SMS");
        Activity empty = Robolectric.buildActivity(RechargeHistory.class).setup().get();
        // Built before any insert, so neither recharge table has rows yet in this test.
        assertEquals("No Record found", emptyView(empty));
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insertRechargeTransaction("9000011111", "AIRTEL", "50", "18/12/26", "09:00:00", "TX00000001", "R9", "Pending", USER, "MOBILE", "", "");
        db.insertRechargeTransactionSMS("9000022222", "IDEA", "70", "18/12/26", "09:00:00", "TX00000002", "", "Pending", USER, "MOBILE", "", "");
        Activity a = Robolectric.buildActivity(RechargeHistory.class).setup().get();
        // SMS mode lists the recharge_sms row and leaves out the GPRS one.
        assertEquals("9000022222 Rs 70 Pending;", rows(a));
        assertFalse(searchShown(a));
    }

    /** Rule: a database of an older version gets the current tables on upgrade. */
    @Test
    public void olderDatabaseIsUpgraded() {
        // Creates the app's database file by hand at version 2, holding only an operator table,
        // before any DBHelper opens it.
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("mars_operator.db", 0, null);
        old.execSQL("CREATE TABLE operator_table (_id INTEGER PRIMARY KEY, opid TEXT)");
        old.setVersion(2);
        old.close();
        loggedIn("SMS");
        // The screen opens the old file through the app and still reaches the empty text, which
        // the test takes as proof that the upgrade ran.
        assertEquals("No Record found", emptyView(Robolectric.buildActivity(RechargeHistory.class).setup().get()));
    }

    /** The wallet table in GPRS mode, the wallet_sms table in SMS mode, never a search box. */
    @Test
    public void walletHistoryByMode() {
        loggedIn("GPRS");
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // One row in each wallet table lets each mode show which table it reads.
        db.InsertWalletTransferData("TX00000001", "18/12/26", "09:00:00", USER, "05982001", "500", "4500.00", "SUCCESS");
        db.InsertWalletTransferDataSMS("TX00000002", "18/12/26", "09:00:00", USER, "05982002", "300", "", "SUCCESS");
        Activity a = fromTile(WalletHistory.class, 8);
        assertEquals("05982001 Rs 500 SUCCESS;", rows(a));
        assertFalse(searchShown(a));
        // A new activity is built after the mode changes, so the new setting applies.
        loggedIn("SMS");
        a = Robolectric.buildActivity(WalletHistory.class).setup().get();
        assertEquals("05982002 Rs 300 SUCCESS;", rows(a));
        assertFalse(searchShown(a));
    }

    /** On open SENDPENDING lists the recharges still pending; a ref search sends CR with it. */
    @Test
    public void pendingRechargesAndRefSearch() throws Exception {
        loggedIn("GPRS");
        seed("MA9876543210a100", "REF0000001");
        // The second seed's reply is split on '=', and the text after the first '=' (up to any
        // second one) is kept as the reference to search. A reply without '=' would throw an index
        // exception here.
        String ref = seed("MV9876500000a200", "REF0000002").split("=")[1];
        // A GIVESTATUS for REF0000002 is sent before the screen opens. Afterwards only the first
        // recharge is expected among the pending ones, and a search for the second shows it as
        // SUCCESS.
        ApiServiceGenerator.createService(ServiceCallApi.class)
                .getPendingRechargeStatus("0598", "EXIN", USER, "secret", "1234", "GIVESTATUS", "REF0000002").execute();
        Activity a = Robolectric.buildActivity(PendingRechargeHistory.class,
                new Intent(RuntimeEnvironment.getApplication(), PendingRechargeHistory.class)).setup().get();
        // SENDPENDING is sent when the screen opens, so the wait is for that first load.
        await(() -> a.findViewById(R.id.registrationProgressBar).getVisibility() == View.GONE);
        assertTrue(gateway.commands.contains("SENDPENDING"));
        assertEquals("9876543210 Rs 100 PENDING;", rows(a));
        search(a, ref);
        assertTrue(gateway.commands.contains("CR" + ref));
        // The CR reply for the reference replaces the pending list with the single matching
        // recharge.
        assertEquals("9876500000 Rs 200 SUCCESS;", rows(a));
    }
}
