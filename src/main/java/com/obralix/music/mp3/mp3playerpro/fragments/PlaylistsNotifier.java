/*
 * Keeps a static list of listeners and calls each one when notifyPlaylistsChanged runs.
 * TrackListFragment registers in onCreateView, unregisters in onDestroyView and reloads only on
 * its Playlists page.
 */
package com.obralix.music.mp3.mp3playerpro.fragments;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the open playlist views that the playlists changed, so they reload.
 */
public class PlaylistsNotifier {

    public interface Listener {
        void onPlaylistsChanged();
    }

    /**
     * Static, so it holds each registered listener until that listener is unregistered; register
     * adds a given listener at most once.
     */
    private static final List<Listener> listeners = new ArrayList<>();

    public static void register(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public static void notifyPlaylistsChanged() {
        // Iterates over a copy, so a listener may register or unregister during the call without a
        // ConcurrentModificationException.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onPlaylistsChanged();
        }
    }
}
