/*
 * Shows the current song's cover on the player page, at full opacity while playing and at half
 * while not. The song and the playing state may be set before the view exists, and onCreateView
 * calls update so the stored values are drawn once the view is there.
 */
package com.obralix.music.mp3.mp3playerpro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.mp3.mp3playerpro.model.Song;
import com.obralix.music.mp3.mp3playerpro.util.AppUtils;

/**
 * The player's main page: the current song's cover, dimmed while it is not playing.
 */
public class PlayerPageFragment extends Fragment {
    private ImageView coverView;
    private Song song;
    private boolean playing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_page, container, false);
        coverView = (ImageView) view.findViewById(R.id.iv_player_cover);
        update();
        return view;
    }

    public void setSong(Song song) {
        // Only stored; call update to draw the new cover.
        this.song = song;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        // Before the view exists, the state waits for update to apply it.
        if (coverView != null) {
            coverView.setAlpha(playing ? 1f : 0.5f);
        }
    }

    public void update() {
        // There is nothing to draw before onCreateView.
        if (coverView == null) {
            return;
        }
        if (song != null) {
            AppUtils.loadSongImage(getContext(), song.getPath(), coverView);
        } else {
            coverView.setImageResource(R.drawable.ic_img_song_default);
        }
        coverView.setAlpha(playing ? 1f : 0.5f);
    }
}
