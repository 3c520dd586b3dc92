/*
 * Holds one song's display and file data: the constructor sets cursorId, title, artist, album,
 * duration, path and file name, while the remaining fields keep Java defaults, such as a null id
 * and false flags, because nothing in this class assigns them.
 */
package com.obralix.music.data.models;

import android.graphics.Bitmap;

@Deprecated
public class SongBackup {

    /**
     * Shared placeholder instance with -1 as both cursorId and duration.
     */
    public static final SongBackup EMPTY_SONG = new SongBackup(-1, "", "", "", -1, "", "");

    private Bitmap trackArtBitmap;
    private Long id;
    private int cursorId;
    private String title;
    private String artistName;
    private String albumName;
    private int duration;
    private String path;
    private String nameFile;
    private boolean playing;
    private long cursorAlbumId;
    private long albumId;
    private long artistId;
    private long folderId;
    private boolean excludeOnlySongList = false;
    private boolean exclude = false;

    public SongBackup(int cursorId, String title, String artistName, String albumName, int duration, String path, String nameFile) {
        this.cursorId = cursorId;
        this.title = title;
        this.artistName = artistName;
        this.albumName = albumName;
        this.duration = duration;
        this.path = path;
        this.nameFile = nameFile;
    }
}
