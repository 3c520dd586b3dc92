/*
 * Drives the 4x2 widget, which adds elapsed time, total time and a progress bar to the track info
 * and keeps them moving during playback. updateWidget first draws text and controls through
 * updateViews. It then starts a Glide cover load on the UI thread, whose callback pushes a
 * separate RemoteViews carrying the cover image. Last, it replaces any earlier refresh runnable
 * with a new one posted a second later. That runnable redraws through updateViews unless
 * BaseApplication.skipWidgetUpdate is set, and it reposts itself every 1000 ms only while the
 * service reports playing, so the loop ends by itself after a pause. The handler, refresh task and
 * last Glide target sit on the shared singleton, so each call cancels what the previous call left
 * scheduled.
 */
package com.obralix.music.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.obralix.music.utils.MessageUtils;
import com.utility.DebugLog;

/**
 * 4x2 app widget.
 */
public class AppWidget_4x2 extends AppWidgetBase {
    /**
     * The single instance from getInstance; its handler, refreshTask and coverTarget carry over
     * between updates.
     */
    private static AppWidget_4x2 instance;

    /**
     * Both static values are filled from resources only while 0, which means on the first
     * updateWidget call.
     */
    private static float cornerRadius; //corner radius of the cover image
    private static int imageSize; //size of the cover image in pixels

    /**
     * Target of the last cover load, cleared before the next load starts.
     */
    private Target<Bitmap> coverTarget;
    /**
     * A no-argument Handler binds to the looper of the thread that built the instance, so the
     * refresh ticks run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * The refresh runnable currently scheduled, kept so the next update can remove it from the
     * handler before scheduling its replacement.
     */
    private Runnable refreshTask = null;

    public static synchronized AppWidget_4x2 getInstance() {
        if (instance == null) {
            instance = new AppWidget_4x2();
        }
        return instance;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_small_4x2";
    }

    @Override
    public int getWidgetType() {
        return 2;
    }

    @Override
    protected int[] getWidgetSize() {
        return new int[]{250, 200, 4};
    }

    @Override
    public int getLayoutId(Context context) {
        // Any of the base class's wide, tall or compact checks switches to the large layout.
        return !isWideLayout(context) && !isTallLayout(context) && !isCompactLayout(context) ? R.layout.app_widget_small : R.layout.app_widget_small_large;
    }

    @Override
    public void updateWidget(final MusicService service, final int[] appWidgetIds) {
        if (service == null) return;
        this.widgetIds = appWidgetIds;
        // Recreated if null, because the refresh loop below cannot be scheduled without it.
        if (handler == null) {
            handler = new Handler();
        }
        // Initialize the collection view
        updateViews(service, appWidgetIds);

        // The cover is requested whatever the song state, including when no song is selected
        // (cursorId -1).
        final Song song = Preferences.getCurrentSong(service);
        if (imageSize == 0) {
            imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_small_image_size);
        }
        if (cornerRadius == 0) {
            cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
        }
        final Context appContext = service.getApplicationContext();
        service.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (coverTarget != null) {
                    Glide.clear(coverTarget);
                }
                // Square target of imageSize pixels; both outcomes end in setCover.
                coverTarget = CoverLoader.ArtRequest.from(Glide.with(appContext), song).a(true).a().a().a().a(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        setCover(null);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        setCover(resource);
                    }

                    private void setCover(Bitmap cover) {
                        // Builds a separate RemoteViews that holds only the image, leaving text
                        // and controls to updateViews.
                        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
                        if (cover == null) {
                            cover = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_cover_widget);
                            views.setImageViewBitmap(R.id.image, cover);
                        } else {
                            cover = prepareBitmap(service.getResources(), cover);
                            // Only the first corner argument gets cornerRadius here; the other
                            // three are 0.
                            cover = roundCorners(cover, imageSize, imageSize, cornerRadius, 0, 0, 0);
                            views.setImageViewBitmap(R.id.image, cover);
                        }
                        pushUpdate(service, views, appWidgetIds);
                    }
                });
            }
        });

        // Stop the refresh loop started by an earlier update
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }

        // Each run redraws unless the skip flag is set, then reschedules itself one second later
        // only while playing. Example: if playback stops 5 s after the update, runs happen at
        // about 1, 2, 3, 4, 5 and 6 s, and the 6 s run sees playback stopped and does not repost.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                if (service == null) return;
                // With the global skip flag set the redraw is skipped, but the loop still
                // reschedules while playing.
                if (!BaseApplication.skipWidgetUpdate) {
                    updateViews(service, appWidgetIds);
                }

                if (service.isPlaying()) {
                    handler.postDelayed(this, 1000);
                }
            }
        };

        handler.removeCallbacks(refreshTask);
        // The first tick comes after one second rather than at once, since updateViews has just
        // run.
        handler.postDelayed(refreshTask, 1000);
    }

    /**
     * Builds and pushes one complete RemoteViews of text, controls and progress from the service's
     * current state, setting no image. updateWidget calls it once, and every non-skipped tick of
     * the refresh loop calls it again.
     */
    private void updateViews(final MusicService service, int[] appWidgetIds) {
        DebugLog.loge("app_widget_small_4x2");
        if (service == null) return;
        this.widgetIds = appWidgetIds;

        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        bindViews(service, views);
        final Song song = Preferences.getCurrentSong(service);
        boolean isPlaying = service.isPlaying();
        // A cursorId of -1 means no song: only the message is shown.
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            // When title and artist are both empty the title block is hidden, and times, progress
            // bar, shuffle and repeat icons are not set either.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(R.id.title, song.title);
                // The second line is the bare artist name here, not buildSubtitle.
                views.setTextViewText(R.id.text, song.artistName);

                // Shuffle mode 1 is shown active; any other value is shown inactive.
                if (service.getShuffleMode() == 1) {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
                }
                int repeatMode = service.getRepeatMode();
                // Only repeat modes 0, 1 and 2 set an icon; other values leave the layout's image.
                if (repeatMode == 0) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeat_widget);
                } else if (repeatMode == 1) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatall_widget_active);
                } else if (repeatMode == 2) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatone_widget_active);
                }
                // The playback position in milliseconds.
                int position = service.getSongProgressMillis();

                // The end time shows the stored song.duration, while the bar below uses the
                // service's getSongDurationMillis.
                views.setTextViewText(R.id.endTime, MessageUtils.formatDuration(song.duration));
                views.setTextViewText(R.id.startTime, MessageUtils.formatDuration(position));
                // The bar's max is 100, so the value from getProgressPercent is read as a
                // percentage; false keeps the bar determinate.
                views.setProgressBar(R.id.pb_playing_song, 100, MessageUtils.getProgressPercent(position, service.getSongDurationMillis()), false);
            }

            views.setImageViewResource(R.id.button_toggle_play_pause, isPlaying ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);
            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);

            // This push repeats every second while playing, and it is the path that moves the time
            // and the bar.
            pushUpdate(service, views, appWidgetIds);

        } else {
            // No song: show the message, hide the controls and push.
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(service, views, appWidgetIds);
        }
    }
}
