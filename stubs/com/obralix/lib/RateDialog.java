/*
 * Small replacement for the maker's rate-the-app dialog (not served by any registry; see README.md).
 * The dialog is due once the given number of days has passed since first use and the user has not
 * rated or sent feedback yet; "Later" starts the count again. isClosed() reports that the shown
 * dialog was closed, however it was closed.
 */
package com.obralix.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateDialog {
    private static final String PREFS = "com.obralix.lib.RATE_DIALOG";
    private static final String FIRST_USE = "FIRST_USE";
    private static final String DONE = "DONE";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static volatile boolean closed = false;

    public static boolean isClosed() {
        return closed;
    }

    public static void setClosed(boolean isClosed) {
        closed = isClosed;
    }

    static long firstUseTime(Context context) {
        SharedPreferences prefs = prefs(context);
        long first = prefs.getLong(FIRST_USE, 0L);
        if (first == 0L) {
            first = System.currentTimeMillis();
            prefs.edit().putLong(FIRST_USE, first).apply();
        }
        return first;
    }

    /**
     * Shows the dialog when it is due and tells whether it did.
     */
    public static boolean showIfNeeded(final Activity activity, int days, final String email, String appName) {
        SharedPreferences prefs = prefs(activity);
        if (prefs.getBoolean(DONE, false)
                || System.currentTimeMillis() - firstUseTime(activity) < days * DAY_MILLIS) {
            return false;
        }
        closed = false;
        new AlertDialog.Builder(activity)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy " + appName + ", please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        markDone(activity);
                        String id = activity.getPackageName();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
                        }
                    }
                })
                .setNeutralButton("Feedback", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        markDone(activity);
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
                        } catch (ActivityNotFoundException ignored) {
                        }
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs(activity).edit().putLong(FIRST_USE, System.currentTimeMillis()).apply();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        closed = true;
                    }
                })
                .show();
        return true;
    }

    private static void markDone(Context context) {
        prefs(context).edit().putBoolean(DONE, true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
