/*
 * Renders the classic 4x1 widget from the music service's current state, then fills in the album
 * cover later. updateWidget builds one RemoteViews for the chosen layout and binds its controls
 * through the base class. It shows either the player controls or a no-song message, and pushes
 * that text-and-button state to the given widget ids at once. When a song is selected, it then
 * starts a Glide load on the UI thread. That load's callback writes the cover, or a fallback
 * drawable, into the same RemoteViews and pushes again, so such an update reaches the widget
 * twice. The shared instance keeps the last Glide target, so each new update clears the load the
 * previous one left pending.
 */
package com.obralix.music.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.obralix.music.data.local.prefs.Preferences;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.appwidgets.base.AppWidgetBase;
import com.obralix.music.pservices.glide.CoverLoader;
import com.utility.DebugLog;

/**
 * Classic app widget 4x1.
 */
public class AppWidget_4x1_Classic extends AppWidgetBase {
    /**
     * The one instance handed out by getInstance, so coverTarget persists from one update to the
     * next.
     */
    private static AppWidget_4x1_Classic instance;

    /**
     * Both static values are read from resources only while still 0, on the first update that has
     * a song; later updates reuse the cached numbers.
     */
    private static float cornerRadius; //corner radius of the cover image
    private static int imageSize; //size of the cover image in pixels
    /**
     * Target of the last cover request; cleared before a new request starts, so an older, slower
     * load cannot push its cover over a newer one.
     */
    private Target<Bitmap> coverTarget;

    /**
     * Synchronized so two threads making the first call at the same moment cannot create two
     * instances.
     */
    public static synchronized AppWidget_4x1_Classic getInstance() {
        if (instance == null) {
            instance = new AppWidget_4x1_Classic();
        }
        return instance;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_4x1_classic";
    }

    @Override
    public int getWidgetType() {
        return 1;
    }

    @Override
    protected int[] getWidgetSize() {
        return new int[]{300, 80, 4};
    }

    @Override
    public int getLayoutId(Context context) {
        // The plain classic layout is used only when none of the base class's wide, tall or
        // compact checks hold; any one of them selects the large variant.
        return !isWideLayout(context) && !isTallLayout(context) && !isCompactLayout(context) ? R.layout.app_widget_classic : R.layout.app_widget_classic_large;
    }

    @Override
    public void updateWidget(final MusicService service, final int[] appWidgetIds) {
        DebugLog.loge("app_widget_4x1_classic");
        // A null service leaves nothing to read, so the call returns without pushing anything.
        if (service == null) return;
        this.widgetIds = appWidgetIds;

        final RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        bindViews(service, views);
        boolean isPlayingFlag = service.isPlaying();

        final Song song = Preferences.getCurrentSong(service);
        // A cursorId of -1 means no song is selected; the else branch then shows only the message
        // and requests no cover.
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            // With both title and artist empty the title block is hidden, and the shuffle and
            // repeat icons are not set, since that happens only in the else branch.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(R.id.title, song.title);

                views.setViewVisibility(R.id.text, View.VISIBLE);
                views.setTextViewText(R.id.text, buildSubtitle(song));

                // Shuffle mode 1 gets the active icon; any other value gets the inactive one.
                if (service.getShuffleMode() == 1) {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
                }
                int repeatMode = service.getRepeatMode();
                // Only repeat modes 0, 1 and 2 set an icon; any other value leaves the image the
                // layout defines.
                if (repeatMode == 0) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeat_widget);
                } else if (repeatMode == 1) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatall_widget_active);
                } else if (repeatMode == 2) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatone_widget_active);
                }
            }

            views.setImageViewResource(R.id.button_toggle_play_pause, isPlayingFlag ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);
            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);

            // This first push shows text and buttons right away, before the cover arrives from
            // Glide.
            pushUpdate(service, views, appWidgetIds);

            // Kept in static fields, so each resource lookup happens once per process rather than
            // on every update.
            if (imageSize == 0) {
                imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_classic_image_size);
            }
            if (cornerRadius == 0) {
                cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
            }
            // Glide.with on the application context ties the request to the application's
            // lifecycle rather than to any screen.
            final Context appContext = service.getApplicationContext();
            // Glide requests must be started on the main thread, so the load is posted there
            // through the service.
            service.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing the previous target cancels its pending load, so its callback
                    // cannot later push an older song's cover.
                    if (coverTarget != null) {
                        Glide.clear(coverTarget);
                    }
                    // Square target of imageSize pixels; success and failure both end in setCover
                    // below.
                    coverTarget = CoverLoader.ArtRequest.from(Glide.with(appContext), song).a(true).a().a().a().a(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            // A failed load falls back to the bundled default cover through
                            // setCover(null).
                            setCover(null);
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            setCover(resource);
                        }

                        // Writes into the same views built above, so this second push carries all
                        // the text and button state again along with the image.
                        private void setCover(Bitmap cover) {
                            if (cover == null) {
                                cover = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_cover_widget);
                                views.setImageViewBitmap(R.id.image, cover);
                            } else {
                                cover = prepareBitmap(appContext.getResources(), cover);
                                // cornerRadius goes in the first and third corner arguments and 0
                                // in the second and fourth.
                                cover = roundCorners(cover, imageSize, imageSize, cornerRadius, 0, cornerRadius, 0);
                                views.setImageViewBitmap(R.id.image, cover);
                            }
                            pushUpdate(service, views, appWidgetIds);
                        }
                    });
                }
            });
        } else {
            // No song selected: show the message, hide the controls, and push once with no cover
            // request.
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(service, views, appWidgetIds);
        }

    }

}
