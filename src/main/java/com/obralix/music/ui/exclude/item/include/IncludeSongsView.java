/*
 * The Include page's operations: take songs, and apply or clear the ticked selection.
 */
package com.obralix.music.ui.exclude.item.include;

import com.obralix.music.mp3.mp3playerpro.model.Song;

import java.util.List;

public interface IncludeSongsView {
    void setSongs(List<Song> songs);

    void applySelection(boolean isExclude);

    void clearSelection();
}
