/*
 * Tests the player screen and the dialogs it opens, against the real service wired in by
 * TestLibrary. @Before builds two 200 s songs, binds the controller, queues both songs starting at
 * the first, and opens the screen. @After unbinds so the static controller carries nothing into
 * later tests. The helpers click a view by id and idle, read text, and read an ImageView's
 * drawable resource id. They also open the more-menu popup and pick a row by its trimmed title.
 * Each test then checks the screen's controls against the controller's state: transport, repeat,
 * seek, favourites, playlists, ringtone, effects, timer and wallpaper.
 */
package com.obralix.music.mp3.mp3playerpro.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.*;

import com.obralix.music.mp3.mp3playerpro.Helpers;
import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.mp3.mp3playerpro.TestLibrary;
import com.obralix.music.mp3.mp3playerpro.data.PlaylistManager;
import com.obralix.music.mp3.mp3playerpro.data.SongLoader;
import com.obralix.music.mp3.mp3playerpro.model.Song;
import com.obralix.music.mp3.mp3playerpro.player.PlayerController;
import com.obralix.music.mp3.mp3playerpro.service.PlayerState;
import com.obralix.music.mp3.mp3playerpro.service.RepeatMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player screen, opened while the first of two 200 s songs plays.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private PlayerActivity player;

    @Before
    public void playAndOpenThePlayer() throws Exception {
        // 200000 ms per song is shown as "3:20".
        TestLibrary.create(folder.getRoot(), 200000, new String[]{"Morning Song", "Ann Lee", "Sunrise", "Music"},
                new String[]{"Evening Song", "Bob Ray", "Sunset", "Music"});
        TestLibrary.startService();
        app = RuntimeEnvironment.getApplication();
        PlayerController.unbindService(app); // drops a service bound in an earlier test
        PlayerController.bind(app, null);
        // Idles so the bind reaches the controller before it is given a queue.
        Helpers.idle();
        List<Song> songs = SongLoader.loadSongs(app, "");
        // The queue holds both songs, and playback starts from the first.
        PlayerController.setSongListFrom(songs, songs.get(0));
        Helpers.idle();
        player = open();
    }

    @After
    public void unbind() {
        PlayerController.unbindService(app); // later tests start unbound
    }

    @Test
    public void showsThePlayingSongAndTheControlsDriveTheService() {
        assertEquals("Morning Song", text(R.id.tv_song_title));
        assertEquals("Ann Lee", text(R.id.tv_song_artist));
        assertEquals("3:20", text(R.id.tv_duration));
        // Reads the position, idles and reads it again. A changed text shows the position updates
        // while the song plays.
        String position = text(R.id.tv_position);
        Helpers.idle();
        assertNotEquals(position, text(R.id.tv_position));

        // Play toggles: the first click pauses with the play icon, and the second resumes with the
        // pause icon.
        click(R.id.ib_play);
        assertEquals(PlayerState.PAUSED, PlayerController.getState());
        assertEquals(R.drawable.ic_play_max, icon(player, R.id.ib_play));
        assertEquals(0.5f, player.findViewById(R.id.iv_player_cover).getAlpha(), 0); // the cover dims
        click(R.id.ib_play);
        assertEquals(R.drawable.ic_pause_max, icon(player, R.id.ib_play));
        click(R.id.ib_next);
        assertEquals("Evening Song", text(R.id.tv_song_title));
        click(R.id.ib_prev);
        assertEquals("Morning Song", text(R.id.tv_song_title));
        // Shuffle is switched on here. The queue assert below shows both songs are still listed.
        click(R.id.ib_shuffle);
        assertTrue(PlayerController.isShuffle());
        assertEquals(R.drawable.ic_shuffter_sel, icon(player, R.id.ib_shuffle));

        ListView queue = (ListView) player.findViewById(R.id.lv_queue);
        assertEquals(2, queue.getCount());
        // Tapping queue row 1 jumps to Evening Song and keeps playing.
        queue.performItemClick(null, 1, 1);
        Helpers.idle();
        assertEquals("Evening Song", text(R.id.tv_song_title));
        assertTrue(PlayerController.isPlaying());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void repeatIconCyclesNoneAllCurrentNone() {
        // Each click advances one step through ALL, CURRENT and NONE. After three clicks the mode
        // is NONE again, so a fourth click gives ALL, checked on a freshly opened screen.
        assertEquals(R.drawable.ic_no_repeat, icon(player, R.id.ib_repeat));
        RepeatMode[] modes = {RepeatMode.REPEAT_ALL, RepeatMode.REPEAT_CURRENT, RepeatMode.REPEAT_NONE};
        int[] icons = {R.drawable.ic_repeat_all, R.drawable.ic_repeat_one, R.drawable.ic_no_repeat};
        for (int i = 0; i < 3; i++) {
            click(R.id.ib_repeat);
            assertEquals(modes[i], PlayerController.getRepeatMode());
            assertEquals(icons[i], icon(player, R.id.ib_repeat));
        }
        click(R.id.ib_repeat);
        assertEquals(R.drawable.ic_repeat_all, icon(open(), R.id.ib_repeat)); // a new screen shows the mode
    }

    @Test
    public void seekBarPercentMovesPlaybackToThatShareOfTheSong() {
        // The bar is in percent of the song. A drag to 25 shows 25% of 200 s, which is 50 s,
        // "0:50"; the seek itself happens on stop tracking.
        SeekBar bar = (SeekBar) player.findViewById(R.id.sb_progress);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(25);
        listener.onProgressChanged(bar, 25, true);
        assertEquals("0:50", text(R.id.tv_position));
        listener.onStopTrackingTouch(bar);
        Helpers.idle();
        assertEquals(51000, PlayerController.getCurrentPosition()); // 50 s, then a second played
        // 51000 of 200000 ms is 25.5%, which truncates to 25, so the bar stays put.
        assertEquals(25, bar.getProgress());
    }

    @Test
    public void favouriteButtonAddsAndRemovesTheSong() {
        PlaylistManager playlists = PlaylistManager.getInstance(app);
        // Favorites does not exist until the first song is favourited.
        assertNull(playlists.getPlaylist("Favorites"));
        click(R.id.ib_favorite);
        assertEquals("Morning Song", playlists.getPlaylistSongs("Favorites").get(0).getTitle());
        assertEquals(R.drawable.ic_favorite_active, icon(player, R.id.ib_favorite));
        // Evening Song is not a favourite, so its icon is the plain one. Going back and clicking
        // again removes Morning Song and leaves the playlist empty rather than absent.
        click(R.id.ib_next);
        assertEquals(R.drawable.ic_favorite, icon(player, R.id.ib_favorite));
        click(R.id.ib_prev);
        click(R.id.ib_favorite);
        assertTrue(playlists.getPlaylistSongs("Favorites").isEmpty());
        assertEquals(R.drawable.ic_favorite, icon(player, R.id.ib_favorite));
    }

    @Test
    public void playlistPopupAddsTheSongAndItsPlusMakesPlaylistsWithNewNamesOnly() {
        // Road exists beforehand, so the popup lists it before the trailing "+" row.
        PlaylistManager.getInstance(app).createPlaylist("Road");
        click(R.id.ib_add_song);
        assertEquals("[Road, +]", popupTitles().toString());
        pick("Road");
        assertEquals("Morning Song", PlaylistManager.getInstance(app).getPlaylistSongs("Road").get(0).getTitle());
        assertToast(R.string.msg_added_song_to_playlist);

        // The add-to-playlist menu item reopens the same popup.
        menu(R.string.menu_add_to_playlist);
        pick("+");
        // "+" opens a name dialog. An empty name is refused with one message and an existing name
        // with another. A new name, "Gym", is added after Road.
        addPlaylistNamed("");
        assertToast(R.string.msg_playlist_name_empty);
        pick("+"); // the dialog's end opens the playlists again
        addPlaylistNamed("Road");
        assertToast(R.string.msg_playlist_name_exist);
        pick("+");
        addPlaylistNamed("Gym");
        assertEquals("[Road, Gym, +]", popupTitles().toString());
    }

    @Test
    public void menuSetsTheRingtoneOrAsksForThatRightAndOpensSoundEffects() {
        // AudioProvider gives the song an audio type. The ringtone becomes the song's MediaStore
        // uri, and id 1 is Morning Song's row.
        Robolectric.setupContentProvider(AudioProvider.class, "media");
        menu(R.string.menu_ringtone);
        assertEquals("content://media/external/audio/media/1",
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE).toString());
        // With the write-settings app-op errored, the ringtone item sends the user to the system
        // screen for granting that right.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        menu(R.string.menu_ringtone);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // The effects item starts the audio-effect panel for result from the player screen.
        menu(R.string.menu_effect);
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL,
                shadowOf(player).getNextStartedActivityForResult().intent.getAction());
        // checkActivities(true) makes a start with no resolving activity throw
        // ActivityNotFoundException, which must end in the no-support toast.
        shadowOf(app).checkActivities(true); // a device without an effects panel
        menu(R.string.menu_effect);
        assertToast(R.string.msg_no_support_sound_effect);
    }

    /** MediaStore as on a device: a song has an audio type. */
    public static class AudioProvider extends TestLibrary.MediaProvider {
        /**
         * A non-null type marks the uri as audio.
         */
        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }
    }

    @Test
    public void timerDialogSetsTheSleepMomentAndTurnsItOff() {
        // Dialog item 1 is 15 minutes, so the moment is now + 900000 ms. The equality holds only
        // because no clock time passes between the click and this line.
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        click(R.id.ib_timer);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        long moment = SystemClock.elapsedRealtime() + 15 * 60000L;
        assertEquals(moment, PlayerController.getSleepTimer());
        assertEquals(moment, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        // Reopened while set, the dialog's title shows the time left. Item 0 turns the timer off,
        // so it reads 0 and the alarm is cancelled.
        click(R.id.ib_timer);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Stops in 15 min", shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(0);
        assertEquals(0L, PlayerController.getSleepTimer());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void chosenWallpaperShowsBehindThePlayerNowAndAfterReopening() {
        // bg1 is the default wallpaper, and the chooser is started with request code 2.
        assertEquals(R.drawable.bg1, icon(player, R.id.iv_background_player));
        click(R.id.ib_bg);
        ShadowActivity.IntentForResult request = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(2, request.requestCode);
        BgChooserActivity chooser = Robolectric.buildActivity(BgChooserActivity.class, request.intent).setup().get();
        View previous = chooser.findViewById(R.id.iv_pre_bg);
        View next = chooser.findViewById(R.id.iv_next_bg);
        // Previous is hidden on the first wallpaper. Twelve Next clicks reach bg13, the last one,
        // where Next is hidden too.
        assertEquals(View.GONE, previous.getVisibility());
        for (int i = 0; i < 12; i++) {
            next.performClick();
        }
        assertEquals(View.GONE, next.getVisibility());
        chooser.findViewById(R.id.btn_set_bg).performClick();

        // The chooser answers with result code 2, not RESULT_OK, and puts the choice in the
        // SELECTED_WALLPAPER extra.
        assertEquals(2, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals(R.drawable.bg13, result.getIntExtra("SELECTED_WALLPAPER", 0));
        shadowOf(player).receiveResult(request.intent, 2, result);
        assertEquals(R.drawable.bg13, icon(player, R.id.iv_background_player));
        // A newly opened screen shows bg13 as well, so the choice is kept.
        assertEquals(R.drawable.bg13, icon(open(), R.id.iv_background_player));
    }

    private PlayerActivity open() {
        // Runs a new screen through its full lifecycle and idles so it reflects the controller's
        // current state.
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        Helpers.idle();
        return activity;
    }

    private void click(int id) {
        // Idles after the click so queued work and view updates finish before asserts.
        player.findViewById(id).performClick();
        Helpers.idle();
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static int icon(PlayerActivity activity, int id) {
        // Compares drawables by the resource id they were created from, as recorded by
        // Robolectric.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void assertToast(int message) {
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private void menu(int item) {
        click(R.id.ib_more);
        pick(app.getString(item));
    }

    private ListView popupList() {
        // The popup's content is its ListView, taken from the latest popup window the app showed.
        return (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private List<String> popupTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < popupList().getCount(); i++) {
            // Titles are trimmed so spaces around a row's text don't break comparisons such as
            // "+".
            titles.add(popupList().getItemAtPosition(i).toString().trim());
        }
        return titles;
    }

    private void pick(String title) {
        // The title must be a row of the current popup. The position is used both as position and
        // as id.
        int position = popupTitles().indexOf(title);
        popupList().performItemClick(null, position, position);
        Helpers.idle();
    }

    private void addPlaylistNamed(String name) {
        // The latest dialog is the name dialog, and its focused view is the name field; its
        // positive button submits the name.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCurrentFocus()).setText(name);
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Helpers.idle();
    }
}
