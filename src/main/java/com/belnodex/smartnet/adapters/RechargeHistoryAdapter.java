/*
 * Renders recharge history into the single_report_list row layout, one TransactionHistoryData per
 * row. getView reuses rows through a ViewHolder tag and writes the number, date, time and amount.
 * It colours the status text by its value and picks an operator icon from the operator name. The
 * transaction ID and current balance lines are shown only when those values are non-empty. Status
 * and operator strings are compared with equals, so both must be non-null for every row.
 */
package com.belnodex.smartnet.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnodex.smartnet.R;
import com.belnodex.smartnet.model.TransactionHistoryData;

import java.util.List;

public class RechargeHistoryAdapter extends BaseAdapter {

    Context context;
    List<TransactionHistoryData> rowItems;

    public RechargeHistoryAdapter(Context context, List<TransactionHistoryData> items) {
        this.context = context;
        this.rowItems = items;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Fetched from the context on every call, though it is used only when a new row has to be
        // inflated.
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating only when convertView is null lets the ListView reuse rows that scrolled off.
        // The tag carries the holder, so later binds skip the view lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.single_report_list, null);
            holder = new ViewHolder();
            holder.mImgOperator = convertView.findViewById(R.id.imgOperator);
            holder.mTxtNumber = convertView.findViewById(R.id.txtNumber);
            holder.mTxtDate = convertView.findViewById(R.id.txtDate);
            holder.mTxtRechargeTIme = convertView.findViewById(R.id.txtRechargeTIme);
            holder.mTxtAmount = convertView.findViewById(R.id.txtAmount);
            holder.mTxtStatus = convertView.findViewById(R.id.txtStatus);
            holder.mTxtRechargeRefId = convertView.findViewById(R.id.txtRechargeRefId);
            holder.mTxtCurrentBal = convertView.findViewById(R.id.txtCurrentBal);
            convertView.setTag(holder);

        } else
            holder = (ViewHolder) convertView.getTag();

        holder.mTxtNumber.setText(rowItems.get(position).getNumber());
        holder.mTxtDate.setText(rowItems.get(position).getDate());
        holder.mTxtRechargeTIme.setText(rowItems.get(position).getTime());
        // The amount is prefixed with the Rs string resource and a single space.
        holder.mTxtAmount.setText(context.getResources().getString(R.string.Rs) + " " + rowItems.get(position).getAmount());

        getStatusImage(rowItems.get(position).getStatus());

        // Status colour: "CONFIRM" gives green, "Pending" or "PEND" gives orange, and "SUCCESS" or
        // "SUCC" gives colorPrimary. Anything else falls to red, for example "FAILED", or
        // "success" because matching is case-sensitive.
        if (rowItems.get(position).getStatus().equals("CONFIRM") || rowItems.get(position).getStatus().equals("CONFIRM")) {
            holder.mTxtStatus.setTextColor(ContextCompat.getColor(context, R.color.green));
        } else if (rowItems.get(position).getStatus().equals("Pending") || rowItems.get(position).getStatus().equals("PEND")) {
            holder.mTxtStatus.setTextColor(ContextCompat.getColor(context, R.color.orange));
        } else if (rowItems.get(position).getStatus().equals("SUCCESS") || rowItems.get(position).getStatus().equals("SUCC")) {
            holder.mTxtStatus.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else {
            holder.mTxtStatus.setTextColor(ContextCompat.getColor(context, R.color.red));
        }
        // The status string is shown as received; only its colour depends on the match above.
        holder.mTxtStatus.setText(rowItems.get(position).getStatus());

        Drawable opImg = getOperatorImage(context,rowItems.get(position).getOperator());
        holder.mImgOperator.setImageDrawable(opImg);

        // Both the visible and the gone state are set on every bind because rows are reused.
        // Without the GONE branch, a reused row would keep the previous row's transaction ID.
        if (rowItems.get(position).getMarsTransId() != null && !TextUtils.isEmpty(rowItems.get(position).getMarsTransId())) {
            holder.mTxtRechargeRefId.setVisibility(View.VISIBLE);
            holder.mTxtRechargeRefId.setText("Trans ID :  " + rowItems.get(position).getMarsTransId());
        } else {
            holder.mTxtRechargeRefId.setVisibility(View.GONE);
        }

        // Follows the same rule as the transaction ID: a null or empty balance hides the line, and
        // any other value is shown after "Cur Bal :  ".
        if (rowItems.get(position).getCurrentBal() != null && !TextUtils.isEmpty(rowItems.get(position).getCurrentBal())) {
            holder.mTxtCurrentBal.setVisibility(View.VISIBLE);
            holder.mTxtCurrentBal.setText("Cur Bal :  " + rowItems.get(position).getCurrentBal());
        } else {
            holder.mTxtCurrentBal.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Returns icon_success for "SUCCESS" or "SUCC", icon_painding for "Pending" or "PEND", and
     * icon_fail for every other status. status must be non-null.
     */
    private Drawable getStatusImage(String status) {
        Drawable d = ContextCompat.getDrawable(context, R.mipmap.icon_fail);
        if (status.equals("SUCCESS") || status.equals("SUCC")) {
            d = ContextCompat.getDrawable(context, R.mipmap.icon_success);
        }else if (status.equals("Pending") || status.equals("PEND")) {
            d = ContextCompat.getDrawable(context, R.mipmap.icon_painding);
        }
        return d;
    }

    @Override
    public int getCount() {
        return rowItems.size();
    }

    @Override
    public Object getItem(int position) {
        return rowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first index whose element equals the item. Distinct entries
        // therefore get their own position as ID, while equal entries all report the earliest
        // one's index.
        return rowItems.indexOf(getItem(position));
    }

    private class ViewHolder {
        private ImageView mImgOperator;
        private TextView mTxtNumber;
        private TextView mTxtDate;
        private TextView mTxtRechargeTIme;
        private TextView mTxtAmount;
        private TextView mTxtStatus;
        private TextView mTxtRechargeRefId;
        private TextView mTxtCurrentBal;
    }

    /**
     * Exact-match lookup of operator icons with ic_launcher as the fallback; opName must be
     * non-null. This list is shorter than OperatorAdapter's, so names such as "MTS" or "AIRTELDTH"
     * get the launcher icon here.
     */
    private Drawable getOperatorImage(Context mContext, String opName) {
        Drawable d = ContextCompat.getDrawable(mContext, R.mipmap.ic_launcher);

        if (opName.equals("AIRTEL")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_airtel);
        } else if (opName.equals("AIRCEL")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_aircel);
        } else if (opName.equals("IDEA")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_idea);
        } else if (opName.equals("VODAFONE")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_vodafone);
        } else if (opName.equals("DOCOMO")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_docomo);
        } else if (opName.equals("UNINOR")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_uninor);
        } else if (opName.equals("RELIANCE")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_reliance_gsm);
        } else if (opName.equals("BSNL")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_bsnl);
        } else if (opName.equals("TATASKY")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_tatasky);
        } else if (opName.equals("DISHTV")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_dishtv);
        } else if (opName.equals("VIDEOCOND2H")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_videocondth);
        } else if (opName.equals("RELIANCEBIGTV")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_reliancedth);
        } else if (opName.equals("SUNDIRECT")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_sundth);
        }
        return d;
    }

}
