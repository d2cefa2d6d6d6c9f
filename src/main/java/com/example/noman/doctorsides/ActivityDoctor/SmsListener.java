package com.example.noman.doctorsides.ActivityDoctor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Receives incoming SMS and hands each one to the last bound listener (the sign-up screens read
 * their verification code from it).
 */
public class SmsListener extends BroadcastReceiver {

    public interface SmsReceiver {
        void messageReceived(String sender, String message);
    }

    /**
     * One listener at a time: binding replaces the previous one, and binding null stops delivery.
     */
    private static SmsReceiver listener;

    public static void bindListener(SmsReceiver smsReceiver) {
        listener = smsReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null)
            return;
        // A long SMS arrives as several parts. Each part is handed over separately, with the same
        // sender.
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent))
            listener.messageReceived(message.getDisplayOriginatingAddress(), message.getMessageBody());
    }
}
