/*
 * Turns headset media-button and audio-becoming-noisy broadcasts into commands for
 * MusicServiceLocal, sent by startService with a MediaKeyCommand under a fixed extra key. A
 * noisy-audio broadcast always asks for a pause. A recognised key sends one command only on its
 * first ACTION_DOWN; repeats and key-up send nothing. Press state lives in static fields, so it is
 * shared by every instance and carries over from one broadcast to the next.
 */
package com.obralix.music.mp3.mp3playerpro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

public class MediaButtonIntentReceiver extends BroadcastReceiver {
    /**
     * Event time of the last press sent as its own command, used to spot a quick second
     * headset-hook press; 0 means no earlier press counts.
     */
    private static long lastKeyEventTime = 0;
    private static boolean keyDown = false;
    private static boolean longPressFired = false;

    /**
     * Only message 1 does anything, and it only sets longPressFired; any other what value is
     * ignored.
     */
    private static Handler longPressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!longPressFired) {
                        longPressFired = true;
                    }
                    break;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("android.media.AUDIO_BECOMING_NOISY".equals(action)) {
            Intent intentService = new Intent(context, MusicServiceLocal.class);
            intentService.setAction("com.obralix.music.mp3.mp3playerproACTION_MEDIA_KEY_EVENT_ALM");
            intentService.putExtra("com.obralix.music.mp3.mp3playerproMEDIA_KEY_EVENT_ALM", MediaKeyCommand.CMDPAUSE);
            // Any exception from startService is swallowed so the receiver returns normally, and
            // that command is lost.
            try {
                context.startService(intentService);
            } catch (Exception expt) {
            }
        } else if ("android.intent.action.MEDIA_BUTTON".equals(action)) {
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (keyEvent == null) {
                return;
            }

            int keycode = keyEvent.getKeyCode();
            int keyAction = keyEvent.getAction();
            long eventtime = keyEvent.getEventTime();

            MediaKeyCommand command = null;
            // Keys not listed leave command null, so they are neither sent nor aborted and other
            // receivers still get them.
            switch (keycode) {
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    command = MediaKeyCommand.CMDNEXT;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    command = MediaKeyCommand.CMDPREVIOUS;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    command = MediaKeyCommand.CMDPLAY;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    command = MediaKeyCommand.CMDPAUSE;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    command = MediaKeyCommand.CMDTOGGLEPAUSE;
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    command = MediaKeyCommand.CMDSTOP;
                    break;
            }

            if (command != null) {
                if (keyAction == KeyEvent.ACTION_DOWN) {
                    // A held key sends repeated ACTION_DOWN events with growing repeat counts;
                    // only the first starts a command.
                    if (keyEvent.getRepeatCount() == 0) {
                        Intent intentService = new Intent(context, MusicServiceLocal.class);
                        intentService.setAction("com.obralix.music.mp3.mp3playerproACTION_MEDIA_KEY_EVENT_ALM");
                        // A second headset-hook press within 100 ms skips to the next track
                        if (keycode == KeyEvent.KEYCODE_HEADSETHOOK &&
                                eventtime - lastKeyEventTime < 100) {
                            intentService.putExtra("com.obralix.music.mp3.mp3playerproMEDIA_KEY_EVENT_ALM", MediaKeyCommand.CMDNEXT);
                            try {
                                context.startService(intentService);
                            } catch (Exception expt) {
                            }
                            // Resetting to 0 makes a third quick press, say at 5150, differ by
                            // 5150 and toggle again rather than skip once more.
                            lastKeyEventTime = 0;
                        } else {
                            Log.d("DEVLOG", "DEVLOG command : " + command.toString());
                            intentService.putExtra("com.obralix.music.mp3.mp3playerproMEDIA_KEY_EVENT_ALM", command);
                            try {
                                context.startService(intentService);
                            } catch (Exception expt) {

                            }
                            lastKeyEventTime = eventtime;
                        }
                        // Each new press clears the long-press flag left over from the previous
                        // one.
                        longPressFired = false;
                        keyDown = true;
                    }
                } else {
                    // Any other action (key-up) cancels a pending message 1, so a long press can't
                    // be flagged after release.
                    longPressHandler.removeMessages(1);
                    keyDown = false;
                }
                // Consumes recognised keys, down or up, so lower-priority receivers of an ordered
                // broadcast don't act on them as well.
                if (isOrderedBroadcast()) {
                    abortBroadcast();
                }
            }
        }
    }
}
