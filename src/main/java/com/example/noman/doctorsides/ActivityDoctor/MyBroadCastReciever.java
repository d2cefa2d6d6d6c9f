/*
 * Posts a reminder notification each time a broadcast arrives, first creating its channel where
 * the platform needs one. Tapping the notification opens MainActivity, which forwards a kept login
 * onward.
 */
package com.example.noman.doctorsides.ActivityDoctor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Answers the repeating alarm that PatientLoginMainActivity.resetBroadCast arms: it reminds the
 * user to look at the immediate requests (notification 5, cleared when that screen opens).
 */
public class MyBroadCastReciever extends BroadcastReceiver {

    private static final String CHANNEL = "requests";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android O on; creating one again with an existing id leaves that
        // channel as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Requests", NotificationManager.IMPORTANCE_DEFAULT));
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
        // The fixed id 5 makes each new alarm replace the previous reminder instead of adding
        // another one.
        manager.notify(5, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle("Immediate requests")
                .setContentText("Open the app to see your immediate requests.")
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
