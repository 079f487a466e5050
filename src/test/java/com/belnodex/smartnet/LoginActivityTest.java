/*
 * Tests the login screen against the gateway: field checks, a refused login, a successful login
 * that stores the account and operator lists, error handling, and the password eye icon. The login
 * helper builds the activity and types the three fields, and logIn presses the button. Results are
 * read from field errors, dialogs, toasts, the started-activity queue, preferences and the
 * operators table. The recorded commands show the order of calls: CB is sent first, and
 * GIVEOPERATORS only follows a successful CB.
 */
package com.belnodex.smartnet;

import android.os.Looper;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.widget.EditText;

import com.belnodex.smartnet.activities.DashBoardFragment;
import com.belnodex.smartnet.activities.LoginActivity;
import com.belnodex.smartnet.helper.DBHelper;
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.model.OperatorList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends GatewayTestBase {

    private LoginActivity login(String id, String password, String pin) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.editText_username, id);
        type(a, R.id.editText_password, password);
        type(a, R.id.pinEditText, pin);
        return a;
    }

    private static void logIn(LoginActivity a) {
        a.findViewById(R.id.btnLogIn).performClick();
    }

    /**
     * Reads the stored operators of one type and joins them as "name,id" pairs separated by
     * spaces. For example, the first two mobile operators give "AIRTEL,A VODAFONE,V".
     */
    private static String operators(LoginActivity a, String type) {
        return new DBHelper(a).fetchAllOperatorByType(type).stream()
                .map(o -> o.getOpName() + "," + o.getOpId()).collect(Collectors.joining(" "));
    }

    /** Empty ID, password, PIN each get a field error; nothing is sent. */
    @Test
    public void emptyFieldsGetErrors() throws Exception {
        LoginActivity a = login("", "", "");
        // Each click stops at the first empty field, so the fields are filled one at a time to
        // reach the next error.
        logIn(a);
        assertEquals("Enter ID", String.valueOf(error(a, R.id.editText_username)));
        type(a, R.id.editText_username, "1001");
        logIn(a);
        assertEquals("Enter Amount", String.valueOf(error(a, R.id.editText_password)));
        type(a, R.id.editText_password, "secret");
        logIn(a);
        assertEquals("Enter Pin", String.valueOf(error(a, R.id.pinEditText)));
        // Gives any request time to reach the gateway before checking that none was sent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gateway.commands.isEmpty());
    }

    /** A wrong password shows the gateway's reply as "Server Error", saves nothing. */
    @Test
    public void wrongPasswordShowsServerError() throws Exception {
        LoginActivity a = login("1001", "wrong", "1234");
        logIn(a);
        // The dialog's message is the gateway's reply text itself.
        assertEquals("Invalid Credentials", awaitDialogMessage());
        assertEquals("Server Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("none", PrefUtils.getFromPrefs(a, "userid", "none"));
        assertNull(shadowOf(a).getNextStartedActivity());
        // Only CB was sent, so a refused login stops before fetching operators.
        assertEquals("[CB]", gateway.commands.toString());
    }

    /** Login saves the account, loads operators, opens the dashboard. */
    @Test
    public void loginSavesAccountAndOperators() throws Exception {
        LoginActivity a = login("1001", "secret", "1234");
        // Remember me is ticked before logging in; the test later expects savedUserLoggedIn to be
        // "true".
        a.findViewById(R.id.checkBox_remember_me).performClick();
        logIn(a);
        // peekNextStartedActivity leaves the intent queued so the next line can still take it.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(DashBoardFragment.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The typed ID was 1001 but the stored userid is the account 05981001, so the saved value
        // is not the field's text.
        assertEquals(USER, PrefUtils.getFromPrefs(a, "userid", ""));
        assertEquals("secret", PrefUtils.getFromPrefs(a, "password", ""));
        assertEquals("1234", PrefUtils.getFromPrefs(a, "authno", ""));
        assertEquals("true", PrefUtils.getFromPrefs(a, "savedUserLoggedIn", ""));
        assertEquals("AIRTEL,A VODAFONE,V IDEA,I BSNL,B", operators(a, "M"));
        assertEquals("TATASKY,TS DISHTV,DT SUNDIRECT,SD", operators(a, "D"));
        assertEquals("[CB, GIVEOPERATORS]", gateway.commands.toString());
    }

    /** Error paths: an error status closes the progress dialog; an operator reply without operators keeps the stored ones. */
    @Test
    public void gatewayErrorsKeepLoginAndOperators() throws Exception {
        // The first attempt gets HTTP 500 with an empty body for every command.
        serve(500, c -> "");
        LoginActivity a = login("1001", "secret", "1234");
        logIn(a);
        awaitProgressClosed();
        assertNull(shadowOf(a).getNextStartedActivity());
        // For the second attempt CB succeeds and every other command gets a reply without operator
        // records.
        serve(200, c -> c.equals("CB") ? "Your current Balance is 10.00 Rs" : "Request send Error-1");
        OperatorList airtel = new OperatorList();
        airtel.setOpType("M");
        airtel.setOpName("AIRTEL");
        airtel.setOpId("A");
        // An operator is inserted before the second attempt and must still be there after the
        // empty operator reply.
        new DBHelper(a).insertOperator(airtel);
        logIn(a);
        awaitProgressClosed();
        assertEquals("No Operator found", ShadowToast.getTextOfLatestToast());
        assertEquals("AIRTEL,A", operators(a, "M"));
    }

    /** The eye icon at the password field's right edge shows and hides it. */
    @Test
    public void eyeIconTogglesPasswordVisibility() {
        LoginActivity a = login("", "", "");
        shadowOf(Looper.getMainLooper()).idle();
        EditText p = (EditText) a.findViewById(R.id.editText_password);
        // A touch at the left edge does nothing. The two right-edge touches that follow therefore
        // toggle from hidden to shown and back.
        touchUp(p, 1);
        touchUp(p, p.getRight() - 1);
        // A null transformation method means the password is shown as plain text.
        assertNull(p.getTransformationMethod());
        touchUp(p, p.getRight() - 1);
        assertTrue(p.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    /**
     * Sends a lone ACTION_UP at the given x and a fixed y of 10, with no ACTION_DOWN before it.
     * The test relies on the field's touch handling acting on the up event alone.
     */
    private static void touchUp(EditText field, float rawX) {
        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, rawX, 10, 0));
    }
}
