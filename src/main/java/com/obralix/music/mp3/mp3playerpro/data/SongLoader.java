/*
 * Builds the app's song library from MediaStore and answers grouping queries over the cached copy.
 * loadAllSongs reads every music row whose file still exists, and loadSongs and loadExcludedSongs
 * split that result by the excluded paths kept in shared preferences. setExcluded edits that set
 * and then reloads the cached library, so the tabs drop or regain the songs. The grouping methods
 * read only the cached list, so they return nothing until a scan has filled it.
 */
package com.obralix.music.mp3.mp3playerpro.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.obralix.music.mp3.mp3playerpro.model.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the device's music from MediaStore and groups the cached song list (DataCache 11) by
 * album, artist or folder. Songs the user excluded are kept by path and left out of the library.
 */
public class SongLoader {
    public static final int BY_ALBUM = 0;
    public static final int BY_ARTIST = 1;
    public static final int BY_FOLDER = 2;

    private static final String EXCLUDE_PREF = "com.obralix.music.mp3.mp3playerpro.EXCLUDE_PREF";
    private static final String EXCLUDED_PATHS = "EXCLUDED_PATHS";

    /**
     * The library: every MediaStore audio row whose file exists and that is not excluded.
     */
    public static List<Song> loadSongs(Context context, String sortOrder) {
        // Paths are matched exactly, so a file moved to a new path shows up again.
        Set<String> excluded = getExcludedPaths(context);
        List<Song> songs = new ArrayList<>();
        for (Song song : loadAllSongs(context, sortOrder)) {
            if (!excluded.contains(song.getPath())) {
                songs.add(song);
            }
        }
        return songs;
    }

    /**
     * The songs the user excluded that are still on the device.
     */
    public static List<Song> loadExcludedSongs(Context context) {
        Set<String> excluded = getExcludedPaths(context);
        List<Song> songs = new ArrayList<>();
        for (Song song : loadAllSongs(context, "")) {
            if (excluded.contains(song.getPath())) {
                songs.add(song);
            }
        }
        return songs;
    }

    private static List<Song> loadAllSongs(Context context, String sortOrder) {
        List<Song> songs = new ArrayList<>();
        String[] projection = {
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION
        };
        // Keeps only rows that MediaStore flags as music; an empty or null sort order falls back
        // to title order.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
                TextUtils.isEmpty(sortOrder) ? MediaStore.Audio.Media.TITLE : sortOrder);
        // The resolver can return null, which gives an empty library instead of an error.
        if (cursor == null) {
            return songs;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(3);
                // MediaStore can still list files deleted since its last scan; checking the disk
                // keeps those out.
                if (path != null && new File(path).exists()) {
                    // Duration becomes text in milliseconds; for example, a 3:35 song gives
                    // 215000.
                    songs.add(new Song(cursor.getString(0), cursor.getString(1), cursor.getString(2), path,
                            String.valueOf(cursor.getLong(4))));
                }
            }
        } finally {
            cursor.close();
        }
        return songs;
    }

    public static Set<String> getExcludedPaths(Context context) {
        // Copied into a new set so setExcluded can add and remove without touching the set the
        // preferences hold; it is empty when nothing was ever excluded.
        return new HashSet<>(prefs(context).getStringSet(EXCLUDED_PATHS, Collections.<String>emptySet()));
    }

    /**
     * Excludes the songs from the library (exclude true) or brings them back (exclude false), and
     * renews the cached library (DataCache 11) the main screen's tabs show.
     */
    public static void setExcluded(Context context, Collection<Song> songs, boolean exclude) {
        Set<String> paths = getExcludedPaths(context);
        for (Song song : songs) {
            if (exclude) {
                paths.add(song.getPath());
            } else {
                paths.remove(song.getPath());
            }
        }
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the loadSongs call below already sees the new set.
        prefs(context).edit().putStringSet(EXCLUDED_PATHS, paths).apply();
        // This rescans MediaStore on the calling thread.
        DataCache.getInstance().put(11, loadSongs(context, ""));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(EXCLUDE_PREF, Context.MODE_PRIVATE);
    }

    public static List<Song> getSongsByAlbum(String album) {
        return getSongsBy(BY_ALBUM, album);
    }

    public static List<Song> getSongsByArtist(String artist) {
        return getSongsBy(BY_ARTIST, artist);
    }

    public static List<Song> getSongsByFolder(String folder) {
        return getSongsBy(BY_FOLDER, folder);
    }

    /**
     * The songs of the cached list whose album, artist or folder (by) is the given name.
     */
    public static List<Song> getSongsBy(int by, String name) {
        List<Song> result = new ArrayList<>();
        for (Song song : cachedSongs()) {
            // An exact, case-sensitive match against groupOf.
            if (groupOf(song, by).equals(name)) {
                result.add(song);
            }
        }
        return result;
    }

    /**
     * The albums, artists or folders (by) of the cached list, each once, in alphabetical order.
     */
    public static List<String> getGroupNames(int by) {
        List<String> names = new ArrayList<>();
        for (Song song : cachedSongs()) {
            String name = groupOf(song, by);
            // contains keeps each name once, in first-seen order before sorting.
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        // Case-insensitive and stable: first-seen beta, Alpha, alpha becomes Alpha, alpha, beta.
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /**
     * A folder is the full path of the file's parent directory.
     */
    public static String groupOf(Song song, int by) {
        String name;
        if (by == BY_ALBUM) {
            name = song.getAlbum();
        } else if (by == BY_ARTIST) {
            name = song.getArtist();
        } else {
            // For example, /sdcard/Music/a.mp3 gives /sdcard/Music; any value of by other than
            // album or artist means folder.
            name = new File(song.getPath()).getParent();
        }
        // A missing value is turned into a string, so callers can call equals on it and such songs
        // fall into one shared group.
        return name == null ? "" : name;
    }

    /**
     * A copy of the device's song list held in DataCache, empty when none is held.
     */
    @SuppressWarnings("unchecked")
    public static List<Song> cachedSongs() {
        List<Song> songs = (List<Song>) DataCache.getInstance().get(11);
        // Returns a copy, so callers may sort or change it without touching the shared list, and a
        // later scan replacing the cache leaves this result as it was.
        return songs == null ? new ArrayList<Song>() : new ArrayList<>(songs);
    }
}
