package com.obralix.music.ui.exclude.item.include;

import android.content.Context;

import com.obralix.music.mp3.mp3playerpro.data.SongLoader;
import com.obralix.music.mp3.mp3playerpro.model.Song;

import java.util.List;

/**
 * The Include page: the library's songs that are not excluded; the ticked ones get excluded.
 */
public class IncludeSongsPresenter {
    private final Context context;
    private IncludeSongsFragment view;

    public IncludeSongsPresenter(Context context) {
        this.context = context;
    }

    public void attachView(IncludeSongsFragment view) {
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
            view.setSongs(SongLoader.loadSongs(context, ""));
        }
    }

    public void saveSelectedSongs(List<Song> songs, boolean isExclude) {
        SongLoader.setExcluded(context, songs, isExclude);
        if (view != null) {
            view.clearSelection();
            view.onSongsMoved();
        }
    }
}
