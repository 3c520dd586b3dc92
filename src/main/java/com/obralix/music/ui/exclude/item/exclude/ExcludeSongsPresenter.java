package com.obralix.music.ui.exclude.item.exclude;

import android.content.Context;

import com.obralix.music.mp3.mp3playerpro.data.SongLoader;
import com.obralix.music.mp3.mp3playerpro.model.Song;

import java.util.List;

/**
 * The Exclude page: the excluded songs; the ticked ones come back into the library.
 */
public class ExcludeSongsPresenter {
    private final Context context;
    private ExcludeSongsFragment view;

    public ExcludeSongsPresenter(Context context) {
        this.context = context;
    }

    public void attachView(ExcludeSongsFragment view) {
        this.view = view;
        view.setReloader(new Runnable() {
            @Override
            public void run() {
                loadSongs();
            }
        });
    }

    public void detachView() {
        view = null;
    }

    public void loadSongs() {
        if (view != null) {
            view.showSongs(SongLoader.loadExcludedSongs(context));
        }
    }

    public void includeSongs(List<Song> songs) {
        SongLoader.setExcluded(context, songs, false);
        if (view != null) {
            view.clearSelection();
            view.onSongsMoved();
        }
    }
}
