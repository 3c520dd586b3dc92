/*
 * Shows one page of the main screen as a list of rows, chosen by the MODE argument. reload fills
 * the shared rows list from the song cache, PlaylistManager or SongLoader according to the mode
 * and openGroup, then sets the header, buttons and empty view; RowAdapter draws that same list. A
 * tap on a group row sets openGroup and reloads with its songs, and a tap on a song hands every
 * listed song to PlayerController as the queue. PlaylistsNotifier makes the Playlists page reload
 * when playlists change.
 */
package com.obralix.music.mp3.mp3playerpro.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obralix.music.mp3.mp3playerpro.MainActivity;
import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.mp3.mp3playerpro.activities.ExcludeActivity;
import com.obralix.music.mp3.mp3playerpro.activities.PlaylistAddSongActivity;
import com.obralix.music.mp3.mp3playerpro.activities.SettingsActivity;
import com.obralix.music.mp3.mp3playerpro.activities.SongToPlaylistActivity;
import com.obralix.music.mp3.mp3playerpro.data.DataCache;
import com.obralix.music.mp3.mp3playerpro.data.PlaylistManager;
import com.obralix.music.mp3.mp3playerpro.data.SongLoader;
import com.obralix.music.mp3.mp3playerpro.model.Playlist;
import com.obralix.music.mp3.mp3playerpro.model.Song;
import com.obralix.music.mp3.mp3playerpro.player.PlayerController;
import com.obralix.music.mp3.mp3playerpro.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the main screen: 0 songs, 1 playlists, 2 albums, 3 artists, 4 folders, 5 more.
 * The group pages list their groups; a tap opens the group's songs, and showMainList (a tap on the
 * header that names the group) goes back.
 */
public class TrackListFragment extends Fragment implements PlaylistsNotifier.Listener {
    public static final int MODE_SONGS = 0;
    public static final int MODE_PLAYLISTS = 1;
    public static final int MODE_ALBUMS = 2;
    public static final int MODE_ARTISTS = 3;
    public static final int MODE_FOLDERS = 4;
    public static final int MODE_MORE = 5;

    /**
     * False while the Folders page shows a folder's songs instead of its folders.
     */
    public static boolean isMainListShown = true;

    private int mode;
    /**
     * The group whose songs are shown, or null for the page's main list; for folders it is the
     * full path, otherwise the album, artist or playlist name.
     */
    private String openGroup;
    /**
     * The same list object the adapter reads; reload clears and refills it in place, then notifies
     * the adapter.
     */
    private final List<Row> rows = new ArrayList<>();
    private RowAdapter adapter;
    private TextView headerView;
    private Button addSongsButton;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private Button scanButton;
    private LinearLayout adContainer;

    public static TrackListFragment newInstance(int mode) {
        Bundle args = new Bundle();
        args.putInt("MODE", mode);
        TrackListFragment fragment = new TrackListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The mode is read from the arguments each time the view is built, so a recreated fragment
        // keeps its page.
        mode = getArguments().getInt("MODE");
        View view = inflater.inflate(R.layout.fragment_track_list, container, false);
        headerView = (TextView) view.findViewById(R.id.tv_track_list_header);
        addSongsButton = (Button) view.findViewById(R.id.btn_track_list_add_songs);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_track_list_empty);
        emptyText = (TextView) view.findViewById(R.id.tv_track_list_empty);
        scanButton = (Button) view.findViewById(R.id.btn_track_list_scan);
        adContainer = (LinearLayout) view.findViewById(R.id.ll_ads_container_page);

