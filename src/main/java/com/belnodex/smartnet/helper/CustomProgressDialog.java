/*
 * Creates a progress dialog with a fixed waiting message but does not show it. The dialog is not
 * cancelable, so the caller must show it and dismiss it.
 */
package com.belnodex.smartnet.helper;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgressDialog {

    public static ProgressDialog ctor(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        return dialog;
    }
}
