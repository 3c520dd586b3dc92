/*
 * Lets the user add one song, or every song of an album, artist, playlist or folder, to one or
 * more existing playlists, and create new playlists from a dialog. onCreate reads the launch
 * intent and fills either selectedSong or songs, then posts loadPlaylists, which fills the shared
 * playlist list and builds one check flag per entry. Row clicks flip those flags, and the save
 * button hands the chosen songs to PlaylistManager for each checked playlist. When opened from a
 * playlist, that playlist is left out of the choices.
 */
package com.obralix.music.mp3.mp3playerpro.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.mp3.mp3playerpro.adapter.SelectableSongAdapter;
import com.obralix.music.mp3.mp3playerpro.data.PlaylistManager;
import com.obralix.music.mp3.mp3playerpro.fragments.PlaylistsNotifier;
import com.obralix.music.mp3.mp3playerpro.data.SongLoader;
import com.obralix.music.mp3.mp3playerpro.model.Playlist;
import com.obralix.music.mp3.mp3playerpro.model.Song;
import com.obralix.music.mp3.mp3playerpro.util.Animations;
import com.obralix.music.mp3.mp3playerpro.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SongToPlaylistActivity extends AppCompatActivity {
	/**
	 * Songs from an album, artist, playlist or folder; stays null when a single song was passed.
	 */
	private List<Song> songs;
	/**
	 * Set only for the SELECTED_SONG extra, and on save it takes priority over songs.
	 */
	private Song selectedSong;
	private List<Playlist> playlists;
	/**
	 * One flag per row, rebuilt all false by every loadPlaylists call, so reloading drops earlier
	 * checks; it is null until the posted load runs.
	 */
	private boolean[] checkedStates;
	private SelectableSongAdapter adapter;
	private ImageButton saveButton;
	private ImageView noPlaylistIcon;
	private TextView noPlaylistText;
	/**
	 * Non-empty only when launched from a playlist; loadPlaylists removes the playlist with this
	 * name from the choices.
	 */
	private String selectedPlaylistTitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The saved bundle is not passed on, so the framework restores no earlier state here.
		super.onCreate(null);
		setContentView(R.layout.activity_song_to_playlist);

		setupToolbar();

		TextView selectedSongText = (TextView) findViewById(R.id.tv_song_to_pl_selected);
		selectedSongText.setSelected(true);

		Intent intent = getIntent();
		if (intent != null) {
			List<Song> allSongs;
			try {
				// If the cached library can't be read or holds no list, the list is empty, so no
				// song below can match.
				allSongs = SongLoader.cachedSongs();
			} catch (Exception e) {
				allSongs = new ArrayList<>();
			}

			// The extras are tested in this order and only the first key found is used, so an
			// intent with both a song and an album uses the song.
			if (intent.getExtras().containsKey("SELECTED_SONG")) {
				Song receivedSong = (Song) intent.getSerializableExtra("SELECTED_SONG");
				// Songs are matched by title, album and artist. There is no break, so if several
				// songs match, the last one is kept. When none matches, the received song is kept.
				selectedSong = receivedSong;
				for (int i = 0; i < allSongs.size(); i++) {
					Song song = allSongs.get(i);
					if (receivedSong.getTitle().equals(song.getTitle())
							&& receivedSong.getAlbum().equals(song.getAlbum())
							&& receivedSong.getArtist().equals(song.getArtist())) {
						selectedSong = song;
					}
				}
				selectedSongText.setText(selectedSong.getTitle());
			} else if (intent.getExtras().containsKey("SELECTED_ALBUM_TITLE")) {
				String albumTitle = intent.getStringExtra("SELECTED_ALBUM_TITLE");
				// selectedSong stays null on these branches, so save adds this whole list.
				songs = SongLoader.getSongsByAlbum(albumTitle);
				selectedSongText.setText(albumTitle);
			} else if (intent.getExtras().containsKey("SELECTED_ARTIST_TITLE")) {
				String artistTitle = intent.getStringExtra("SELECTED_ARTIST_TITLE");
				songs = SongLoader.getSongsByArtist(artistTitle);
				selectedSongText.setText(artistTitle);
			} else if (intent.getExtras().containsKey("SELECTED_PLAYLIST_TITLE")) {
				selectedPlaylistTitle = intent.getStringExtra("SELECTED_PLAYLIST_TITLE");
				songs = PlaylistManager.getInstance(this).getPlaylistSongs(selectedPlaylistTitle);
				selectedSongText.setText(selectedPlaylistTitle);
			} else if (intent.getExtras().containsKey("SELECTED_FOLDER_TITLE")) {
				String folderTitle = intent.getStringExtra("SELECTED_FOLDER_TITLE");
				songs = SongLoader.getSongsByFolder(folderTitle);
				selectedSongText.setText(folderTitle);
			}
		}

		// The same list instance is given to the adapter; loadPlaylists clears and refills it
		// rather than replacing it, so the adapter sees the new rows.
		playlists = new ArrayList<>();
		ListView songsToPlaylistLv = (ListView) findViewById(R.id.lv_song_to_pl_data);
		adapter = new SelectableSongAdapter(this, playlists);
		songsToPlaylistLv.setAdapter(adapter);

		noPlaylistIcon = (ImageView) findViewById(R.id.iv_song_to_pl_no_pl);
		noPlaylistText = (TextView) findViewById(R.id.tv_song_to_pl_no_pl);

		Button addPlBtn = (Button) findViewById(R.id.btn_song_to_pl_add_playlist);
		addPlBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(Animations.clickAnimation);
				showNewPlaylistDialog();
			}
		});

		// Posting runs loadPlaylists on the main thread after onCreate returns.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				loadPlaylists();
			}
		});

		songsToPlaylistLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The local flag and the adapter's check state are changed together so the saved
				// choice matches what the row shows.
				if (checkedStates[position]) {
					checkedStates[position] = false;
					adapter.setChecked(position, false);
				} else {
					checkedStates[position] = true;
					adapter.setChecked(position, true);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void setupToolbar() {
		// Toolbar
		Toolbar tb = (Toolbar) findViewById(R.id.tb_song_to_pl);
		setSupportActionBar(tb);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		ImageView backBtn = (ImageView) tb.findViewById(R.id.ib_song_to_pl_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(Animations.clickAnimation);
				PlaylistsNotifier.notifyPlaylistsChanged();
				finish();
			}
		});

		saveButton = (ImageButton) tb.findViewById(R.id.ib_song_to_pl_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(Animations.clickAnimation);
				List<Playlist> checkedData = getSelectedPlaylists();
				if (checkedData.size() > 0) {
					List<Song> playlistSongs = new ArrayList<>();
					// If neither a song nor a song list was set, an empty list is passed to each
					// playlist.
					if (selectedSong != null) {
						playlistSongs.add(selectedSong);
					} else if (songs != null) {
						playlistSongs.addAll(songs);
					}
					// Each checked playlist receives the same list and is addressed by its name.
					for (int i = 0; i < checkedData.size(); i++) {
						PlaylistManager.getInstance(SongToPlaylistActivity.this)
								.addSongs(playlistSongs, checkedData.get(i).getName());
					}
					Toast.makeText(SongToPlaylistActivity.this, R.string.msg_add_song_to_playlist_ok,
							Toast.LENGTH_SHORT).show();
					// Every way out of this screen tells the playlist views before finishing.
					PlaylistsNotifier.notifyPlaylistsChanged();
					finish();
				} else {
					Toast toast = Toast.makeText(SongToPlaylistActivity.this, R.string.msg_add_at_least_one_playlist,
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		PlaylistsNotifier.notifyPlaylistsChanged();
		super.onBackPressed();
	}

	/**
	 * Maps flags to rows by index: flags {true, false, true} give the playlists at positions 0 and
	 * 2.
	 */
	private List<Playlist> getSelectedPlaylists() {
		List<Playlist> result = new ArrayList<>();
		for (int i = 0; i < checkedStates.length; i++) {
			if (checkedStates[i]) {
				result.add(playlists.get(i));
			}
		}
		return result;
	}

	private void loadPlaylists() {
		List<Playlist> allPlaylists = PlaylistManager.getInstance(this).getPlaylists();
		checkedStates = new boolean[allPlaylists.size()];

		if (allPlaylists.size() > 0) {
			for (int i = 0; i < allPlaylists.size(); i++) {
				Playlist playlist = allPlaylists.get(i);
				// Only the first playlist whose name exactly equals the source title is removed.
				if (playlist.getName().equals(selectedPlaylistTitle)) {
					allPlaylists.remove(i);
					break;
				}
			}
		}
		// Checked again: the source playlist may have been the only one.
		if (allPlaylists.size() > 0) {
			// The shared list is only refilled when something is left to show.
			playlists.clear();
			playlists.addAll(allPlaylists);

			saveButton.setVisibility(View.VISIBLE);
			noPlaylistIcon.setVisibility(View.GONE);
			noPlaylistText.setVisibility(View.GONE);
		} else {
			// With nothing to pick, save is hidden and the empty-state icon and text are shown
			// instead.
			saveButton.setVisibility(View.GONE);
			noPlaylistIcon.setVisibility(View.VISIBLE);
			noPlaylistText.setVisibility(View.VISIBLE);
		}

		adapter.reset();
		adapter.notifyDataSetChanged();
	}

	private void showNewPlaylistDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.add_new_playlist_title);
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setHint(R.string.add_new_playlist_hint);
		input.setSingleLine();
		input.setPadding(50, 20, 20, 20);
		input.requestFocus();

		final InputMethodManager inputMethodManager =
				(InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard open so the user can type the name at once.
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		builder.setView(input);

		builder.setPositiveButton(R.string.msg_add, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String plName = input.getText().toString();
				if (plName.isEmpty()) {
					Toast toast = Toast.makeText(SongToPlaylistActivity.this, R.string.msg_playlist_name_empty,
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					// Only the exact text "Favorites" is stored as "favorites"; other casings pass
					// through unchanged.
					if (plName.equals("Favorites")) {
						plName = plName.toLowerCase();
					}
					// Compared case-sensitively against the playlists now listed; a clash shows a
					// toast and creates nothing.
					if (hasPlaylistNamed(plName)) {
						Toast toast = Toast.makeText(SongToPlaylistActivity.this, R.string.msg_playlist_name_exist,
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						PlaylistManager.getInstance(SongToPlaylistActivity.this).createPlaylist(plName);
						// Reloading shows the new playlist, but it also resets every check made so
						// far.
						loadPlaylists();
					}
				}
				// Runs on every path of the add button, including empty and duplicate names.
				inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});

		builder.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
				dialog.cancel();
			}
		});

		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Runs however the dialog closes: add, cancel, back key or a tap outside.
				AppUtils.setDialogShowing(SongToPlaylistActivity.this, false);
			}
		});

		builder.show();
	}

	/**
	 * Exact, case-sensitive name test over the listed playlists; an empty list gives false.
	 */
	private boolean hasPlaylistNamed(String playlistName) {
		boolean hasName = false;
		for (int i = 0; i < playlists.size(); i++) {
			if (playlistName.equals(playlists.get(i).getName())) {
				hasName = true;
				break;
			}
		}
		return hasName;
	}
}
