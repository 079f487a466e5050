/*
 * Hosts the navigation-drawer shell that other screens extend. onCreate builds the toolbar, drawer
 * toggle and menu, and exposes fragment_container as frameLayout so that subclasses can inflate
 * their own layout into it. The drawer menu depends on the stored connectionType preference. On
 * the first resume it registers a local broadcast receiver for "read_sms" intents, and each SMS
 * body it receives becomes either a dashboard balance update or a transaction row written through
 * DBHelper; onDestroy unregisters that receiver. Drawer selections start the matching activity,
 * show the help dialog, or clear preferences and restart at the login screen.
 */
package com.belnodex.smartnet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.belnodex.smartnet.activities.AdduserActivity;
import com.belnodex.smartnet.activities.ChangePasswordActivity;
import com.belnodex.smartnet.activities.DashBoardFragment;
import com.belnodex.smartnet.activities.DownLineActivity;
import com.belnodex.smartnet.activities.LoginActivity;
import com.belnodex.smartnet.activities.WalletTransferActivity;
import com.belnodex.smartnet.helper.ApiServiceGenerator;
import com.belnodex.smartnet.helper.ApplicationConstant;
import com.belnodex.smartnet.helper.ConvertDate;
import com.belnodex.smartnet.helper.DBHelper;
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.helper.ServiceCallApi;
import com.belnodex.smartnet.receiver.AlarmReceiver;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity  implements NavigationView.OnNavigationItemSelectedListener{


    /**
     * Container inside the drawer layout, assigned in onCreate; subclasses such as the add-user
     * and change-password screens inflate their content into it after calling super.onCreate.
     */
    public FrameLayout frameLayout;



    /**
     * Set to this activity in onCreate and used for preference lookups, intents and the DBHelper
     * created per SMS.
     */
    Context mContext;



    PrefUtils prefs;
    ServiceCallApi service;
    MenuItem balance;
    /**
     * Created lazily in onResume and kept for the activity's lifetime, so the null check there
     * prevents a second registration on later resumes; onDestroy unregisters it only if it was
     * created.
     */
    private BroadcastReceiver mReadSMSBroadcastReceiver;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mContext=this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        frameLayout = findViewById(R.id.fragment_container);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Runs on every creation of this activity or any subclass screen, passing the application
        // context rather than the activity.
        AlarmReceiver.SetAlarm(getApplicationContext());
        navigationView.getHeaderView(0);


        // Called after the selection listener is attached; replacing the menu keeps that listener,
        // because it belongs to the NavigationView, not the menu.
        setmenus(navigationView);


    }

    /**
     * Clearing first stops the inflated items from being added alongside the layout's default
     * items. Only an exact "SMS" value selects the SMS menu; any other value, including the empty
     * default for a missing key, selects the standard menu.
     */
    private void setmenus(NavigationView navigationView) {
        String connectionType=prefs.getFromPrefs(mContext,"connectionType","");
        if(connectionType.equals("SMS"))
        {
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.activity_main_drawer_sms);
        }
        else
        {
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.activity_main_drawer);
        }
    }

    /**
     * The receiver reads the "SMSBody" extra and hands it straight to updateDatabaseData on the
     * main thread.
     */
    private void ReadSMS() {
        mReadSMSBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String body = intent.getStringExtra("SMSBody");
                updateDatabaseData(body);


            }
        };
        registerReceiverForNotification();
    }
    // Parses a recharge status SMS and stores the result locally
    private void updateDatabaseData(String body) {
        // Only bodies tagged "Allin1:" are handled. Failure notices and balance-add notices are
        // dropped, and a null extra is ignored.
        if(body != null && body.contains("Allin1:")&&!body.contains("UNABLE TO RECHARGE")&&!body.contains("BALANCE ADD"))
        {
            // Balance messages update the dashboard and write nothing to the database.
            if(body.contains("Your current Balance"))
            {
                DashBoardFragment.updateUserbalance(body);
            }
            else {
                // Field 2 is the status text, field 3 is the mobile number followed by "Amt", and
                // field 4 is the space-separated tail holding the amount, transaction id and
                // balance. A body with fewer than five colon-separated parts is ignored.
                String[] splitStr = body.split(":");
                if (splitStr.length < 5)
                    return;
                // Any of these rejection phrases in the status field ends handling with no
                // database write.
                if (!splitStr[2].contains("RECHARGE VALUE NOT ACCEPTED") && !splitStr[2].contains("RECHARGE NOT ALLOWED ") && !splitStr[2].contains("CHANNELS UNAVAILABLE TO RECHARGE") && !splitStr[2].contains("ANOTHER RECHARGE FOR SAME NUMBER") && !splitStr[2].contains("UNABLE TO RECHARGE")) {
                    if (splitStr[2].contains("RECHARGE")) {
                        String status = "";
                        // The order of these tests matters: "RECHARGE SUCCESS AND CONFIRM" also
                        // contains "SUCCESS", so it must be tested first, and a text containing
                        // both PENDING and SUCCESS is stored as Pending. A status with RECHARGE
                        // but none of these words is stored as Failed.
                        if (splitStr[2].contains("RECHARGE SUCCESS AND CONFIRM")) {
                            status = "CONFIRM";
                        } else if (splitStr[2].contains("PENDING")) {
                            status = "Pending";
                        } else if (splitStr[2].contains("SUCCESS")) {
                            status = "success";
                        } else {
                            status = "Failed";
                        }
                        // Example: " 9876543210 Amt" becomes "9876543210".
                        String number = splitStr[3].replace("Amt", "").trim();
                        String marsTransID = "";
                        String currBal = "";
                        String amt = "";

                        // The split is on single whitespace characters, so a leading or doubled
                        // space yields empty tokens and shifts the indexes. Example: " 50 TR-ID"
                        // splits to ["", "50", "TR-ID"], so token 2 is "TR-ID" and the amount
                        // falls back to "50". For "50 Rs =", token 2 is "=", so the amount becomes
                        // "50".
                        String[] moreString = splitStr[4].split("\\s");
                        if (moreString.length < 3)
                            return;
                        amt = moreString[2].trim();
                        if (amt.contains("TR-ID"))
                            amt = moreString[1];
                        if (amt.equals("="))
                            amt = moreString[0];

                        // Token 6 must exist before it can be compared. When token 6 is "is", the
                        // balance is token 7; otherwise it is one place later at token 8, so the
                        // minimum length is 8 or 9. The transaction id falls back from token 4 to
                        // token 3 when a doubled space leaves token 4 empty, and a trailing "Serv"
                        // is stripped from the balance.
                        if (splitStr[2].contains("RECHARGE SUCCESS AND CONFIRM")) {
                            if (moreString.length < 7)
                                return;
                            if (moreString.length < (moreString[6].equals("is") ? 8 : 9))
                                return;
                             marsTransID = moreString[4].trim();
                            if(marsTransID.equals(""))
                                marsTransID = moreString[3].trim();
                            if(moreString[6].equals("is"))
                            currBal = moreString[7].replace("Serv", "").trim();
                            else
                                currBal = moreString[8].replace("Serv", "").trim();
                        } else if (splitStr[2].contains("SUCCESS")) {
                            // A plain success overrides the amount chosen above with token 0 and
                            // reads the balance from token 4. Pending and Failed rows keep the
                            // earlier amount, with an empty transaction id and balance.
                            if (moreString.length < 5)
                                return;
                             amt = moreString[0].trim();
                             currBal = moreString[4].trim();
                        }

                        // A new DBHelper is created for each message, and empty strings are passed
                        // in the fourth and fifth argument positions.
                        DBHelper dbHelper = new DBHelper(mContext);
                        dbHelper.upDateTransactionDataSMS(number, amt, status, "", "", marsTransID, currBal);
                    }
                }
            }
        }
    }
    /**
     * Registration goes through LocalBroadcastManager, so only "read_sms" intents sent through
     * that manager inside this process reach the receiver.
     */
    private void registerReceiverForNotification() {
        LocalBroadcastManager.getInstance(this).registerReceiver(
                (mReadSMSBroadcastReceiver), new IntentFilter("read_sms")
        );
    }
    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {

        // Runs before super.onResume. The receiver is created once per activity instance and
        // reused on later resumes.
        if (mReadSMSBroadcastReceiver == null)
            ReadSMS();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Guarded because the receiver exists only if onResume ran.
        if (mReadSMSBroadcastReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReadSMSBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Sends the "CB" command with the stored userid, password and authno, a fresh 10-character id,
     * and the current date and time. Any reply containing "Request" is treated as a non-balance
     * reply. Otherwise the prefix is stripped and the first token is parsed: "Your current Balance
     * is 1250.50 Rs" gives 1250.50. Non-numeric text throws a NumberFormatException, which the
     * catch below prints.
     */
    private void getUserBalance() {
        final String requestCommand="CB";
        Calendar calendar = Calendar.getInstance();
        String todaysDate = ConvertDate.getDate(calendar.getTime());
        String todaysTime = ConvertDate.getTime(calendar.getTime());

        final String transId = ApplicationConstant.randomString(10);
        service = ApiServiceGenerator.createService(ServiceCallApi.class);


        Call<ResponseBody> result = service.rechargeMobile("0598", "EXIN",
                prefs.getFromPrefs(mContext,"userid",""),
                prefs.getFromPrefs(mContext,"password",""),
                prefs.getFromPrefs(mContext,"authno",""),
                requestCommand,
                transId,
                todaysDate,
                todaysTime);

        result.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response != null && response.body() != null) {
                    try {
                        String MyResult = response.body().string();
                        if (MyResult.equals("Request sent. No response from device") || MyResult.equals("Invalid Reference-Duplicate")|| MyResult.equals("Request send Error-1") || MyResult.equals("Error-Request received late") || MyResult.contains("Request"))
                        {

                        } else {
                            MyResult = MyResult.replace("Your current Balance is", "").trim();
                            Double balanceFinal =new Double(MyResult.split("\\s")[0].trim());



                        }
                    } catch (IOException | NumberFormatException e) {
                        e.printStackTrace();
                    }


                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Every selection closes the drawer and returns true to mark it handled. On logout, setFlags
     * replaces the CLEAR_TOP flag added just before it, so only NEW_TASK and CLEAR_TASK apply,
     * which starts LoginActivity on a fresh task with the old back stack removed.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id)
        {
            case R.id.nav_wallet_transfer:
                Intent intent=new Intent(mContext, WalletTransferActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_add_user:
                  intent=new Intent(mContext, AdduserActivity.class);
                  startActivity(intent);
                break;
            case R.id.nav_downLine:
                intent=new Intent(mContext, DownLineActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_change_password:
                intent=new Intent(mContext, ChangePasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_help:
                ApplicationConstant.DisplayHelplineDialog(this);
                break;
            case R.id.nav_logout:
                prefs.removeAllFromPrefs(mContext);
                intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
