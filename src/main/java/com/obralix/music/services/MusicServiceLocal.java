/*
 * Bound Android service that builds a ServicePlayer and a LocalBinder in onCreate and returns that
 * binder from onBind.
 */
package com.obralix.music.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.obralix.music.services.player.ServicePlayer;

@Deprecated
public class MusicServiceLocal extends Service {

    private Context context;

    private IBinder binder;
    private ServicePlayer player;
    private boolean bound = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        binder = new LocalBinder();
        player = new ServicePlayer(this);
    }

    public class LocalBinder extends Binder {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Android runs onCreate before onBind, so the player is normally set already; this
        // recreates it only when it is null.
        if (player == null) {
            player = new ServicePlayer(this);
        }
        return binder;
    }

}
