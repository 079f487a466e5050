/*
 * Inflates the recharge layout into MainActivity's frameLayout. It then passes the operator code
 * and name from the starting intent to the tabs, through the one Bundle that
 * ViewPagerRechargeAdapter receives for all three pages.
 */
package com.belnodex.smartnet.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.belnodex.smartnet.MainActivity;
import com.belnodex.smartnet.R;
import com.belnodex.smartnet.adapters.ViewPagerRechargeAdapter;

/**
 * The recharge forms as three tabs (0 prepaid, 1 DTH, 2 postpaid), opened on tab "InitialPos"
 * with the operator chosen in OperatorSelectionActvity.
 */
public class RechargeActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.recharge, frameLayout);

        Bundle bundle = new Bundle();
        bundle.putString("OPERATOR_OPCODE", getIntent().getStringExtra("OPERATOR_OPCODE"));
        bundle.putString("OPERATOR", getIntent().getStringExtra("OPERATOR"));

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new ViewPagerRechargeAdapter(getSupportFragmentManager(), 3, bundle));
        String initialPos = getIntent().getStringExtra("InitialPos");
        // InitialPos arrives as text; for example, "2" opens the postpaid tab. When the extra is
        // absent the first tab shows.
        viewPager.setCurrentItem(initialPos == null ? 0 : Integer.parseInt(initialPos));
    }
}
