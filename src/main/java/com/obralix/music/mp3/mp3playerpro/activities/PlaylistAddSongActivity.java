/*
 * Lets the user tick songs from the cached device list and add them to a playlist or to favorites,
 * named by the title passed in the intent. Loading is posted to run after onCreate; it fills the
 * shown list and a parallel boolean array of the same length. A tap flips both that array and the
 * adapter's check mark. Save collects the ticked songs in list order, hands them to
 * PlaylistManager, notifies favorites or playlist listeners and finishes, while back and the
 * toolbar arrow only notify.
 */
package com.obralix.music.mp3.mp3playerpro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.mp3.mp3playerpro.adapter.SongSelectAdapter;
import com.obralix.music.mp3.mp3playerpro.data.SongLoader;
import com.obralix.music.mp3.mp3playerpro.data.PlaylistManager;
import com.obralix.music.mp3.mp3playerpro.model.Song;
import com.obralix.music.mp3.mp3playerpro.fragments.PlaylistsNotifier;
import com.obralix.music.mp3.mp3playerpro.fragments.FavoritesNotifier;
import com.obralix.music.mp3.mp3playerpro.util.Animations;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAddSongActivity extends AppCompatActivity {

    private List<Song> songs;
    private SongSelectAdapter songAdapter;
    private boolean[] selected;
    private ImageView noSongImage;
    private TextView noSongText;

    /**
     * Read from the IS_ADDING_TO_FAVORITE extra and false when it is absent. It picks the toast
     * and the notifier, while the target passed to addSongs is playlistTitle either way.
     */
    private boolean isAddingToFavorite;
    private String playlistTitle;
    /**
     * Static, so one flag is shared by every instance and can be read without one; onCreate sets
     * it to true.
     */
    public static boolean isRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);

        setContentView(R.layout.activity_playlist_add_song);
        setupToolbar();
        isRunning = true;

        final TextView selectedPlaylistTitleView = (TextView) findViewById(R.id.tv_add_song_selected);
        selectedPlaylistTitleView.setSelected(true); // Make scrollable for long title
        Intent data = getIntent();
        if (data != null) {
            // playlistTitle stays null when the extra is missing; it serves as both the header
            // text and the name passed to addSongs.
            playlistTitle = data.getStringExtra("SELECTED_PLAYLIST_TITLE");
            isAddingToFavorite = data.getBooleanExtra("IS_ADDING_TO_FAVORITE", false);
        }
        selectedPlaylistTitleView.setText(playlistTitle);

        noSongText = (TextView) findViewById(R.id.tv_add_song_no_song);
        noSongImage = (ImageView) findViewById(R.id.iv_add_song_no_song);
        songs = new ArrayList<>();

        ListView songListView = (ListView) findViewById(R.id.lv_add_song);
        songAdapter = new SongSelectAdapter(this, songs);
        songListView.setAdapter(songAdapter);

        // The Handler is created on the main thread, so loadSongs runs there after onCreate
        // returns and the empty screen lays out first. Any exception it throws is dropped, and the
        // list then stays empty.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    loadSongs();
                } catch (Exception e) {
                }
            }
        });

        songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterViews, View view, int index, long l) {
                // loadSongs creates selected before any row exists, because the list is empty
                // until then, so a tap always finds the array. Tapping row 2 twice sets
                // selected[2] to true and then false, and the adapter mirrors each step.
                if (selected[index]) {
                    selected[index] = false;
                    songAdapter.setChecked(index, false);
                } else {
                    selected[index] = true;
                    songAdapter.setChecked(index, true);
                }
                songAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_add_song);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ImageView backBtn = (ImageView) toolbar.findViewById(R.id.ib_add_song_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(Animations.clickAnimation);

                // Closing without saving still fires the matching notifier, just as onBackPressed
                // does.
                if (isAddingToFavorite) {
                    FavoritesNotifier.notifyFavoritesChanged();
                } else {
                    PlaylistsNotifier.notifyPlaylistsChanged();
                }

                finish();
            }
        });

        ImageView addBtn = (ImageView) toolbar.findViewById(R.id.ib_add_song_save);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(Animations.clickAnimation);

                List<Song> selectedSongs = getSelectedSongs();
                // An empty selection keeps the screen open and shows a centred toast; otherwise
                // every ticked song is added in a single addSongs call.
                if (selectedSongs.size() > 0) {
                    PlaylistManager.getInstance(PlaylistAddSongActivity.this).addSongs(selectedSongs, playlistTitle);

                    if (isAddingToFavorite) {
                        Toast.makeText(PlaylistAddSongActivity.this, R.string.msg_added_song_to_favorite, Toast.LENGTH_SHORT).show();
                        FavoritesNotifier.notifyFavoritesChanged();
                    } else {
                        Toast.makeText(PlaylistAddSongActivity.this, R.string.msg_add_song_to_playlist_ok, Toast.LENGTH_SHORT).show();
                        PlaylistsNotifier.notifyPlaylistsChanged();
                    }

                    finish();
                } else {
                    Toast toast = Toast.makeText(PlaylistAddSongActivity.this, R.string.msg_add_at_least_one_song, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (isAddingToFavorite) {
            FavoritesNotifier.notifyFavoritesChanged();
        } else {
            PlaylistsNotifier.notifyPlaylistsChanged();
        }

        super.onBackPressed();
    }

    private void loadSongs() {
        List<Song> localSongs;
        try {
            // The cached device song list is read. If reading or casting throws, or none is held,
            // an empty list is used and the no-song placeholder appears.
            localSongs = SongLoader.cachedSongs();
        } catch (Exception e) {
            localSongs = new ArrayList<Song>();
        }

        // The array is sized to the loaded list, so selected[i] pairs with songs.get(i). A reload
        // clears every tick, and resetSelection clears the adapter's marks to match.
        selected = new boolean[localSongs.size()];

        // songs is only replaced when something was found; with zero songs the list keeps its
        // current contents and the placeholder image and text are shown.
        if (localSongs.size() > 0) {
            songs.clear();
            songs.addAll(localSongs);

            noSongImage.setVisibility(View.GONE);
            noSongText.setVisibility(View.GONE);
        } else {
            noSongImage.setVisibility(View.VISIBLE);
            noSongText.setVisibility(View.VISIBLE);
        }

        songAdapter.resetSelection();
        songAdapter.notifyDataSetChanged();
    }

    private List<Song> getSelectedSongs() {
        List<Song> selectedSong = new ArrayList<>();

        if (selected != null) {
            // Walks selected in order: with five songs ticked at 1 and 4, it returns song 1 and
            // then song 4. An index missing from songs throws, and that entry is skipped.
            for (int i = 0; i < selected.length; i++) {
                try {
                    if (selected[i]) {
                        selectedSong.add(songs.get(i));
                    }
                } catch (Exception e) {
                }
            }
        }

        return selectedSong;
    }
}
