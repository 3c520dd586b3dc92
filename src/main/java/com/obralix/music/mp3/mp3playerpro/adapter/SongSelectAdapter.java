/*
 * Lists songs as tickable rows for CheckListAdapter, filling each row with the title, the artist
 * and a cover image.
 */
package com.obralix.music.mp3.mp3playerpro.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.obralix.music.mp3.mp3playerpro.model.Song;
import com.obralix.music.mp3.mp3playerpro.util.AppUtils;

import java.util.List;

/**
 * Songs to tick: title, artist and cover.
 */
public class SongSelectAdapter extends CheckListAdapter<Song> {
    public SongSelectAdapter(Context context, List<Song> songs) {
        super(context, songs);
    }

    @Override
    protected void bind(Song song, TextView title, TextView subtitle, ImageView image) {
        title.setText(song.getTitle());
        subtitle.setText(song.getArtist());
        // The cover is looked up from the song's file path every time a row is bound, including
        // rows reused from other songs.
        AppUtils.loadSongImage(context, song.getPath(), image);
    }
}
