package com.dalrelin.playervd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for screen on and off: screen off runs the given pause; screen on does not resume.
 */
public class ScreenReceiver extends BroadcastReceiver {

    private final Runnable pause;

    public ScreenReceiver(Runnable pause) {
        this.pause = pause;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
            pause.run();
    }
}
