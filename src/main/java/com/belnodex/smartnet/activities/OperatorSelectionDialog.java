/*
 * Builds its list from the local database rather than from the network. onCreateView reads the
 * "frompage" and "SERVICETYPE" arguments, loads the operators of that type through DBHelper, and
 * either fills the list through OperatorAdapter or shows the empty message. A tap looks the
 * operator up by row position in that same list, reports its id, name and type to the host
 * activity, and then closes the dialog. The host activity must implement OnCompleteListener,
 * because the click handler casts getActivity() to it.
 */
package com.belnodex.smartnet.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnodex.smartnet.R;
import com.belnodex.smartnet.adapters.OperatorAdapter;
import com.belnodex.smartnet.helper.DBHelper;
import com.belnodex.smartnet.model.OperatorList;

import java.util.List;

/**
 * Lists the stored operators of the type in "SERVICETYPE"; the one tapped goes back to the
 * activity's onComplete together with "frompage", the service that asked.
 */
public class OperatorSelectionDialog extends DialogFragment {

    /**
     * Implemented by the host activity. frompage is handed back unchanged from the "frompage"
     * argument.
     */
    public interface OnCompleteListener {
        void onComplete(String opId, String operatorName, String opType, String frompage);
    }

    /**
     * Kept as a field so the click listener can map a row position back to the operator shown in
     * that row.
     */
    private List<OperatorList> operatorLists;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.operator, container, false);
        ListView mList = rootView.findViewById(R.id.activity_main_listview);
        TextView mEmptyRecordView = rootView.findViewById(R.id.empty_view);
        ProgressBar mRegistrationProgressBar = rootView.findViewById(R.id.registrationProgressBar);
        // The layout's progress bar stays hidden, because the database query below runs on this
        // thread before the view is returned.
        mRegistrationProgressBar.setVisibility(View.GONE);

        final String frompage = getArguments().getString("frompage");
        operatorLists = new DBHelper(getActivity()).fetchAllOperatorByType(getArguments().getString("SERVICETYPE"));
        // When no operators are found, no adapter is set, so the list stays empty and the message
        // takes its place.
        if (operatorLists.size() > 0) {
            mList.setAdapter(new OperatorAdapter(getActivity(), operatorLists));
        } else {
            mEmptyRecordView.setText("No Operator Found...!");
            mEmptyRecordView.setVisibility(View.VISIBLE);
        }
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OperatorList operator = operatorLists.get(position);
                ((OnCompleteListener) getActivity()).onComplete(operator.getOpId(), operator.getOpName(), operator.getOpType(), frompage);
                // The dialog is dismissed only after the callback, so the host has the choice
                // before the dialog goes away.
                dismiss();
            }
        });
        return rootView;
    }
}
