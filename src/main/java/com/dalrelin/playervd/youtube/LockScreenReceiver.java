/*
 * On any broadcast it receives, it posts true to the shared view model's pause value so that its
 * observers can pause playback.
 */
package com.dalrelin.playervd.youtube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LockScreenReceiver extends BroadcastReceiver {
    public LockScreenReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MediaUtils.getYtViewModel().getPause().postValue(true);
    }
}
