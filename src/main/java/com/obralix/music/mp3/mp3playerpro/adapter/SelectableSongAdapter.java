/*
 * Lists playlists as tickable rows in the CheckListAdapter song-row layout, showing the playlist
 * name, an empty subtitle and the default song image.
 */
package com.obralix.music.mp3.mp3playerpro.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.mp3.mp3playerpro.model.Playlist;

import java.util.List;

/**
 * Playlists to tick as targets for songs.
 */
public class SelectableSongAdapter extends CheckListAdapter<Playlist> {
    public SelectableSongAdapter(Context context, List<Playlist> playlists) {
        super(context, playlists);
    }

    /**
     * Clears every tick and sizes the tick array to the current number of playlists.
     */
    public void reset() {
        resetSelection();
    }

    @Override
    protected void bind(Playlist playlist, TextView title, TextView subtitle, ImageView image) {
        title.setText(playlist.getName());
        subtitle.setText("");
        image.setImageResource(R.drawable.ic_img_song_default);
    }
}
