/*
 * Draws the two-row widget, which adds elapsed time, total time and a progress bar to the title
 * and artist. updateWidget draws once at once, then posts a refresh task on a Handler one second
 * later. Each run of that task rebuilds every view through buildViews, starts a cover load and,
 * while the service is playing, posts itself again one second on. The time and bar therefore
 * advance every second during playback and stop when playback stops. Only one task is kept: a new
 * update removes the pending one before posting its replacement. While
 * BaseApplication.pauseWidgetUpdate is set, a run skips the rebuild and cover load but still
 * reschedules while playing.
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
import com.obralix.music.pservices.cover.CoverLoader;
import com.obralix.music.utils.MessageUtils;
import com.utility.DebugLog;

public class AppWidget_5x2 extends AppWidgetBase {

    private static AppWidget_5x2 instance;
    private Target<Bitmap> coverRequest;

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that built the
     * instance and every refresh run happens there.
     */
    private Handler handler = new Handler();
    /**
     * The pending refresh runnable, kept so the next updateWidget can remove it before posting a
     * new one.
     */
    private Runnable refreshTask = null;

    /**
     * Cover size and radius are cached in static fields the first time the refresh task runs; 0
     * means not read yet.
     */
    private static int imageSize = 0;
    private static float cornerRadius = 0.0f;

    public static synchronized AppWidget_5x2 getInstance() {
        if (instance == null)
            instance = new AppWidget_5x2();

        return instance;
    }

    @Override
    protected int[] getWidgetSize() {
        return new int[]{350, 200, 4};
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.app_widget_5x2;
    }

    @Override
    public void updateWidget(final MusicService service, final int[] appWidgetIds) {
        DebugLog.loge(getName());
        if (service == null)
            return;

        this.appWidgetIds = appWidgetIds;
        // Rebuilds the handler if the field is null, so the postDelayed calls below have one to
        // use.
        if (handler == null) {
            handler = new Handler();
        }

        // Immediate draw so the widget does not wait a second for the first tick.
        buildViews(service, appWidgetIds);

        // Removing the old task first keeps a second loop from ticking beside the new one.
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
        // Each tick re-reads the current song, so a song change between ticks is picked up on the
        // next tick.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                if (service == null) return;
                if (!BaseApplication.pauseWidgetUpdate) {
                    buildViews(service, appWidgetIds);

                    final Song song = Preferences.getCurrentSong(service);
                    if (imageSize == 0)
                        imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_small_image_size);
                    if (cornerRadius == 0.0f)
                        cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);

                    //loadCover
                    final Context appContext = service.getApplicationContext();
                    service.runTask(new Runnable() {
                        @Override
                        public void run() {
                            // Cancels the previous tick's cover load before starting a new one.
                            if (coverRequest != null) {
                                Glide.clear(coverRequest);
                            }
                            coverRequest = CoverLoader.ArtRequest
                                    .from(Glide.with(appContext), song)
                                    .a(true)
                                    .a()
                                    .a().a()
                                    .a(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                            showCover(null);
                                        }

                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            showCover(resource);
                                        }

                                        private void showCover(Bitmap bitmap) {
                                            // This fresh RemoteViews sets only the image; the
                                            // text, times and bar come from the buildViews pushes.
                                            RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(appContext));

                                            if (bitmap == null) {
                                                Bitmap defaultCover = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_cover_widget);
                                                views.setImageViewBitmap(R.id.image, defaultCover);
                                            } else {
                                                // Here only the first corner argument receives
                                                // cornerRadius, the other three get 0.
                                                Bitmap transformedBitmap = createRoundedBitmap(prepareCover(service.getResources(), bitmap), imageSize, imageSize, cornerRadius, 0, 0, 0);
                                                views.setImageViewBitmap(R.id.image, transformedBitmap);
                                            }

                                            pushUpdate(service, views, appWidgetIds);
                                        }
                                    });
                        }
                    });
                }

                // Reschedules only while playing; once playback stops the loop ends until the next
                // updateWidget call starts it again.
                if (service.isPlaying()) //playing
                    handler.postDelayed(this, 1000);
            }
        };

        handler.removeCallbacks(refreshTask);
        // The first tick runs one second after the update.
        handler.postDelayed(refreshTask, 1000);
    }

    /**
     * Builds and pushes the full set of views from the current service and preference state;
     * updateWidget calls it once, and it is called again on each tick.
     */
    private void buildViews(MusicService service, int[] appWidgetIds) {
        final RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        setupViews(service, views);

        final boolean isPlaying = service.isPlaying();

        final Song song = Preferences.getCurrentSong(service);
        // A cursorId of -1 means no song is selected and only the message is shown.
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(R.id.title, song.title);
                // This widget shows the bare artist name here, where the 5x1 widget shows
                // getSongInfo.
                views.setTextViewText(R.id.text, song.artistName);

                if (service.getShuffleMode() == 1) { //Shuffle
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
                }

                // 0 plain, 1 repeat-all, 2 repeat-one; other values keep the icon from the layout.
                int repeatMode = service.getRepeatMode();
                if (repeatMode == 0) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeat_widget);
                } else if (repeatMode == 1) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatall_widget_active);
                } else if (repeatMode == 2) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatone_widget_active);
                }

                // The end time comes from the stored song's duration, while the bar's percent is
                // worked out against the service's getSongDuration.
                long position = service.getPlaybackPosition();
                views.setTextViewText(R.id.endTime, MessageUtils.formatTime(song.duration));
                views.setTextViewText(R.id.startTime, MessageUtils.formatTime(position));
                // The bar's maximum is 100, so the percent from getProgressPercent is used as the
                // bar value.
                views.setProgressBar(R.id.pb_playing_song, 100, MessageUtils.getProgressPercent(position, service.getSongDuration()), false);
            }

            views.setImageViewResource(R.id.button_toggle_play_pause, isPlaying ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);
            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);

            // Text, times and controls are pushed together; the cover follows in its own push from
            // the refresh task.
            pushUpdate(service, views, appWidgetIds);
        } else {
            // No song selected: the message is shown and the controls are hidden.
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);

            pushUpdate(service, views, appWidgetIds);
        }
    }

    @Override
    public String getName() {
        return "app_widget_5x2";
    }

    @Override
    public int getWidgetType() {
        // Type 2 for this widget, where the 5x1 widget returns 1 and the 5x5 widget returns 5.
        return 2;
    }
}
