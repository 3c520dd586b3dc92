/*
 * Fills the Exclude page from the store of excluded songs and returns the chosen songs to the
 * library by calling moveSongs with exclude set to false.
 */
package com.obralix.music.ui.exclude.item.exclude;

import android.content.Context;

import com.obralix.music.mp3.mp3playerpro.data.SongLoader;
import com.obralix.music.mp3.mp3playerpro.model.Song;
import com.obralix.music.ui.exclude.BaseExcludePresenter;

import java.util.List;

/**
 * The Exclude page: the excluded songs; the ticked ones come back into the library.
 */
public class ExcludeSongsPresenter extends BaseExcludePresenter<ExcludeSongsFragment> {

    public ExcludeSongsPresenter(Context context) {
        super(context);
    }

    @Override
    public void loadSongs() {
        // Without an attached page, nothing is loaded.
        if (view != null) {
            view.showSongs(SongLoader.loadExcludedSongs(context));
        }
    }

    public void includeSongs(List<Song> songs) {
        moveSongs(songs, false);
    }
}
