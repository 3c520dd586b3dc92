/*
 * Runs the full-screen player screen. It shows the current song's title, artist, elapsed time and
 * duration, and turns taps on play, previous, next, seek, shuffle, repeat, favorite, timer and
 * menu controls into calls on the static PlayerController. A two-page ViewPager, with the playlist
 * at page 0 and the player at page 1, is fed by PlaylistPagerAdapter: syncPlaylistPage hands it
 * the queue and updateSongInfo hands it the current song. Playback news arrives through
 * onPlaybackReady, either after binding or directly when the controller is already bound, and
 * through a broadcast receiver that lives from onCreate to onDestroy. A Runnable polls the
 * position every 250 ms while playing, and controlsEnabled, cleared during PREPARING, gates play
 * and seek. Favorites are an ordinary playlist named "Favorites" kept by PlaylistManager.
 */
package com.obralix.music.mp3.mp3playerpro.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.text.InputType;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.logger.Logger;
import com.common.Toaster;
import com.obralix.music.mp3.mp3playerpro.MainActivity;
import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.mp3.mp3playerpro.adapter.PlaylistPagerAdapter;
import com.obralix.music.mp3.mp3playerpro.data.PlaylistManager;
import com.obralix.music.mp3.mp3playerpro.fragments.FavoritesNotifier;
import com.obralix.music.mp3.mp3playerpro.fragments.PlaylistFragment;
import com.obralix.music.mp3.mp3playerpro.fragments.PlaylistsNotifier;
import com.obralix.music.mp3.mp3playerpro.fragments.TimerDialogFragment;
import com.obralix.music.mp3.mp3playerpro.model.Playlist;
import com.obralix.music.mp3.mp3playerpro.model.Song;
import com.obralix.music.mp3.mp3playerpro.player.PlayerController;
import com.obralix.music.mp3.mp3playerpro.service.PlayerState;
import com.obralix.music.mp3.mp3playerpro.service.RepeatMode;
import com.obralix.music.mp3.mp3playerpro.util.Animations;
import com.obralix.music.mp3.mp3playerpro.util.AppUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts both as the playlist fragment's listener (onSongChanged) and as the controller's binding
 * listener (onPlaybackReady, onPlaybackIdle), so it is driven from the pager pages and from the
 * player service.
 */
