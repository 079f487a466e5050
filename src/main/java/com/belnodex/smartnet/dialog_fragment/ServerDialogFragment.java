/*
 * Edits the one "server_number" preference. The field opens with the stored value. The button
 * saves the trimmed entry through PrefUtils, starts DashBoardFragment in a fresh task, and
 * dismisses the dialog. A blank entry only sets a field error and leaves the dialog open.
 */
package com.belnodex.smartnet.dialog_fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belnodex.smartnet.R;
import com.belnodex.smartnet.activities.DashBoardFragment;
import com.belnodex.smartnet.helper.PrefUtils;

/**
 * Asks for the number of the gateway's SMS server, which every SMS request is sent to, and opens
 * the dashboard once it is saved.
 */
public class ServerDialogFragment extends DialogFragment implements View.OnClickListener {

    private EditText mServerNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.server_dialog, container, false);
        mServerNumber = rootView.findViewById(R.id.phone_editText);
        mServerNumber.setText(PrefUtils.getFromPrefs(getActivity(), "server_number", ""));
        Button mBtnSet = rootView.findViewById(R.id.btnSet);
        mBtnSet.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        String serverNumber = mServerNumber.getText().toString().trim();
        // Trimming first means an entry of spaces alone counts as empty and is not saved.
        if (TextUtils.isEmpty(serverNumber)) {
            mServerNumber.setError("Enter Server Number");
        } else {
            // Clears an error left by an earlier blank attempt.
            mServerNumber.setError(null);
            PrefUtils.saveToPrefs(getActivity(), "server_number", serverNumber);
            Intent intent = new Intent(getActivity(), DashBoardFragment.class);
            // NEW_TASK together with CLEAR_TASK removes the existing back stack, so Back from the
            // dashboard does not return to the screen that showed this dialog.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            dismiss();
        }
    }
}
