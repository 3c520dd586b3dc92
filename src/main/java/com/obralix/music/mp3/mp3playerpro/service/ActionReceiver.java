/*
 * Maps each notification button's broadcast action to a MusicServiceLocal call; any other action
 * is ignored.
 */
package com.obralix.music.mp3.mp3playerpro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Runs the notification's buttons on the service.
 */
public class ActionReceiver extends BroadcastReceiver {
    private final MusicServiceLocal service;

    public ActionReceiver(MusicServiceLocal service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ServiceAction.ACTION_PLAY_PAUSE.action.equals(action)) {
            service.togglePlayback();
        } else if (ServiceAction.ACTION_NEXT.action.equals(action)) {
            service.playNext();
            // Skipping a track also broadcasts the change, which the play/pause branch does not
            // do.
            service.broadcastNextPrevious();
        } else if (ServiceAction.ACTION_PREVIOUS.action.equals(action)) {
            service.playPrevious();
            service.broadcastNextPrevious();
        } else if (ServiceAction.ACTION_CLOSE.action.equals(action)) {
            service.stop();
            // Close stops playback; stopForeground(true) then leaves the foreground state and
            // removes the notification.
            service.stopForeground(true);
        }
    }
}
