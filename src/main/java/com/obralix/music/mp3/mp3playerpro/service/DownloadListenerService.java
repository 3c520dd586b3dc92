package com.obralix.music.mp3.mp3playerpro.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class DownloadListenerService extends BroadcastReceiver {
    public interface DownloadCompleteListener {
        public abstract void onDownloadComplete(String uri);
    }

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

        // Only download-complete broadcasts are handled. An instance made with the no-arg
        // constructor has a null listener and notifies nobody.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // Read from an extra named "uri". This is null when the sender did not put that extra.
            String uri = intent.getStringExtra("uri");

            if (listener != null) {
                listener.onDownloadComplete(uri);
            }
        }
    }

}
