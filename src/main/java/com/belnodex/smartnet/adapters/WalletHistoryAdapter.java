/*
 * Renders wallet transaction history into the same single_report_list row layout that recharge
 * history uses, one WalletHistoryData per row. getView reuses rows through a ViewHolder tag, puts
 * the receiver name in the number slot, and writes the date, time and amount. It colours the
 * status by its value and shows ic_launcher in the operator slot for every row. The transaction ID
 * and current balance lines appear only for non-null, non-empty values.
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
import com.belnodex.smartnet.model.WalletHistoryData;

import java.util.List;

public class WalletHistoryAdapter extends BaseAdapter {

    Context context;
    List<WalletHistoryData> rowItems;

    public WalletHistoryAdapter(Context context, List<WalletHistoryData> items) {
        this.context = context;
        this.rowItems = items;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Looked up on every call, though it is needed only when convertView is null and a new row
        // must be inflated.
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // eight child views are cached in a holder stored as the tag. Reused rows read that holder
        // back instead of searching the views again.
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

        // The layout's txtNumber view holds the receiver name for wallet rows.
        holder.mTxtNumber.setText(rowItems.get(position).getReceiverName());
        holder.mTxtDate.setText(rowItems.get(position).getDate());
        holder.mTxtRechargeTIme.setText(rowItems.get(position).getTime());
        // The amount is prefixed with the Rs string resource and one space.
        holder.mTxtAmount.setText(context.getResources().getString(R.string.Rs) + " " + rowItems.get(position).getAmount());

        getStatusImage(rowItems.get(position).getStatus());

        // Status colour: "CONFIRM" gives green, "Pending" or "PEND" gives orange, and "SUCCESS" or
        // "SUCC" gives colorPrimary. Any other value gives red, including lowercase variants,
        // since equals is case-sensitive. getStatus must be non-null.
        if (rowItems.get(position).getStatus().equals("CONFIRM") || rowItems.get(position).getStatus().equals("CONFIRM")) {
            holder.mTxtStatus.setTextColor(ContextCompat.getColor(context, R.color.green));
        } else if (rowItems.get(position).getStatus().equals("Pending") || rowItems.get(position).getStatus().equals("PEND")) {
            holder.mTxtStatus.setTextColor(ContextCompat.getColor(context, R.color.orange));
        } else if (rowItems.get(position).getStatus().equals("SUCCESS") || rowItems.get(position).getStatus().equals("SUCC")) {
            holder.mTxtStatus.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else {
            holder.mTxtStatus.setTextColor(ContextCompat.getColor(context, R.color.red));
        }
        // The status text is shown exactly as received; only the colour above depends on it.
        holder.mTxtStatus.setText(rowItems.get(position).getStatus());

        // The operator image is fixed to the launcher icon for every wallet row, whatever the
        // entry holds.
        holder.mImgOperator.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_launcher));

        // Both visibility states are set explicitly because rows are reused. Without the GONE
        // branch, a reused row would keep the previous row's transaction ID.
        if (rowItems.get(position).getTransId() != null && !TextUtils.isEmpty(rowItems.get(position).getTransId())) {
            holder.mTxtRechargeRefId.setVisibility(View.VISIBLE);
            holder.mTxtRechargeRefId.setText("Trans ID :  " + rowItems.get(position).getTransId());
        } else {
            holder.mTxtRechargeRefId.setVisibility(View.GONE);
        }

        // A null or empty balance hides the line; any other value is shown after "Cur Bal :  ".
        if (rowItems.get(position).getCurrentBalance() != null && !TextUtils.isEmpty(rowItems.get(position).getCurrentBalance())) {
            holder.mTxtCurrentBal.setVisibility(View.VISIBLE);
            holder.mTxtCurrentBal.setText("Cur Bal :  " + rowItems.get(position).getCurrentBalance());
        } else {
            holder.mTxtCurrentBal.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Returns icon_success for "SUCCESS" or "SUCC", icon_painding for "Pending" or "PEND", and
     * icon_fail for any other status. status must be non-null.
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
        // indexOf returns the first index whose element equals the item. Unique entries get their
        // own position, while equal entries all share the earliest matching index.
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
     * Exact, case-sensitive lookup from operator name to icon, falling back to ic_launcher when no
     * name matches. For example, "BSNL" yields ic_bsnl while "BIGTV" gets the launcher icon.
     * opName must be non-null.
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
