/*
 * A serializable song value that screens pass around, for example as an intent extra. Everything
 * but the cover and the exclude flag is set in the constructor and read through getters.
 */
package com.obralix.music.mp3.mp3playerpro.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One audio file of the device's library. The duration is kept as text in milliseconds, as
 * MediaStore gives it.
 */
public class Song implements Serializable {
    private String title;
    private String artist;
    private String album;
    private String path;
    private String duration;
    private boolean excludeOnlySongList;
    // The cover is cached for the notification only and is not sent along with the song.
    private transient Bitmap albumArt;

    public Song(String title, String artist, String album, String path, String duration) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.path = path;
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getPath() {
        return path;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Null after a song has been deserialized, since the field is transient.
     */
    public Bitmap getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(Bitmap albumArt) {
        this.albumArt = albumArt;
    }

    public void setExcludeOnlySongList(boolean excludeOnlySongList) {
        this.excludeOnlySongList = excludeOnlySongList;
    }

    public String getDescription() {
        // Joins title, artist and path, as in Hey - Band (/music/hey.mp3); a null field shows as
        // the text null.
        return title + " - " + artist + " (" + path + ")";
    }
}
