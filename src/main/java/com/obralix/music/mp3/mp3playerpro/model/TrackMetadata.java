/*
 * An immutable snapshot of a track's details and whether it was playing; all fields are final and
 * public, and create is the only way to build one.
 */
package com.obralix.music.mp3.mp3playerpro.model;

/**
 * What the playing bar last showed: title, artist, album, path and whether it was playing.
 */
public class TrackMetadata {
    public final String title;
    public final String artist;
    public final String album;
    public final String path;
    public final boolean playing;

    private TrackMetadata(String title, String artist, String album, String path, boolean playing) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.path = path;
        this.playing = playing;
    }

    public static TrackMetadata create(String title, String artist, String album, String path, boolean playing) {
        return new TrackMetadata(title, artist, album, path, playing);
    }
}
