/*
 * Receives the sleep timer's broadcast and ends playback through the service that setService
 * handed over.
 */
package com.obralix.music.mp3.mp3playerpro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The sleep timer's alarm: stops playback and clears the timer.
 */
public class SleepTimerReceiver extends BroadcastReceiver {
    private MusicServiceLocal service;

    public void setService(MusicServiceLocal service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast that arrives before setService has supplied a service is ignored.
        if (service != null) {
            service.stop();
            service.cancelSleepTimer();
        }
    }
}
