package com.belnodex.smartnet.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

/**
 * Hands each incoming SMS body to the open screen as the local broadcast "read_sms" with extra
 * "SMSBody", where MainActivity reads the gateway's replies.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A long SMS arrives in parts; they are joined into one body.
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            body.append(message.getMessageBody());
        }
        Intent readSms = new Intent("read_sms");
        readSms.putExtra("SMSBody", body.toString());
        LocalBroadcastManager.getInstance(context).sendBroadcast(readSms);
    }
}
