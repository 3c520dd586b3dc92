/*
 * Runs the song scan off the main thread and stores the result in the shared cache from that
 * background thread. It then passes the same list to the listener on the main thread; the listener
 * may be null.
 */
package com.obralix.music.mp3.mp3playerpro.data;

import android.content.Context;
import android.os.AsyncTask;

import com.obralix.music.mp3.mp3playerpro.model.Song;

import java.util.List;

/**
 * Reads the device's music in the background, keeps it in DataCache 11 and hands it to the
 * listener on the main thread.
 */
public class MediaScanTask extends AsyncTask<Void, Void, List<Song>> {

    public interface MediaScanListener {
        void onSongsLoaded(List<Song> songs);
    }

    private final Context context;
    private final MediaScanListener listener;

    public MediaScanTask(Context context, MediaScanListener listener) {
        // Application context, so a task still running after its screen closes does not keep that
        // screen alive.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected List<Song> doInBackground(Void... params) {
        // An empty sort order gives title order.
        List<Song> songs = SongLoader.loadSongs(context, "");
        DataCache.getInstance().put(11, songs);
        return songs;
    }

    @Override
    protected void onPostExecute(List<Song> songs) {
        if (listener != null) {
            listener.onSongsLoaded(songs);
        }
    }
}
