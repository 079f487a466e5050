/*
 * Lists the operators stored locally for one type, which is taken from the "OPERATORTYPE" extra.
 * Tapping a row opens RechargeActivity with that operator's code and name, passes on the
 * RECHARGETYPE and InitialPos extras it was given, and finishes this screen, so Back skips it.
 */
package com.belnodex.smartnet.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnodex.smartnet.R;
import com.belnodex.smartnet.adapters.OperatorAdapter;
import com.belnodex.smartnet.helper.DBHelper;
import com.belnodex.smartnet.model.OperatorList;

import java.util.ArrayList;
import java.util.List;

public class OperatorSelectionActvity extends AppCompatActivity {

    private ListView mList;
    private TextView mEmptyRecordView;
    private ProgressBar mRegistrationProgressBar;
    Context ctx;
    OperatorAdapter adapter;
    List<OperatorList> operatorLists = new ArrayList<>();
    private int SELECTOPERATOR = 1101;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.operator);

        bindViews();
    }


    private void bindViews() {
        // The application context is used for the database, the adapter and the tap Intent.
        ctx = getApplicationContext();
        mList = findViewById(R.id.activity_main_listview);
        mEmptyRecordView = findViewById(R.id.empty_view);
        mRegistrationProgressBar = findViewById(R.id.registrationProgressBar);
        // Loads the rows before the click listener is attached; tap positions index the same
        // operatorLists that the adapter shows.
        GetOperatorList();
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Intent mIntent = new Intent(ctx, RechargeActivity.class);
                mIntent.putExtra("RECHARGETYPE", getIntent().getStringExtra("RECHARGETYPE"));
                mIntent.putExtra("InitialPos", getIntent().getStringExtra("InitialPos"));
                // The position maps straight into operatorLists because that list, unfiltered, is
                // the adapter's data.
                mIntent.putExtra("OPERATOR_OPCODE", operatorLists.get(position).getOpId());
                mIntent.putExtra("OPERATOR", operatorLists.get(position).getOpName());
                startActivity(mIntent);
                finish();
            }
        });
    }

    private void GetOperatorList() {
        // The progress bar is hidden at once because the database read below is synchronous.
        mRegistrationProgressBar.setVisibility(View.GONE);
        DBHelper dbHelper = new DBHelper(ctx);
        operatorLists = dbHelper.fetchAllOperatorByType(getIntent().getStringExtra("OPERATORTYPE"));
        // With no rows, no adapter is set and only the message shows, so no row can be tapped.
        if (operatorLists.size() > 0) {
            adapter = new OperatorAdapter(ctx, operatorLists);
            mList.setAdapter(adapter);
        } else {
            mEmptyRecordView.setText("No Operator Found...!");
            mEmptyRecordView.setVisibility(View.VISIBLE);
        }
    }
}
