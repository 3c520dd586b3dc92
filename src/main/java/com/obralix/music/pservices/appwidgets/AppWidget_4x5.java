/*
 * Drives the 4x5 widget, which shows queue position, elapsed and total time, progress and a large
 * cover. updateWidget draws text and controls once through updateViews, then replaces any earlier
 * refresh runnable with one posted a second later. The cover is loaded only inside that runnable.
 * Each tick not skipped by BaseApplication.skipWidgetUpdate redraws the views and starts a new
 * Glide load on the UI thread, sized to the shorter screen side, which pushes a RemoteViews
 * carrying just the image. The runnable reposts itself every 1000 ms only while the service is
 * playing. The handler, refresh task and last Glide target live on the shared singleton.
 */
package com.obralix.music.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.prefs.Preferences;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.appwidgets.base.AppWidgetBase;
import com.obralix.music.pservices.glide.CoverLoader;
import com.obralix.music.pservices.utils.DisplayUtils;
import com.obralix.music.utils.MessageUtils;
import com.utility.DebugLog;

/**
 * Big app widget 4x5.
 */
public class AppWidget_4x5 extends AppWidgetBase {
    /**
     * Single instance from getInstance; it holds the refresh-loop state and the last cover target
     * between calls.
     */
    private static AppWidget_4x5 instance;
    /**
     * Last cover target, cleared on each tick before a new request, so the new load replaces the
     * pending one.
     */
    private Target<Bitmap> coverTarget;
    /**
     * Bound to the looper of the thread that first built the instance, so the refresh ticks run on
     * that thread.
     */
    private Handler handler = new Handler();
    /**
     * The currently scheduled refresh runnable, removed by the next updateWidget before it
     * schedules its own.
     */
    private Runnable refreshTask = null;

    public static synchronized AppWidget_4x5 getInstance() {
        if (instance == null) {
            instance = new AppWidget_4x5();
        }
        return instance;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_big_4x5";
    }

    @Override
    public int getWidgetType() {
        return 5;
    }

    @Override
    protected int[] getWidgetSize() {
        return new int[]{250, 350, 4};
    }

    @Override
    public int getLayoutId(Context context) {
        // The same layout for every size; no wide, tall or compact checks apply.
        return R.layout.app_widget_big;
    }

    @Override
    public void updateWidget(final MusicService service, final int[] appWidgetIds) {
        DebugLog.loge("app_widget_big_4x5");
        if (service == null) return;
        this.widgetIds = appWidgetIds;
        if (handler == null) {
            handler = new Handler();
        }

        // Text and controls appear at once, but no cover is requested until the first tick a
        // second later.
        updateViews(service, appWidgetIds);

        // Stop the refresh loop started by an earlier update
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }

        // Each tick redraws, reloads the cover and reposts while playing. For example, after a
        // pause the next tick still draws once and loads the cover, and then the chain stops.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                if (service == null) return;
                // With the skip flag set, a tick neither redraws nor reloads the cover.
                if (!BaseApplication.skipWidgetUpdate) {
                    updateViews(service, appWidgetIds);
                    final Song song = Preferences.getCurrentSong(service);
                    Point screenSize = DisplayUtils.getScreenSize(service);
                    // Square target whose side is the shorter screen dimension; for example, a
                    // 1080x2340 screen gives min(1080, 2340) = 1080.
                    final int imageSize = Math.min(screenSize.x, screenSize.y);
                    final Context appContext = service.getApplicationContext();
                    service.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cancels the previous tick's load so it cannot push after the new
                            // one.
                            if (coverTarget != null) {
                                Glide.clear(coverTarget);
                            }
                            // Both outcomes of the request end in setCover.
                            coverTarget = CoverLoader.ArtRequest.from(Glide.with(appContext), song).a(true).a().a().a(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    setCover(resource);
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    setCover(null);
                                }

                                private void setCover(Bitmap cover) {
                                    // A separate RemoteViews with only the image set; the loaded
                                    // bitmap is used as is, without prepareBitmap or roundCorners.
                                    RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
                                    if (cover == null) {
                                        // A failed load shows the bundled default cover drawable.
                                        cover = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_cover_widget);
                                        views.setImageViewBitmap(R.id.image, cover);
                                    } else {
                                        views.setImageViewBitmap(R.id.image, cover);
                                    }
                                    pushUpdate(service, views, appWidgetIds);
                                }
                            });
                        }
                    });
                }

                // Reposting depends only on isPlaying, so a skipped tick still keeps the loop
                // alive, and once playback stops the redraws and cover reloads end until
                // updateWidget runs again.
                if (service.isPlaying()) {
                    handler.postDelayed(this, 1000);
                }
            }
        };

        handler.removeCallbacks(refreshTask);
        // The first tick comes a second after this call.
        handler.postDelayed(refreshTask, 1000);

    }

    /**
     * Builds and pushes a full RemoteViews with text, queue position, times, progress and controls
     * but no image; updateWidget calls it once and each non-skipped tick calls it again.
     */
    private void updateViews(MusicService service, int[] appWidgetIds) {
        if (service == null) return;
        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        bindViews(service, views);
        boolean isPlaying = service.isPlaying();
        final Song song = Preferences.getCurrentSong(service);
        // A cursorId of -1 means no song is selected, so only the message is shown.
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            // When title and artist are both empty, both lines are hidden, and queue position,
            // times, progress, shuffle and repeat are not set.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.title, View.GONE);
                views.setViewVisibility(R.id.text, View.GONE);
            } else {
                views.setViewVisibility(R.id.title, View.VISIBLE);
                views.setViewVisibility(R.id.text, View.VISIBLE);
                views.setTextViewText(R.id.title, song.title);

                // getPosition is zero-based, hence the +1: position 0 in a queue of 12 shows
                // "1/12".
                String indexSongInPlayingList = String.valueOf(service.getPosition() + 1) + "/" + service.getPlayingQueue().size();
                views.setTextViewText(R.id.position, indexSongInPlayingList);
                views.setTextViewText(R.id.text, buildSubtitle(song));

                int position = service.getSongProgressMillis();

                views.setTextViewText(R.id.endTime, MessageUtils.formatDuration(song.duration));
                views.setTextViewText(R.id.startTime, MessageUtils.formatDuration(position));
                // The percentage is computed against the stored song.duration, the same value
                // shown as the end time.
                views.setProgressBar(R.id.pb_playing_song, 100, MessageUtils.getProgressPercent(position, song.duration), false);

                // Shuffle mode 1 is shown active; any other mode is shown inactive.
                if (service.getShuffleMode() == 1) {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
                }
                int repeatMode = service.getRepeatMode();
                // Only repeat modes 0, 1 and 2 set an icon; any other value leaves the layout's
                // image.
                if (repeatMode == 0) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeat_widget);
                } else if (repeatMode == 1) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatall_widget_active);
                } else if (repeatMode == 2) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatone_widget_active);
                }

            }

            // The toggle shows pause while playing and play otherwise.
            views.setImageViewResource(R.id.button_toggle_play_pause, isPlaying ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);
            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);

            pushUpdate(service, views, appWidgetIds);
        } else {
            // No song: show the message, hide the controls and push; no cover is set here.
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(service, views, appWidgetIds);
        }

    }

}
