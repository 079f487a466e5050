/*
 * On each alarm, builds an UpdateServiceHelper and calls updateData, then
 * updatePendingRechargeStatus. SetAlarm schedules that alarm.
 */
package com.belnodex.smartnet.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the status of pending recharges from the gateway every
 * CommonUtilities.HEART_BEAT_PULSE_DURATION.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        UpdateServiceHelper updateServiceHelper = new UpdateServiceHelper(context);
        updateServiceHelper.updateData();
        updateServiceHelper.updatePendingRechargeStatus();
    }

    public static void SetAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so calling
        // SetAlarm again replaces the earlier schedule instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // RTC_WAKEUP wakes the device. The first run comes one interval from now rather than at
        // once, and the system may batch repeats, so the timing is inexact.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + CommonUtilities.HEART_BEAT_PULSE_DURATION,
                CommonUtilities.HEART_BEAT_PULSE_DURATION, pendingIntent);
    }
}
