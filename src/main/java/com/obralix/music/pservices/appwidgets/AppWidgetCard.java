/*
 * Drives the card-style widget, which shows the title, song info, play/pause state and a cover
 * whose left corners are rounded. buildViews sets up tinted transport buttons and either pushes a
 * no-song message or calls performUpdate. performUpdate builds the views, pushes them at once,
 * then on the main thread loads the cover with a palette and pushes the same views again holding
 * the rounded bitmap. There is no periodic refresh, so the widget changes only when performUpdate
 * is called again.
 */
package com.obralix.music.pservices.appwidgets;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.obralix.music.pservices.glide.bitmap.CoverBitmap;
import com.obralix.music.pservices.glide.request.CoverLoader;
import com.obralix.music.pservices.appwidgets.base.AppWidget;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.util.DrawableUtils;
import com.obralix.music.ui.main.MainActivity;

/**
 * Widget support for <b>card</b> size.
 */
public class AppWidgetCard extends AppWidget {

    /**
     * Cached from dimension resources on the first performUpdate; 0 marks a value not yet loaded.
     */
    private static int imageSize;
    private static float cornerRadius;
    private static AppWidgetCard sInstance;
    /**
     * The latest cover request, cleared before the next one starts so an older load cannot
     * overwrite a newer cover.
     */
    private Target<CoverBitmap> coverTarget;

    /**
     * Synchronized so concurrent first calls still create one shared instance.
     */
    public static synchronized AppWidgetCard getInstance() {
        if (sInstance == null) {
            sInstance = new AppWidgetCard();
        }
        return sInstance;
    }

    @Override
    protected void buildViews(Context context, int[] appWidgetIds) {
        final RemoteViews appWidgetView = new RemoteViews(context.getPackageName(), R.layout.app_widget_card);
        appWidgetView.setViewVisibility(R.id.media_titles, View.INVISIBLE);
        appWidgetView.setImageViewResource(R.id.image, R.drawable.ic_img_album_default);
        // The three transport buttons get tinted bitmaps here; performUpdate later sets plain
        // drawable resources for them.
        appWidgetView.setImageViewBitmap(
                R.id.button_next,
                createBitmap(DrawableUtils.getTintedDrawable(context, R.drawable.ic_skip_next_white_24dp, c.b(context, false)),
                        1f)
        );
        appWidgetView.setImageViewBitmap(
                R.id.button_prev,
                createBitmap(DrawableUtils.getTintedDrawable(context, R.drawable.ic_skip_previous_white_24dp, c.b(context, false)),
                        1f)
        );
        appWidgetView.setImageViewBitmap(
                R.id.button_toggle_play_pause,
                createBitmap(DrawableUtils.getTintedDrawable(context, R.drawable.ic_play_arrow_white_24dp, c.b(context, false)),
                        1f)
        );

        // A cursorId of -1 shows the no-song message, hides the controls and pushes this view with
        // its click intents.
        if (MusicPlayer.getCurrentSong().cursorId == -1) {
            appWidgetView.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            appWidgetView.setViewVisibility(R.id.rl_control_music, View.INVISIBLE);
            setPendingIntents(context, appWidgetView);
            pushUpdate(context, appWidgetIds, appWidgetView);

        } else {
            appWidgetView.setViewVisibility(R.id.msg_no_selected_song, View.INVISIBLE);
            appWidgetView.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            // The view built above is not pushed here; performUpdate builds a fresh one from
            // MusicPlayer.musicService.
            performUpdate(MusicPlayer.musicService, appWidgetIds);
        }
    }

    /**
     * Unlike buildViews, the views built here stay captured by the cover callback and are pushed a
     * second time once the cover resolves.
     */
    @Override
    public void performUpdate(final MusicService service, final int[] appWidgetIds) {
        final RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.app_widget_card);

        // With no song selected the layout defaults are kept rather than switching to the no-song
        // message.
        if (service.getCurrentSong().cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.INVISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
        }
        final boolean isPlaying = service.isPlaying();
        final Song song = service.getCurrentSong();