public class PlayerActivity extends AppCompatActivity implements PlaylistFragment.PlaylistFragmentListener,
        PlayerController.PlayerServiceListener {

    // VIEWS
    public View anchorView;
    private ViewGroup adsContainer;

    private ImageView backgroundView;
    private ImageView playlistIndicator;
    private ImageView playerIndicator;
    private ViewPager playlistPager;
    private TextView songTitleView;
    private TextView songArtistView;
    private TextView positionView;
    private TextView durationView;
    private SeekBar progressSeekBar;
    private ImageView shuffleButton;
    private ImageView repeatButton;
    private ImageView favoriteButton;
    private ImageView addSongButton;

    private ImageButton playButton;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private ImageButton homeButton;
    private ImageButton timerButton;
    private ImageButton backgroundButton;
    private ImageButton moreButton;
    private ProgressBar loadingProgress;

    // PAGE CONSTANTS
    private final int pagePlaylist = 0;
    /**
     * Page indices used with the pager adapter and in the fragment tag lookup; the screen opens on
     * pagePlayer.
     */
    private final int pagePlayer = 1;

    // PROGRESS HANDLER
    private int songDuration;
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main looper
     * and progressUpdater may touch views directly.
     */
    private Handler progressHandler = new Handler();
    /**
     * True except between a PREPARING state and the next STARTED or ERROR; the play button and the
     * end of a seek drag check it, while next, previous and the toggles ignore it.
     */
    private boolean controlsEnabled = true;

    /**
     * One polling tick: it reads the position in milliseconds from the controller, shows it, moves
     * the seek bar, and schedules itself again only while the controller reports playing, so a
     * pause ends the loop until startProgressUpdates posts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int position = PlayerController.getCurrentPosition();
            // Positions under one second, e.g. 750 ms, show the default position string instead of
            // a formatted time.
            if (position < 1000) {
                positionView.setText(R.string.default_position);
            } else
                positionView.setText(AppUtils.formatTime(position));

            // The seek bar runs 0 to 100, so the position is turned into a percent of
            // songDuration, the value updateSongInfo parsed from the song.
            progressSeekBar.setProgress(AppUtils.getProgressPercent(position, songDuration));
            if (PlayerController.isPlaying()) {
                progressHandler.postDelayed(this, 250);
            }
        }
    };

    /**
     * Registered only for the state-change and next/previous actions, so every delivery reaches
     * the trailing page refresh and the restart of polling whichever branch matched.
     */
    private BroadcastReceiver mStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.obralix.music.mp3.mp3playerproACTION_PLAYER_CHANGE_STATE_ALM".equals(intent.getAction())) {
                // The new state travels as a serializable extra and is applied through the same
                // switch that onPlaybackReady uses.
                PlayerState state = (PlayerState) intent.getSerializableExtra(
                        "com.obralix.music.mp3.mp3playerproPLAYER_STATE_ALM");
                onPlayerStateChanged(state);
            }

            if ("com.obralix.music.mp3.mp3playerproACTION_NEXT_PREV_FROM_SERVICE_ALM".equals(intent.getAction())) {
                // Service-driven track changes need the labels, duration and favorite icon re-read
                // from the controller's current song.
                updateSongInfo();
            }

            ((PlaylistPagerAdapter) playlistPager.getAdapter()).refreshPage(pagePlaylist);
            // Polling stops itself when playback is not running, so each broadcast posts it again;
            // this resumes the clock after a pause ends from outside the screen.
            startProgressUpdates();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved bundle means the fragment manager restores no earlier
        // fragments and the pager adapter builds its pages afresh.
        super.onCreate(null);
        setContentView(R.layout.activity_player);
        // Views must be looked up before anything below touches the fields.
        initViews();
        registerStateReceiver();
        setupExtras();
        // The stored value is a drawable resource id; with nothing stored, bg1 is used, the same
        // default onActivityResult falls back to.
        final SharedPreferences prefs = getSharedPreferences("com.droidteam.andlocalmusic.WALLPAPER_PREF",
                Context.MODE_PRIVATE);
        int defaultIndex = R.drawable.bg1;
        int index = prefs.getInt("WALLPAPER_INDEX", defaultIndex);
        AppUtils.loadWallpaper(this, index, index, backgroundView);
        PlaylistPagerAdapter adapter = new PlaylistPagerAdapter(getSupportFragmentManager(), this);
        playlistPager.setAdapter(adapter);
        // This runs before setupListeners adds the page listener, so this first selection updates
        // no indicators; initViews already marked the player dot.
        playlistPager.setCurrentItem(pagePlayer);
        // A limit of 4 is more than the two pages need, so both page fragments stay alive while
        // swiping.
        playlistPager.setOffscreenPageLimit(4);
        loadingProgress.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(this, R.color.white),
                PorterDuff.Mode.MULTIPLY);
        // The thumb is tinted with SRC_IN so it takes the green color outright, while the spinner
        // above is multiplied with white.
        progressSeekBar.getThumb().setColorFilter(
                ContextCompat.getColor(this, R.color.green_common),
                PorterDuff.Mode.SRC_IN);
        setupListeners();

        // When the controller is not yet bound, onPlaybackReady arrives later through the bind
        // callback; when it is bound, the screen is filled at once. onResume repeats this check,
        // so a bound start runs onPlaybackReady twice.
        if (!PlayerController.isBound())
            PlayerController.bind(getApplicationContext(), this);
        else onPlaybackReady();

        // Selects the player page again on a later pass of the main loop, after the pager's first
        // layout, and now with the page listener attached.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                playlistPager.setCurrentItem(pagePlayer);
            }
        });
    }

    /**
     * Only looks views up and sets their first look; listeners are attached separately in
     * setupListeners.
     */
    public void initViews() {
        adsContainer = (ViewGroup) findViewById(R.id.ll_ads_container_empty_7);
        backgroundView = (ImageView) findViewById(R.id.iv_background_player);
        playlistIndicator = (ImageView) findViewById(R.id.iv_playlist_indicator);
        playerIndicator = (ImageView) findViewById(R.id.iv_player_indicator);
        playlistPager = (ViewPager) findViewById(R.id.vp_playlist);
        songTitleView = (TextView) findViewById(R.id.tv_song_title);
        songArtistView = (TextView) findViewById(R.id.tv_song_artist);
        positionView = (TextView) findViewById(R.id.tv_position);
        durationView = (TextView) findViewById(R.id.tv_duration);
        shuffleButton = (ImageView) findViewById(R.id.ib_shuffle);
        repeatButton = (ImageView) findViewById(R.id.ib_repeat);
        progressSeekBar = (SeekBar) findViewById(R.id.sb_progress);
        playButton = (ImageButton) findViewById(R.id.ib_play);
        homeButton = (ImageButton) findViewById(R.id.ib_home);
        backgroundButton = (ImageButton) findViewById(R.id.ib_bg);
        timerButton = (ImageButton) findViewById(R.id.ib_timer);
        moreButton = (ImageButton) findViewById(R.id.ib_more);
        prevButton = (ImageButton) findViewById(R.id.ib_prev);
        nextButton = (ImageButton) findViewById(R.id.ib_next);
        loadingProgress = (ProgressBar) findViewById(R.id.ib_progress);
        favoriteButton = (ImageView) findViewById(R.id.ib_favorite);
        addSongButton = (ImageView) findViewById(R.id.ib_add_song);

        playerIndicator.setImageResource(R.drawable.dot_green);
        // A TextView runs its marquee only while selected, so this lets long titles and artists
        // scroll.
        songTitleView.setSelected(true);
        songArtistView.setSelected(true);
    }

    /**
     * Must run after the pager adapter is set, because several handlers cast
     * playlistPager.getAdapter() to PlaylistPagerAdapter.
     */
    public void setupListeners() {
        playlistPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Any page other than pagePlaylist counts as the player page.
                if (position == pagePlaylist) {
                    playlistIndicator.setImageResource(R.drawable.dot_green);
                    playerIndicator.setImageResource(R.drawable.dot_white);
                } else {
                    playerIndicator.setImageResource(R.drawable.dot_green);
                    playlistIndicator.setImageResource(R.drawable.dot_white);
                }

                // Each page switch pushes the current queue into the adapter and refreshes the
                // playlist fragment, so changes made while on the other page appear.
                syncPlaylistPage();
                refreshPlaylistFragment();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        addSongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(Animations.clickAnimation);
                showAddToPlaylistMenu(v);
            }
        });

        // Toggles membership of the current song. Removal sets the plain icon directly, while
        // adding goes through addToFavorites and then re-checks with updateFavoriteIcon, which
        // matches on title, artist and path.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(Animations.clickAnimation);
                Song current = PlayerController.getCurrentSong();
                if (isFavorite(current)) {
                    removeFromFavorites(current);
                    favoriteButton.setImageResource(R.drawable.ic_favorite);
                } else {
                    addToFavorites();
                    updateFavoriteIcon();
                }
            }
        });

        // While dragging, the time label previews the target; for example songDuration 200000 ms
        // and progress 25 show 200000 * 25 / 100 = 50000 ms.
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (progress < seekBar.getSecondaryProgress()) {
                        seekBar.setProgress(progress);
                    }
                    positionView.setText(AppUtils.formatTime(songDuration * progress /
                            100));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Polling is halted for the whole drag so the updater cannot snap the thumb back
                // to the playing position.
                progressHandler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    progressHandler.removeCallbacks(progressUpdater);
                    // While preparing, the drag is dropped and polling is not restarted here; the
                    // next state broadcast starts it again.
                    if (!controlsEnabled) return;
                    int duration;
                    try {
                        // The seek target uses the controller's own duration rather than
                        // songDuration; if the call throws, 0 is passed on to toPosition.
                        duration = PlayerController.getDuration();
                    } catch (Exception ignored) {
                        duration = 0;
                    }

                    PlayerController.setPosition(AppUtils.toPosition(
                            seekBar.getProgress(), duration
                    ));
                    // The seek is done, so the polling stopped above resumes.
                    startProgressUpdates();
                } catch (Exception ignored) {

                }
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back key sets the same static flags and also finishes, so both exits leave
                // the same state behind.
                MainActivity.sShowAds = true;
                v.startAnimation(Animations.clickAnimation);
                Animations.clickCount++;
                Animations.finishRequested = true;
                finish();
            }
        });

        backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(Animations.clickAnimation);
                Intent bgChooserIntent = new Intent(PlayerActivity.this, BgChooserActivity.class);
                // Request code 2 is the one onActivityResult checks for the chosen wallpaper.
                startActivityForResult(bgChooserIntent, 2);
            }
        });

        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(Animations.clickAnimation);
                TimerDialogFragment dialog = new TimerDialogFragment();
                // The dialog reads and writes the sleep timer only through the controller, so the
                // value lives in the controller and not in this screen.
                dialog.setListener(new TimerDialogFragment.TimerDialogListener() {

                    @Override
                    public long getTimerValue() {
                        return PlayerController.getSleepTimer();
                    }

                    @Override
                    public void setTimerValue(long value) {
                        PlayerController.setSleepTimer(value);
                    }
                });
                // Uses the platform fragment manager, not the support one used for the pager
                // pages.
                dialog.show(getFragmentManager(), "Timer Dialog");
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.startAnimation(Animations.clickAnimation);
                showPlayerMenu(v);
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(Animations.clickAnimation);
                if (controlsEnabled) {
                    PlayerController.play();
                }
            }
        });

        // Clears the playing mark on the player page before switching, then reads the new current
        // song at once; the play icon and playing mark come back when the state broadcast arrives.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(Animations.clickAnimation);
                ((PlaylistPagerAdapter) playlistPager.getAdapter()).setPlaying(pagePlayer,
                        false);
                PlayerController.previous();
                updateSongInfo();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(Animations.clickAnimation);
                ((PlaylistPagerAdapter) playlistPager.getAdapter()).setPlaying(pagePlayer,
                        false);
                PlayerController.next();
                updateSongInfo();
            }
        });

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(Animations.clickAnimation);
                // false means flip the setting; onPlaybackReady passes true to only paint the
                // icon.
                toggleShuffle(false);
            }
        });

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(Animations.clickAnimation);
                // Each tap moves one step along the repeat cycle in toggleRepeat.
                toggleRepeat(false);
            }
        });
    }

    public void setupExtras() {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Only request code 2 with a non-null result is handled, so backing out of the chooser changes
     * nothing. The chosen wallpaper is shown here, and onCreate reads the index from preferences.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && data != null) {
            try {
                int defaultIndex = R.drawable.bg1;
                int index = data.getIntExtra("SELECTED_WALLPAPER", defaultIndex);
                AppUtils.loadWallpaper(this, index, index, backgroundView);
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public void onBackPressed() {
        MainActivity.sShowAds = true;
        Animations.clickCount++;
        Animations.finishRequested = true;
        finish();
    }

    /**
     * Polling is removed while the screen is hidden; onResume leads to onPlaybackReady, which
     * starts it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        progressHandler.removeCallbacks(progressUpdater);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the super call, so the receiver cannot fire into a destroyed
        // activity.
        unregisterStateReceiver();
        super.onDestroy();
    }

    /**
     * The filter holds exactly the two actions the receiver's onReceive tests for; a failure is
     * only printed.
     */
    public void registerStateReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.obralix.music.mp3.mp3playerproACTION_PLAYER_CHANGE_STATE_ALM");
            filter.addAction("com.obralix.music.mp3.mp3playerproACTION_NEXT_PREV_FROM_SERVICE_ALM");
            registerReceiver(mStateChangeReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterStateReceiver() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which lands in the catch and is logged.
            unregisterReceiver(mStateChangeReceiver);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    // PlayerServiceListener
    @Override
    public void onPlaybackReady() {
        syncPlaylistPage();
        toggleRepeat(true);
        toggleShuffle(true);
        updateSongInfo();
        onPlayerStateChanged(PlayerController.getState());
        startProgressUpdates();
        showFullBuffer();
        updateSongInfo();
    }

    @Override
    public void onPlaybackIdle() {
    }

    /**
     * Hands the controller's whole queue to the pager adapter; both onPlaybackReady and every page
     * switch call this.
     */
    private void syncPlaylistPage() {
        PlaylistPagerAdapter adapter = (PlaylistPagerAdapter) playlistPager.getAdapter();
        List<Song> songList = PlayerController.getQueue();
        adapter.setSongs(songList);
    }

    /**
     * Any failure, such as a null current song, is printed and leaves the earlier labels as they
     * were. The duration string is parsed as milliseconds; a non-numeric value gives songDuration
     * 0, which the seek preview and the progress percent then use.
     */
    private void updateSongInfo() {
        try {
            Song song = PlayerController.getCurrentSong();
            songTitleView.setText(song.getTitle());
            songArtistView.setText(song.getArtist());
            positionView.setText(R.string.default_position);

            try {
                songDuration = Integer.valueOf(song.getDuration());
            } catch (Exception ignored) {
                songDuration = 0;
            }

            durationView.setText(AppUtils.formatTime(songDuration));
            PlaylistPagerAdapter adapter = (PlaylistPagerAdapter) playlistPager.getAdapter();
            // The player page gets the song object before the playlist page is refreshed, so both
            // pages show the same current song.
            adapter.setSong(pagePlayer, song);
            updateFavoriteIcon();
            adapter.refreshPage(pagePlaylist);
            try {
                // A failing update of the player page is swallowed so the rest of the refresh
                // stands.
                adapter.updatePage(pagePlayer);
            } catch (Exception ignored) {

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // PlaylistFragmentListener
    @Override
    public void onSongChanged(Song song) {
        PlayerController.setCurrentSong(song);

        PlayerController.play();
        progressSeekBar.setProgress(0);
        progressSeekBar.setMax(100);
        updateSongInfo();
        startProgressUpdates();
        showFullBuffer();
    }

    private void startProgressUpdates() {
        // The first tick comes 250 ms later; after that progressUpdater keeps the cadence itself
        // while playing.
        progressHandler.postDelayed(progressUpdater, 250);
    }

    private void showFullBuffer() {
        // The secondary bar is set to 100, the full track.
        progressSeekBar.setSecondaryProgress(100);
    }

    // TOGGLERS
    private void toggleShuffle(boolean firstRendering) {
        boolean isShuffle = PlayerController.isShuffle();
        if (firstRendering) {
            if (isShuffle) {
                shuffleButton.setImageResource(R.drawable.ic_shuffter_sel);
            } else {
                shuffleButton.setImageResource(R.drawable.ic_no_shuffter);
            }
        } else {
            if (isShuffle) {
                PlayerController.setShuffle(false);
                shuffleButton.setImageResource(R.drawable.ic_no_shuffter);
            } else {
                PlayerController.setShuffle(true);
                shuffleButton.setImageResource(R.drawable.ic_shuffter_sel);
            }
        }
    }

    private void toggleRepeat(boolean firstRendering) {
        RepeatMode repeat = PlayerController.getRepeatMode();
        // A controller with no repeat mode is given REPEAT_NONE, so the branches below always find
        // one of the three modes.
        if (repeat == null) {
            repeat = RepeatMode.REPEAT_NONE;
            PlayerController.setRepeatMode(repeat);
        }

        if (firstRendering) {
            if (repeat == RepeatMode.REPEAT_NONE) {
                repeatButton.setImageResource(R.drawable.ic_no_repeat);
            } else if (repeat == RepeatMode.REPEAT_ALL) {
                repeatButton.setImageResource(R.drawable.ic_repeat_all);
            } else if (repeat == RepeatMode.REPEAT_CURRENT) {
                repeatButton.setImageResource(R.drawable.ic_repeat_one);
            }
        } else {
            // Taps cycle NONE to ALL to CURRENT and back to NONE; e.g. two taps from NONE leave
            // REPEAT_CURRENT with the repeat-one icon.
            if (repeat == RepeatMode.REPEAT_NONE) {
                PlayerController.setRepeatMode(RepeatMode.REPEAT_ALL);
                repeatButton.setImageResource(R.drawable.ic_repeat_all);
            } else if (repeat == RepeatMode.REPEAT_ALL) {
                PlayerController.setRepeatMode(RepeatMode.REPEAT_CURRENT);
                repeatButton.setImageResource(R.drawable.ic_repeat_one);
            } else if (repeat == RepeatMode.REPEAT_CURRENT) {
                PlayerController.setRepeatMode(RepeatMode.REPEAT_NONE);
                repeatButton.setImageResource(R.drawable.ic_no_repeat);
            }
        }
    }

    /**
     * Maps each player state onto the play icon, the spinner, controlsEnabled and the adapter's
     * playing mark for the player page; every state except PREPARING also refreshes the playlist
     * page. PAUSED leaves controlsEnabled and the spinner untouched.
     */
    private void onPlayerStateChanged(PlayerState state) {
        PlaylistPagerAdapter adapter = (PlaylistPagerAdapter) playlistPager.getAdapter();
        switch (state) {
            case STARTED:
                controlsEnabled = true;
                loadingProgress.setVisibility(View.GONE);
                playButton.setImageResource(R.drawable.ic_pause_max);
                adapter.setPlaying(pagePlayer, true);
                adapter.refreshPage(pagePlaylist);
                break;
            case PAUSED:
                playButton.setImageResource(R.drawable.ic_play_max);
                adapter.setPlaying(pagePlayer, false);
                adapter.refreshPage(pagePlaylist);
                break;
            case PREPARING:
                // Play and seek are ignored while preparing; STARTED or ERROR turns them back on.
                controlsEnabled = false;
                loadingProgress.setVisibility(View.VISIBLE);
                break;
            case IDLE:
            case INITIALIZED:
                playButton.setImageResource(R.drawable.ic_play_max);
                adapter.setPlaying(pagePlayer, false);
                adapter.refreshPage(pagePlaylist);
                break;
            case STOPPED:
            // Stopped or completed playback also re-reads the current song, so the labels match
            // whatever song the controller now holds.
            case COMPLETED:
                playButton.setImageResource(R.drawable.ic_play_max);
                adapter.setPlaying(pagePlayer, false);
                adapter.refreshPage(pagePlaylist);
                updateSongInfo();
                break;
            case RELEASE:
                playButton.setImageResource(R.drawable.ic_play_max);
                adapter.setPlaying(pagePlayer, false);
                adapter.refreshPage(pagePlaylist);
                break;
            case ERROR:
                // Resets the controller, hides the spinner and lets play and seek act again.
                PlayerController.reset();
                controlsEnabled = true;
                loadingProgress.setVisibility(View.GONE);
                playButton.setImageResource(R.drawable.ic_play_max);
                adapter.setPlaying(pagePlayer, false);
                adapter.refreshPage(pagePlaylist);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the overflow menu from menu_player. The item at index 1 is made visible only when the
     * current playlist is not "Favorites". RestrictedApi is suppressed because MenuPopupHelper is
     * a restricted support-library class.
     */
    @SuppressLint("RestrictedApi") private void showPlayerMenu(final View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.getMenuInflater().inflate(R.menu.menu_player, popup.getMenu());
        if (!"Favorites".equals(PlayerController.getCurrentPlaylistName())) {
            popup.getMenu().getItem(1).setVisible(true);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.mi_add_to_playlist:
                        showAddToPlaylistMenu(anchor);
                        return true;
                    case R.id.mi_add_to_favorite:
                        addToFavorites();
                        return true;
                    case R.id.mi_ringtone:
                        AppUtils.setRingtone(PlayerActivity.this, PlayerController
                                .getCurrentSong());
                        return true;
                    case R.id.mi_effect:
                        openEqualizer();
                        return true;
                    default:
                        return false;
                }
            }
        });

        // Force the popup to show item icons
        try {
            // Reaches the private mPopup helper of the support PopupMenu by reflection; if the
            // field is absent or of another type, the catch leaves the menu showing without icons.
            Field mPopup = popup.getClass().getDeclaredField("mPopup");
            mPopup.setAccessible(true);
            MenuPopupHelper mPopupWindow = (MenuPopupHelper) mPopup.get(popup);
            mPopupWindow.setForceShowIcon(true);
        } catch (Exception ignored) {

        }

        popup.show();
    }

    /**
     * Lists every playlist by name in manager order and adds a styled "+" item last. The anchor is
     * saved in anchorView so dismissing the new-playlist dialog can reopen this menu.
     */
    private void showAddToPlaylistMenu(View anchor) {
        anchorView = anchor;
        final PopupMenu popup = new PopupMenu(this, anchor);
        final Menu popupMenu = popup.getMenu();
        final List<Playlist> playlists = PlaylistManager.getInstance(this).getPlaylists();
        for (int i = 0; i < playlists.size(); i++) {
            Playlist playlist = playlists.get(i);
            popupMenu.add(playlist.getName());
        }

        // Last item opens the new playlist dialog
        MenuItem item = popupMenu.add("+");
        // The padding spaces widen the green block the background span paints behind the plus
        // sign.
        SpannableString outlineTitle = new SpannableString("        +        ");
        outlineTitle.setSpan(new BackgroundColorSpan(ContextCompat.getColor(this,
                R.color.green_common)), 0, outlineTitle.length(), 0);
        outlineTitle.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, outlineTitle
                .length(), 0);
        outlineTitle.setSpan(new RelativeSizeSpan(1.4f), 0, outlineTitle.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        outlineTitle.setSpan(new ForegroundColorSpan(Color.WHITE), 0, outlineTitle.length(),
                0);
        item.setTitle(outlineTitle);
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The "+" item sits at index playlists.size(); for example with 3 playlists it is
                // item 3 and items 0 to 2 are playlists. A click elsewhere uses the item title as
                // the target playlist name.
                if (popup.getMenu().getItem(playlists.size()).equals(item)) {
                    showNewPlaylistDialog();
                } else {
                    String playlistName = item.getTitle().toString();
                    List<Song> songs = new ArrayList<>();
                    // Only the current song is added, wrapped in a one-element list because
                    // addSongs takes a list.
                    songs.add(PlayerController.getCurrentSong());
                    PlaylistManager.getInstance(PlayerActivity.this).addSongs(songs,
                            playlistName);
                    Toast toast = Toast.makeText(PlayerActivity.this, R.string
                            .msg_added_song_to_playlist, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    PlaylistsNotifier.notifyPlaylistsChanged();
                }
                return true;
            }
        });
    }

    /**
     * Creates the "Favorites" playlist on first use and tells playlist listeners, then adds the
     * current song, tells favorites listeners and lights the icon. Any exception skips the
     * remaining steps with no message.
     */
    private void addToFavorites() {
        try {
            if (PlaylistManager.getInstance(this).getPlaylist("Favorites") ==
                    null) {
                PlaylistManager.getInstance(PlayerActivity.this).createPlaylist("Favorites");
                PlaylistsNotifier.notifyPlaylistsChanged();
            }

            List<Song> songs = new ArrayList<>();
            songs.add(PlayerController.getCurrentSong());

            PlaylistManager.getInstance(PlayerActivity.this).addSongs(songs, "Favorites");

            Toast toast = Toast.makeText(this, R.string
                    .msg_added_song_to_favorite, Toast.LENGTH_SHORT);

            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            FavoritesNotifier.notifyFavoritesChanged();
            favoriteButton.setImageResource(R.drawable.ic_favorite_active);
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the system audio effect panel for the controller's audio session. When no activity
     * handles that intent, startActivityForResult throws and the catch shows a not-supported
     * toast. Request code 3 has no branch in onActivityResult.
     */
    private void openEqualizer() {
        try {
            Intent audioFxIntent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
            audioFxIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, PlayerController
                    .getAudioSessionId());
            startActivityForResult(audioFxIntent, 3);
        } catch (Exception e) {
            Toast.makeText(this, R.string.msg_no_support_sound_effect, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds the playlist page fragment by the tag FragmentPagerAdapter gives its pages,
     * "android:switcher:" plus the pager id and position; when no such fragment exists, nothing
     * happens.
     */
    public void refreshPlaylistFragment() {
        Fragment frag = getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + playlistPager.getId() + ":" + pagePlaylist);
        if (frag != null) {
            ((PlaylistFragment) frag).refresh();
        }
    }

    /**
     * A song counts as a favorite only if title, artist and path all equal those of some song in
     * "Favorites". A null song, or an exception such as a missing Favorites playlist, gives false.
     */
    private boolean isFavorite(Song song) {
        if (song != null) {
            try {
                PlaylistManager plm = PlaylistManager.getInstance(this);
                List<Song> songFavList = plm.getPlaylistSongs("Favorites");
                for (int i = 0; i < songFavList.size(); i++) {
                    Song cursorSong = songFavList.get(i);
                    if (song.getTitle().equals(cursorSong.getTitle()) && song.getArtist().equals
                            (cursorSong.getArtist()) && song.getPath().equals(cursorSong.getPath
                            ())) {
                        return true;
                    }
                }
            } catch (Exception ignored) {

            }
        }
        return false;
    }

    /**
     * Repaints the heart from isFavorite for whatever song the controller holds now.
     */
    private void updateFavoriteIcon() {
        Song currSong = PlayerController.getCurrentSong();
        if (isFavorite(currSong)) {
            favoriteButton.setImageResource(R.drawable.ic_favorite_active);
        } else {
            favoriteButton.setImageResource(R.drawable.ic_favorite);
        }
    }

    /**
     * After removing the song and showing a toast, this notifies playlist listeners;
     * FavoritesNotifier is not called here.
     */
    private void removeFromFavorites(Song song) {
        // Removal is keyed on the path, which isFavorite matches too.
        PlaylistManager.getInstance(this).removeSong(song.getPath(), "Favorites");
        Toast toast = Toast.makeText(this, R.string
                .msg_removed_song_to_favorite, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        PlaylistsNotifier.notifyPlaylistsChanged();
    }

    @Override
    protected void onResume() {
        // Runs each time the screen returns to the front, so polling removed in onStop starts
        // again through onPlaybackReady.
        if (!PlayerController.isBound())
            PlayerController.bind(getApplicationContext(), this);
        else onPlaybackReady();
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Asks for a new playlist name with the soft keyboard forced open; both buttons hide it again.
     * On dismissal the dialog-showing flag is cleared and the add-to-playlist menu reopens on
     * anchorView, so a newly created playlist can be picked at once.
     */
    private void showNewPlaylistDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity.this);
        builder.setTitle(R.string.add_new_playlist_title);
        final EditText input = new EditText(PlayerActivity.this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(R.string.add_new_playlist_hint);
        input.setSingleLine();
        input.setPadding(50, 20, 20, 20);
        input.requestFocus();
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        builder.setView(input);
        builder.setPositiveButton(R.string.msg_add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String value = input.getText().toString();
                // An empty name only shows a toast, and no playlist is created.
                if (value.isEmpty()) {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string
                            .msg_playlist_name_empty, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // The favorites playlist name is reserved
                    if (value.equals("Favorites")) {
                        // Only the exact text "Favorites" is changed, to "favorites"; other
                        // spellings such as "FAVORITES" pass through unchanged.
                        value = value.toLowerCase();
                    }

                    List<Playlist> playlistList = PlaylistManager.getInstance
                            (getApplicationContext()).getPlaylists();

                    // The duplicate check is exact and case-sensitive, so "Rock" and "rock" can
                    // both exist.
                    if (containsPlaylistName(value, playlistList)) {
                        Toaster.show(getApplicationContext(), PlayerActivity.this.getString(R
                                .string.msg_playlist_name_exist));
                    } else {
                        PlaylistManager.getInstance(getApplicationContext()).createPlaylist(value);
                    }
                }
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });

        builder.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                dialog.cancel();
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppUtils.setDialogShowing(PlayerActivity.this, false);
                if (anchorView != null)
                    showAddToPlaylistMenu(anchorView);
            }
        });

        builder.show();
    }

    /**
     * Returns true at the first playlist whose name equals newName exactly; an empty list gives
     * false.
     */
    private boolean containsPlaylistName(String newName, List<Playlist> playlistList) {
        boolean isContain = false;
        for (int i = 0; i < playlistList.size(); i++) {
            String playlistName = playlistList.get(i).getName();
            if (newName.equals(playlistName)) {
                isContain = true;
                break;
            }
        }

        return isContain;
    }
}
