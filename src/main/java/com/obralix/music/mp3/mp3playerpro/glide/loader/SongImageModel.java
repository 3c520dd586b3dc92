/*
 * Holds only the audio file's path, which InputStreamLoaders reads and also uses as the cache id.
 */
package com.obralix.music.mp3.mp3playerpro.glide.loader;

/**
 * A Glide model for the picture embedded in an audio file.
 */
public class SongImageModel {
    public final String path;

    public SongImageModel(String path) {
        this.path = path;
    }
}
