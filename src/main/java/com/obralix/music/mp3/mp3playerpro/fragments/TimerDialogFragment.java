/*
 * Builds the sleep-timer dialog. The title's minutes left are the listener's stop moment minus
 * SystemClock.elapsedRealtime, and a tap on an entry sends back a new stop moment or 0. The
 * listener must be set before the dialog is created; without one the title is the plain one and
 * taps do nothing.
 */
package com.obralix.music.mp3.mp3playerpro.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;

import com.obralix.music.mp3.mp3playerpro.R;

/**
 * The sleep timer: shows the time left of the timer now set and lets the user pick a length or
 * turn it off. The value handed on is the elapsed-realtime moment to stop at, 0 for off.
 */
public class TimerDialogFragment extends DialogFragment {
    /**
     * Minutes of each entry of R.array.timer_choices; 0 is "Off".
     */
    static final int[] MINUTES = {0, 15, 30, 60, 90};

    public interface TimerDialogListener {
        long getTimerValue();

        void setTimerValue(long value);
    }

    private TimerDialogListener listener;

    public void setListener(TimerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        long left = listener == null ? 0L : listener.getTimerValue() - SystemClock.elapsedRealtime();
        if (left > 0) {
            // Rounds the minutes up, so any part of a minute counts: 61,000 ms left gives (61,000
            // + 59,999) / 60,000 = 2, and 1 ms left gives 1.
            builder.setTitle(getString(R.string.msg_timer_remaining, (int) ((left + 59999) / 60000)));
        } else {
            builder.setTitle(R.string.title_sleep_timer);
        }
        builder.setItems(R.array.timer_choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    int minutes = MINUTES[which];
                    // which is the tapped entry's index into MINUTES; 30 minutes gives now +
                    // 1,800,000 ms, while the Off entry sends 0.
                    listener.setTimerValue(minutes == 0 ? 0L : SystemClock.elapsedRealtime() + minutes * 60000L);
                }
            }
        });
        return builder.create();
    }
}
