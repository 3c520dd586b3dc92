/*
 * Drives the playlist screens through Robolectric from start to finish. A temporary three-song
 * library and the player service are built, the splash screen hands over to the main screen, and
 * the "+" on a row of a main page yields an intent that is then started as a real activity. The
 * first test creates a playlist through the new-playlist dialog, checking that empty and duplicate
 * names are refused, and fills it from both the add-to-playlist screen and the playlist's
 * add-songs screen. The second test feeds an album, a playlist and a song passed in directly into
 * existing playlists. Each action that posts work is followed by Helpers.idle so lists and toasts
 * are settled before they are read.
 */
package com.obralix.music.mp3.mp3playerpro.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obralix.music.mp3.mp3playerpro.Helpers;
import com.obralix.music.mp3.mp3playerpro.MainActivity;
import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.mp3.mp3playerpro.TestLibrary;
import com.obralix.music.mp3.mp3playerpro.data.PlaylistManager;
import com.obralix.music.mp3.mp3playerpro.model.Song;
import com.obralix.music.mp3.mp3playerpro.player.PlayerController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playlists made and filled from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistScreensTest {
    /**
     * A fresh folder per test holds the generated song files, so each test starts from its own
     * library.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by openMain and read by plusOf and the list checks, so openMain must run before either.
     */
    private MainActivity main;

    @Test
    public void userMakesAPlaylistAndAddsSongsToItBothWays() throws Exception {
        openMain();
        // Page 0, row 0 is the first song; with no playlists yet the screen shows its empty-list
        // text and hides Save.
        SongToPlaylistActivity toPlaylists = start(SongToPlaylistActivity.class, plusOf(0, 0));
        assertEquals(View.VISIBLE, toPlaylists.findViewById(R.id.tv_song_to_pl_no_pl).getVisibility());
        assertEquals(View.GONE, toPlaylists.findViewById(R.id.ib_song_to_pl_save).getVisibility());
        View newPlaylist = toPlaylists.findViewById(R.id.btn_song_to_pl_add_playlist);
        // Three dialog rounds: an empty name is refused with a toast, "Road" is created with no
        // toast, and a second "Road" is refused as existing; a 0 in toasts stands for "no toast
        // expected".
        String[] names = {"", "Road", "Road"};
        int[] toasts = {R.string.msg_playlist_name_empty, 0, R.string.msg_playlist_name_exist};
        for (int i = 0; i < 3; i++) {
            // Cleared each round so a toast from the previous round cannot satisfy this round's
            // check, notably the null expected for the valid name.
            ShadowToast.reset();
            newPlaylist.performClick();
            // The dialog's focused view is cast to the name field, so the dialog must give that
            // field focus when shown.
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.getCurrentFocus()).setText(names[i]);
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the dialog's result reach the list and the toast queue before either is read.
            Helpers.idle();
            assertEquals(toasts[i] == 0 ? null : main.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        // Only one "Road" exists after the duplicate attempt.
        assertEquals("[Road]", titles(toPlaylists));
        // Ticks Road and saves, putting the first song into it.
        saveTicked(toPlaylists, 0);

        // Page 1 of the pager shows playlist names, and after a row click the same ListView shows
        // that playlist's songs, which is why both states are read with the track-title id.
        ListView playlists = Helpers.listOfPage(main, (ViewPager) main.findViewById(R.id.viewpager), 1);
        assertEquals("[Road]", titles(playlists, R.id.tv_item_track_title));
        playlists.performItemClick(null, 0, 0);
        assertEquals("[Morning Song]", titles(playlists, R.id.tv_item_track_title));
        ((View) playlists.getParent()).findViewById(R.id.btn_track_list_add_songs).performClick();
        // The add-songs button starts its screen from the main activity, so the intent is taken
        // from main's shadow.
        Intent intent = shadowOf(main).getNextStartedActivity();
        PlaylistAddSongActivity addSongs = start(PlaylistAddSongActivity.class, intent);
        // The add-songs screen lists the whole library, including the song already in the
        // playlist.
        assertEquals("[Morning Song, Evening Song, Night Song]", titles(addSongs));
        // Rows 0 and 1 include Morning Song again, yet the playlist below lists it once: a song
        // already present is not added twice.
        saveTicked(addSongs, 0, 1);
        assertEquals("[Morning Song, Evening Song]", titles(playlists, R.id.tv_item_track_title));
    }

    @Test
    public void groupGoesToEveryTickedPlaylistAndAPlaylistToTheOthers() throws Exception {
        openMain();
        // The same store the screens write to, as the song counts below show.
        PlaylistManager store = PlaylistManager.getInstance(main);
        store.createPlaylist("Road");
        store.createPlaylist("Gym");
        // Page 2, row 0 is the album Sunrise, which holds Morning Song and Night Song, so each
        // ticked playlist ends with two songs.
        SongToPlaylistActivity toPlaylists = start(SongToPlaylistActivity.class, plusOf(2, 0)); // album Sunrise
        saveTicked(toPlaylists, 0, 1);
        assertEquals(2, store.getPlaylistSongs("Road").size());
        assertEquals(2, store.getPlaylistSongs("Gym").size());
        // Page 1, row 0 is the playlist Road; the target list leaves out the source playlist, so
        // only Gym is offered.
        toPlaylists = start(SongToPlaylistActivity.class, plusOf(1, 0)); // playlist Road
        assertEquals("[Gym]", titles(toPlaylists));

        // A song the library no longer lists as it was (retagged since) still goes as it came.
        Song retagged = new Song("Old Title", "Ann Lee", "Sunrise", "/music/old.mp3", "180000");
        // The song is handed straight in through the SELECTED_SONG extra, skipping the main
        // screen.
        toPlaylists = start(SongToPlaylistActivity.class,
                new Intent(main, SongToPlaylistActivity.class).putExtra("SELECTED_SONG", retagged));
        // The screen shows the title it was given, not one looked up again in the library.
        assertEquals("Old Title", ((TextView) toPlaylists.findViewById(R.id.tv_song_to_pl_selected)).getText());
        // With no playlist left out, the list holds Road then Gym, so row 1 is Gym.
        saveTicked(toPlaylists, 1);
        // Gym already held the two album songs, so the new one sits at index 2 with its passed
        // title.
        assertEquals("Old Title", store.getPlaylistSongs("Gym").get(2).getTitle());
    }

    private void openMain() throws Exception {
        // Three 180-second songs; the fourth string of each row is its folder, so Night Song lives
        // apart from the other two.
        TestLibrary.create(folder.getRoot(), 180000, new String[]{"Morning Song", "Ann Lee", "Sunrise", "Music"},
                new String[]{"Evening Song", "Bob Ray", "Sunset", "Music"},
                new String[]{"Night Song", "Ann Lee", "Sunrise", "Downloads"});
        TestLibrary.startService();
        PlayerController.unbindService(RuntimeEnvironment.getApplication()); // drops an earlier test's service
        // Granted before the splash screen is set up, because that screen's next intent is awaited
        // straight afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // MainActivity is built from the intent the splash screen started, so it gets the same
        // extras it would on a device.
        Intent next = Helpers.awaitStartedActivity(Robolectric.buildActivity(SplashActivity.class).setup().get());
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Helpers.idle();
    }

    /** Taps the "+" of a row of a main page and returns the screen it starts. */
    private Intent plusOf(int page, int row) {
        // The row view is made fresh through the adapter rather than taken from a laid-out list,
        // and the intent its "+" starts is read from main's shadow.
        ListView list = Helpers.listOfPage(main, (ViewPager) main.findViewById(R.id.viewpager), page);
        list.getAdapter().getView(row, null, list).findViewById(R.id.ib_item_track_add).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Checks that the intent targets the expected screen, so a wrong "+" action fails here
        // instead of later as a cast error.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Helpers.idle();
        return activity;
    }

    private static ListView list(Activity screen) {
        // The two screens are told apart by type; anything that is not the add-to-playlist screen
        // is treated as the add-songs screen.
        return (ListView) screen.findViewById(screen instanceof SongToPlaylistActivity ? R.id.lv_song_to_pl_data
                : R.id.lv_add_song);
    }

    private static String titles(Activity screen) {
        return titles(list(screen), R.id.tv_item_song_title);
    }

    /**
     * Each row is built afresh and its title read; the result is the list's toString, for example
     * "[Road]" for one row or "[]" for none.
     */
    private static String titles(ListView list, int titleId) {
        ArrayList<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(titleId)).getText());
        }
        return titles.toString();
    }

    private static CheckBox box(ListView list, int row) {
        // A new row view is made on every call, so isChecked only passes when the adapter's data
        // holds the tick, not just an earlier view.
        return (CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.cb_item_song_selected);
    }

    /**
     * A row ticked and unticked by its box; Save with nothing ticked shows the hint and stays; then
     * the rows are ticked, the first by its box, the others by the row, and saved.
     */
    private static void saveTicked(Activity screen, int... rows) {
        // One routine serves both screens; only the save button, the list id and the hint message
        // differ.
        boolean toPlaylists = screen instanceof SongToPlaylistActivity;
        View save = screen.findViewById(toPlaylists ? R.id.ib_song_to_pl_save : R.id.ib_add_song_save);
        ListView list = list(screen);
        // Ticking and then unticking row 0 shows that the box toggles both ways and leaves nothing
        // ticked for the empty-save check.
        box(list, 0).performClick();
        assertTrue(box(list, 0).isChecked());
        box(list, 0).performClick();
        save.performClick();
        assertEquals(screen.getString(toPlaylists ? R.string.msg_add_at_least_one_playlist
                : R.string.msg_add_at_least_one_song), ShadowToast.getTextOfLatestToast());
        // After the hint the screen stays open.
        assertFalse(screen.isFinishing());
        for (int row : rows) {
            // Compares values, not positions, so any entry equal to the first row is ticked by its
            // box.
            if (row == rows[0]) {
                box(list, row).performClick();
            } else {
                // A click on the row itself must tick its box as well, as the assertion below
                // checks.
                list.performItemClick(null, row, row);
            }
            assertTrue(box(list, row).isChecked());
        }
        save.performClick();
        assertTrue(screen.isFinishing());
        // Save with ticks finishes the screen; idling then lets the main screen's lists refresh
        // before the caller reads them.
        Helpers.idle();
    }
}
