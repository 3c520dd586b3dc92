/*
 * Lets favorites changes reuse the playlists reload, since favorites is stored as a playlist.
 */
package com.obralix.music.mp3.mp3playerpro.fragments;

/**
 * Favorites is a playlist like the others, so its views reload with the playlists.
 */
public class FavoritesNotifier {
    public static void notifyFavoritesChanged() {
        PlaylistsNotifier.notifyPlaylistsChanged();
    }
}
