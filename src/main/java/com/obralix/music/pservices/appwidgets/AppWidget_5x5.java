/*
 * Draws the large widget, which shows queue position, song info, a progress bar and a full-size
 * cover. It follows the same cycle as the 5x2 widget. updateWidget draws at once, then a Handler
 * task starting one second later rebuilds all views and reloads the cover, posting itself again
 * each second while the service is playing. A new update removes the pending task before posting
 * its own, and BaseApplication.pauseWidgetUpdate skips the rebuild and cover load but not the
 * rescheduling. The cover is requested at the screen's shorter side and shown as loaded, with no
 * rounding.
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
import com.obralix.music.pservices.cover.CoverLoader;
import com.obralix.music.pservices.helpers.DisplayUtils;
import com.obralix.music.utils.MessageUtils;
import com.utility.DebugLog;

public class AppWidget_5x5 extends AppWidgetBase {

    private static AppWidget_5x5 instance;
    /**
     * Glide target of the latest cover load; each tick clears it before requesting again.
     */
    private Target<Bitmap> coverRequest;

    /**
     * Created without a Looper argument, so refresh runs are posted to the looper of the thread
     * that built the instance.
     */
    private Handler handler = new Handler();
    /**
     * The pending refresh runnable, kept so a later updateWidget can remove it.
     */
    private Runnable refreshTask = null;

    public static synchronized AppWidget_5x5 getInstance() {
        if (instance == null)
            instance = new AppWidget_5x5();

        return instance;
    }

    @Override
    protected int[] getWidgetSize() {
        return new int[]{350, 550, 4};
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.app_widget_5x5;
    }

    @Override
    public void updateWidget(final MusicService service, final int[] appWidgetIds) {
        DebugLog.loge(getName());
        if (service == null)
            return;

        this.appWidgetIds = appWidgetIds;
        if (handler == null) {
            handler = new Handler();
        }

        // Immediate draw before the first one-second tick.
        buildViews(service, appWidgetIds);

        // Drops the earlier task so only one refresh loop is ever pending.
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
        refreshTask = new Runnable() {
            @Override
            public void run() {
                if (service == null)
                    return;

                if (!BaseApplication.pauseWidgetUpdate) {
                    buildViews(service, appWidgetIds);
                    final Song song = Preferences.getCurrentSong(service);

                    // The cover size is the shorter screen side, worked out on every tick and not
                    // cached: a 1080 by 2340 screen gives a 1080 by 1080 target.
                    Point screenSize = DisplayUtils.getScreenSize(service);
                    final int imageSize = Math.min(screenSize.x, screenSize.y);

                    //loadCover
                    final Context appContext = service.getApplicationContext();
                    service.runTask(new Runnable() {
                        @Override
                        public void run() {
                            if (coverRequest != null) {
                                Glide.clear(coverRequest);
                            }
                            coverRequest = CoverLoader.ArtRequest
                                    .from(Glide.with(appContext), song)
                                    .a(true)
                                    .a()
                                    .a()
                                    .a(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            showCover(resource);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                            showCover(null);
                                        }

                                        private void showCover(Bitmap bitmap) {
                                            // A fresh RemoteViews with only the image set; the
                                            // text and controls come from buildViews.
                                            RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(appContext));
                                            if (bitmap == null) {
                                                Bitmap defaultCover = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_cover_widget);
                                                views.setImageViewBitmap(R.id.image, defaultCover);
                                            } else {
                                                // The loaded bitmap is shown as delivered, with no
                                                // prepareCover call and no corner rounding.
                                                views.setImageViewBitmap(R.id.image, bitmap);
                                            }

                                            pushUpdate(service, views, appWidgetIds);
                                        }
                                    });
                        }
                    });
                }

                // Posts the next tick only while playing, so the loop ends once playback stops.
                if (service.isPlaying()) //playing
                    handler.postDelayed(this, 1000);
            }
        };

        handler.removeCallbacks(refreshTask);
        // The first tick runs one second after the update.
        handler.postDelayed(refreshTask, 1000);
    }

    /**
     * Builds and pushes the full view set; updateWidget calls it once, and it is called again on
     * every tick.
     */
    private void buildViews(MusicService service, int[] appWidgetIds) {
        final RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        setupViews(service, views);

        final boolean isPlaying = service.isPlaying();

        final Song song = Preferences.getCurrentSong(service);
        // A cursorId of -1 means no song is selected.
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            // Here the title and text views are hidden one by one instead of through a
            // media_titles group.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.title, View.GONE);
                views.setViewVisibility(R.id.text, View.GONE);
            } else {
                views.setViewVisibility(R.id.title, View.VISIBLE);
                views.setViewVisibility(R.id.text, View.VISIBLE);

                views.setTextViewText(R.id.title, song.title);
                // The int sum is worked out before the string join, so queue index 2 in a 10-song
                // queue shows "3/10".
                views.setTextViewText(R.id.position, service.getQueuePosition() + 1 + "/" + service.getPlayingQueue().size());
                views.setTextViewText(R.id.text, getSongInfo(song));

                long position = service.getPlaybackPosition();
                // Here the percent is worked out against the stored song's duration, not the
                // service's getSongDuration, with a bar maximum of 100.
                views.setProgressBar(R.id.pb_playing_song, 100, MessageUtils.getProgressPercent(position, song.duration), false);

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
            }

            views.setImageViewResource(R.id.button_toggle_play_pause, isPlaying ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);
            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);

            // Text and controls are pushed now; the cover follows in a separate push from the
            // refresh task.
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
        return "app_widget_5x5";
    }

    @Override
    public int getWidgetType() {
        // Type 5 for this widget, beside 1 for the 5x1 widget and 2 for the 5x2 widget.
        return 5;
    }
}
