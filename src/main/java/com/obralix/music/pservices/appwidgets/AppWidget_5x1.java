/*
 * Draws the one-row playback widget. Each updateWidget call fills a fresh RemoteViews from the
 * current song in preferences and from the service's playing, shuffle and repeat state, and pushes
 * it at once. It then loads the cover through Glide on the service's task runner and pushes the
 * same views again with the cover set. One shared instance from getInstance holds the last cover
 * request, so a new update cancels the pending one before starting its own. With no selected song
 * only the placeholder message is shown and no cover is loaded.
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
import com.obralix.music.pservices.cover.CoverLoader;
import com.utility.DebugLog;

public class AppWidget_5x1 extends AppWidgetBase {

    /**
     * Created lazily by getInstance; every update goes through this one object, so coverRequest
     * carries over from call to call.
     */
    private static AppWidget_5x1 instance;
    /**
     * Glide target of the latest cover load, passed to Glide.clear before the next load so the
     * earlier request is cancelled.
     */
    private Target<Bitmap> coverRequest;

    /**
     * Cover size in pixels, read from resources on the first update that shows a song and reused
     * afterwards; 0 means it has not been read yet, and the same value sizes both the Glide target
     * and the rounded bitmap.
     */
    private static int imageSize = 0;
    /**
     * Same lazy pattern as imageSize: 0 means the radius has not been read from resources yet.
     */
    private static float cornerRadius = 0.0f;

    /**
     * Synchronized, so two threads calling at the same moment cannot each create their own
     * instance.
     */
    public static synchronized AppWidget_5x1 getInstance() {
        if (instance == null)
            instance = new AppWidget_5x1();

        return instance;
    }

    @Override
    protected int[] getWidgetSize() {
        return new int[]{350, 80, 4};
    }

    @Override
    public int getLayoutId(Context context) {
        // The layout id is the same in every case, but the classic style is applied first when
        // neither the colored nor the custom style is set; because updateWidget calls this on
        // every update, that check runs each time.
        if (!isColoredStyle(context) && !isCustomStyle(context)) {
            applyClassicStyle(context);
        }

        return R.layout.app_widget_classic_5x1;
    }

    @Override
    public void updateWidget(final MusicService service, int[] appWidgetIds) {
        DebugLog.loge(getName());
        if (service == null)
            return;

        // Kept in the inherited field so code outside this call can reach the ids last drawn.
        this.appWidgetIds = appWidgetIds;
        final RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        setupViews(service, views);

        final boolean isPlaying = service.isPlaying();

        // A cursorId of -1 means no song is selected, which takes the else branch at the end.
        final Song song = Preferences.getCurrentSong(service);
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            // When both title and artist are empty the whole title block is hidden, and the
            // shuffle and repeat icons are not set on that path either.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(R.id.title, song.title);
                views.setTextViewText(R.id.text, getSongInfo(song));

                if (service.getShuffleMode() == 1) { //Shuffle
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
                }

                // 0 shows the plain icon, 1 repeat-all and 2 repeat-one; any other value leaves
                // the icon from the layout.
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

            // First push shows the text and controls straight away, without waiting for the cover,
            // which arrives later through the callbacks below.
            pushUpdate(service, views, appWidgetIds);

            // Both values are cached in static fields after the first read; if a resource itself
            // yields 0 it is simply read again on each update.
            if (imageSize == 0)
                imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_classic_image_size);
            if (cornerRadius == 0.0f)
                cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);

            //loadCover
            final Context appContext = service.getApplicationContext();
            // The callbacks below reuse the same views object, so the second push carries the text
            // and controls again along with the cover.
            service.runTask(new Runnable() {
                @Override
                public void run() {
                    if (coverRequest != null) {
                        Glide.clear(coverRequest);
                    }
                    // The target asks Glide for a square bitmap of imageSize by imageSize pixels.
                    coverRequest = CoverLoader.ArtRequest
                            .from(Glide.with(appContext), song)
                            .a(true)
                            .a()
                            .a().a()
                            .a(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    // A failed load goes through showCover with null, which swaps
                                    // in the default widget cover.
                                    showCover(null);
                                }

                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    showCover(resource);
                                }

                                private void showCover(Bitmap bitmap) {
                                    if (bitmap == null) {
                                        Bitmap defaultCover = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_cover_widget);
                                        views.setImageViewBitmap(R.id.image, defaultCover);
                                    } else {
                                        // Only the first and third corner arguments receive
                                        // cornerRadius, the other two get 0.
                                        Bitmap transformedBitmap = AppWidget_5x1.createRoundedBitmap(prepareCover(service.getResources(), bitmap), imageSize, imageSize, cornerRadius, 0, cornerRadius, 0);
                                        views.setImageViewBitmap(R.id.image, transformedBitmap);
                                    }

                                    pushUpdate(service, views, appWidgetIds);
                                }
                            });
                }
            });
        } else {
            // No song selected: the message is shown, the controls are hidden and no cover load is
            // started.
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);

            pushUpdate(service, views, appWidgetIds);
        }
    }

    @Override
    public String getName() {
        // Logged at the start of each updateWidget call.
        return "app_widget_5x1_classic";
    }

    @Override
    public int getWidgetType() {
        return 1;
    }
}
