/*
 * Static helpers the screens call for time and progress text, file and network checks, Glide image
 * loading, the ringtone, the soft keyboard and toasts. The only state kept is dialogShowing, which
 * setDialogShowing writes.
 */
package com.obralix.music.mp3.mp3playerpro.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.mp3.mp3playerpro.glide.loader.SongImageModel;
import com.obralix.music.mp3.mp3playerpro.model.Song;

import java.io.File;
import java.util.Locale;

public class AppUtils {
    /**
     * Whether one of the app's input dialogs is open.
     */
    public static boolean dialogShowing = false;

    /**
     * Milliseconds as m:ss, or h:mm:ss from one hour on.
     */
    public static String formatTime(int millis) {
        // Negative input clamps to zero. For example, 3725000 ms gives 3725 s and hours 1, so the
        // result is "1:02:05", while 65000 ms gives "1:05".
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The position as a whole percentage of the duration; 0 without a duration.
     */
    public static int getProgressPercent(int position, int duration) {
        if (duration <= 0) {
            return 0;
        }
        // The long multiply keeps 100 * position from overflowing int for positions past about
        // 21,474,836 ms. For example, 30000 of 180000 gives 3000000 / 180000 = 16 after
        // truncation.
        return (int) (100L * position / duration);
    }

    /**
     * The position in milliseconds that a percentage of the duration stands for.
     */
    public static int toPosition(int progress, int duration) {
        // Widened to long for the same reason. For example, 50 of 180000 gives 90000; a progress
        // above 100 yields a position past the end.
        return (int) ((long) duration * progress / 100);
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shows the cover embedded in the audio file, or the default song image when it has none.
     */
    public static void loadSongImage(Context context, String path, ImageView imageView) {
        // One default image covers both loading and failure, so a reused view shows the default
        // until the new cover arrives.
        Glide.with(context)
                .load(new SongImageModel(path))
                .placeholder(R.drawable.ic_img_song_default)
                .error(R.drawable.ic_img_song_default)
                .into(imageView);
    }

    /**
     * Shows the wallpaper drawable behind the player; it stands as the placeholder until Glide has
     * decoded it at the view's size.
     */
    public static void loadWallpaper(Context context, Integer wallpaper, int placeholder, ImageView imageView) {
        Glide.with(context)
                .load(wallpaper)
                .placeholder(placeholder)
                .into(imageView);
    }

    public static void setDialogShowing(Context context, boolean showing) {
        // The context is unused; only the static flag changes.
        dialogShowing = showing;
    }

    /**
     * Makes the song the phone's ringtone. Where the app may not change system settings yet, it
     * opens the screen that grants that instead.
     */
    public static void setRingtone(Context context, Song song) {
        if (song == null) {
            return;
        }
        // From Android 6.0, writing system settings needs a grant. Without it, the grant screen
        // opens and the ringtone is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            // NEW_TASK lets a non-activity context start the screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        // A file URI is the fallback when the MediaStore has no row for this path.
        Uri uri = Uri.fromFile(new File(song.getPath()));
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + " = ?",
                new String[]{song.getPath()}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The first matching row's id becomes a content URI under the external audio
                // table.
                uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
            // Closed whenever a cursor came back, whether or not a row matched.
            cursor.close();
        }
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
        showToast(context, R.string.msg_ringtone_set);
    }

    public static void setSoftKeyboardVisible(Activity activity, boolean visible) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token to act on, so nothing happens.
        if (imm == null || focus == null) {
            return;
        }
        if (visible) {
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showMessage(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
    }

    /**
     * Short duration, unlike the two showMessage overloads.
     */
    public static void showToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }
}
