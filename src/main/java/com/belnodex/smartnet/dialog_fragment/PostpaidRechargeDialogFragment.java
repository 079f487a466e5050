package com.belnodex.smartnet.dialog_fragment;

import android.view.View;

/**
 * The prepaid recharge form, sending a postpaid bill payment ("P" command).
 */
public class PostpaidRechargeDialogFragment extends PrepaidRechargeDialogFragment {

    @Override
    protected String commandPrefix() {
        return "P";
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        mRecharge_button.setText("Pay Bill");
    }
}
