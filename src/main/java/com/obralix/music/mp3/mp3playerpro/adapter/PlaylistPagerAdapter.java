/*
 * Keeps the queue, the current song and the playing state the player screen last gave, and
 * forwards each to the matching page once that page exists. Setters update the stored value and
 * push it straight through when the page is made. instantiateItem pushes the stored values into a
 * page as the pager attaches it, so nothing given earlier is lost. refreshPage then redraws a page
 * by its number.
 */
package com.obralix.music.mp3.mp3playerpro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.obralix.music.mp3.mp3playerpro.activities.PlayerActivity;
import com.obralix.music.mp3.mp3playerpro.fragments.PlayerPageFragment;
import com.obralix.music.mp3.mp3playerpro.fragments.PlaylistFragment;
import com.obralix.music.mp3.mp3playerpro.model.Song;

import java.util.List;

/**
 * The player screen's pages: 0 the queue, 1 the player page. What it is given before the pages
 * exist is handed to them when they are made.
 */
public class PlaylistPagerAdapter extends FragmentPagerAdapter {
    /**
     * Null until the pager attaches position 0; playerPage likewise waits for position 1.
     */
    private PlaylistFragment queuePage;
    private PlayerPageFragment playerPage;
    private List<Song> songs;
    private Song song;
    private boolean playing;

    public PlaylistPagerAdapter(FragmentManager fm, PlayerActivity activity) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new PlaylistFragment() : new PlayerPageFragment();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object page = super.instantiateItem(container, position);
        if (position == 0) {
            queuePage = (PlaylistFragment) page;
            queuePage.setSongs(songs);
        } else {
            playerPage = (PlayerPageFragment) page;
            playerPage.setSong(song);
            playerPage.setPlaying(playing);
            // An explicit redraw is needed because the page's setSong only stores the song.
            playerPage.update();
        }
        return page;
    }

    @Override
    public int getCount() {
        return 2;
    }

    public void setSongs(List<Song> songs) {
        this.songs = songs;
        if (queuePage != null) {
            queuePage.setSongs(songs);
        }
    }

    public void setSong(int page, Song song) {
        // Stored even when the page exists, so a page the pager makes again later gets the latest
        // song.
        this.song = song;
        if (playerPage != null) {
            // The page is not redrawn here; refreshPage(1) does that.
            playerPage.setSong(song);
        }
    }

    public void setPlaying(int page, boolean playing) {
        this.playing = playing;
        if (playerPage != null) {
            playerPage.setPlaying(playing);
        }
    }

    /**
     * Page numbers other than 0 and 1, or a page not yet made, do nothing.
     */
    public void refreshPage(int page) {
        if (page == 0 && queuePage != null) {
            queuePage.refresh();
        } else if (page == 1 && playerPage != null) {
            playerPage.update();
        }
    }

    public void updatePage(int page) {
        refreshPage(page);
    }
}
