/*
 * An immutable playlist known only by its name, which TrackListFragment uses for lookups.
 */
package com.obralix.music.mp3.mp3playerpro.model;

public class Playlist {
    private final String name;

    public Playlist(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
