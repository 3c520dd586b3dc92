/*
 * Holds the bound MusicServiceLocal in static fields shared by the whole process, plus one
 * listener told when the service connects or disconnects. bind starts and binds the service once;
 * later binds only announce readiness again. Every other method checks service for null first, so
 * a call before onServiceConnected or after unbindService gets the default answer: an empty queue,
 * a null song, 0, false or RELEASE.
 */
package com.obralix.music.mp3.mp3playerpro.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.obralix.music.mp3.mp3playerpro.model.Song;
import com.obralix.music.mp3.mp3playerpro.service.MusicServiceLocal;
import com.obralix.music.mp3.mp3playerpro.service.PlayerState;
import com.obralix.music.mp3.mp3playerpro.service.RepeatMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens' door to MusicServiceLocal: binds it and forwards each call. While the service is
 * not bound, queries answer as an empty, released player and commands do nothing.
 */
public class PlayerController {

    public interface PlayerServiceListener {
        void onPlaybackReady();

        void onPlaybackIdle();
    }

    private static MusicServiceLocal service;
    /**
     * One listener at a time; each bind replaces the one before.
     */
    private static PlayerServiceListener listener;

    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to the service's LocalBinder, so this works only for the
            // in-process MusicServiceLocal.
            service = ((MusicServiceLocal.LocalBinder) binder).getService();
            if (listener != null) {
                listener.onPlaybackReady();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the service is lost, not on unbindService, which clears
            // service itself.
            service = null;
            if (listener != null) {
                listener.onPlaybackIdle();
            }
        }
    };

    public static void bind(Context context, PlayerServiceListener serviceListener) {
        listener = serviceListener;
        if (service != null) {
            // As a new binding would, the listener hears of it once the caller's own set-up is done.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Skips the call when another bind has replaced the listener, or the service
                    // went away, before the post ran.
                    if (service != null && listener == serviceListener) {
                        serviceListener.onPlaybackReady();
                    }
                }
            });
            return;
        }
        Intent intent = new Intent(context, MusicServiceLocal.class);
        // Starting the service as well as binding it keeps it alive after unbindService until it
        // is stopped.
        context.startService(intent);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public static void unbindService(Context context) {
        if (service != null) {
            try {
                // unbindService throws IllegalArgumentException for a connection not bound through
                // this context; that is caught, service is cleared either way, and the listener is
                // not told.
                context.unbindService(connection);
            } catch (IllegalArgumentException ignored) {
                // not bound through this context
            }
            service = null;
        }
    }

    public static boolean isBound() {
        return service != null;
    }

    public static List<Song> getQueue() {
        // A new empty list when unbound; otherwise the service's own list.
        return service == null ? new ArrayList<Song>() : service.getPlaylist();
    }

    /**
     * Sets the queue and plays the given song of it.
     */
    public static void setSongListFrom(List<Song> songs, Song song) {
        if (service != null) {
            // The queue is set first, then the current song, with playCurrent last, so the song
            // that starts is the one just chosen.
            service.setPlaylist(songs);
            service.setCurrentSong(song);
            service.playCurrent();
        }
    }

    public static void setSongList(List<Song> songs) {
        if (service != null) {
            service.setPlaylist(songs);
        }
    }

    public static void setSourceName(String name) {
        if (service != null) {
            service.setSourceName(name);
        }
    }

    public static String getCurrentPlaylistName() {
        // An empty name when unbound, the same as for the Songs page's full list.
        return service == null ? "" : service.getSourceName();
    }

    public static Song getCurrentSong() {
        return service == null ? null : service.getCurrentSong();
    }

    public static void setCurrentSong(Song song) {
        if (service != null) {
            service.setCurrentSong(song);
        }
    }

    /**
     * Starts the current song when it is not the one loaded in the player (or the player was
     * dropped by reset), else pauses or resumes.
     */
    public static void play() {
        if (service == null || service.getCurrentSong() == null) {
            return;
        }
        // After reset the song is no longer loaded, so this call starts it through playCurrent;
        // while it is loaded, each call switches between pause and resume.
        if (!service.isCurrentSongLoaded()) {
            service.playCurrent();
        } else {
            service.togglePlayback();
        }
    }

    public static void previous() {
        if (service != null) {
            service.playPrevious();
        }
    }

    public static void next() {
        if (service != null) {
            service.playNext();
        }
    }

    /**
     * Drops the player (after an error); the next play builds a new one.
     */
    public static void reset() {
        if (service != null) {
            service.stopAndRelease();
        }
    }

    public static PlayerState getState() {
        return service == null ? PlayerState.RELEASE : service.getPlayerState();
    }

    public static boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    public static int getCurrentPosition() {
        return service == null ? 0 : service.getPlaybackPosition();
    }

    public static int getDuration() {
        return service == null ? 0 : service.getDuration();
    }

    public static void setPosition(int position) {
        if (service != null) {
            service.seekTo(position);
        }
    }

    public static int getAudioSessionId() {
        return service == null ? 0 : service.getAudioSessionId();
    }

    public static long getSleepTimer() {
        // 0 when unbound, the same value TimerDialogFragment treats as no timer.
        return service == null ? 0L : service.getSleepTimerMillis();
    }

    /**
     * The argument is an absolute SystemClock.elapsedRealtime moment, as TimerDialogFragment
     * computes it, not a length.
     */
    public static void setSleepTimer(long elapsedRealtime) {
        if (service != null) {
            service.setSleepTimer(elapsedRealtime);
        }
    }

    public static boolean isShuffle() {
        return service != null && service.isShuffle();
    }

    public static void setShuffle(boolean shuffle) {
        if (service != null) {
            service.setShuffle(shuffle);
        }
    }

    public static RepeatMode getRepeatMode() {
        // Null when unbound, unlike the other queries, so callers must check for it.
        return service == null ? null : service.getRepeatMode();
    }

    public static void setRepeatMode(RepeatMode repeatMode) {
        if (service != null) {
            service.setRepeatMode(repeatMode);
        }
    }
}
