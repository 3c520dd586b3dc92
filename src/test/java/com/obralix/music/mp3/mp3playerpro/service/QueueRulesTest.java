/*
 * Tests the service's queue handling on a library of five 10-second songs, A to E. setUp starts
 * the service, gives it the whole library as queue and keeps a copy, and play then builds a queue
 * from the first songs and starts one of them. A song's end is made to happen by running the
 * looper for its full length. The tests cover repeat modes and shuffle at the ends of the queue,
 * skipping missing or failing files, and where queued songs go, reading state as "Title STATE" and
 * the queue as joined titles.
 */
package com.obralix.music.mp3.mp3playerpro.service;

import com.obralix.music.mp3.mp3playerpro.Helpers;
import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.mp3.mp3playerpro.TestLibrary;
import com.obralix.music.mp3.mp3playerpro.model.Song;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * The service's queue rules: repeat and shuffle at the ends, missing files, queued songs.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MusicServiceLocal service;
    private List<Song> all;

    @Before
    public void setUp() throws Exception {
        TestLibrary.create(folder.getRoot(), 10000, new String[]{"A", "Ann", "X", "M"},
                new String[]{"B", "Ann", "X", "M"}, new String[]{"C", "Ann", "X", "M"},
                new String[]{"D", "Ann", "X", "M"}, new String[]{"E", "Ann", "X", "M"});
        service = TestLibrary.startService();
        service.setPlaylist(null);
        // Copied before any test changes the queue, so indices stay fixed: A is 0 through E is 4.
        all = new ArrayList<>(service.getPlaylist());
    }

    /** Plays song `index` of a queue of the first `size` songs. */
    private void play(int size, int index) {
        // For example play(3, 2) gives the queue ABC with C playing.
        service.setPlaylist(all.subList(0, size));
        service.setCurrentSong(all.get(index));
        service.playCurrent();
        Helpers.idle();
    }

    private String playing() {
        return service.getCurrentSong().getTitle() + " " + service.getPlayerState();
    }

    private void endSong() {
        // Ten seconds is one whole song.
        ShadowLooper.idleMainLooper(10000, TimeUnit.MILLISECONDS);
        Helpers.idle();
    }

    private String queue() {
        StringBuilder titles = new StringBuilder();
        for (Song song : service.getPlaylist()) {
            titles.append(song.getTitle());
        }
        return titles.toString();
    }

    private String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void repeatDecidesWhatFollowsTheEndsOfTheQueue() {
        // C is last in ABC; with no repeat set, next keeps C playing and shows the last-song
        // toast, and when C ends it stays COMPLETED.
        play(3, 2);
        service.playNext();
        assertEquals("C STARTED", playing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_last_song), lastToast());
        endSong();
        assertEquals("C COMPLETED", playing());

        // Repeat-current restarts C when it ends.
        service.setRepeatMode(RepeatMode.REPEAT_CURRENT);
        service.playCurrent();
        Helpers.idle();
        endSong();
        assertEquals("C STARTED", playing());

        // Repeat-all wraps both ways: C's end goes to A, previous from A goes to C, and next from
        // C goes to A.
        service.setRepeatMode(RepeatMode.REPEAT_ALL);
        endSong();
        assertEquals("A STARTED", playing());
        service.playPrevious();
        Helpers.idle();
        assertEquals("C STARTED", playing());
        service.playNext();
        Helpers.idle();
        assertEquals("A STARTED", playing());

        service.setRepeatMode(RepeatMode.REPEAT_NONE);
        // Without repeat, previous from the first song stays on A and shows the first-song toast.
        service.playPrevious();
        assertEquals("A STARTED", playing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_first_song), lastToast());
    }

    @Test
    public void shuffleGoesOnToAnotherSongAtTheEnds() {
        play(3, 2);
        service.setShuffle(true);
        // Even rounds call playNext and odd rounds let the song end; each must move to another
        // song and keep playing, even from the last of three.
        for (int i = 0; i < 5; i++) {
            Song before = service.getCurrentSong();
            if (i % 2 == 0) {
                service.playNext();
            } else {
                endSong();
            }
            Helpers.idle();
            assertNotEquals(before, service.getCurrentSong());
            assertEquals(PlayerState.STARTED, service.getPlayerState());
        }
        // Repeat-current wins over shuffle: the song that ends starts again.
        service.setRepeatMode(RepeatMode.REPEAT_CURRENT);
        Song current = service.getCurrentSong();
        endSong();
        assertEquals(current.getTitle() + " STARTED", playing());

        // In a one-song queue, next and previous both leave A playing.
        play(1, 0);
        service.playNext();
        Helpers.idle();
        assertEquals("A STARTED", playing());
        service.playPrevious();
        Helpers.idle();
        assertEquals("A STARTED", playing());

        // A queue without the current song gives no position to go on from.
        service.setPlaylist(all.subList(1, 2));
        // The queue is only B, without the current song A, so previous cannot move, and with no
        // repeat A just completes when it ends.
        service.playPrevious();
        service.setRepeatMode(RepeatMode.REPEAT_NONE);
        endSong();
        assertEquals("A COMPLETED", playing());
    }

    @Test
    public void missingOrUnreadableFilesAreSkipped() {
        // With B's file gone, next from A skips to C, previous from C skips back to A, and asking
        // for B plays C, the next playable song.
        new File(all.get(1).getPath()).delete();
        play(5, 0);
        service.playNext();
        Helpers.idle();
        assertEquals("C STARTED", playing());
        service.playPrevious();
        Helpers.idle();
        assertEquals("A STARTED", playing());
        service.setCurrentSong(all.get(1));
        service.playCurrent();
        Helpers.idle();
        assertEquals("C STARTED", playing());

        // Setting D as the data source throws, so next from C passes D and starts E.
        ShadowMediaPlayer.addException(DataSource.toDataSource(all.get(3).getPath()), new IOException("bad"));
        service.playNext();
        Helpers.idle();
        assertEquals("E STARTED", playing());

        // With repeat-all, a queue of which no song plays is tried once round, then playback ends.
        service.setRepeatMode(RepeatMode.REPEAT_ALL);
        // With B and D already unplayable, deleting A, C and E leaves none that can play, so after
        // one round the player is left IDLE on E.
        for (int i : new int[]{0, 2, 4}) {
            new File(all.get(i).getPath()).delete();
        }
        service.playNext();
        Helpers.idle();
        assertEquals("E IDLE", playing());
    }

    @Test
    public void queuedSongsPlayRightAfterTheCurrentOne() {
        play(3, 1);
        // Queued songs go right after the current one in the order given, and a song already in
        // the queue is not added again: ABC with B playing becomes ABDEC, with A left in front.
        service.queueSongs(new ArrayList<>(Arrays.asList(all.get(3), all.get(4), all.get(0))));
        assertEquals("ABDEC", queue());
        assertEquals("B STARTED", playing());
        service.playNext();
        Helpers.idle();
        assertEquals("D STARTED", playing());

        // queueNextSong moves A from the front to just after D, the current song: BDAEC.
        service.queueNextSong(all.get(0));
        assertEquals("BDAEC", queue());
        assertEquals("D STARTED", playing());
        // D ends and A, queued next, starts; next then goes on to E.
        endSong();
        assertEquals("A STARTED", playing());
        service.playNext();
        Helpers.idle();
        assertEquals("E STARTED", playing());

        // A service with no queue yet takes the songs as its queue and plays the first.
        service = TestLibrary.startService();
        // A newly started service has no queue, so it takes the songs as its queue and starts the
        // first.
        service.queueSongs(new ArrayList<>(Arrays.asList(all.get(1), all.get(2))));
        Helpers.idle();
        assertEquals("BC", queue());
        assertEquals("B STARTED", playing());
    }
}
