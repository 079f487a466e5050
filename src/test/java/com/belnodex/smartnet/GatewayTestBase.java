package com.belnodex.smartnet;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belnodex.smartnet.helper.ApiServiceGenerator;
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.helper.ServiceCallApi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.function.Function;

import stubs.GatewayStub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh gateway stand-in on this machine, with account 05981001
 * (password secret, PIN 1234, balance 5000), and no SMS sent yet.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GatewayTestBase {
    protected static final String USER = "05981001";
    protected GatewayStub gateway;
    private HttpServer server;

    @Before
    public void startGateway() throws Exception {
        gateway = GatewayStub.start(0, USER, "secret", "1234", "5000");
        System.setProperty("gateway.url", gateway.url());
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    @After
    public void stopGateway() {
        gateway.stop();
        if (server != null) server.stop(0);
    }

    /** Puts in the gateway's place a server on this machine that answers each command with this HTTP status and the text reply gives it. */
    protected void serve(int status, Function<String, String> reply) throws Exception {
        if (server != null) server.stop(0);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply.apply(exchange.getRequestURI().getQuery().replaceAll(".*reqcommand=([^&]*).*", "$1")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("gateway.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Waits until the progress dialog that a call shows is closed. */
    protected static void awaitProgressClosed() throws Exception {
        await(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** Saves what a successful login saves, in the given connection mode. */
    protected static void loggedIn(String connectionType) {
        PrefUtils.saveToPrefs(RuntimeEnvironment.getApplication(), "userid", USER);
        PrefUtils.saveToPrefs(RuntimeEnvironment.getApplication(), "password", "secret");
        PrefUtils.saveToPrefs(RuntimeEnvironment.getApplication(), "authno", "1234");
        PrefUtils.saveToPrefs(RuntimeEnvironment.getApplication(), "connectionType", connectionType);
        PrefUtils.saveToPrefs(RuntimeEnvironment.getApplication(), "server_number", "9000000001");
    }

    /** Grants what the SMS paths need: sending SMS and reading the phone state. */
    protected static void grantSmsPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
    }

    /** Sends a command to the gateway through the app's own API, as a recharge screen does, and returns the reply. */
    protected static String seed(String command, String ref) throws Exception {
        return ApiServiceGenerator.createService(ServiceCallApi.class)
                .rechargeMobile("0598", "EXIN", USER, "secret", "1234", command, ref, "18/12/26", "10:00:00")
                .execute().body().string();
    }

    /** Runs the main looper until the condition holds, as the gateway's replies arrive. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits for the gateway's reply to show in a message dialog, after the progress dialog, and closes it and returns its text. */
    protected static String awaitDialogMessage() throws Exception {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dismiss();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    protected static CharSequence error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    /** Taps the dashboard tile at position, the way a finger does. */
    protected static void tapTile(Activity activity, int position) {
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(R.id.recyclerView);
        recyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View tile = recyclerView.getLayoutManager().findViewByPosition(position);
        float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
