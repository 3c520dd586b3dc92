/*
 * Loads the library in the background, then on the main thread replaces the given list's contents
 * with it and reports success. The list is changed only in onPostExecute, so readers on the main
 * thread never see it half filled.
 */
package com.obralix.music.mp3.mp3playerpro.data;

import android.content.Context;
import android.os.AsyncTask;

import com.obralix.music.mp3.mp3playerpro.model.Song;

import java.util.List;

/**
 * Re-reads the device's music in the background and puts it into the given list in place, so
 * everyone holding the cached list sees the new songs.
 */
public class PlaylistImportTask extends AsyncTask<Void, Void, List<Song>> {

    public interface ImportListener {
        void onImportFinished(boolean isSuccess);
    }

    private final Context context;
    private final List<Song> songs;
    private final ImportListener listener;

    public PlaylistImportTask(Context context, List<Song> songs, ImportListener listener) {
        this.context = context.getApplicationContext();
        this.songs = songs;
        this.listener = listener;
    }

    @Override
    protected List<Song> doInBackground(Void... params) {
        try {
            return SongLoader.loadSongs(context, "");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Song> loaded) {
        if (loaded != null) {
            // Cleared and refilled rather than replaced, so references others hold to this list
            // stay valid.
            songs.clear();
            songs.addAll(loaded);
        }
        if (listener != null) {
            listener.onImportFinished(loaded != null);
        }
    }
}
