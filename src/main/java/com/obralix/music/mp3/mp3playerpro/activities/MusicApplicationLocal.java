/*
 * Starts MusicServiceLocal when the application process is created, which happens before any of
 * its activities start; onTerminate only defers to the superclass.
 */
package com.obralix.music.mp3.mp3playerpro.activities;

import android.app.Application;
import android.content.Intent;

import com.obralix.music.mp3.mp3playerpro.service.MusicServiceLocal;

public class MusicApplicationLocal extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        startService(new Intent(this, MusicServiceLocal.class));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
