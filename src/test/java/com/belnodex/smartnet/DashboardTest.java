/*
 * Drives the dashboard activity under Robolectric in both GPRS and SMS connection modes, checking
 * its header, balance label, tiles and navigation drawer. Each test first calls open, which writes
 * the saved-login preferences for a mode and then builds and sets up the activity, so the
 * preferences exist before the activity is created. Network effects are read from the gateway's
 * recorded commands, SMS effects from the shadowed SmsManager, and screen changes from the next
 * started activity. Replies that arrive later are waited for by idling the main looper through the
 * base class's await helpers.
 */
package com.belnodex.smartnet;

import android.Manifest;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.Menu;
import android.widget.TextView;

import com.belnodex.smartnet.activities.*;
import com.belnodex.smartnet.helper.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inherits from the base class the gateway started fresh for each test, the cleared SMS state and
 * the view helpers.
 */
public class DashboardTest extends GatewayTestBase {

    /**
     * Preferences are saved before setup because the header assertions made right after setup
     * already depend on the saved mode and account.
     */
    private static DashBoardFragment open(String mode) {
        loggedIn(mode);
        return Robolectric.buildActivity(DashBoardFragment.class).setup().get();
    }

    /**
     * Takes the next started intent off the activity's queue, so repeated calls check successive
     * navigations in order. If nothing was started, the call fails with a null pointer exception
     * rather than an assertion message.
     */
    private static void opened(DashBoardFragment a, Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads the menu straight from the NavigationView, so items can be inspected or triggered
     * without opening the drawer.
     */
    private static Menu drawer(MainActivity a) {
        return ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
    }

    /** GPRS header, silent CB balance, 9 tiles, tiles 4..8 open screens. */
    @Test
    public void gprsDashboardShowsAccountBalanceAndTiles() throws Exception {
        DashBoardFragment a = open("GPRS");
        assertEquals("Welcome 05981001", text(a, R.id.txtWelcomeText));
        assertEquals("Auth no : 1234", text(a, R.id.txtUserId));
        // The balance comes from the gateway's CB reply some time after setup, so the test waits
        // until the label shows the account's starting 5000.
        await(() -> text(a, R.id.txtCurrentBalance).equals("Current Balance :Rs 5000.00"));
        // Opening the dashboard sends exactly one command, CB, and shows no dialog for it.
        assertEquals("[CB]", gateway.commands.toString());
        RecyclerView tiles = (RecyclerView) a.findViewById(R.id.recyclerView);
        String titles = "";
        // A RecyclerView only has views for laid-out positions. Each position is therefore
        // scrolled into view and the looper idled before findViewByPosition can return it.
        for (int i = 0; i < 9; i++) {
            tiles.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            titles += ((TextView) tiles.getLayoutManager().findViewByPosition(i).findViewById(R.id.txtTitle)).getText() + ",";
        }
        assertEquals("Mobile,DTH,Postpaid,Balance,Wallet Transfer,Add User,Check Status,Recharge History,Wallet History,", titles);
        // Index i here pairs with tile i + 4. For example, i = 0 taps tile 4 and expects the
        // wallet transfer screen, and i = 4 taps tile 8 and expects wallet history.
        Class<?>[] screens = {WalletTransferActivity.class, AdduserActivity.class, CheckStatusHistory.class,
                RechargeHistory.class, WalletHistory.class};
        for (int i = 0; i < 5; i++) {
            tapTile(a, i + 4);
            opened(a, screens[i]);
        }
    }

    /** SMS: app name and server number, no CB, the SMS drawer menu. */
    @Test
    public void smsDashboardShowsServerAndSmsMenu() throws Exception {
        DashBoardFragment a = open("SMS");
        assertEquals("Welcome to Smart Recharge", text(a, R.id.txtWelcomeText));
        assertEquals("Server no : 9000000001", text(a, R.id.txtUserId));
        // Sleeping and then idling gives any balance request time to reach the gateway, so the
        // empty command list shows that SMS mode sends none on open.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gateway.commands.isEmpty());
        Menu menu = drawer(a);
        String items = "";
        // Joins every top-level item title with a trailing comma, to compare with the SMS-mode
        // drawer.
        for (int i = 0; i < menu.size(); i++) items += menu.getItem(i).getTitle() + ",";
        assertEquals("Wallet Transfer,Add User,Downline Balance,Help,Log Out,", items);
    }

    /** GPRS: the balance tile shows the reply and updates the label. */
    @Test
    public void gprsBalanceTileShowsAndUpdatesBalance() throws Exception {
        DashBoardFragment a = open("GPRS");
        await(() -> text(a, R.id.txtCurrentBalance).equals("Current Balance :Rs 5000.00"));
        // Seeding sends a command through the app's API and changes the account. The tile then
        // reports 4900.00, which is 100 below the starting 5000.
        seed("MA9876543210a100", "REF0000001");
        tapTile(a, 3);
        assertEquals("Your current Balance is 4900.00 Rs", awaitDialogMessage());
        assertEquals("Current Balance :Rs 4900.00", text(a, R.id.txtCurrentBalance));
        // The last recorded command is CB, so the tile fetched the balance again instead of
        // reusing the label.
        assertEquals("CB", gateway.commands.get(gateway.commands.size() - 1));
    }

    /** Error paths: an error status, or a balance reply with no number, leaves the balance label as it was. */
    @Test
    public void balanceErrorsLeaveTheLabel() throws Exception {
        // An HTTP 500 with an empty body replaces the gateway before the activity opens, so both
        // the opening fetch and the tile tap get the error.
        serve(500, c -> "");
        DashBoardFragment a = open("GPRS");
        // Read right after setup, before any reply could change it, so this is the label's initial
        // text.
        String label = text(a, R.id.txtCurrentBalance);
        tapTile(a, 3);
        awaitProgressClosed();
        // The second activity opens against a 200 reply that carries the balance wording but no
        // number.
        serve(200, c -> "Your current Balance is unavailable");
        DashBoardFragment b = open("GPRS");
        // Gives the second activity's balance request time to finish before the labels are
        // compared.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Both activities keep the initial label: a after the error status, b after the reply with
        // no number.
        assertEquals(label, text(a, R.id.txtCurrentBalance));
        assertEquals(label, text(b, R.id.txtCurrentBalance));
    }

    /** SMS: without READ_PHONE_STATE the tile asks for it, sends no SMS; a cancelled request counts as refused. */
    @Test
    public void smsBalanceTileAsksPhoneStatePermission() throws Exception {
        DashBoardFragment a = open("SMS");
        tapTile(a, 3);
        // Without the permission, the tile's first action is a request for READ_PHONE_STATE, and
        // no SMS is sent.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        // Empty permission and result arrays, as when the request is cancelled, are handled like a
        // refusal and bring up the explanation dialog.
        a.onRequestPermissionsResult(123, new String[0], new int[0]);
        assertTrue(awaitDialogMessage().startsWith("You need to allow access"));
    }

    /** SMS: with permissions granted the tile sends "CB" to the server. */
    @Test
    public void smsBalanceTileSendsCb() {
        DashBoardFragment a = open("SMS");
        // Granted after setup but before the tap, because the permission check happens when the
        // tile is tapped.
        grantSmsPermissions();
        tapTile(a, 3);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The destination is the server_number that loggedIn saved.
        assertEquals("9000000001", sms.getDestinationAddress());
        assertEquals("CB", sms.getText());
    }

    /** The drawer's help item shows the helpline. */
    @Test
    public void drawerHelpShowsHelpline() throws Exception {
        DashBoardFragment a = open("GPRS");
        // performIdentifierAction runs the handler for the item's id without touching the drawer's
        // views.
        drawer(a).performIdentifierAction(R.id.nav_help, 0);
        // Compared with the string resource rather than a literal, so the check follows the
        // resource's text.
        assertEquals(a.getString(R.string.helpline), awaitDialogMessage());
    }

    /** Log out clears the preferences and opens the login screen. */
    @Test
    public void drawerLogOutClearsPrefsAndOpensLogin() {
        DashBoardFragment a = open("GPRS");
        drawer(a).performIdentifierAction(R.id.nav_logout, 0);
        // Reading back the default "none" shows that the userid entry is gone.
        assertEquals("none", PrefUtils.getFromPrefs(a, "userid", "none"));
        opened(a, LoginActivity.class);
    }

    /** Drawer: wallet transfer, add user, downline, change password open their screens. */
    @Test
    public void drawerItemsOpenTheirScreens() {
        DashBoardFragment a = open("GPRS");
        int[] items = {R.id.nav_wallet_transfer, R.id.nav_add_user, R.id.nav_downLine, R.id.nav_change_password};
        Class<?>[] screens = {WalletTransferActivity.class, AdduserActivity.class, DownLineActivity.class, ChangePasswordActivity.class};
        // The same drawer is triggered four times. Because opened consumes each started intent,
        // the next check sees the following navigation.
        for (int i = 0; i < 4; i++) {
            drawer(a).performIdentifierAction(items[i], 0);
            opened(a, screens[i]);
        }
    }
}
