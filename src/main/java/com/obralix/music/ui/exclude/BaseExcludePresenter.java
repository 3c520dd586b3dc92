/*
 * Binds to one page through attachView, which installs loadSongs as the page's reloader.
 * Subclasses supply loadSongs and call moveSongs.
 */
package com.obralix.music.ui.exclude;

import android.content.Context;

import com.obralix.music.mp3.mp3playerpro.data.SongLoader;
import com.obralix.music.mp3.mp3playerpro.model.Song;

import java.util.List;

/**
 * Loads a page of the exclude screen and moves songs through the one store of excluded songs.
 */
public abstract class BaseExcludePresenter<V extends BaseExcludeFragment> {
    protected final Context context;
    protected V view;

    protected BaseExcludePresenter(Context context) {
        this.context = context;
    }

    public void attachView(V view) {
        this.view = view;
        view.setReloader(new Runnable() {
            @Override
            public void run() {
                loadSongs();
            }
        });
    }

    public void detachView() {
        // Later moves still update the store but skip the page; the reloader stays installed on
        // the page.
        view = null;
    }

    public abstract void loadSongs();

    /**
     * Excludes the songs (exclude true) or brings them back; the page clears its ticks and the
     * screen reloads both pages.
     */
    protected void moveSongs(List<Song> songs, boolean exclude) {
        // The store changes even when no page is attached.
        SongLoader.setExcluded(context, songs, exclude);
        if (view != null) {
            // Ticks are cleared before the screen reloads, so reloaded rows start unticked.
            view.clearSelection();
            view.onSongsMoved();
        }
    }
}
