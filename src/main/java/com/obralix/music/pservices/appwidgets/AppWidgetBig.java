/*
 * Drives the big home-screen widget, whose progress text, bar and time labels keep refreshing
 * while music plays. buildViews sets up tinted transport buttons; when the current song's cursorId
 * is -1 it pushes a no-song message at once, otherwise it hands off to performUpdate.
 * performUpdate stores the service and widget ids in fields and posts one shared runnable 250 ms
 * later. Each run rebuilds the views from the service state and pushes them, then loads the cover
 * on the main thread and pushes the same views again with it. While playback continues the
 * runnable reposts itself every 250 ms.
 */
package com.obralix.music.pservices.appwidgets;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.kabouzeid.appthemehelper.a.c;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.glide.request.CoverLoader;
import com.obralix.music.pservices.appwidgets.base.AppWidget;
import com.obralix.music.pservices.util.DrawableUtils;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.utils.TimeUtils;

/**
 * Widget support for <b>big</b> size.
 */
public class AppWidgetBig extends AppWidget {
    /**
     * Lazily created by getInstance, so every caller shares one handler, runnable and cover
     * request.
     */
    private static AppWidgetBig sInstance;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, and
     * the refresh runnable runs there.
     */
    private Handler handler = new Handler();
    private Runnable updateRunnable = null;
    /**
     * The pending cover request, kept so the next run can clear it before starting a new one; only
     * the latest load then updates the image.
     */
    private Target<Bitmap> coverTarget;
    // The latest performUpdate's service and widget ids, which every run of the runnable reads.
    private MusicService service;
    private int[] appWidgetIds;

    /**
     * Synchronized so two first calls racing on different threads still create a single instance.
     */
    public static synchronized AppWidgetBig getInstance() {
        if (sInstance == null) {
            sInstance = new AppWidgetBig();
        }
        return sInstance;
    }

    @Override
    protected void buildViews(Context context, int[] appWidgetIds) {
        final RemoteViews appWidgetView = new RemoteViews(context.getPackageName(), R.layout.app_widget_big);
        appWidgetView.setViewVisibility(R.id.media_titles, View.INVISIBLE);
        appWidgetView.setImageViewResource(R.id.image, R.drawable.ic_cover_widget);
        // The three transport buttons get tinted bitmaps here; when a song is selected,
        // performUpdate's views replace them with plain drawable resources.
        appWidgetView.setImageViewBitmap(
                R.id.button_next,
                createBitmap(DrawableUtils.getTintedDrawable(context, R.drawable.ic_skip_next_white_24dp, c.a(context, false)),
                        1f)
        );
        appWidgetView.setImageViewBitmap(
                R.id.button_prev,
                createBitmap(DrawableUtils.getTintedDrawable(context, R.drawable.ic_skip_previous_white_24dp, c.a(context, false)),
                        1f)
        );
        appWidgetView.setImageViewBitmap(
                R.id.button_toggle_play_pause,
                createBitmap(DrawableUtils.getTintedDrawable(context, R.drawable.ic_play_arrow_white_24dp, c.a(context, false)),
                        1f)
        );
        // A cursorId of -1 shows the no-selected-song message and hides the controls, and this
        // branch pushes the view itself.
        if (MusicPlayer.getCurrentSong().cursorId == -1) {
            appWidgetView.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            appWidgetView.setViewVisibility(R.id.rl_control_music, View.INVISIBLE);
            // Click intents are attached here because this branch never reaches performUpdate,
            // which sets them otherwise.
            setPendingIntents(context, appWidgetView);
            pushUpdate(context, appWidgetIds, appWidgetView);

        } else {
            appWidgetView.setViewVisibility(R.id.msg_no_selected_song, View.INVISIBLE);
            appWidgetView.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            // This view is not pushed in this branch; performUpdate builds its own from
            // MusicPlayer.musicService.
            performUpdate(MusicPlayer.musicService, appWidgetIds);
        }
    }

