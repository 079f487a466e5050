/*
 * Supplies the pages of a recharge pager. Position 0 creates a PrepaidRechargeDialogFragment, 1 a
 * DTHRechargeDialogFragment and 2 a PostpaidRechargeDialogFragment. Each page gets the same
 * argument Bundle passed to the constructor, and the page count is whatever the caller supplies.
 */
package com.belnodex.smartnet.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belnodex.smartnet.dialog_fragment.DTHRechargeDialogFragment;
import com.belnodex.smartnet.dialog_fragment.PostpaidRechargeDialogFragment;
import com.belnodex.smartnet.dialog_fragment.PrepaidRechargeDialogFragment;

public class ViewPagerRechargeAdapter extends FragmentStatePagerAdapter {

    /**
     * Must not exceed 3, because getItem returns null for any position past 2.
     */
    private int numberOfTabs;
    Bundle bundle;

    public ViewPagerRechargeAdapter(FragmentManager fm, int numberOfTab, Bundle bundle) {
        super(fm);
        this.numberOfTabs = numberOfTab;
        this.bundle = bundle;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter calls getItem whenever it needs a new fragment for a page, so
        // every instance it creates gets the shared bundle as its arguments.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new PrepaidRechargeDialogFragment();
                fragment.setArguments(bundle);
                break;
            case 1:
                fragment = new DTHRechargeDialogFragment();
                fragment.setArguments(bundle);
                break;
            case 2:
                fragment = new PostpaidRechargeDialogFragment();
                fragment.setArguments(bundle);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return numberOfTabs;
    }
}
