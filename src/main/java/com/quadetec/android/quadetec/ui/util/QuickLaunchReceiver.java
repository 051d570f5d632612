package com.quadetec.android.quadetec.ui.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadetec.android.quadetec.Quadetec;

public class QuickLaunchReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Quadetec is started only when it is not already running. CLEAR_TOP removes any
            // activities above an existing instance. A cancelled PendingIntent is only logged.
            if (!Quadetec.isAppRunning()) {
                Intent fintent = new Intent(context, Quadetec.class);
                fintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent.getActivity(context, 0, fintent, PendingIntent.FLAG_IMMUTABLE).send();
            }
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