        // Title and artist both empty hide the whole titles block; otherwise title and song info
        // are set.
        if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
            views.setViewVisibility(R.id.media_titles, View.INVISIBLE);
        } else {
            views.setViewVisibility(R.id.media_titles, View.VISIBLE);
            views.setTextViewText(R.id.title, song.title);
            views.setTextViewText(R.id.text, getSongInfo(song));
        }

        // Pause shows while playing and play otherwise.
        views.setImageViewResource(
                R.id.button_toggle_play_pause, isPlaying
                        ? R.drawable.ic_pause_widget
                        : R.drawable.ic_play_widget_active);
        views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
        views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);

        setPendingIntents(service, views);
        pushUpdate(service.getApplicationContext(), appWidgetIds, views);

        // Loaded lazily because the static fields have no context until a service is passed in.
        if (imageSize == 0)
            imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_card_image_size);
        if (cornerRadius == 0)
            cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);

        // Glide starts and clears its requests on the main thread only.
        service.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (coverTarget != null) Glide.clear(coverTarget);
                // The palette is generated with the load, and the target is sized imageSize by
                // imageSize to match the card's image slot.
                coverTarget = CoverLoader.from(Glide.with(service), song)
                        .ignoreMediaStore(true)
                        .generatePalette(service)
                        .asBitmap()
                        .build()
                        .into(new SimpleTarget<CoverBitmap>(imageSize, imageSize) {
                            @Override
                            public void onResourceReady(CoverBitmap resource, GlideAnimation<? super CoverBitmap> glideAnimation) {
                                // Only the bitmap part of the CoverBitmap is used.
                                showCover(resource.getBitmap());
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                showCover(null);
                            }

                            // A failed load passes null into getAlbumArtDrawable, which supplies
                            // the drawable that is rounded instead of a cover.
                            private void showCover(Bitmap bitmap) {
                                // Round only the left corners of the cover
                                Bitmap finalBitmap = createRoundedBitmap(getAlbumArtDrawable(service.getResources(), bitmap),
                                        imageSize, imageSize, cornerRadius, 0, cornerRadius, 0);
                                views.setImageViewBitmap(R.id.image, finalBitmap);
                                // Pushing the same views again keeps the title and buttons set
                                // earlier, now with the cover.
                                pushUpdate(service, appWidgetIds, views);
                            }
                        });
            }
        });
    }

    /**
     * Sets the click actions of the widget views.
     */
    private void setPendingIntents(Context context, RemoteViews views) {
        final ComponentName serviceName = new ComponentName(context, MusicService.class);

        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets the activity start from a non-activity context, and CLEAR_TOP brings an
        // existing MainActivity forward by clearing activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // With flags 0 an equal existing PendingIntent is reused rather than replaced.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        views.setOnClickPendingIntent(R.id.image, pendingIntent);
        views.setOnClickPendingIntent(R.id.media_titles, pendingIntent);
        views.setOnClickPendingIntent(R.id.msg_no_selected_song, pendingIntent);
        // Only previous, play/pause and next are bound; the card has no shuffle or repeat
        // controls.
        views.setOnClickPendingIntent(
                R.id.button_prev,
                buildPendingIntent(context,
                        "com.obralix.music.mp3.mp3playerpro.rewind",
                        serviceName));
        views.setOnClickPendingIntent(
                R.id.button_toggle_play_pause,
                buildPendingIntent(context,
                        "com.obralix.music.mp3.mp3playerpro.togglepause",
                        serviceName));
        views.setOnClickPendingIntent(
                R.id.button_next,
                buildPendingIntent(context,
                        "com.obralix.music.mp3.mp3playerpro.skip",
                        serviceName));
    }

    /**
     * Returns the key under which the base class identifies this widget.
     */
    @Override
    public String getWidgetName() {
        return "app_widget_card";
    }
}