    /**
     * Only records the arguments and reschedules the shared runnable, so the actual widget update
     * happens 250 ms later on the handler's thread.
     */
    @Override
    public void performUpdate(final MusicService musicService, final int[] widgetIds) {
        service = musicService;
        appWidgetIds = widgetIds;
        // Recreates the handler if it was ever cleared, since both the scheduling below and the
        // runnable's self-repost need it.
        if (handler == null) handler = new Handler();
        // The runnable is built once and reused by every later call; it reads the fields above.
        if (updateRunnable == null) {
            updateRunnable = new Runnable() {
                @Override
                public void run() {
                    // Each run starts from the bare layout, so every visible value must be set
                    // again below.
                    final RemoteViews appWidgetView = new RemoteViews(service.getPackageName(), R.layout.app_widget_big);
                    // With no song selected this leaves the layout's default visibility rather
                    // than showing the no-song message as buildViews does.
                    if (service.getCurrentSong().cursorId != -1) {
                        appWidgetView.setViewVisibility(R.id.msg_no_selected_song, View.INVISIBLE);
                        appWidgetView.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
                    }
                    final Context applicationContext = service.getApplicationContext();
                    final boolean isPlaying = service.isPlaying();
                    final Song song = service.getCurrentSong();
                    // When title and artist are both empty only the two text views are hidden;
                    // position, times, progress, shuffle and repeat keep the layout defaults for
                    // that run.
                    if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                        appWidgetView.setViewVisibility(R.id.title, View.INVISIBLE);
                        appWidgetView.setViewVisibility(R.id.text, View.INVISIBLE);
                    } else {
                        appWidgetView.setViewVisibility(R.id.title, View.VISIBLE);
                        appWidgetView.setViewVisibility(R.id.text, View.VISIBLE);
                        appWidgetView.setTextViewText(R.id.title, song.title);
                        // The queue index is zero-based, so index 4 in a ten-song queue shows
                        // "5/10".
                        appWidgetView.setTextViewText(R.id.position, (service.getPosition() + 1) + "/" + service.getPlayingQueue().size());
                        appWidgetView.setTextViewText(R.id.text, getSongInfo(song));
                        int currentPosition = service.getSongProgressMillis();
                        appWidgetView.setTextViewText(R.id.endTime, TimeUtils.getReadableDuration(song.duration));
                        appWidgetView.setTextViewText(R.id.startTime, TimeUtils.getReadableDuration(currentPosition));
                        // The bar's maximum is 100 and false makes it determinate, so the value
                        // from getProgressPercent is shown against a 0 to 100 range.
                        appWidgetView.setProgressBar(R.id.pb_playing_song, 100, TimeUtils.getProgressPercent(currentPosition, song.duration),
                                false);
                        // Only shuffle mode 1 gets the active icon; every other value shows the
                        // plain one.
                        if (service.getShuffleMode() == 1) {
                            appWidgetView
                                    .setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
                        } else {
                            appWidgetView.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
                        }
                        final int repeatMode = service.getRepeatMode();
                        // 0: repeat off, 1: repeat all, 2: repeat one
                        switch (repeatMode) {
                            case 0:
                                appWidgetView.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeat_widget);
                                break;
                            case 1:
                                appWidgetView
                                        .setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatall_widget_active);
                                break;
                            case 2:
                                appWidgetView.setImageViewResource(R.id.ib_repeat,
                                        R.drawable.ic_repeatone_widget_active);
                                break;
                            // An unknown repeat mode leaves the layout's default repeat icon.
                            default:
                                break;
                        }
                    }

                    // The button shows pause while playing and play otherwise, so it reflects the
                    // action a tap will toggle.
                    appWidgetView.setImageViewResource(
                            R.id.button_toggle_play_pause, isPlaying
                                    ? R.drawable.ic_pause_widget
                                    : R.drawable.ic_play_widget_active);
                    appWidgetView.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
                    appWidgetView.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);
                    // The intents are attached on every run because each run uses a new
                    // RemoteViews.
                    setPendingIntents(service, appWidgetView);
                    // The first push shows the text and controls without waiting for the cover;
                    // showCover pushes the same views again once it resolves.
                    pushUpdate(service.getApplicationContext(), appWidgetIds, appWidgetView);

