/*
 * Runs music playback as an Android service that clients bind to through LocalBinder and then
 * drive by calling its public methods directly. A client hands it a playlist and calls the play,
 * queue and navigation methods, which move currentSong through the list and pass its path to a
 * MediaPlayerWrapper. Player events come in from outside this class through onPlayerStateChanged,
 * onSongFinished, updateRemoteControlState and broadcastPlayerState. These calls rebuild the
 * foreground notification, pick the following song by shuffle and repeat mode, and update the
 * lock-screen remote control. Audio focus changes, notification buttons, media keys, unplugged
 * headphones and a sleep-timer alarm all end in the same pause, resume and skip methods. onCreate
 * must run first because it creates the audioManager that the play methods use, and onDestroy
 * undoes its registrations.
 */
package com.obralix.music.mp3.mp3playerpro.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.logger.Logger;
import com.obralix.music.mp3.mp3playerpro.MainActivity;
import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.mp3.mp3playerpro.data.DataCache;
import com.obralix.music.mp3.mp3playerpro.data.SongLoader;
import com.obralix.music.mp3.mp3playerpro.glide.loader.SongImageModel;
import com.obralix.music.mp3.mp3playerpro.model.Song;
import com.obralix.music.mp3.mp3playerpro.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class MusicServiceLocal extends Service {
    /**
     * Source of the random positions picked by the shuffle branches of playNext, playPrevious and
     * onSongFinished.
     */
    private Random random;
    private IBinder binder;
    /**
     * Playback queue, which stays null until a client sets it or getPlaylist loads it; the
     * navigation methods do nothing while it is null. setPlaylist stores a new list, so later
     * changes to the caller's list do not reach the queue.
     */
    private List<Song> playlist;
    private MediaPlayerWrapper mediaPlayer;
    private RepeatMode repeatMode;
    private boolean shuffle;

    /**
     * The song being played or about to be loaded; playCurrent always works on this field.
     */
    private Song currentSong;
    /**
     * One-shot override of the list order: playNext and onSongFinished play it instead of the next
     * list position, then clear it.
     */
    private Song nextSong;
    // Paths of the songs that failed in the present run of skips; see skipFailedSong.
    private final Set<String> failedPaths = new HashSet<>();
    private String sourceName;
    private Context context;

    private Notification notification;
    private ActionReceiver actionReceiver;
    // Since Android 8 unplugged headphones reach only a receiver registered at run time.
    private MediaButtonIntentReceiver noisyReceiver = new MediaButtonIntentReceiver();

    /**
     * Trigger time last given to setSleepTimer, read against the elapsed-realtime clock; 0 means
     * no timer is set.
     */
    private long sleepTimerMillis;
    private AlarmManager alarmManager;
    private SleepTimerReceiver sleepTimerReceiver;

    private AudioManager audioManager;
    private RemoteControlClient remoteControlClient;
    private LegacyRemoteControl legacyRemoteClient;

    /**
     * Starts as null, so the first play requests focus; only the focus listener changes it
     * afterwards.
     */
    private AudioFocusState audioFocusState;
    /**
     * Set only when a transient loss paused a playing song, so a later focus gain restarts only
     * what the system paused and never a song the user had paused.
     */
    private boolean pausedByFocusLoss = false;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (pausedByFocusLoss) {
                        resume();
                    }

                    pausedByFocusLoss = false;
                    audioFocusState = AudioFocusState.AUDIOFOCUS_GAIN;
                    break;
                // A permanent loss pauses but leaves pausedByFocusLoss false, so regaining focus
                // later does not resume by itself.
                case AudioManager.AUDIOFOCUS_LOSS:
                    audioFocusState = AudioFocusState.AUDIOFOCUS_LOSS;

                    //すべての再生を停止ために
                    if (isPlaying()) pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    audioFocusState = AudioFocusState.AUDIOFOCUS_LOSS_TRANSIENT;
                    if (isPlaying()) {
                        pausedByFocusLoss = true;
                        pause();
                    }
                    break;
                // Only records the state: volume is not lowered and playback goes on.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    audioFocusState = AudioFocusState.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
                    break;
            }
        }
    };

    public MusicServiceLocal() {
    }

    /**
     * Hands in-process clients the service object itself, so bound code calls its methods with no
     * IPC.
     */
    public class LocalBinder extends Binder {
        public MusicServiceLocal getService() {
            return MusicServiceLocal.this;
        }
    }

    /**
     * The order matters: initMediaControls assigns audioManager, which resume, playCurrent and
     * onDestroy dereference, so it must run before any playback call.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        context = this;
        // binder handed to clients
        binder = new LocalBinder();
        // initialize the media player
        mediaPlayer = new MediaPlayerWrapper(this);
        // Receiver
        registerActionReceiver();
        // Random
        random = new Random();
        // Media controls
        initMediaControls();
        // Unregistered in onDestroy; it delivers the headphones-unplugged broadcast to the same
        // MediaButtonIntentReceiver class that is registered for media buttons.
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // Since Android 8 a notification shows only in a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    "playback", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * These four actions are exactly the ones that updateNotification's buttons broadcast, so each
     * button press reaches ActionReceiver.
     */
    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ServiceAction.ACTION_CLOSE.action);
        filter.addAction(ServiceAction.ACTION_PLAY_PAUSE.action);
        filter.addAction(ServiceAction.ACTION_NEXT.action);
        filter.addAction(ServiceAction.ACTION_PREVIOUS.action);
        actionReceiver = new ActionReceiver(this);
        registerReceiver(actionReceiver, filter);
    }

    /**
     * Every path returns START_STICKY, so the system recreates the service after killing it. A
     * restart delivers a null intent, and that case, like any call made before a playlist exists,
     * does nothing here. Media keys arrive as a serialized MediaKeyCommand extra and map onto the
     * same methods the bound clients use.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (playlist == null || intent == null) {
            return START_STICKY;
        }

        String action = intent.getAction();
        if (action != null && "com.obralix.music.mp3.mp3playerproACTION_MEDIA_KEY_EVENT_ALM".equals(action)) {
            MediaKeyCommand command = (MediaKeyCommand) intent.getSerializableExtra("com.obralix.music.mp3.mp3playerproMEDIA_KEY_EVENT_ALM");
            switch (command) {
                case CMDPREVIOUS:
                    playPrevious();
                    break;
                case CMDNEXT:
                    // playNext also catches its own exceptions, so a failure while skipping ends
                    // here with no effect on the service.
                    try {
                        playNext();
                    } catch (Exception e) {

                    }
                    break;
                case CMDTOGGLEPAUSE:
                    togglePlayback();
                    break;
                case CMDPAUSE:
                    pause();
                    break;
                case CMDPLAY:
                    // Play reloads the current song from the start through playCurrent, whereas
                    // toggle-pause continues from the position that was reached.
                    playCurrent();
                    break;
                case CMDSTOP:
                    stop();
                    break;
            }
        }

        return START_STICKY;
    }

    /**
     * The player is rebuilt here because releasePlayer or stopAndRelease may have set it to null
     * while the service stayed alive.
     */
    @Override
    public IBinder onBind(Intent intent) {

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayerWrapper(this);
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when a client binds again later.
        return false;
    }

    @Override
    public void onDestroy() {

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Registered in onCreate, so always undone here, as are a set sleep timer and the media
        // button registration.
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
        cancelSleepTimer();
        // A new ComponentName with the same package and class equals the one registered in
        // initMediaControls, so this undoes that registration.
        audioManager.unregisterMediaButtonEventReceiver(new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName()));
        unregisterReceiver(noisyReceiver);
        stopForeground(true);
        // The same listener object must be passed here as in requestAudioFocus, because the
        // request is matched to its listener.
        audioManager.abandonAudioFocus(audioFocusListener);
        // remote media control
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            audioManager.unregisterRemoteControlClient(remoteControlClient);
        }
    }

    /**
     * A null argument loads every song through SongLoader with an empty filter; in both branches
     * playlist ends up non-null.
     */
    public void setPlaylist(List<Song> playlist) {

        if (playlist != null) {
            List<Song> queue = new ArrayList<Song>();
            queue.addAll(playlist);
            this.playlist = queue;
        } else {
            this.playlist = SongLoader.loadSongs(getApplicationContext(), "");
            if (this.playlist == null) {
                this.playlist = new ArrayList<>();
            }
        }
    }

    /**
     * Lazily loads the full song list on first access and never returns null, which
     * updateNotification relies on through its call.
     */
    public List<Song> getPlaylist() {
        if (playlist == null) {
            playlist = SongLoader.loadSongs(getApplicationContext(), "");
            if (playlist == null) {
                playlist = new ArrayList<>();
            }
        }
        return playlist;
    }

    public void setCurrentSong(Song currentSong) {
        this.currentSong = currentSong;
    }

    public Song getCurrentSong() {
        return currentSong;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceName() {
        // Null is returned as an empty string, so callers can display the name without a null
        // check.
        return sourceName == null ? "" : sourceName;
    }

    /**
     * Requires a non-null playlist. With exactly one song the current song is cleared and the
     * player stopped instead of replaying that one song.
     */
    public void playNextOrStop() {
        if (playlist.size() == 1) {
            this.currentSong = null;
            stop();
        } else {
            playNext();
        }
    }

    /**
     * Plays the song when nothing is playing, otherwise keeps it as the next song.
     * Add this song to next position after current song
     */
    public void queueNextSong(Song song) {
        // If nothing is playing, the song becomes current and plays at once; otherwise it becomes
        // nextSong and is moved right after the current song. Example: list [A,B,C,D] with A
        // playing, queueNextSong(D) sets nextSong=D, removes D to give [A,B,C], finds A at 0 and
        // inserts at 1, giving [A,D,B,C].
        nextSong = null;

        if (playlist == null) {
            playlist = new ArrayList<Song>();
            currentSong = song;

        }

        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            currentSong = song;
        } else {
            nextSong = song;
        }

        // playCurrent runs before the list is reordered and uses the song just made current.
        if (nextSong == null) {
            playCurrent();
        }

        int currentPosition = playlist.indexOf(currentSong);
        int songPosition = playlist.indexOf(song);
        if (playlist.contains(song)) {
            // When the song was made current above, both indexes are equal and the list is left as
            // it is; contains and indexOf use Song's own equality.
            if (songPosition != currentPosition) {
                playlist.remove(song);
                int newPosition = playlist.indexOf(currentSong);
                playlist.add(newPosition + 1, song);
            }
        } else {
            // playlist was empty =) or current song is null =(
            if (playlist.isEmpty() || currentSong == null) {
                playlist.add(song);

            } else {
                // indexOfSong matches by title, artist and path rather than by equals. If the
                // current song is not found, -1 + 1 inserts the new song at the head of the list.
                int currentPost = indexOfSong(currentSong, playlist);
                if (!playlist.contains(song)) {
                    playlist.add(currentPost + 1, song);
                }
            }
        }
    }

    /**
     * Queues the songs whose path is not in the playlist yet right after the current song
     *
     * @param songs songs
     */

    public void queueSongs(Object songs) {
        try {
            List<Song> queue = new ArrayList<Song>();
            queue.addAll((ArrayList<Song>) songs);
            List<Song> itemsNotValid = new ArrayList<>();
            // Compares every candidate against every queued song by path, so the cost grows with
            // both list sizes.
            for (Song si : queue) {
                for (Song sd : playlist != null ? playlist : new ArrayList<Song>()) {
                    if (sd.getPath().equals(si.getPath())) {
                        itemsNotValid.add(si);
                    }
                }
            }
            for (Song si : itemsNotValid) {
                if (queue.contains(si)) {
                    queue.remove(si);
                }
            }
            if (queue == null || queue.isEmpty()) return;

            nextSong = null;

            // playlist was nullss =(
            if (playlist == null) {
                playlist = new ArrayList<>(queue);
                currentSong = queue.get(0);
            }

            if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                currentSong = queue.get(0);
            } else {
                nextSong = queue.get(0);
                // This is a reference comparison: when the first queued object is the current song
                // itself, the next queued song is chosen instead, or none.
                if (currentSong == nextSong) {
                    queue.remove(0);
                    if (!queue.isEmpty()) {
                        nextSong = queue.get(0);
                    } else {
                        nextSong = null;
                    }
                }
            }

            // When nothing was playing, the first queued song was made current above and starts
            // now.
            if (nextSong == null) {
                playCurrent();
            }

            if (playlist.isEmpty() || currentSong == null) {
                playlist.addAll(queue);
            } else {
                // position of current song
                int currentPost = indexOfSong(currentSong, playlist);
                // add songs

                for (int i = 0; i < queue.size(); i++) {
                    Song s = queue.get(i);
                    if (!playlist.contains(s)) {
                        playlist.add(currentPost + 1, s);
                        currentPost++;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replace playlist of queue with new playlist
     */
    public void replacePlaylist(Object songs) {
        try {
            List<Song> queue = new ArrayList<>();
            queue.addAll((ArrayList<Song>) songs);
            if (queue == null || queue.isEmpty()) return;

            stop();
            playlist.clear();
            playlist.addAll(queue);
            currentSong = queue.get(0);
            playCurrent();
        } catch (Exception e) {
            Logger.log(e);
        }

    }

    /**
     * Add song to playlist if it was not exist.
     * Don't change current or next song
     */
    public void addSong(Song song) {

        if (playlist == null) {
            playlist = new ArrayList<>();
        }

        // Duplicates, by the list's equality, are not added; a toast is shown instead.
        if (playlist.contains(song)) {
            AppUtils.showToast(this, R.string.msg_added_song_to_playlist);
        } else {
            playlist.add(song);
        }

    }

    /**
     * Add mulit songs to playlist
     */
    public void addSongs(Object songs) {
        try {
            List<Song> queue = new ArrayList<>();
            queue.addAll((ArrayList<Song>) songs);
            // playlist was null =(
            if (playlist == null) {
                playlist = new ArrayList<>();
            }
            // update playlist
            for (int i = 0; i < queue.size(); i++) {
                Song song = queue.get(i);
                if (!playlist.contains(song)) {
                    playlist.add(song);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Only drops the reference without calling release; the next onBind or playCurrent creates a
     * fresh wrapper.
     */
    public void releasePlayer() {
        mediaPlayer = null;
    }

    public int getPlaybackPosition() {
        int position = 0;
        if (mediaPlayer != null) {
            position = mediaPlayer.getCurrentPosition();
        }
        return position;
    }

    /**
     * Requires a live player, unlike the other getters here, which return defaults when the player
     * is null.
     */
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    /**
     * Returns 0 in the states where the wrapper has no prepared source and asks the wrapper in any
     * other state; a null player counts as RELEASE and yields 0.
     */
    public int getDuration() {
        int duration = 0;
        switch (getPlayerState()) {
            case IDLE:
            case INITIALIZED:
            case PREPARING:
            case RELEASE:
            case ERROR:
                break;
            default:
                duration = mediaPlayer.getDuration();
                break;
        }
        return duration;
    }

    public PlayerState getPlayerState() {
        // Reporting a null player as RELEASE lets every switch on the state run without a null
        // check.
        return mediaPlayer == null ? PlayerState.RELEASE : mediaPlayer.getState();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Whether the player holds the current song as its source.
     */
    public boolean isCurrentSongLoaded() {
        // Requires currentSong to be non-null; compares its path with the one the wrapper last
        // loaded.
        return mediaPlayer != null && currentSong.getPath().equals(mediaPlayer.getPath());
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void resume() {

        // Focus is requested whenever the listener has not recorded a gain, so this also runs
        // after a transient or permanent loss.
        if (audioFocusState != AudioFocusState.AUDIOFOCUS_GAIN) {
            audioManager.requestAudioFocus(
                    audioFocusListener,  // 開放するときに同じ AudioFocusListener を設定することで対のイベントとして開放される。
                    AudioManager.STREAM_MUSIC, // ストリームの種類。音楽アプリの場合はこれで良い
                    AudioManager.AUDIOFOCUS_GAIN
            );
        }

        // After releasePlayer or stopAndRelease there is no player to resume, so the current song
        // is reloaded from the start.
        if (mediaPlayer == null) {
            playCurrent();
        } else {
            mediaPlayer.start();
        }
    }

    public void seekTo(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    public void pause() {

        // Does nothing unless the player is running, so the focus listener and the media keys can
        // call it in any state.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        // Stops the player but keeps it, currentSong and the foreground notification;
        // togglePlayback treats STOPPED by reloading through playCurrent.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }

    }

    public void playCurrent() {

        // A missing file with more than one song hands off to skipFailedSong; with a single song
        // the call just returns and nothing plays.
        if (currentSong != null) {
            try {
                if (!AppUtils.isFileExists(currentSong.getPath())) {
                    if (playlist.size() > 1) {
                        skipFailedSong();
                    }
                    return;
                }

                Logger.debug("playingSong: " + currentSong.getTitle());

                if (audioFocusState != AudioFocusState.AUDIOFOCUS_GAIN) {
                    audioManager.requestAudioFocus(
                            audioFocusListener,  // 開放するときに同じ AudioFocusListener を設定することで対のイベントとして開放される。
                            AudioManager.STREAM_MUSIC, // ストリームの種類。音楽アプリの場合はこれで良い
                            AudioManager.AUDIOFOCUS_GAIN
                    );
                }


                // Reset clears the previous source so that setDataSource can be called on a reused
                // player.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayerWrapper(this);
                } else {
                    mediaPlayer.reset();
                }

            } catch (Exception e) {

            }

            try {
                String path = currentSong.getPath();
                // Stores the path in the shared DataCache under key 13 before loading it.
                DataCache.getInstance().put(13, path);
                // A file that vanished between the two checks only shows a toast. Any exception
                // from setDataSource or prepare, however, skips to the next song whatever the list
                // size.
                if (new File(path).exists()) {
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepare();
                } else {
                    Toast toast = Toast.makeText(this, R.string.msg_song_not_exist, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                skipFailedSong();
            }

        }
    }

    /**
     * Moves on from the current song, which can't be played, unless every song of the playlist
     * failed in this run of skips: with repeat-all or shuffle they would be tried again without
     * end. The run ends when this call returns, as a played song or the end of the list ends it.
     */
    private void skipFailedSong() {
        // Example with three missing songs A, B, C: A fails, giving {A}, and 1<3 calls playNext. B
        // fails inside it, giving {A,B}, and 2<3 calls playNext again. C fails, giving {A,B,C};
        // 3<3 is false, so the chain stops. The recursion depth is bounded by the playlist size.
        failedPaths.add(currentSong.getPath());
        if (failedPaths.size() < playlist.size()) {
            playNext();
        }
        failedPaths.clear();
    }

    /**
     * nextSong takes priority over list order. The whole body is guarded by a catch that ends any
     * failure silently, including an empty list under repeat-all, where get(0) throws.
     */
    public void playNext() {
        try {
            if (playlist != null) {
                if (nextSong != null) {
                    // play song =)
                    currentSong = nextSong;
                    nextSong = null;
                    playCurrent();
                } else {
                    // Yields 0 when currentSong is null and -1 when it is not in the list; in the
                    // sequential branch -1 moves to index 0.
                    int currentPosition = indexOfSong(currentSong, playlist);
                    // u can play random
                    if (shuffle) {
                        // The left operand of == is read before the assignment, so the loop draws
                        // again only while the new index equals the old one. Example: size 3 and
                        // current 1, the draws 1 then 2 stop at 2. A position of -1 ends the loop
                        // at the first draw.
                        if (playlist.size() > 1) {
                            // pick a random position other than the current one
                            while (currentPosition == (currentPosition = random.nextInt(playlist.size()))) {
                            }
                        }
                        // For an empty list nextInt is never called and the position is 0 or -1,
                        // so this guard skips playback.
                        if (currentPosition < playlist.size() && currentPosition >= 0) {
                            currentSong = playlist.get(currentPosition);
                            playCurrent();
                        }
                    } else if (currentPosition < playlist.size() - 1) {
                        try {

                            currentSong = playlist.get(currentPosition + 1);
                            playCurrent();
                        } catch (Exception e) {
                        }
                    } else {
                        // the last item in the list
                        if (repeatMode == RepeatMode.REPEAT_ALL) {
                            currentSong = playlist.get(0);
                            playCurrent();
                        } else {
                            // Without repeat-all the player is left as it is at the end of the
                            // list; only the toast tells the user.
                            Toast toast = Toast.makeText(getApplicationContext(), R.string.msg_last_song, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike playNext there is no catch here. A missing previous file recurses one step further
     * back. Example: [A,B,C] at C with B missing plays A; if A is also missing, repeat-all wraps
     * to C, otherwise a toast shows and currentSong stays on A.
     */
    public void playPrevious() {
        if (playlist != null) {
            int currentPosition = indexOfSong(currentSong, playlist);
            // u can play random
            if (shuffle) {
                if (playlist.size() > 1) {
                    // pick a random position other than the current one
                    while (currentPosition == (currentPosition = random.nextInt(playlist.size()))) {

                    }
                }
                // As in playNext, a position outside the list (an empty list, or a current song
                // not in it) plays nothing.
                if (currentPosition < playlist.size() && currentPosition >= 0) {
                    currentSong = playlist.get(currentPosition);
                    playCurrent();
                }
            } else if (currentPosition > 0) {
                currentSong = playlist.get(currentPosition - 1);
                if (!AppUtils.isFileExists(currentSong.getPath())) {
                    if (playlist.size() > 1) {
                        playPrevious();
                    }
                } else {
                    playCurrent();
                }

            } else { // 1st song in the queue
                // Going back from the first song wraps to the last one only under repeat-all.
                if (repeatMode == RepeatMode.REPEAT_ALL) {
                    currentSong = playlist.get(playlist.size() - 1);
                    playCurrent();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.msg_first_song, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }

    }

    /**
     * Chooses what plays after a song ends, and unlike playNext a set REPEAT_CURRENT replays the
     * same song. A null repeatMode is stored as REPEAT_NONE, so it becomes non-null after the
     * first song ends.
     */
    public void onSongFinished() {
        if (playlist != null) {
            if (nextSong != null) {
                // play song =)
                currentSong = nextSong;
                nextSong = null;
                playCurrent();
            } else {
                int currentPosition = indexOfSong(currentSong, playlist);
                if (repeatMode == null) {
                    repeatMode = RepeatMode.REPEAT_NONE;
                }

                // u can play random
                if (shuffle) {
                    // With shuffle, repeat-current still wins and replays the song rather than
                    // picking at random.
                    if (repeatMode == RepeatMode.REPEAT_CURRENT) {
                        playCurrent();
                    } else {
                        if (playlist.size() > 1) {
                            // pick a random position other than the current one
                            while (currentPosition == (currentPosition = random.nextInt(playlist.size()))) {
                            }
                        }
                        if (currentPosition < playlist.size() && currentPosition >= 0) {
                            currentSong = playlist.get(currentPosition);
                            playCurrent();
                        }
                    }
                } else {
                    switch (repeatMode) {
                        case REPEAT_ALL:
                            // For any song except the last, playNext advances by one, because
                            // nextSong is null here and shuffle is off.
                            if (currentPosition < playlist.size() - 1) { // not last song
                                try {
                                    playNext();
                                } catch (Exception e) {

                                }
                            } else {
                                currentSong = playlist.get(0);
                                playCurrent();
                            }
                            break;
                        case REPEAT_CURRENT:
                            playCurrent();
                            break;
                        case REPEAT_NONE:
                            // At the last song nothing is called, so playback simply ends with no
                            // toast, unlike the manual playNext path.
                            if (currentPosition < playlist.size() - 1) { // not last song
                                try {
                                    playNext();
                                } catch (Exception e) {

                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Ends playback and removes the notification but leaves the receivers registered and the
     * service alive; cancelSleepTimer is called again in onDestroy and does nothing the second
     * time.
     */
    public void stopAndRelease() {
        cancelSleepTimer();
        stopForeground(true);
        if (mediaPlayer != null) { // cleanup
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    /**
     * Find index of the input song in the given list of song
     *
     * @param song song to be found
     * @param list list willing to extract
     * @return index of the song in the list, -1 if it is not there, 0 if song or list is null
     */
    public int indexOfSong(Song song, List<Song> list) {
        // The first match wins, so a song listed twice always resolves to its earliest index.
        // Callers treat the 0 returned for null input as the head of the list.
        int result = -1;
        if (song == null || list == null) {
            return 0;
        }
        for (int i = 0; i < list.size(); i++) {
            Song mediaData = list.get(i);
            if (song.getTitle().equals(mediaData.getTitle())) {
                if (song.getArtist().equals(mediaData.getArtist())) {
                    if (song.getPath().equals(mediaData.getPath())) {
                        result = i;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public void onPlayerStateChanged(PlayerState state) {
        // Skipping RELEASE keeps a released player from putting the foreground notification back
        // after stopAndRelease removed it.
        if (state != PlayerState.RELEASE) {
            updateNotification();
        }
    }

    private void updateNotification() {

        // getPlaylist may load the whole song list through SongLoader as a side effect of this
        // check.
        if (getPlaylist() == null) {
            return;
        }

        try {
            if (currentSong != null) {
                RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_remoteview);
                if (views != null) {
                    // bind event
                    views.setOnClickPendingIntent(R.id.notify_btn_play, PendingIntent.getBroadcast(this, 0, new Intent(ServiceAction.ACTION_PLAY_PAUSE.action), PendingIntent.FLAG_UPDATE_CURRENT));
                    views.setOnClickPendingIntent(R.id.notify_btn_prev, PendingIntent.getBroadcast(this, 0, new Intent(ServiceAction.ACTION_PREVIOUS.action), PendingIntent.FLAG_UPDATE_CURRENT));
                    views.setOnClickPendingIntent(R.id.notify_btn_next, PendingIntent.getBroadcast(this, 0, new Intent(ServiceAction.ACTION_NEXT.action), PendingIntent.FLAG_UPDATE_CURRENT));
                    views.setOnClickPendingIntent(R.id.notif_btn_close_notif, PendingIntent.getBroadcast(this, 0, new Intent(ServiceAction.ACTION_CLOSE.action), PendingIntent.FLAG_UPDATE_CURRENT));

                    Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of
                    // stacking a new one.
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 99, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "playback");
                    if (builder != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder.setSmallIcon(R.mipmap.app_icon_small_transparent);
                        } else {
                            builder.setSmallIcon(R.mipmap.app_icon_small);
                        }
                        // The custom views are filled in before build, because the built
                        // notification captures the RemoteViews as they are at that moment.
                        bindNotificationViews(currentSong, views);
                        builder.setContentIntent(pendingIntent)
                                .setTicker(currentSong.getTitle())
                                .setOngoing(true)
                                .setContent(views)
                                .setContentTitle(currentSong.getTitle())
                                .setAutoCancel(false)
                                .setContentText(currentSong.getArtist());

                        notification = builder.build();
                        if (notification != null) {
                            // Each call posts with the same id, so the shown notification is
                            // replaced rather than a new one added.
                            startForeground(1111, notification);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Only STARTED shows the pause icon; every other state shows play. Cached art is used
     * directly. Otherwise a placeholder is shown and Glide loads the cover asynchronously, and
     * updateSongBitmap stores the result and rebuilds the notification. That rebuild finds the art
     * set, so the load runs only once per song.
     */
    private void bindNotificationViews(final Song currentSong, final RemoteViews views) {
        if (currentSong != null && views != null) {
            Logger.info("currentSong: " + currentSong.getDescription());
            views.setTextViewText(R.id.notify_song_name, currentSong.getTitle());
            views.setTextViewText(R.id.notify_artist, currentSong.getArtist());
            switch (getPlayerState()) {
                case IDLE:
                case INITIALIZED:
                case PREPARING:
                    views.setImageViewResource(R.id.notify_btn_play, R.drawable.ic_play_min);
                    break;
                case STARTED:
                    views.setImageViewResource(R.id.notify_btn_play, R.drawable.ic_pause_min);
                    break;
                case PAUSED:
                case STOPPED:
                case COMPLETED:
                    views.setImageViewResource(R.id.notify_btn_play, R.drawable.ic_play_min);
                    break;
                default:
                    views.setImageViewResource(R.id.notify_btn_play, R.drawable.ic_play_min);
            }
            final String path = currentSong.getPath();
            final File file = new File(path);

            if (currentSong.getAlbumArt() != null) {
                // add bitmap to notification
                views.setImageViewBitmap(R.id.app_icon, currentSong.getAlbumArt());
            } else {
                // image placeholder
                views.setImageViewResource(R.id.app_icon, R.drawable.ic_img_song_default);
                // load cover image using Glide
                Glide.with(context)
                        .load(new SongImageModel(path))
                        .asBitmap()
                        .signature(new com.bumptech.glide.signature.MediaStoreSignature("", file.lastModified(), 0))
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                                if (resource != null) {
                                    updateSongBitmap(path, resource);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Requires a non-null currentSong. Only the first playlist entry with the path gets the
     * bitmap. The notification is rebuilt only if that path is still current, so a late result for
     * an earlier song just caches its art.
     */
    private void updateSongBitmap(final String path, final Bitmap bitmap) {
        for (int i = 0; i < playlist.size(); i++) {
            if (playlist.get(i).getPath().equals(path)) {
                playlist.get(i).setAlbumArt(bitmap);
                // currentSong may be a different object from the list entry, so both get the
                // bitmap.
                if (currentSong.getPath().equals(path)) {
                    currentSong.setAlbumArt(bitmap);
                    updateNotification();
                }
                break;
            }
        }
    }

    public void togglePlayback() {
        // Any state not listed does nothing, including RELEASE after the player was dropped,
        // whereas resume would reload it.
        switch (getPlayerState()) {
            case INITIALIZED:
            case STOPPED:
                playCurrent();
                break;
            case PAUSED:
                resume();
                break;
            case STARTED:
                pause();
                break;
            case COMPLETED:
                resume();
                break;
        }
    }

    public void broadcastPlayerState(PlayerState state) {
        // Sends the state as an extra of a broadcast, for receivers outside the service to follow
        // playback.
        Intent intent = new Intent("com.obralix.music.mp3.mp3playerproACTION_PLAYER_CHANGE_STATE_ALM");
        intent.putExtra("com.obralix.music.mp3.mp3playerproPLAYER_STATE_ALM", state);
        sendBroadcast(intent);
    }

    public void broadcastNextPrevious() {
        sendBroadcast(new Intent("com.obralix.music.mp3.mp3playerproACTION_NEXT_PREV_FROM_SERVICE_ALM"));
    }

    public long getSleepTimerMillis() {
        return sleepTimerMillis;
    }

    /**
     * The value is an absolute trigger time on the elapsed-realtime clock. Example: to stop in 30
     * minutes a caller passes elapsedRealtime() + 1800000. Zero cancels instead.
     */
    public void setSleepTimer(long sleepTimerMillis) {

        this.sleepTimerMillis = sleepTimerMillis;

        if (sleepTimerMillis == 0L) {
            cancelSleepTimer();
        } else {

            // The receiver is registered once and then reused, and cancelSleepTimer undoes it.
            if (sleepTimerReceiver == null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.obralix.music.mp3.mp3playerproACTION_SET_TIMER_ALM");
                sleepTimerReceiver = new SleepTimerReceiver();
                sleepTimerReceiver.setService(this);
                registerReceiver(sleepTimerReceiver, filter);
            }

            // With the same action and request code, FLAG_UPDATE_CURRENT reuses the earlier
            // PendingIntent, so AlarmManager.set replaces any pending alarm instead of adding a
            // second one.
            PendingIntent broadcast = PendingIntent.getBroadcast(this, 0, new Intent("com.obralix.music.mp3.mp3playerproACTION_SET_TIMER_ALM"), PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, sleepTimerMillis, broadcast);
        }
    }

    /**
     * Does nothing to the alarm unless a receiver exists, so calling it twice, as stopAndRelease
     * then onDestroy may, unregisters only once.
     */
    public void cancelSleepTimer() {
        sleepTimerMillis = 0L;
        if (sleepTimerReceiver != null) {
            Intent intent = new Intent();
            intent.setAction("com.obralix.music.mp3.mp3playerproACTION_SET_TIMER_ALM");
            // FLAG_NO_CREATE returns the existing PendingIntent or null and never creates one just
            // to cancel it.
            PendingIntent broadcast = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_NO_CREATE);
            if (broadcast != null) {
                broadcast.cancel();
                alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                alarmManager.cancel(broadcast);
            }
            unregisterReceiver(sleepTimerReceiver);
            sleepTimerReceiver = null;
        }
    }

    /**
     * Assigns audioManager, which resume, playCurrent and onDestroy use later, so this must run in
     * onCreate. Both branches set the same six transport flags on their client.
     */
    private void initMediaControls() {

        // audio manager
        audioManager = (AudioManager) getSystemService( AUDIO_SERVICE );
        // MediaButtonIntentReceiverインスタンスを生成してレシーバでフィルタリングするクラスをコンポーネントとして設定
        ComponentName eventReceiver = new ComponentName( getPackageName(), MediaButtonIntentReceiver.class.getName() );
        // 作成したインスタンスを登録
        try {
            // A failed registration is printed and setup continues, so the remote control client
            // is still created.
            audioManager.registerMediaButtonEventReceiver( eventReceiver );
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        // リモートコントロールインテントの作成
        Intent mediaButtonIntent = new Intent( Intent.ACTION_MEDIA_BUTTON );
        mediaButtonIntent.setComponent( eventReceiver );
        // Flags 0 with request code 0 reuse any matching media-button PendingIntent already
        // present.
        PendingIntent pendingIntent = PendingIntent.getBroadcast( this, 0, mediaButtonIntent, 0 );

        // ICE_CREAM_SANDWICH以上の場合はRemoteControlClientを登録
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
            // RemoteControlClientの作成
            remoteControlClient = new RemoteControlClient( pendingIntent );
            // RemoteControlClientの登録
            audioManager.registerRemoteControlClient( remoteControlClient );
            // 操作フラグを設定
            remoteControlClient.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_STOP |
                            RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                            RemoteControlClient.FLAG_KEY_MEDIA_NEXT
            );
        } else {
            // ICE_CREAM_SANDWICH未満の場合はLegacyRemoteControlClientを登録
            // LegacyRemoteControlClientの作成
            legacyRemoteClient = new LegacyRemoteControl( pendingIntent );
            // 操作フラグを設定
            legacyRemoteClient.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_STOP |
                            RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                            RemoteControlClient.FLAG_KEY_MEDIA_NEXT
            );
        }
    }

    /**
     * Chooses the platform client or the legacy wrapper by SDK level, matching the one built in
     * initMediaControls.
     */
    public void updateRemoteControlState( PlayerState state ) {
        // ICE_CREAM_SANDWICH以上の場合
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            updateRemoteControlClientState(state);
        } else {
            updateLegacyRemoteState(state);
        }
    }

    /**
     * PREPARING and STARTED report playing and refresh the metadata, which requires a non-null
     * currentSong. The duration comes from getDuration, which is 0 while PREPARING. States not
     * listed leave the reported state unchanged.
     */
    private void updateRemoteControlClientState( PlayerState state ) {
        // State によって再生の状態を変える
        switch ( state ) {
            case IDLE:
            case INITIALIZED:
            case STOPPED:
            case PAUSED:
            case COMPLETED:
                // 再生ステータスをセット
                remoteControlClient.setPlaybackState( RemoteControlClient.PLAYSTATE_PAUSED );
                break;
            case PREPARING:
            case STARTED:
                // 再生ステータスをセット
                remoteControlClient.setPlaybackState( RemoteControlClient.PLAYSTATE_PLAYING );
                // Passing true starts from empty metadata, so no field from the previous song is
                // carried over.
                RemoteControlClient.MetadataEditor metaData = remoteControlClient.editMetadata(true);
                metaData.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, currentSong.getTitle());
                metaData.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, currentSong.getArtist());
                metaData.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, getDuration());
                metaData.apply();
                break;
        }
    }

    /**
     * Mirrors updateRemoteControlClientState on the legacy wrapper, with the same state mapping
     * and the same non-null currentSong requirement.
     */
    private void updateLegacyRemoteState( PlayerState state ) {
        switch ( state ) {
            case IDLE:
            case INITIALIZED:
            case STOPPED:
            case PAUSED:
            case COMPLETED:
                // 再生ステータスをセット
                legacyRemoteClient.setPlaybackState( RemoteControlClient.PLAYSTATE_PAUSED );
                break;
            case PREPARING:
            case STARTED:
                // 再生ステータスをセット
                legacyRemoteClient.setPlaybackState( RemoteControlClient.PLAYSTATE_PLAYING );
                LegacyRemoteControl.MetadataEditor metaData = legacyRemoteClient.editMetadata(true);
                metaData.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, currentSong.getTitle());
                metaData.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, currentSong.getArtist());
                metaData.putLong( MediaMetadataRetriever.METADATA_KEY_DURATION, getDuration() );
                metaData.apply();
                break;
        }
    }
}
