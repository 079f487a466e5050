/*
 * Feeds a RecyclerView a fixed set of menu tiles, each pairing an icon from mThumbIds with the
 * label at the same index of the dashboard_menu string array. The constructor loads the labels
 * once. onCreateViewHolder inflates custom_dashboard and caches its image and title in a
 * DashboardViewHolder, and onBindViewHolder fills them by position.
 */
package com.belnodex.smartnet.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnodex.smartnet.R;
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.helper.ServiceCallApi;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.DashboardViewHolder> {

    Context mContext;
    Activity activity;
    ServiceCallApi service;
    PrefUtils prefs;
    /**
     * Loaded in the constructor. It must have at least as many entries as mThumbIds, because the
     * item count comes from the icon array and a shorter label array throws at bind time.
     */
    String title[];

    private static Integer[] mThumbIds = {
            R.mipmap.mobile, R.mipmap.dth,
            R.mipmap.postpaid, R.mipmap.report,
            R.mipmap.blance_transfer, R.mipmap.icon_add_user,
            R.mipmap.bill_payment, R.mipmap.help,
            R.mipmap.feedback
    };

    public class DashboardViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImage;
        private TextView mTxtTitle;

        public DashboardViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.image);
            mTxtTitle = itemView.findViewById(R.id.txtTitle);
        }
    }

    public DashboardAdapter(Context mContext, Activity activity) {
        this.mContext = mContext;
        this.activity = activity;
        title = mContext.getResources().getStringArray(R.array.dashboard_menu);
    }

    @Override
    public int getItemCount() {
        // Nine tiles, one per icon.
        return mThumbIds.length;
    }

    @Override
    public void onBindViewHolder(DashboardViewHolder dashboardViewHolder, int position) {
        dashboardViewHolder.mImage.setImageResource(mThumbIds[position]);
        dashboardViewHolder.mTxtTitle.setText(title[position]);
    }

    @Override
    public DashboardViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout params resolve.
        View itemView = LayoutInflater.
                from(viewGroup.getContext())
                .inflate(R.layout.custom_dashboard, viewGroup, false);

        return new DashboardViewHolder(itemView);
    }
}
