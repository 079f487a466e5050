/*
 * Reuses the inherited recharge form and changes only what differs. commandPrefix picks the
 * command letter. bindViews keeps the parent's binding, then caps the number at ten characters and
 * shows the contact-picker icon. A tap on that icon opens the system phone picker, every other
 * click goes to the parent's handler, and onActivityResult writes the picked number back into the
 * field.
 */
package com.belnodex.smartnet.dialog_fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;

import com.belnodex.smartnet.R;
import com.belnodex.smartnet.helper.ApplicationConstant;

/**
 * The DTH recharge form, sending a mobile recharge ("M" command); the number can also be picked
 * from contacts.
 */
public class PrepaidRechargeDialogFragment extends DTHRechargeDialogFragment {

    @Override
    protected String commandPrefix() {
        return "M";
    }

    @Override
    protected void bindViews(View rootView) {
        // super.bindViews runs first so that the limit, hint, label and visibility set below
        // override whatever the parent applied to the same views.
        super.bindViews(rootView);
        ApplicationConstant.setEditTextMaxLength(mPhone_editText, 10);
        mPhone_editText.setHint("Mobile Number");
        mRecharge_button.setText("Recharge");
        mImageViewPicNumber.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the picker icon is handled here; the parent still handles the recharge button.
        if (v.getId() == R.id.imageViewPicNumber) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), CONTACTPICK);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed pick made with this fragment's CONTACTPICK code is handled; a cancelled
        // picker returns RESULT_CANCELED and is ignored.
        if (requestCode == CONTACTPICK && resultCode == Activity.RESULT_OK && data != null) {
            Cursor cursor = getActivity().getContentResolver().query(data.getData(),
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The last ten digits, without spaces or a country code.
                    String number = cursor.getString(0).replaceAll("[^0-9]", "");
                    // For example, "+91 98123-45678" strips to "919812345678" and keeps
                    // "9812345678". A number of ten digits or fewer is kept whole, because the
                    // start index never drops below zero.
                    mPhone_editText.setText(number.substring(Math.max(0, number.length() - 10)));
                }
                cursor.close();
            }
        }
    }
}
