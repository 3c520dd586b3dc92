/*
 * The Exclude page's operations: show songs, and save or clear the ticked selection.
 */
package com.obralix.music.ui.exclude.item.exclude;

import com.obralix.music.mp3.mp3playerpro.model.Song;

import java.util.List;

public interface ExcludeSongsView {
    void showSongs(List<Song> songs);

    void saveSelection(boolean isOnlySongList);

    void clearSelection();
}
