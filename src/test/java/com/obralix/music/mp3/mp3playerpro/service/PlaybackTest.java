/*
 * Plays a temporary three-song library, 60 seconds per song, through the player service the way a
 * user reaches it: taps and the playing bar on the main screen, the foreground notification's
 * buttons, media-button and noisy intents sent through the receiver, audio focus changes, and the
 * sleep-timer alarm. setUp drops any binding an earlier test left, builds the library and starts
 * the service, whose current song and state are read as "Title STATE" strings. Time moves only
 * through Robolectric's main looper, so song ends and scheduled errors happen on demand, and each
 * action is followed by Helpers.idle.
 */
package com.obralix.music.mp3.mp3playerpro.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obralix.music.mp3.mp3playerpro.Helpers;
import com.obralix.music.mp3.mp3playerpro.MainActivity;
import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.mp3.mp3playerpro.TestLibrary;
import com.obralix.music.mp3.mp3playerpro.activities.SplashActivity;
import com.obralix.music.mp3.mp3playerpro.player.PlayerController;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playback as the user meets it: the main screen's songs and playing bar, the notification,
 * media keys, headphones, audio focus and the sleep timer acting on the player service.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The service started in setUp; tests act on it directly or through the UI and read all state
     * back from it.
     */
    private MusicServiceLocal service;
    /**
     * Paths of the generated files in library order, used to give the first song its own media
     * info.
     */
    private List<String> paths;

    @Before
    public void setUp() throws Exception {
        // Unbinding first makes PlayerController calls reach the service this test starts, not one
        // left from an earlier test.
        PlayerController.unbindService(app);
        paths = TestLibrary.create(folder.getRoot(), 60000,
                new String[]{"Morning Song", "Ann Lee", "Sunrise", "Music"},
                new String[]{"Evening Song", "Bob Ray", "Sunset", "Music"},
                new String[]{"Night Song", "Ann Lee", "Sunrise", "Music"});
        service = TestLibrary.startService();
    }

    private String playing() {
        // For example "Morning Song STARTED"; it needs a current song to be set.
        return service.getCurrentSong().getTitle() + " " + service.getPlayerState();
    }

    private void wait(int millis) {
        // Moves the main looper's clock forward so the shadow media player reaches that point,
        // then runs whatever it posted.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        Helpers.idle();
    }

    /** Opens the main screen and taps song `index` of its Songs page. */
    private MainActivity openMainAndTapSong(int index) throws Exception {
        // Granted before the splash screen starts, whose next intent is awaited at once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent next = Helpers.awaitStartedActivity(Robolectric.buildActivity(SplashActivity.class).setup().get());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Helpers.idle();
        // Page 0 is the Songs page; row index picks the song in library order.
        Helpers.listOfPage(main, (ViewPager) main.findViewById(R.id.viewpager), 0).performItemClick(null, index, index);
        Helpers.idle();
        return main;
    }

    private void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        Helpers.idle();
    }

    @Test
    public void aSongChosenOnTheMainScreenPlaysPausesStepsAndEnds() throws Exception {
        MainActivity main = openMainAndTapSong(0);
        assertEquals("Morning Song STARTED", playing());
        assertEquals("Morning Song", ((TextView) main.findViewById(R.id.playing_track_title)).getText());
        click(main, R.id.playing_play);
        assertEquals("Morning Song PAUSED", playing());
        click(main, R.id.playing_play);
        assertEquals("Morning Song STARTED", playing());
        // Seeks to 30 seconds, then a MainActivity built with no intent stands for the app being
        // opened again, and its playing bar must drive the same service.
        PlayerController.setPosition(30000);
        main = Robolectric.buildActivity(MainActivity.class).setup().get(); // the app opened again
        Helpers.idle();
        click(main, R.id.playing_play);
        assertEquals("Morning Song PAUSED", playing());
        // At least 30000, not equal, because idling may have moved the clock.
        assertTrue(PlayerController.getCurrentPosition() >= 30000);
        click(main, R.id.playing_play);
        assertEquals("Morning Song STARTED", playing());

        // Seeking to 50 seconds of a 60-second song means it ends 10 seconds later and the next
        // song starts.
        PlayerController.setPosition(50000);
        wait(10000);
        assertEquals("Evening Song STARTED", playing());
        click(main, R.id.playing_next);
        assertEquals("Night Song STARTED", playing());
        assertEquals("Night Song", ((TextView) main.findViewById(R.id.playing_track_title)).getText());
        // Night Song is last in the queue, so when it ends playback stays completed rather than
        // moving on.
        wait(60000);
        assertEquals("Night Song COMPLETED", playing());
        // Previous from the completed last song starts the one before it.
        click(main, R.id.playing_prev);
        assertEquals("Evening Song STARTED", playing());

        // The first bound connection is told that the service went away, and the playing bar
        // hides.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        assertEquals(View.GONE, main.findViewById(R.id.rl_playing).getVisibility());
    }

    @Test
    public void afterAPlayerErrorThePlayButtonStartsTheSongAgain() throws Exception {
        // 60-second media that reports an error at 1 second; it is registered for the first file
        // before the tap so the service's player picks it up.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
        info.scheduleErrorAtOffset(1000, 1, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(paths.get(0)), info);
        MainActivity main = openMainAndTapSong(0);
        wait(1000);
        // After the error the player is in RELEASE, and Play starts the song again instead of
        // resuming it.
        assertEquals("Morning Song RELEASE", playing());
        click(main, R.id.playing_play);
        assertEquals("Morning Song STARTED", playing());
    }

    private void play(int index) {
        // A null playlist gives the service the whole library as its queue, which getPlaylist then
        // returns.
        service.setPlaylist(null);
        service.setCurrentSong(service.getPlaylist().get(index));
        service.playCurrent();
        Helpers.idle();
    }

    private View notificationView() {
        // The contentView of the last foreground notification is inflated so its buttons can be
        // clicked like ordinary views; the layout check guards the ids below.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.layout.notification_remoteview, notification.contentView.getLayoutId());
        return notification.contentView.apply(app, null);
    }

    private void tap(int id) {
        // Inflated afresh on every tap, so the click acts on the notification posted after the
        // last action.
        notificationView().findViewById(id).performClick();
        Helpers.idle();
    }

    @Test
    public void theNotificationShowsTheSongAndItsButtonsAct() {
        play(0);
        View view = notificationView();
        assertEquals("Morning Song", ((TextView) view.findViewById(R.id.notify_song_name)).getText());
        assertEquals("Ann Lee", ((TextView) view.findViewById(R.id.notify_artist)).getText());
        assertEquals(R.drawable.ic_img_song_default,
                shadowOf(((ImageView) view.findViewById(R.id.app_icon)).getDrawable()).getCreatedFromResId());
        tap(R.id.notify_btn_play);
        assertEquals("Morning Song PAUSED", playing());
        tap(R.id.notify_btn_next);
        assertEquals("Evening Song STARTED", playing());
        tap(R.id.notify_btn_prev);
        assertEquals("Morning Song STARTED", playing());
        // Close stops playback, leaves the foreground and asks for the notification to be removed.
        tap(R.id.notif_btn_close_notif);
        assertEquals("Morning Song STOPPED", playing());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).getNotificationShouldRemoved());
    }

    /** Hands the receiver's intent to the service, as the system does with startService. */
    private void receive(Intent intent) {
        // Cleared so getNextStartedService returns the intent this receive started; that intent is
        // passed to onStartCommand by hand because the test delivers it itself.
        shadowOf(app).clearStartedServices();
        new MediaButtonIntentReceiver().onReceive(app, intent);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        Helpers.idle();
    }

    private void press(int keyCode, long time) {
        // Key-down at the given event time; the gaps between times decide how headset-hook presses
        // are grouped.
        receive(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(time, time, KeyEvent.ACTION_DOWN, keyCode, 0)));
    }

    @Test
    public void mediaKeysAndUnpluggedHeadphonesActOnTheService() {
        play(0);
        press(KeyEvent.KEYCODE_MEDIA_NEXT, 1000000);
        assertEquals("Evening Song STARTED", playing());
        receive(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertEquals("Evening Song PAUSED", playing());
        // A single hook press on the paused song plays it; a press 50 ms later counts as a double
        // press and skips to Night Song, and the press 40 ms after that pauses.
        press(KeyEvent.KEYCODE_HEADSETHOOK, 2000000);
        assertEquals("Evening Song STARTED", playing());
        press(KeyEvent.KEYCODE_HEADSETHOOK, 2000050);
        assertEquals("Night Song STARTED", playing());
        press(KeyEvent.KEYCODE_HEADSETHOOK, 2000090);
        assertEquals("Night Song PAUSED", playing());

        // A double press while the system refuses to start the service is dropped.
        Context refusing = new ContextWrapper(app) {
            // startService always throws in this context, so the receiver has to catch the failure
            // for the loop below to finish.
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("not allowed to start service");
            }
        };
        // Two presses 50 ms apart, which would be a double press; the service stays paused on
        // Night Song.
        for (long time : new long[]{3000000, 3000050}) {
            new MediaButtonIntentReceiver().onReceive(refusing, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
                    Intent.EXTRA_KEY_EVENT, new KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 0)));
        }
        assertEquals("Night Song PAUSED", playing());
    }

    @Test
    public void aShortFocusLossPausesUntilFocusReturns() {
        play(0);
        // The listener comes from the last focus request the service made to the audio manager.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(
                Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        // A transient loss pauses and a later gain resumes; after a permanent loss, a gain leaves
        // the song paused.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals("Morning Song PAUSED", playing());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals("Morning Song STARTED", playing());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals("Morning Song PAUSED", playing());
    }

    @Test
    public void theSleepTimerStopsPlayback() throws Exception {
        play(0);
        // Ten minutes ahead on the elapsed-realtime clock the alarm uses.
        long trigger = SystemClock.elapsedRealtime() + 600000;
        // Binding the controller first lets setSleepTimer and getSleepTimer reach the service.
        PlayerController.bind(app, null);
        Helpers.idle();
        PlayerController.setSleepTimer(trigger);
        assertEquals(trigger, PlayerController.getSleepTimer());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(
                Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(trigger, alarm.getTriggerAtMs());
        // The alarm's PendingIntent is sent straight away instead of waiting out ten minutes;
        // playback stops and the timer reads 0.
        alarm.operation.send();
        Helpers.idle();
        assertEquals("Morning Song STOPPED", playing());
        assertEquals(0L, PlayerController.getSleepTimer());
    }
}