                    final Point screenSize = DrawableUtils.getScreenSize(service);
                    // The cover target is a square of the shorter screen side, for example 1080 on
                    // a 1080x1920 screen.
                    final int size = Math.min(screenSize.x, screenSize.y);
                    // Glide starts and clears its requests on the main thread only.
                    service.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing cancels the previous run's load, which the 250 ms refresh
                            // would otherwise pile up.
                            if (coverTarget != null) Glide.clear(coverTarget);
                            coverTarget = CoverLoader.from(Glide.with(applicationContext), song)
                                    .ignoreMediaStore(true)
                                    .asBitmap()
                                    .build()
                                    .into(new SimpleTarget<Bitmap>(size, size) {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            showCover(resource);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                            showCover(null);
                                        }

                                        // A failed load (null) falls back to the default cover;
                                        // reusing appWidgetView keeps the text already set in this
                                        // run.
                                        private void showCover(Bitmap bitmap) {
                                            if (bitmap == null) {
                                                appWidgetView.setImageViewResource(R.id.image, R.drawable.ic_cover_widget);
                                            } else {
                                                appWidgetView.setImageViewBitmap(R.id.image, bitmap);
                                            }
                                            pushUpdate(applicationContext, appWidgetIds, appWidgetView);
                                        }
                                    });
                        }
                    });

                    // Keep refreshing the progress while playing
                    if (service.isPlaying()) handler.postDelayed(this, 250);
                }
            };
        }

        // Dropping the pending post first keeps at most one queued run, so repeated calls or a
        // self-repost plus a new call do not double the refresh rate.
        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable, 250);
    }

    /**
     * Binds taps on the cover, titles and no-song message to MainActivity, and taps on the five
     * playback buttons to MusicService actions.
     */
    private void setPendingIntents(Context context, RemoteViews appWidgetView) {
        final ComponentName serviceName = new ComponentName(context, MusicService.class);

        // FLAG_CANCEL_CURRENT cancels any matching PendingIntent and creates a new one on every
        // call with request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0,
                new Intent(context, MainActivity.class),
                PendingIntent.FLAG_CANCEL_CURRENT);

        appWidgetView.setOnClickPendingIntent(R.id.image, pendingIntent);
        appWidgetView.setOnClickPendingIntent(R.id.media_titles, pendingIntent);
        appWidgetView.setOnClickPendingIntent(R.id.msg_no_selected_song, pendingIntent);
        // Each control gets an intent built from an action string plus the MusicService component,
        // so taps go to the service without opening the app.
        appWidgetView
                .setOnClickPendingIntent(
                        R.id.button_prev,
                        buildPendingIntent(context,
                                "com.obralix.music.mp3.mp3playerpro.rewind",
                                serviceName));
        appWidgetView
                .setOnClickPendingIntent(
                        R.id.button_toggle_play_pause,
                        buildPendingIntent(context,
                                "com.obralix.music.mp3.mp3playerpro.togglepause",
                                serviceName));
        appWidgetView
                .setOnClickPendingIntent(
                        R.id.button_next,
                        buildPendingIntent(context,
                                "com.obralix.music.mp3.mp3playerpro.skip",
                                serviceName));
        appWidgetView
                .setOnClickPendingIntent(
                        R.id.ib_shuffle,
                        buildPendingIntent(context,
                                "com.obralix.music.mp3.mp3playerpro.shuffle",
                                serviceName));
        appWidgetView
                .setOnClickPendingIntent(
                        R.id.ib_repeat,
                        buildPendingIntent(context,
                                "com.obralix.music.mp3.mp3playerpro.repeat",
                                serviceName));
    }

    /**
     * Returns the key under which the base class identifies this widget.
     */
    @Override
    public String getWidgetName() {
        return "app_widget_big";
    }
}
