/*
 * Tracks a PlayerState beside one MediaPlayer and checks it before each call. The expected order
 * is setDataSource, then prepare, which is asynchronous, then onPrepared starts playback; reset
 * returns to IDLE for a new source, and release ends the player for good. setState is the one
 * place the state changes, and it tells the service each time.
 */
package com.obralix.music.mp3.mp3playerpro.service;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Wraps MediaPlayer and keeps its state. Every change goes to the service (notification, screens,
 * remote control); a prepared song starts at once and its end goes to onSongFinished.
 */
public class MediaPlayerWrapper implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private final MusicServiceLocal service;
    private final MediaPlayer player;
    private PlayerState state;
    private String path;

    public MediaPlayerWrapper(MusicServiceLocal service) {
        this.service = service;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        state = PlayerState.IDLE;
    }

    private void setState(PlayerState newState) {
        state = newState;
        // The field is updated before the service is told, so a callback that reads getState sees
        // the new value.
        service.onPlayerStateChanged(newState);
        service.broadcastPlayerState(newState);
        service.updateRemoteControlState(newState);
    }

    public PlayerState getState() {
        return state;
    }

    /**
     * The path of the song set as source, null while none is.
     */
    public String getPath() {
        return path;
    }

    public boolean isPlaying() {
        return state == PlayerState.STARTED;
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
        // Path and state change only after MediaPlayer accepts the source; if it throws
        // IOException they stay as they were.
        this.path = path;
        setState(PlayerState.INITIALIZED);
    }

    public void prepare() {
        // PREPARING is set before prepareAsync, so onPrepared, which calls start, finds a state
        // that start accepts.
        setState(PlayerState.PREPARING);
        player.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        start();
    }

    public void start() {
        switch (state) {
            case PREPARING:
            case STARTED:
            case PAUSED:
            case COMPLETED:
                player.start();
                setState(PlayerState.STARTED);
                break;
            // IDLE, INITIALIZED, STOPPED, ERROR and RELEASE reach this branch, and the call is
            // ignored.
            default:
                break;
        }
    }

    public void pause() {
        if (state == PlayerState.STARTED) {
            player.pause();
            setState(PlayerState.PAUSED);
        }
    }

    public void stop() {
        switch (state) {
            case PREPARING:
            case STARTED:
            case PAUSED:
            case COMPLETED:
                player.stop();
                setState(PlayerState.STOPPED);
                break;
            default:
                break;
        }
    }

    public void reset() {
        player.reset();
        path = null;
        setState(PlayerState.IDLE);
    }

    public void release() {
        player.release();
        // A released MediaPlayer cannot be used again, so a new wrapper is needed for further
        // playback.
        setState(PlayerState.RELEASE);
    }

    public void seekTo(int position) {
        if (state == PlayerState.STARTED || state == PlayerState.PAUSED || state == PlayerState.COMPLETED) {
            player.seekTo(position);
        }
    }

    public int getCurrentPosition() {
        // Gives 0 after release or an error instead of asking the player.
        return state == PlayerState.RELEASE || state == PlayerState.ERROR ? 0 : player.getCurrentPosition();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // COMPLETED is set before onSongFinished, so start and seekTo still act on the player from
        // within the service's handling.
        setState(PlayerState.COMPLETED);
        service.onSongFinished();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        setState(PlayerState.ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }
}
