/*
 * Listens for the DownloadManager completion broadcast, looks up that download's local file URI,
 * and passes it to an optional callback. An instance built with the no-argument constructor does
 * the lookup but reports nothing unless the listener field is set later.
 */
package com.obralix.music.mp3.mp3playerpro.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

public class DownloadListenerService extends BroadcastReceiver {
    public interface DownloadCompleteListener {
        public abstract void onDownloadComplete(String uri);
    }

    /**
     * Public and nullable, so callers can attach or replace the callback after construction; null
     * means results are dropped.
     */
    public DownloadCompleteListener listener;

    public DownloadListenerService() {
    }

    public DownloadListenerService(DownloadCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("got here");
        PreferenceManager.getDefaultSharedPreferences(context).edit();

        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // The broadcast carries the download's id; DownloadManager gives its local file's URI,
            // or none when it doesn't know the id.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Cursor cursor = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE))
                    .query(new DownloadManager.Query().setFilterById(id));
            String uri = cursor.moveToFirst()
                    ? cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)) : null;
            // Closed before the callback runs, so the listener only ever gets the string and never
            // the cursor.
            cursor.close();

            if (listener != null) {
                // The uri may be null when the cursor had no row for the id.
                listener.onDownloadComplete(uri);
            }
        }
    }

}
