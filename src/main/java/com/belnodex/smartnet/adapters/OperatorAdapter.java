/*
 * Shows a list of operators, each row with the operator's name and an icon chosen by matching that
 * name against fixed strings. The list given to the constructor is the only data source; getCount
 * and getView read it by position. getView inflates list_row_mobile_operator only when no recycled
 * row is offered, caching the title and image views in a ViewHolder tag. It then binds the name
 * and the icon returned by getOperatorImage.
 */
package com.belnodex.smartnet.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnodex.smartnet.R;
import com.belnodex.smartnet.model.OperatorList;

import java.util.List;

public class OperatorAdapter extends BaseAdapter {

    Context mContext;
    List<OperatorList> data;
    /**
     * Static, so every OperatorAdapter shares it; each constructor call replaces it with an
     * inflater taken from the newest context.
     */
    private static LayoutInflater inflater = null;

    public OperatorAdapter(Context mContext, List<OperatorList> data) {
        this.mContext = mContext;
        this.data = data;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the OperatorList entry, so callers of getItem receive
        // an Integer equal to the index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to reuse, so the layout is inflated and its
        // children are looked up once. Reused rows take the cached holder from the tag instead.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_row_mobile_operator, null);
            viewHolder = new ViewHolder();
            viewHolder.title = convertView.findViewById(R.id.title1);
            viewHolder.list_image1 = convertView.findViewById(R.id.list_image1);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(data.get(position).getOpName());
        Drawable OperatorImageDrawable =  getOperatorImage(mContext,data.get(position).getOpName());
        viewHolder.list_image1.setImageDrawable(OperatorImageDrawable);
        // Set on every bind, so the image is visible whatever state a reused row was left in.
        viewHolder.list_image1.setVisibility(View.VISIBLE);
        return convertView;
    }

    /**
     * Maps an operator name to its icon by exact, case-sensitive comparison, and falls back to
     * ic_launcher when nothing matches. For example, "MTS" yields ic_mts while "mts" yields the
     * launcher icon. opName must be non-null because equals is called on it.
     */
    private Drawable getOperatorImage(Context mContext, String opName) {
        Drawable d = ContextCompat.getDrawable(mContext, R.mipmap.ic_launcher);

        // AIRTEL is tested apart from the else-if chain below. No name in that chain equals
        // "AIRTEL", so the icon set here is kept.
        if (opName.equals("AIRTEL")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_airtel);
        }
        if (opName.equals("VIDEOCON")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_videocon);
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
            // "RELIANCE" and "RELIANCEGSM" share ic_reliance_gsm, and "BIGTV" and "RELIANCEBIGTV"
            // share ic_reliancedth.
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_reliance_gsm);
        } else if (opName.equals("BSNL")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_bsnl);
        } else if (opName.equals("TATASKY")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_tatasky);
        } else if (opName.equals("DISHTV")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_dishtv);
        } else if (opName.equals("VIDEOCOND2H")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_videocondth);
        } else if (opName.equals("BIGTV")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_reliancedth);
        } else if (opName.equals("SUNDIRECT")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_sundth);
        } else if (opName.equals("RELIANCEGSM")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_reliance_gsm);
        } else if (opName.equals("RELIANCECDMA")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_reliance_cdma);
        } else if (opName.equals("RELIANCECDMA")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_reliance_cdma);
        } else if (opName.equals("RELIANCEBIGTV")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_reliancedth);
        } else if (opName.equals("AIRTELDTH")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_airteldth);
        } else if (opName.equals("MTNL")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_mtnl);
        } else if (opName.equals("INDICOM")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_tata_indicom);
        } else if (opName.equals("MTS")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_mts);
        } else if (opName.equals("D2H ACTIVATION")) {
            // "D2H ACTIVATION" uses the general dth icon, the same one the dashboard's second tile
            // shows.
            d = ContextCompat.getDrawable(mContext, R.mipmap.dth);
        } else if (opName.equals("MGVCL BILL")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_mgvcl);
        }
        return d;
    }


    /**
     * Holds a row's views so that getView can skip findViewById on reused rows.
     */
    static class ViewHolder {
        TextView title;
        ImageView list_image1;
    }

}
