package com.belnodex.smartnet.helper;

import android.content.Context;
import android.telephony.SubscriptionManager;

/**
 * Tells whether the phone has two active SIMs, so that an SMS request can ask which to send from.
 */
public class TelephonyInfo {

    private final boolean dualSIM;

    private TelephonyInfo(boolean dualSIM) {
        this.dualSIM = dualSIM;
    }

    public static TelephonyInfo getInstance(Context context) {
        boolean dualSIM = false;
        try {
            dualSIM = SubscriptionManager.from(context).getActiveSubscriptionInfoCount() > 1;
        } catch (SecurityException e) {
            // Without READ_PHONE_STATE the SIMs cannot be listed; the default SIM sends.
        }
        return new TelephonyInfo(dualSIM);
    }

    public boolean isDualSIM() {
        return dualSIM;
    }
}
