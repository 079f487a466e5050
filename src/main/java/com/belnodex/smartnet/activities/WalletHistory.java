/*
 * Lists the wallet transfer history stored on the device inside the MainActivity frame. The
 * "connectionType" preference picks DBHelper's SMS table or its online table. This screen never
 * contacts the service, so the shared layout's search box and button are hidden. The result is
 * bound through WalletHistoryAdapter, or the empty-state text is shown when there are no rows.
 */
package com.belnodex.smartnet.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnodex.smartnet.MainActivity;
import com.belnodex.smartnet.R;
import com.belnodex.smartnet.adapters.WalletHistoryAdapter;
import com.belnodex.smartnet.helper.DBHelper;
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.helper.ServiceCallApi;
import com.belnodex.smartnet.model.WalletHistoryData;

import java.util.ArrayList;
import java.util.List;

public class WalletHistory extends MainActivity {

    private ListView mActivity_main_listview;
    private TextView mEmpty_view;
    private EditText mEdittextSearchByNumber;
    private ImageView mImageViewSearch;
    ServiceCallApi service;
    Context mContext;
    private ProgressBar mRegistrationProgressBar;
    WalletHistoryAdapter walletHistoryAdapter;
    /**
     * Replaced wholesale by the DBHelper result; the adapter wraps this same list.
     */
    List<WalletHistoryData> transactionHistoryDataList = new ArrayList<>();
    PrefUtils prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the transaction_history layout, inflated into the frame inherited from
        // MainActivity.
        getLayoutInflater().inflate(R.layout.transaction_history, frameLayout);
        mContext = this;
        mActivity_main_listview = findViewById(R.id.activity_main_listview);
        mEdittextSearchByNumber = findViewById(R.id.edittextSearchByNumber);
        mImageViewSearch = findViewById(R.id.imageViewSearch);
        mRegistrationProgressBar = findViewById(R.id.registrationProgressBar);
        mEmpty_view = findViewById(R.id.empty_view);
        getWalletHistory("CR");
        // The search controls from the shared layout are hidden because this screen only reads the
        // local tables.
        mImageViewSearch.setVisibility(View.GONE);
        mEdittextSearchByNumber.setVisibility(View.GONE);
    }

    private void getWalletHistory(String cr) {
        DBHelper dbHelper = new DBHelper(mContext);
        // A missing preference reads as "", so only exactly "SMS" selects the SMS table; every
        // other value reads the online table.
        if (PrefUtils.getFromPrefs(mContext, "connectionType", "").equals("SMS")) {
            transactionHistoryDataList = dbHelper.getWalletHistoryDataSMS();
        } else {
            transactionHistoryDataList = dbHelper.getWalletHistoryData();
        }
        // With no rows the list keeps no adapter and "No Record found" is shown instead.
        if (transactionHistoryDataList.size() > 0) {
            walletHistoryAdapter = new WalletHistoryAdapter(getApplicationContext(), transactionHistoryDataList);
            mActivity_main_listview.setAdapter(walletHistoryAdapter);
        } else {
            mEmpty_view.setText("No Record found");
            mEmpty_view.setVisibility(View.VISIBLE);
        }
    }
}
