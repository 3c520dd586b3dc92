/*
 * Runs MainActivity under Robolectric over a three-song library written to a temporary folder and
 * checks its pages by index: 0 songs, 1 playlists, 2 albums, 3 artists, 4 folders, 5 More. Each
 * test rebuilds the library and the player service and seeds the cache that the songs page reads.
 * Helpers switch pages, tap rows, read row titles and the green or white highlight of tabs and
 * rows, and poll for background work.
 */
package com.obralix.music.mp3.mp3playerpro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obralix.music.mp3.mp3playerpro.activities.ExcludeActivity;
import com.obralix.music.mp3.mp3playerpro.activities.PlayerActivity;
import com.obralix.music.mp3.mp3playerpro.activities.PlaylistAddSongActivity;
import com.obralix.music.mp3.mp3playerpro.activities.SettingsActivity;
import com.obralix.music.mp3.mp3playerpro.activities.SongToPlaylistActivity;
import com.obralix.music.mp3.mp3playerpro.data.DataCache;
import com.obralix.music.mp3.mp3playerpro.data.PlaylistManager;
import com.obralix.music.mp3.mp3playerpro.data.SongLoader;
import com.obralix.music.mp3.mp3playerpro.fragments.PlaylistsNotifier;
import com.obralix.music.mp3.mp3playerpro.model.Song;
import com.obralix.music.mp3.mp3playerpro.player.PlayerController;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen with a library of three songs: its pages, the playing bar, More and Back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Each row is title, artist, album and folder, giving two albums, two artists and two folders;
     * the first and third songs share album and artist.
     */
    private static final String[][] SONGS = {{"Morning Song", "Ann Lee", "Sunrise", "Music"},
            {"Evening Song", "Bob Ray", "Sunset", "Music"}, {"Night Song", "Ann Lee", "Sunrise", "Downloads"}};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        // Clears any player binding an earlier test left, so the player starts unbound.
        PlayerController.unbindService(RuntimeEnvironment.getApplication());
        TestLibrary.create(folder.getRoot(), 180000, SONGS);
        TestLibrary.startService();
        // Seeds cache slot 11 with the scanned songs; the Songs page is filled from this list.
        DataCache.getInstance().put(11, SongLoader.loadSongs(RuntimeEnvironment.getApplication(), ""));
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        pager = (ViewPager) main.findViewById(R.id.viewpager);
        // Lets the first page load and lay out before anything reads it.
        Helpers.idle();
    }

    private ListView page(int position) {
        // Switching and idling makes the pager create that page's fragment, which listOfPage
        // needs.
        pager.setCurrentItem(position);
        Helpers.idle();
        return Helpers.listOfPage(main, pager, position);
    }

    private static void tap(ListView list, int position) {
        // The row's position doubles as its id; idling afterwards lets playback and page changes
        // settle.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Helpers.idle();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Keeps the title half of a row's title - artist text.
            titles.add(Helpers.rowText(list, i).split(" - ")[0]);
        }
        return titles;
    }

    private String shown(int id) {
        View view = main.findViewById(id);
        // isShown is false when the view or any ancestor is not visible.
        return view.isShown() ? String.valueOf(((TextView) view).getText()) : "hidden";
    }

    private Intent addButtonOf(ListView list, int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.ib_item_track_add).performClick();
        // Null when the button started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls for about four seconds at most, then fails if the condition is still not met.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Helpers.idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Each tab title's colour, G for green and W for white, as the tab strip shows them. */
    private String tabColours() {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.sliding_tabs);
        StringBuilder colours = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            colours.append(colour(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_tab_title))));
        }
        return colours.toString();
    }

    private String colour(TextView text) {
        int colour = text.getCurrentTextColor();
        // Any colour other than green or white reads as ?, so a stray colour fails the comparison.
        return colour == main.getResources().getColor(R.color.green_common) ? "G"
                : colour == main.getResources().getColor(R.color.white) ? "W" : "?";
    }

    /** The title colours of the rows the Songs page shows on screen. */
    private String rowColours() {
        ListView list = Helpers.listOfPage(main, pager, 0);
        StringBuilder colours = new StringBuilder();
        // Only rows laid out on screen count here, unlike getCount.
        for (int i = 0; i < list.getChildCount(); i++) {
            colours.append(colour((TextView) list.getChildAt(i).findViewById(R.id.tv_item_track_title)));
        }
        return colours.toString();
    }

    @Test
    public void tappingASongPlaysItAndThePlayingBarShowsIt() {
        start();
        // Before any tap there is no current song, so the bar is hidden.
        assertEquals("hidden", shown(R.id.playing_track_title));
        // The tab strip marks the current page green.
        assertEquals("GWWWWW", tabColours());
        // Tapping the second song queues the whole list and starts playing it.
        tap(page(0), 1);
        assertEquals("Evening Song", PlayerController.getCurrentSong().getTitle());
        assertEquals(3, PlayerController.getQueue().size());
        assertTrue(PlayerController.isPlaying());
        assertEquals("Evening Song", shown(R.id.playing_track_title));
        assertEquals("Bob Ray", shown(R.id.playing_track_author));
        // The playing row is green and the others are white.
        assertEquals("WGW", rowColours());
        main.findViewById(R.id.playing_next).performClick();
        Helpers.idle();
        assertEquals("Night Song", shown(R.id.playing_track_title));
        assertEquals("WWG", rowColours());
        // Leaving Songs for page 2 moves the green to that page's tab.
        page(2);
        assertEquals("WWGWWW", tabColours());
        // The same button pauses while a song is playing.
        main.findViewById(R.id.playing_play).performClick();
        Helpers.idle();
        assertFalse(PlayerController.isPlaying());
        // Tapping the bar itself opens the player screen.
        main.findViewById(R.id.rl_playing).performClick();
        assertEquals(PlayerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMainScreenMadeWhileThePlayerIsBoundShowsThePlayingSong() {
        start();
        tap(page(0), 0);
        // The player screen keeps the binding while a new main screen is made under it.
        PlayerController.bind(RuntimeEnvironment.getApplication(), Robolectric.buildActivity(PlayerActivity.class).get());
        start();
        // The fresh screen shows the song without any new tap.
        assertEquals("Morning Song", shown(R.id.playing_track_title));
    }

    @Test
    public void pageFiveHidesThePlayingBarEvenWithASongCurrent() {
        start();
        tap(page(0), 0);
        // The More page keeps both the bar and the progress bar gone.
        page(5);
        assertEquals(View.GONE, main.findViewById(R.id.rl_playing).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.pb_progressbar_2).getVisibility());
        page(3);
        // Another page brings the bar back with the same song.
        assertEquals("Morning Song", shown(R.id.playing_track_title));
    }

    @Test
    public void groupPagesListTheirGroupsAndATapOpensTheGroupsSongs() {
        start();
        assertEquals(Arrays.asList("Sunrise", "Sunset"), titles(page(2)));
        // An album tap swaps the album list for that album's songs.
        tap(page(2), 0);
        assertEquals(Arrays.asList("Morning Song", "Night Song"), titles(page(2)));
        TextView header = (TextView) ((View) page(2).getParent()).findViewById(R.id.tv_track_list_header);
        // A back arrow on the header's left marks an open group.
        assertEquals(R.drawable.ic_back, shadowOf(header.getCompoundDrawables()[0]).getCreatedFromResId());
        header.performClick(); // the header naming the open album leads back to the albums
        assertEquals(Arrays.asList("Sunrise", "Sunset"), titles(page(2)));
        assertEquals(View.GONE, header.getVisibility());
        // Playing from inside an album queues only that album's two songs.
        tap(page(2), 0);
        tap(page(2), 1);
        assertEquals("Night Song", PlayerController.getCurrentSong().getTitle());
        assertEquals(2, PlayerController.getQueue().size());

        assertEquals(Arrays.asList("Ann Lee", "Bob Ray"), titles(page(3)));
        // The second artist has only the evening song.
        tap(page(3), 1);
        assertEquals(Arrays.asList("Evening Song"), titles(page(3)));

        assertEquals(Arrays.asList("Downloads", "Music"), titles(page(4)));
        main.onBackPressed(); // open groups on other pages leave Back on the folders list alone
        // Closes the exit dialog that Back just opened.
        ShadowDialog.getLatestDialog().dismiss();
        tap(page(4), 1);
        assertEquals(Arrays.asList("Morning Song", "Evening Song"), titles(page(4)));
        // Forgets earlier dialogs, so the final null check sees only what the next Back opens.
        ShadowDialog.reset();
        // With a folder open, Back returns to the folder list instead of showing a dialog.
        main.onBackPressed();
        assertEquals(Arrays.asList("Downloads", "Music"), titles(page(4)));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void addButtonsOpenSongToPlaylistWithTheRowsKind() {
        // Created before start so the playlists page has a row.
        PlaylistManager.getInstance(RuntimeEnvironment.getApplication()).createPlaylist("Favorites");
        start();
        Intent song = addButtonOf(page(0), 2);
        // Each page's add button passes its row as an extra whose key names the kind.
        assertEquals(SongToPlaylistActivity.class.getName(), song.getComponent().getClassName());
        assertEquals("Night Song", ((Song) song.getSerializableExtra("SELECTED_SONG")).getTitle());
        assertEquals("Sunset", addButtonOf(page(2), 1).getStringExtra("SELECTED_ALBUM_TITLE"));
        assertEquals("Ann Lee", addButtonOf(page(3), 0).getStringExtra("SELECTED_ARTIST_TITLE"));
        // Folders pass their full path, not the name the row shows.
        assertEquals(new File(folder.getRoot(), "Music").getPath(), addButtonOf(page(4), 1).getStringExtra("SELECTED_FOLDER_TITLE"));
        assertEquals("Favorites", addButtonOf(page(1), 0).getStringExtra("SELECTED_PLAYLIST_TITLE"));

        tap(page(1), 0);
        ((View) page(1).getParent()).findViewById(R.id.btn_track_list_add_songs).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaylistAddSongActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("IS_ADDING_TO_FAVORITE", false));
    }

    @Test
    public void playlistsPageReloadsWhenPlaylistsChange() {
        start();
        assertEquals(0, page(1).getCount());
        PlaylistManager.getInstance(main).createPlaylist("Road");
        // The notifier makes the page reload and show the new playlist.
        PlaylistsNotifier.notifyPlaylistsChanged();
        assertEquals(Arrays.asList("Road"), titles(page(1)));
    }

    @Test
    public void moreEntriesOpenTheirScreensAndRescanRereadsTheLibrary() throws Exception {
        start();
        ListView more = page(5);
        // In More, row 0 opens settings, row 1 opens the exclude screen for a result, and row 2
        // rescans.
        tap(more, 0);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(more, 1);
        ShadowActivity.IntentForResult exclude = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ExcludeActivity.class.getName(), exclude.intent.getComponent().getClassName());
        assertEquals(112, exclude.requestCode);
        ((List<?>) DataCache.getInstance().get(11)).remove(0);
        shadowOf(main).receiveResult(exclude.intent, Activity.RESULT_OK, null);
        assertEquals(2, page(0).getCount());

        // Adds a fourth song in a new folder on disk; the cache still holds three songs until the
        // rescan.
        TestLibrary.create(folder.getRoot(), 180000, SONGS[0], SONGS[1], SONGS[2],
                new String[]{"Noon Song", "Cy Dee", "Zenith", "New"});
        tap(page(4), 0); // a folder is open: rescan returns Folders to its list
        tap(page(5), 2);
        // Waits for the toast that reports the rescan as finished.
        await(() -> "Music rescan finished".equals(ShadowToast.getTextOfLatestToast()));
        // Four songs now, read from the rescan rather than the seeded cache.
        assertEquals(4, page(0).getCount());
        // Runs the delayed work that rebuilds the folders page after the rescan.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("Downloads", "Music", "New"), titles(page(4)));
        // Back now shows the exit dialog, so no folder stayed open.
        main.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anEmptyLibraryShowsTheScanButtonWhichScans() throws Exception {
        // An empty cached list starts the screen with no songs.
        DataCache.getInstance().put(11, new ArrayList<Song>());
        start();
        View pageView = (View) page(2).getParent();
        View scan = pageView.findViewById(R.id.btn_track_list_scan);
        assertEquals(View.VISIBLE, pageView.findViewById(R.id.ll_track_list_empty).getVisibility());
        // The empty state and its scan button show on the albums page.
        assertTrue(scan.isShown());
        scan.performClick();
        // The scan fills the pages: two albums, three songs and a queue of three.
        await(() -> page(2).getCount() == 2);
        assertEquals(View.GONE, pageView.findViewById(R.id.ll_track_list_empty).getVisibility());
        assertEquals(3, page(0).getCount());
        assertEquals(3, PlayerController.getQueue().size());
    }

    @Test
    public void backShowsTheExitDialogAndNeverShowAgainFinishesAtOnce() {
        start();
        main.onBackPressed();
        // Kept to check that the recreated screen shows its own dialog, not the old one.
        Dialog beforeTurn = ShadowDialog.getLatestDialog(); // left open while the screen turns
        // Recreate rebuilds the activity, as a screen rotation does.
        main = controller.recreate().get();
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog != beforeTurn);
        // The negative button closes the dialog and keeps the screen.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Helpers.idle();
        assertFalse(main.isFinishing());

        main.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Ticking never-show-again and then pressing the positive button finishes the activity.
        dialog.findViewById(R.id.cb_never_show_again).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Helpers.idle();
        assertTrue(main.isFinishing());

        Dialog last = ShadowDialog.getLatestDialog();
        // A new screen remembers the tick: Back finishes at once and opens no dialog.
        start();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backShowsTheDueRateDialogAndFinishesOnceItIsClosed() {
        // Backdates first use by two days so the rate dialog is due.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.obralix.lib.RATE_DIALOG", 0).edit()
                .putLong("FIRST_USE", System.currentTimeMillis() - 2 * 86400000L).commit();
        start();
        main.onBackPressed();
        Helpers.idle();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // While the rate dialog is up, Back has not finished the screen.
        assertFalse(main.isFinishing());
        rate.dismiss();
        Helpers.idle();
        // Closing it finishes the screen.
        assertTrue(main.isFinishing());
    }
}
