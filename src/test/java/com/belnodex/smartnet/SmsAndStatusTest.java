/*
 * Checks how SMS replies and gateway status refreshes change stored recharges. SMS tests insert
 * Pending rows with smsRow and deliver a reply either as a real SMS_RECEIVED broadcast built by
 * pdu() or straight on the local "read_sms" broadcast via readSms; rows are compared as row()
 * strings of number, amount, status, trans id and balance. GPRS tests seed a recharge at the
 * gateway plus a matching row, then run the dashboard alarm or UpdateServiceHelper and wait for
 * SENDPENDING or GIVESTATUS to reach the gateway. settle() waits for a command count, then lets
 * the app and the main looper catch up before rows are read.
 */
package com.belnodex.smartnet;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;

import com.belnodex.smartnet.activities.DashBoardFragment;
import com.belnodex.smartnet.helper.DBHelper;
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.model.TransactionHistoryData;
import com.belnodex.smartnet.receiver.UpdateServiceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SmsAndStatusTest extends GatewayTestBase {
    /**
     * A confirm reply for the 100 recharge; the row expected after it is "9876543210 100 CONFIRM
     * T0000001 4900.00", so status, the id after "TR-ID =" and the balance after "Bal is" all come
     * from this body.
     */
    private static final String CONFIRM =
            "Allin1:05981001:RECHARGE SUCCESS AND CONFIRM:9876543210 Amt:100 TR-ID =  T0000001 Bal is 4900.00";
    private final Application app = RuntimeEnvironment.getApplication();
    private final DBHelper db = new DBHelper(app);

    /** A real incoming SMS confirm reply, through the manifest's SmsReceiver, confirms the SMS recharge row. */
    @Test
    public void incomingSmsReplyConfirmsTheSmsRecharge() {
        loggedIn("SMS");
        Robolectric.buildActivity(DashBoardFragment.class).setup();
        smsRow("100");

        // A real SMS_RECEIVED broadcast with one "3gpp" PDU from 9000000001, so the reply goes
        // through the manifest receiver rather than straight to the local "read_sms" broadcast
        // that readSms uses.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        sms.putExtra("pdus", new Object[]{pdu("9000000001", CONFIRM)});
        sms.putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("9876543210 100 CONFIRM T0000001 4900.00", row(db.getTransactionHistorySMS().get(0)));
    }

    /** Rules: success, pending, refused, balance and too-short replies; a reply takes the oldest pending row of its number and amount. */
    @Test
    public void smsReplyParserRules() {
        loggedIn("SMS");
        DashBoardFragment dashboard = Robolectric.buildActivity(DashBoardFragment.class).setup().get();
        // Two Pending rows for the same number; smsRows() lists newest first, so index 1 is the
        // 100 row and index 0 the 200 row.
        smsRow("100");
        smsRow("200");
        // row() of a Pending row with empty trans id and balance, hence the two trailing spaces.
        String untouched = "9876543210 100 Pending  ";

        // Each body is refused, lacks "Amt", stops at or just after "=", or has "Bal" with no
        // value; none may change the 100 row, and the body is the assert message so a failure
        // names it.
        for (String body : new String[]{
                "Allin1:05981001:RECHARGE VALUE NOT ACCEPTED FOR SELECTED OPERATOR:9876543210 Amt:100 = x x 4800.00",
                "Allin1:05981001:RECHARGE SUCCESS:9876543210",
                "Allin1:05981001:RECHARGE SUCCESS:9876543210 Amt:100 =",
                "Allin1:05981001:RECHARGE SUCCESS:9876543210 Amt:100 = x",
                "Allin1:05981001:RECHARGE SUCCESS AND CONFIRM:9876543210 Amt:100 TR-ID =  T0000001 Bal"}) {
            readSms(body);
            assertEquals(body, untouched, row(smsRows()[1]));
        }

        readSms("Allin1:05981001:RECHARGE PENDING:9876543210 Amt:100 TR-ID = T0000001");
        assertEquals("9876543210 100 Pending  ", row(smsRows()[1]));

        // A success reply sets status "success" and takes 4800.00 as the balance; it has no TR-ID,
        // so the trans id stays empty, and the 200 row keeps Pending because its amount differs.
        readSms("Allin1:05981001:RECHARGE SUCCESS:9876543210 Amt:100 = x x 4800.00");
        assertEquals("9876543210 100 success  4800.00", row(smsRows()[1]));
        assertEquals("9876543210 200 Pending  ", row(smsRows()[0]));

        // A new 100 row becomes index 0 and pushes the success row to index 2; the confirm then
        // updates only the row still Pending.
        smsRow("100");
        readSms(CONFIRM);
        assertEquals("9876543210 100 CONFIRM T0000001 4900.00", row(smsRows()[0]));
        assertEquals("9876543210 100 success  4800.00", row(smsRows()[2]));

        // A balance reply updates the dashboard text with two decimals: "300" becomes "Rs 300.00".
        readSms("Allin1:05981001:Your current Balance is 300 Rs");
        assertEquals("Current Balance :Rs 300.00", text(dashboard, R.id.txtCurrentBalance));
    }

    /** The dashboard's repeating alarm refreshes a pending recharge from the gateway. */
    @Test
    public void alarmRefreshesPendingRecharge() throws Exception {
        loggedIn("GPRS");
        Robolectric.buildActivity(DashBoardFragment.class).setup();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(60000, alarm.getIntervalMs());
        seedRecharge();
        // The row's ref REF0000001 and marsref R0000001 match the recharge seeded at the gateway.
        gprsRow("9876543210", "100", "REF0000001", "R0000001");

        // Fires the alarm's PendingIntent directly instead of advancing the clock.
        alarm.operation.send();

        await(() -> db.getTransactionHistory().get(0).getStatus().equals("SUCCESS"));
        assertTrue(gateway.commands.containsAll(Arrays.asList("SENDPENDING", "GIVESTATUS")));
    }

    /** Rules: SENDPENDING updates the row by yourref; "No Pending responses", "Invalid reference" and "Invalid Credentials" change nothing. */
    @Test
    public void statusRefreshRules() throws Exception {
        loggedIn("GPRS");
        seedRecharge();
        // Two Pending rows; REF0000009 was never sent to the gateway. Rows come newest first, so
        // get(1) is the seeded row and get(0) the unknown one.
        gprsRow("9876543210", "100", "REF0000001", "");
        gprsRow("9876500000", "200", "REF0000009", "");
        UpdateServiceHelper helper = new UpdateServiceHelper(app);
        String unknown = "9876500000 200 Pending  ";

        // The first SENDPENDING matches the seeded row by yourref and sets it SUCCESS, with no
        // trans id or balance yet.
        helper.updateData();
        await(() -> row(db.getTransactionHistory().get(1)).equals("9876543210 100 SUCCESS  "));
        assertEquals(unknown, row(db.getTransactionHistory().get(0)));

        // A second SENDPENDING finds nothing undelivered; settle waits for it to arrive and be
        // handled, and the row must not change.
        helper.updateData();
        settle("SENDPENDING", 2);
        assertEquals("9876543210 100 SUCCESS  ", row(db.getTransactionHistory().get(1)));

        // GIVESTATUS fills in the trans id and balance of the seeded row. One query goes out per
        // Pending or SUCCESS row, so the count reaches 2, and the unknown row stays Pending.
        helper.updatePendingRechargeStatus();
        await(() -> row(db.getTransactionHistory().get(1)).equals("9876543210 100 SUCCESS T0000001 4900.00"));
        settle("GIVESTATUS", 2);
        assertEquals(unknown, row(db.getTransactionHistory().get(0)));

        // With the stored password changed, two more GIVESTATUS calls bring the count to 4 and
        // neither row changes.
        PrefUtils.saveToPrefs(app, "password", "changed");
        helper.updateData();
        helper.updatePendingRechargeStatus();
        settle("GIVESTATUS", 4);
        assertEquals("9876543210 100 SUCCESS T0000001 4900.00", row(db.getTransactionHistory().get(1)));
        assertEquals(unknown, row(db.getTransactionHistory().get(0)));
    }

    /** Rule: a screen listens for SMS replies once while it lives, and no longer once it is destroyed. */
    @Test
    public void smsListenerLivesWithItsScreen() throws Exception {
        // Clears LocalBroadcastManager's singleton by reflection so receivers registered by
        // earlier screens in this JVM don't count.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        loggedIn("SMS");
        Robolectric.buildActivity(DashBoardFragment.class).setup().pause().resume().pause().resume().pause().stop().destroy();
        // sendBroadcast returns false when no receiver matches, so no "read_sms" listener is left
        // after destroy, despite the pause and resume cycles before it.
        assertFalse(LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("read_sms")));
    }

    /** Rule: only Pending and SUCCESS recharges are asked about again. */
    @Test
    public void pendingRechargeIdsAreThePendingAndSuccessRows() {
        String[] statuses = {"Pending", "SUCCESS", "Failed", "CONFIRM"};
        // Inserts one row per status with refs REF0 to REF3.
        for (int i = 0; i < statuses.length; i++) {
            db.insertRechargeTransaction("9876543210", "AIRTEL", "100", "18/12/26", "10:00:00", "REF" + i, "",
                    statuses[i], USER, "MOBILE", "", "");
        }
        // Only REF0 (Pending) and REF1 (SUCCESS) come back, newest first.
        assertEquals(Arrays.asList("REF1", "REF0"), db.getPendingRechargeId());
    }

    private void readSms(String body) {
        // Sends the body straight on the local "read_sms" broadcast, skipping the SMS receiver;
        // idling lets the receiver run before the caller asserts.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("read_sms").putExtra("SMSBody", body));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void smsRow(String amount) {
        // All rows share the number, and the ref "abc"+amount differs only by amount, so two rows
        // of one amount share a ref.
        db.insertRechargeTransactionSMS("9876543210", "AIRTEL", amount, "18/12/26", "10:00:00", "abc" + amount, "",
                "Pending", USER, "MOBILE", "", "");
    }

    private TransactionHistoryData[] smsRows() {
        return db.getTransactionHistorySMS().toArray(new TransactionHistoryData[0]);
    }

    private void gprsRow(String number, String amount, String ref, String marsRef) {
        db.insertRechargeTransaction(number, "AIRTEL", amount, "18/12/26", "10:00:00", ref, marsRef, "Pending", USER,
                "MOBILE", "", "");
    }

    private static String row(TransactionHistoryData r) {
        // Empty trans id and balance leave double spaces, e.g. "9876543210 100 Pending  ".
        return r.getNumber() + " " + r.getAmount() + " " + r.getStatus() + " " + r.getMarsTransId() + " " + r.getCurrentBal();
    }

    private static void seedRecharge() throws Exception {
        // seed sends a recharge with source ref REF0000001; its reply ref R0000001 is the marsref
        // that gprsRow rows use.
        assertEquals("REQUEST ACCEPTED ref=R0000001", seed("MA9876543210a100", "REF0000001"));
    }

    private void settle(String command, int count) throws Exception {
        // Waits until the gateway has seen the command count times, sleeps 500 ms so the app has
        // time to handle the last reply, then idles the looper to run anything it posted.
        await(() -> Collections.frequency(gateway.commands, command) == count);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the raw PDU passed with format "3gpp"; only the sender digits and the body vary, and
     * the sender must be digits only.
     */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(0x04);
        // The sender length is counted in digits, not bytes.
        out.write(from.length());
        out.write(0x81);
        for (int i = 0; i < from.length(); i += 2) {
            // Digits are packed two per byte with the second digit in the high nibble, and 0xF
            // fills it when the count is odd; "9000000001" gives 0x09, 0x00, 0x00, 0x00, 0x10.
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | (from.charAt(i) - '0'));
        }
        out.write(0);
        out.write(0);
        for (int b : new int[]{0x62, 0x21, 0x81, 0x01, 0, 0, 0}) out.write(b);
        // Length is the number of characters, not of bytes written.
        out.write(text.length());
        int bits = 0, acc = 0;
        for (char c : text.toCharArray()) {
            // Each character adds 7 bits above those still held and whole bytes are written low
            // first; "AB" gives acc 0x2141 after 'B', writes 0x41, keeps 0x21 with 6 bits, and the
            // final write emits 0x21.
            acc |= c << bits;
            bits += 7;
            for (; bits >= 8; bits -= 8, acc >>>= 8) out.write(acc & 0xFF);
        }
        if (bits > 0) out.write(acc);
        return out.toByteArray();
    }
}
