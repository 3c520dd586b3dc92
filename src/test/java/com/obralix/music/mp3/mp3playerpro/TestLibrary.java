/*
 * Builds a fake device music library for Robolectric tests. create() writes a small file for each
 * song under dir/folder, records a MediaStore-style row in the static rows list, and registers a
 * duration for the path with ShadowMediaPlayer. It then registers MediaProvider for the "media"
 * authority, so content queries read those rows. Rows are shared static state, and each create()
 * call replaces the previous library. startService() builds the player service and wires
 * bindService to its binder, so code that binds receives this instance.
 */
package com.obralix.music.mp3.mp3playerpro;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.obralix.music.mp3.mp3playerpro.player.PlayerController;
import com.obralix.music.mp3.mp3playerpro.service.MusicServiceLocal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A device music library for tests: audio files on disk, their MediaStore rows (served by a
 * provider for the "media" authority) and ShadowMediaPlayer media info for each file.
 */
public class TestLibrary {
    /**
     * One row per song, in column order _ID, TITLE, ARTIST, ALBUM, DATA (the file path), DURATION.
     * The list is static so any provider instance Robolectric creates serves the latest library.
     */
    private static final List<Object[]> rows = new ArrayList<>();

    /**
     * A read-only provider. Insert, update and delete change nothing and return null or 0. getType
     * returns null here; AudioProvider in the player test overrides it.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The selection text and sort order are ignored. If selection args are given, only a
            // row whose path equals args[0] is kept; otherwise every row is returned in insertion
            // order.
            String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DURATION};
            MatrixCursor all = new MatrixCursor(columns);
            for (Object[] row : rows) {
                if (args == null || args[0].equals(row[4])) {
                    all.addRow(row);
                }
            }
            // Projects the full cursor onto the requested columns. Asking for a column outside the
            // six makes getColumnIndexOrThrow throw IllegalArgumentException.
            MatrixCursor result = new MatrixCursor(projection);
            while (all.moveToNext()) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Every value comes back as a string: a numeric id 2 becomes "2" and a
                    // duration 180000 becomes "180000".
                    values[i] = all.getString(all.getColumnIndexOrThrow(projection[i]));
                }
                result.addRow(values);
            }
            all.close();
            return result;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Makes the files in dir and the library rows: each song is {title, artist, album, folder},
     * lasting `duration` ms.
     */
    public static List<String> create(File dir, int duration, String[]... songs) throws IOException {
        // Clears the rows first so songs from an earlier call or test never leak into this
        // library.
        rows.clear();
        List<String> paths = new ArrayList<>();
        for (String[] song : songs) {
            // song[3] names a subfolder of dir, and each file is named title + ".mp3". mkdirs does
            // nothing harmful when the folder already exists.
            File folder = new File(dir, song[3]);
            folder.mkdirs();
            File file = new File(folder, song[0] + ".mp3");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A short fixed header makes a non-empty file at the path. Durations come from
                // ShadowMediaPlayer, not from this content.
                out.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
            }
            // Ids are 1-based in the order of the songs argument: the third song gets id 3, and
            // its row holds its absolute path.
            rows.add(new Object[]{rows.size() + 1, song[0], song[1], song[2], file.getPath(), duration});
            // Registers media info for this path, so a shadowed MediaPlayer given it reports
            // `duration` ms. The second argument, 0, is the preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                    new ShadowMediaPlayer.MediaInfo(duration, 0));
            paths.add(file.getPath());
        }
        // Registered after the rows are filled. Queries read the static list at call time, so the
        // newest rows are served either way.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        return paths;
    }

    /**
     * Creates the player service and lets bindService hand its binder on, as the system does.
     */
    public static MusicServiceLocal startService() {
        // The controller keeps its service in a static field: drop one an earlier test bound.
        PlayerController.unbindService(RuntimeEnvironment.getApplication());
        // create() runs the service's onCreate before its binder is taken.
        MusicServiceLocal service = Robolectric.buildService(MusicServiceLocal.class).create().get();
        // Makes a bindService for this component deliver this service's binder, as the system
        // would after starting it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicServiceLocal.class),
                service.onBind(new Intent()));
        return service;
    }
}
