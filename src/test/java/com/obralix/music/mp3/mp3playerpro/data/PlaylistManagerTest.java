/*
 * Exercises the playlist store alone. Songs are added to two playlists by name, a song whose path
 * is already present is skipped, and one song is removed by path. A second store, reached through
 * a context that reports a different application object, must read back the same contents, so the
 * playlists persist beyond the first store object. Songs are shown as title/artist so the two
 * songs titled Intro stay apart.
 */
package com.obralix.music.mp3.mp3playerpro.data;

import android.content.Context;
import android.content.ContextWrapper;

import com.obralix.music.mp3.mp3playerpro.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    @Test
    public void keepsEachSongOncePerPlaylistRemovesByPathAndLastsOnDisk() {
        Song intro = new Song("Intro", "Ann", "One", "/music/intro.mp3", "1000");
        Song introLive = new Song("Intro", "Bob", "Live", "/music/intro-live.mp3", "2000");
        Song outro = new Song("Outro", "Ann", "One", "/music/outro.mp3", "3000");
        Context app = RuntimeEnvironment.getApplication();
        PlaylistManager store = PlaylistManager.getInstance(app);
        // A playlist that was never made reads as null.
        assertNull(store.getPlaylist("Bob's mix"));
        store.addSongs(asList(intro, outro), "Bob's mix"); // made on first use; a quote in the name
        // intro is already in the playlist, so only introLive is appended after the earlier two,
        // in the order given.
        store.addSongs(asList(intro, introLive), "Bob's mix");
        store.addSongs(asList(intro), "Road");
        assertEquals("Bob's mix", store.getPlaylist("Bob's mix").getName());
        assertEquals("[Intro/Ann, Outro/Ann, Intro/Bob]", songs(store, "Bob's mix"));
        // Removal matches the path, so "Intro/Bob", with its own path, stays.
        store.removeSong("/music/intro.mp3", "Bob's mix");
        assertEquals("[Outro/Ann, Intro/Bob]", songs(store, "Bob's mix"));

        // The wrapper answers itself as the application context, so getInstance sees another
        // application and returns a new store, which must read what the first one saved.
        PlaylistManager again = PlaylistManager.getInstance(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this; // as after a restart: another application object
            }
        });
        assertNotSame(store, again);
        assertEquals("[Outro/Ann, Intro/Bob]", songs(again, "Bob's mix"));
        assertEquals("[Intro/Ann]", songs(again, "Road"));
    }

    private static String songs(PlaylistManager store, String playlist) {
        List<String> songs = new ArrayList<>();
        // Title plus artist, for example "Intro/Bob", keeps two songs with one title apart in the
        // result.
        for (Song song : store.getPlaylistSongs(playlist)) {
            songs.add(song.getTitle() + "/" + song.getArtist());
        }
        return songs.toString();
    }
}
