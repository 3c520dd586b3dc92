/*
 * Fills the Include page from SongLoader.loadSongs and passes ticked songs to moveSongs, where the
 * caller's flag picks the direction.
 */
package com.obralix.music.ui.exclude.item.include;

import android.content.Context;

import com.obralix.music.mp3.mp3playerpro.data.SongLoader;
import com.obralix.music.mp3.mp3playerpro.model.Song;
import com.obralix.music.ui.exclude.BaseExcludePresenter;

import java.util.List;

/**
 * The Include page: the library's songs that are not excluded; the ticked ones get excluded.
 */
public class IncludeSongsPresenter extends BaseExcludePresenter<IncludeSongsFragment> {

    public IncludeSongsPresenter(Context context) {
        super(context);
    }

    @Override
    public void loadSongs() {
        // Nothing is loaded without an attached page, so a detached presenter makes no call to
        // SongLoader.
        if (view != null) {
            view.setSongs(SongLoader.loadSongs(context, ""));
        }
    }

    public void saveSelectedSongs(List<Song> songs, boolean isExclude) {
        moveSongs(songs, isExclude);
    }
}
