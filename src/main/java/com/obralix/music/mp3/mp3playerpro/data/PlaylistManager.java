/*
 * Stores playlists in SQLite through a per-application singleton helper. One table holds playlist
 * names; the other holds one row per song in a playlist, keyed by playlist and path, so a song
 * appears at most once in each playlist. Reads return lists in insertion order by rowid. Writes
 * insert with conflicts ignored, so adding a playlist or a song that already exists does nothing.
 */
package com.obralix.music.mp3.mp3playerpro.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obralix.music.mp3.mp3playerpro.model.Playlist;
import com.obralix.music.mp3.mp3playerpro.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's playlists, kept in SQLite so they last across restarts. "Favorites" is a playlist
 * like the others.
 */
public class PlaylistManager extends SQLiteOpenHelper {
    private static PlaylistManager instance;
    private final Context context;

    private PlaylistManager(Context context) {
        super(context, "playlists.db", null, 1);
        this.context = context;
    }

    /**
     * Synchronized so two threads asking at once get the same helper.
     */
    public static synchronized PlaylistManager getInstance(Context context) {
        // A new application (as in a new process) opens its own store.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PlaylistManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created.
        db.execSQL("CREATE TABLE playlist (name TEXT PRIMARY KEY)");
        // Song details are copied into each row, so a playlist keeps a song's title and artist
        // even if the library changes; duration is stored as text.
        db.execSQL("CREATE TABLE playlist_song (playlist TEXT NOT NULL, title TEXT, artist TEXT, album TEXT,"
                + " path TEXT NOT NULL, duration TEXT, PRIMARY KEY (playlist, path))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Playlist> getPlaylists() {
        List<Playlist> playlists = new ArrayList<>();
        // rowid order is creation order, so playlists come back oldest first.
        Cursor cursor = getReadableDatabase().query("playlist", new String[]{"name"}, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                playlists.add(new Playlist(cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        return playlists;
    }

    /**
     * Null when there is no playlist of that name.
     */
    public Playlist getPlaylist(String name) {
        Cursor cursor = getReadableDatabase().query("playlist", new String[]{"name"}, "name = ?",
                new String[]{name}, null, null, null);
        try {
            // Names match exactly, case included.
            return cursor.moveToFirst() ? new Playlist(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }

    public void createPlaylist(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // Ignoring the conflict makes this do nothing for a name already present, so callers need
        // not check first.
        getWritableDatabase().insertWithOnConflict("playlist", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Adds the songs to the playlist, making it when there is none; a song already in it (same
     * path) is not added twice.
     */
    public void addSongs(List<Song> songs, String name) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction covers the playlist and all its songs, so either every row lands or none
        // does.
        db.beginTransaction();
        try {
            // The helper returns the same database object here, so the playlist row commits or
            // rolls back together with the songs.
            createPlaylist(name);
            for (Song song : songs) {
                ContentValues values = new ContentValues();
                values.put("playlist", name);
                values.put("title", song.getTitle());
                values.put("artist", song.getArtist());
                values.put("album", song.getAlbum());
                values.put("path", song.getPath());
                values.put("duration", song.getDuration());
                // A song whose path is already in this playlist is skipped, so adding the same
                // list twice leaves one row per song.
                db.insertWithOnConflict("playlist_song", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            // Without this mark, endTransaction rolls back every insert.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<Song> getPlaylistSongs(String name) {
        List<Song> songs = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("playlist_song",
                new String[]{"title", "artist", "album", "path", "duration"}, "playlist = ?",
                new String[]{name}, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                // Fields are read in the query's column order: title, artist, album, path,
                // duration.
                songs.add(new Song(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4)));
            }
        } finally {
            cursor.close();
        }
        return songs;
    }

    /**
     * Removes the song of that path from the playlist.
     */
    public void removeSong(String path, String name) {
        // Only the song row is removed, and the playlist stays even if this empties it; nothing
        // happens when no such row exists.
        getWritableDatabase().delete("playlist_song", "playlist = ? AND path = ?", new String[]{name, path});
    }
}