        ListView listView = (ListView) view.findViewById(R.id.lv_track_list);
        // The More page gets no add-to-playlist button.
        adapter = new RowAdapter(getContext(), rows, mode != MODE_MORE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes rows directly, as the list has no header views added.
                onRowClicked(rows.get(position), position);
            }
        });
        adapter.setAddListener(new RowAdapter.AddListener() {
            @Override
            public void onAdd(Row row) {
                openSongToPlaylist(row);
            }
        });
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).onScanRequested(mode);
            }
        });
        addSongsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PlaylistAddSongActivity.class);
                // openGroup is the open playlist's name here, because this button is visible only
                // on the Playlists page with a playlist open.
                intent.putExtra("SELECTED_PLAYLIST_TITLE", openGroup);
                intent.putExtra("IS_ADDING_TO_FAVORITE", "Favorites".equals(openGroup));
                startActivity(intent);
            }
        });
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMainList();
            }
        });
        // Registered before the first reload and unregistered in onDestroyView, so only a page
        // with a live view is reloaded on playlist changes.
        PlaylistsNotifier.register(this);
        reload();
        return view;
    }

    @Override
    public void onDestroyView() {
        PlaylistsNotifier.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onPlaylistsChanged() {
        // The other pages show no playlist data, so they ignore the change.
        if (mode == MODE_PLAYLISTS) {
            reload();
        }
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    /**
     * Goes back from a group's songs to the page's main list.
     */
    public void showMainList() {
        openGroup = null;
        reload();
    }

    /**
     * Redraws the rows as they are, with the mark on the song now playing.
     */
    public void refreshRows() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the page's list again: the cached songs (DataCache 11) or the playlists.
     */
    public void reload() {
        // A call before onCreateView has built the adapter and views does nothing and leaves rows
        // empty.
        if (adapter == null) {
            return;
        }
        rows.clear();
        // The branches pick the rows: More has three fixed entries, an open group or the Songs
        // page lists songs, the Playlists page lists playlist names, and the Albums, Artists and
        // Folders pages list group names.
        if (mode == MODE_MORE) {
            rows.add(new Row(getString(R.string.lbl_more_settings), null, null, null));
            rows.add(new Row(getString(R.string.lbl_more_exclude), null, null, null));
            rows.add(new Row(getString(R.string.lbl_more_rescan), null, null, null));
        } else if (openGroup != null || mode == MODE_SONGS) {
            for (Song song : getSongs()) {
                rows.add(new Row(song.getTitle(), song.getArtist(), song, null));
            }
        } else if (mode == MODE_PLAYLISTS) {
            for (Playlist playlist : PlaylistManager.getInstance(getContext()).getPlaylists()) {
                rows.add(new Row(playlist.getName(), null, null, playlist.getName()));
            }
        } else {
            for (String group : SongLoader.getGroupNames(groupKind())) {
                // A folder row shows the last path part as title and the full path as subtitle, so
                // /storage/Music/Rock gets the title Rock; the full path stays in group for the
                // later song lookup.
                String title = mode == MODE_FOLDERS ? new File(group).getName() : group;
                rows.add(new Row(title, mode == MODE_FOLDERS ? group : null, null, group));
            }
        }
        if (mode == MODE_FOLDERS) {
            isMainListShown = openGroup == null;
        }
        // With no group open the header is hidden, so its tap back to the main list can only
        // happen while a group is open.
        headerView.setText(openGroup);
        headerView.setVisibility(openGroup == null ? View.GONE : View.VISIBLE);
        addSongsButton.setVisibility(openGroup != null && mode == MODE_PLAYLISTS ? View.VISIBLE : View.GONE);
        emptyLayout.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        // Only the Playlists main list says there are no playlists; every other empty page, an
        // empty open playlist included, says there are no songs.
        emptyText.setText(mode == MODE_PLAYLISTS && openGroup == null ? R.string.tab_playlist_no_playlist
                : R.string.tab_song_no_song);
        // The Playlists page never shows the scan button, whether or not it is empty.
        scanButton.setVisibility(mode == MODE_PLAYLISTS ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    private int groupKind() {
        // Only the Albums, Artists and Folders pages reach this, and any mode other than albums or
        // artists maps to BY_FOLDER.
        return mode == MODE_ALBUMS ? SongLoader.BY_ALBUM : mode == MODE_ARTISTS ? SongLoader.BY_ARTIST : SongLoader.BY_FOLDER;
    }

    @SuppressWarnings("unchecked")
    private List<Song> getSongs() {
        if (openGroup == null) {
            // The full song list is read from DataCache under key 11 and copied, so changes to one
            // list do not reach the other; a missing entry gives an empty page.
            List<Song> songs = (List<Song>) DataCache.getInstance().get(11);
            return songs == null ? new ArrayList<Song>() : new ArrayList<>(songs);
        }
        if (mode == MODE_PLAYLISTS) {
            return PlaylistManager.getInstance(getContext()).getPlaylistSongs(openGroup);
        }
        // Reached only with a group open on Albums, Artists or Folders, since the Songs page never
        // sets openGroup.
        return SongLoader.getSongsBy(groupKind(), openGroup);
    }

    private void onRowClicked(Row row, int position) {
        if (mode == MODE_MORE) {
            // More rows are told apart by position, so their order must match the three rows added
            // in reload.
            if (position == 0) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
            } else if (position == 1) {
                // Started from the activity, so the result for request code 112 comes back to the
                // activity rather than to this fragment.
                getActivity().startActivityForResult(new Intent(getActivity(), ExcludeActivity.class), 112);
            } else {
                ((MainActivity) getActivity()).rescanAudio();
            }
        } else if (row.song != null) {
            // When one row holds a song every row does, as songs and groups are never listed
            // together, so the queue is the whole shown list in its order.
            List<Song> songs = new ArrayList<>();
            for (Row r : rows) {
                songs.add(r.song);
            }
            PlayerController.setSongListFrom(songs, row.song);
            // The Songs page's full list gets an empty source name; otherwise the open group, a
            // name or a folder path, is used.
            PlayerController.setSourceName(openGroup == null ? "" : openGroup);
        } else {
            // A group row opens that group; the Songs page never gets here because all its rows
            // are songs.
            openGroup = row.group;
            reload();
        }
    }

    private void openSongToPlaylist(Row row) {
        Intent intent = new Intent(getActivity(), SongToPlaylistActivity.class);
        // A song row sends the Song itself, which is Serializable; a group row sends its group
        // under the key for the page, and Folders, the last case, sends the full folder path.
        if (row.song != null) {
            intent.putExtra("SELECTED_SONG", row.song);
        } else if (mode == MODE_ALBUMS) {
            intent.putExtra("SELECTED_ALBUM_TITLE", row.group);
        } else if (mode == MODE_ARTISTS) {
            intent.putExtra("SELECTED_ARTIST_TITLE", row.group);
        } else if (mode == MODE_PLAYLISTS) {
            intent.putExtra("SELECTED_PLAYLIST_TITLE", row.group);
        } else {
            intent.putExtra("SELECTED_FOLDER_TITLE", row.group);
        }
        startActivity(intent);
    }

    /**
     * A row: a song, a group (album, artist, folder or playlist name) or a More entry.
     */
    public static class Row {
        /**
         * song is set only for song rows and group only for group rows; More rows have neither,
         * and a null subtitle hides the subtitle view.
         */
        final String title;
        final String subtitle;
        final Song song;
        final String group;

        public Row(String title, String subtitle, Song song, String group) {
            this.title = title;
            this.subtitle = subtitle;
            this.song = song;
            this.group = group;
        }
    }

    /**
     * Rows with title, subtitle, the song's cover and, where asked, an add-to-playlist button.
     * The row of the song now playing is marked.
     */
    public static class RowAdapter extends BaseAdapter {
        public interface AddListener {
            void onAdd(Row row);
        }

        private final Context context;
        private final List<Row> rows;
        /**
         * False for the More page; even when true, the button stays hidden until an AddListener is
         * set.
         */
        private final boolean showAdd;
        private AddListener addListener;

        public RowAdapter(Context context, List<Row> rows, boolean showAdd) {
            this.context = context;
            this.rows = rows;
            this.showAdd = showAdd;
        }

        public void setAddListener(AddListener addListener) {
            this.addListener = addListener;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled view is reused as it is, so every part of it is set again below for this
            // row.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_track, parent, false);
            }
            final Row row = rows.get(position);
            TextView title = (TextView) view.findViewById(R.id.tv_item_track_title);
            TextView subtitle = (TextView) view.findViewById(R.id.tv_item_track_subtitle);
            ImageView image = (ImageView) view.findViewById(R.id.iv_item_track_image);
            View add = view.findViewById(R.id.ib_item_track_add);
            title.setText(row.title);
            subtitle.setText(row.subtitle);
            subtitle.setVisibility(row.subtitle == null ? View.GONE : View.VISIBLE);
            Song playing = PlayerController.getCurrentSong();
            // Songs are matched by file path, not by object, so the mark survives a rebuilt song
            // list; refreshRows is the way to redraw it.
            boolean isPlaying = row.song != null && playing != null && row.song.getPath().equals(playing.getPath());
            title.setTextColor(context.getResources().getColor(isPlaying ? R.color.green_common : R.color.white));
            if (row.song != null) {
                AppUtils.loadSongImage(context, row.song.getPath(), image);
            } else {
                image.setImageResource(R.drawable.ic_img_song_default);
            }
            // The click handler is set on every bind so a recycled view calls back with its
            // current row; the button is GONE without a listener, so it cannot be tapped while
            // addListener is null.
            add.setVisibility(showAdd && addListener != null ? View.VISIBLE : View.GONE);
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addListener.onAdd(row);
                }
            });
            return view;
        }
    }
}
