/*
 * Hands each broadcast it receives, with its context and intent, to a RemoteControlListener when
 * one is set; without a listener the broadcast is ignored.
 */
package com.obralix.music.mp3.mp3playerpro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RemoteControlReceiver extends BroadcastReceiver {

    private RemoteControlListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onRemoteControl(context, intent);
        }
    }

    public interface RemoteControlListener {
        void onRemoteControl(Context context, Intent intent);
    }
}
