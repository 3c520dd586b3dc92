/*
 * Shows the player's queue as a list of rows built from the fragment's own copy of the songs.
 * setSongs replaces that copy, and refresh rebuilds the rows from it and redraws the list once its
 * adapter exists. Both may be called before the view is made, and onCreateView then draws what was
 * stored. A tap finds the song at that position and passes it to the activity, which must
 * implement PlaylistFragmentListener.
 */
package com.obralix.music.mp3.mp3playerpro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.mp3.mp3playerpro.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's queue page: the queue's songs, the current one marked; a tap asks the activity to
 * play that song.
 */
public class PlaylistFragment extends Fragment {

    public interface PlaylistFragmentListener {
        void onSongChanged(Song song);
    }

    /**
     * The fragment's own copy of the queue, so later changes to the caller's list do not show
     * until setSongs is called again.
     */
    private final List<Song> songs = new ArrayList<>();
    /**
     * One row per song in the same order, so a list position indexes both lists.
     */
    private final List<TrackListFragment.Row> rows = new ArrayList<>();
    private TrackListFragment.RowAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_player_queue, container, false);
        adapter = new TrackListFragment.RowAdapter(getContext(), rows, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The host activity must implement PlaylistFragmentListener; any other host fails with
            // a ClassCastException at this cast.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((PlaylistFragmentListener) getActivity()).onSongChanged(songs.get(position));
            }
        });
        refresh();
        return listView;
    }

    public void setSongs(List<Song> queue) {
        songs.clear();
        // A null queue empties the list.
        if (queue != null) {
            songs.addAll(queue);
        }
        refresh();
    }

    public void refresh() {
        rows.clear();
        for (Song song : songs) {
            rows.add(new TrackListFragment.Row(song.getTitle(), song.getArtist(), song, null));
        }
        // Before onCreateView there is no adapter; the rows are kept until it is made.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
