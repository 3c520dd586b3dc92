/*
 * Covers excluding songs in two ways. The UI test goes Splash, then Main's More page, then the
 * exclude screen. It ticks songs on the Include page, saves, returns the result to Main, and moves
 * one song back on a fresh screen. The store test calls SongLoader directly to show that
 * exclusions are kept by path and that missing files are left out. The static helpers find a pager
 * page's list, read bound rows, tick rows and press Save, idling after each action so views are
 * current.
 */
package com.obralix.music.mp3.mp3playerpro.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obralix.music.mp3.mp3playerpro.Helpers;
import com.obralix.music.mp3.mp3playerpro.MainActivity;
import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.mp3.mp3playerpro.TestLibrary;
import com.obralix.music.mp3.mp3playerpro.data.SongLoader;
import com.obralix.music.mp3.mp3playerpro.model.Song;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExcludeActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Three songs, Alpha, Bravo and Charlie, get ids 1 to 3. Their paths are returned in the same
     * order.
     */
    private List<String> makeLibrary() throws Exception {
        return TestLibrary.create(folder.getRoot(), 180000,
                new String[]{"Alpha", "Ann", "A", "Music"},
                new String[]{"Bravo", "Bob", "B", "Music"},
                new String[]{"Charlie", "Cid", "C", "Music"});
    }

    /** The song list of a page of the exclude screen: 0 Include, 1 Exclude. */
    private static RecyclerView page(ExcludeActivity activity, int index) {
        // Idles first so the pager has attached its fragments. The tag is the one
        // FragmentPagerAdapter gives the fragment at this index.
        Helpers.idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        return (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + index)
                .getView().findViewById(R.id.rv_ex_in_songs);
    }

    private static View pageView(RecyclerView list, int id) {
        // The empty-state views are siblings of the list, so they are looked up from the list's
        // parent.
        return ((View) list.getParent()).findViewById(id);
    }

    private static List<String> titles(RecyclerView list) {
        // Reads only bound rows: findViewHolderForAdapterPosition gives null for an unlaid row, so
        // every item must be on screen, which three rows are.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.tv_item_song_title)).getText().toString());
        }
        return titles;
    }

    private static void tick(RecyclerView list, int position) {
        // Clicking the row, not the checkbox, ticks it. The idle lets the adapter rebind before
        // anything is checked.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Helpers.idle();
    }

    private static CheckBox box(RecyclerView list, int position) {
        return (CheckBox) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cb_item_song_selected);
    }

    private static void save(ExcludeActivity activity) {
        activity.findViewById(R.id.ib_add_song_save).performClick();
        Helpers.idle();
    }

    @Test
    public void userExcludesSongsFromMoreAndIncludesOneBack() throws Exception {
        makeLibrary();
        TestLibrary.startService();
        // With the permission already held, the splash goes straight to scanning and starts Main.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Builds Main from the intent the splash started, as the system would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Helpers.awaitStartedActivity(splash)).setup().get();
        Helpers.idle();
        ViewPager mainPager = (ViewPager) main.findViewById(R.id.viewpager);
        // Page 5 of Main's pager is More. Its item 1 must start the exclude screen for result with
        // request code 112.
        ListView more = Helpers.listOfPage(main, mainPager, 5);
        more.performItemClick(more.getAdapter().getView(1, null, more), 1, 1);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(112, request.requestCode);

        ExcludeActivity exclude = Robolectric.buildActivity(ExcludeActivity.class, request.intent).setup().get();
        RecyclerView include = page(exclude, 0);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles(include));
        RecyclerView excluded = page(exclude, 1);
        assertEquals(0, excluded.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, pageView(excluded, R.id.iv_song_no_song).getVisibility());
        assertEquals(app.getString(R.string.tab_excluded_no_song),
                ((TextView) pageView(excluded, R.id.tv_song_no_song)).getText().toString());
        // Ticks Alpha (row 0) and Charlie (row 2), then saves. Bravo is left as the only included
        // song, and Excluded lists Alpha and Charlie in library order.
        tick(include, 0);
        assertTrue(box(include, 0).isChecked());
        tick(include, 2);
        save(exclude);
        assertEquals(Arrays.asList("Bravo"), titles(page(exclude, 0)));
        assertFalse(box(include, 0).isChecked()); // Alpha's row, reused
        assertEquals(Arrays.asList("Alpha", "Charlie"), titles(page(exclude, 1)));
        // The same RecyclerView as before the save: once the page has rows, its no-song text is
        // hidden.
        assertEquals(View.GONE, pageView(excluded, R.id.tv_song_no_song).getVisibility());

        // Back finishes with RESULT_OK. Handing that result to Main makes it reload, and its Songs
        // page (page 0) shows only "Bravo - Bob".
        exclude.findViewById(R.id.ib_add_song_back).performClick();
        assertTrue(exclude.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exclude).getResultCode());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(exclude).getResultIntent());
        Helpers.idle();
        ListView songs = Helpers.listOfPage(main, mainPager, 0);
        assertEquals(1, songs.getCount());
        assertEquals("Bravo - Bob", Helpers.rowText(songs, 0));

        // A new screen reads the stored exclusions; Save with nothing ticked only tells so.
        ExcludeActivity again = Robolectric.buildActivity(ExcludeActivity.class).setup().get();
        // Save on the Include page with nothing ticked shows the exclude-empty message. After
        // switching to page 1, the include-empty message is shown instead.
        save(again);
        assertEquals(app.getString(R.string.lbl_exclude_songs_selected_empty), ShadowToast.getTextOfLatestToast());
        ((ViewPager) again.findViewById(R.id.viewpager)).setCurrentItem(1);
        save(again);
        assertEquals(app.getString(R.string.lbl_include_songs_selected_empty), ShadowToast.getTextOfLatestToast());
        // Row 1 of Excluded is Charlie, since Excluded lists Alpha then Charlie. Saving moves
        // Charlie back, leaving Alpha excluded and Bravo, Charlie included.
        tick(page(again, 1), 1);
        save(again);
        assertEquals(Arrays.asList("Alpha"), titles(page(again, 1)));
        assertEquals(Arrays.asList("Bravo", "Charlie"), titles(page(again, 0)));
    }

    /**
     * Exercises the store without any UI. Excluding Alpha and Charlie leaves Bravo as the only
     * loaded song, and both excluded songs come back in library order.
     */
    @Test
    public void storeKeepsExclusionsByPathAndLeavesOutGoneFiles() throws Exception {
        List<String> paths = makeLibrary();
        List<Song> all = SongLoader.loadSongs(app, "");
        SongLoader.setExcluded(app, Arrays.asList(all.get(0), all.get(2)), true);
        assertEquals(Arrays.asList(paths.get(1)), pathsOf(SongLoader.loadSongs(app, "")));
        assertEquals(Arrays.asList(paths.get(0), paths.get(2)), pathsOf(SongLoader.loadExcludedSongs(app)));

        // After a restart the songs are read anew: the store matches them by path.
        new File(paths.get(2)).delete();
        // The provider still returns Charlie's row, but its file is gone, so only Alpha is listed
        // as excluded.
        List<Song> excludedNow = SongLoader.loadExcludedSongs(app);
        assertEquals(Arrays.asList(paths.get(0)), pathsOf(excludedNow));
        // Including Alpha again restores Alpha and Bravo. Charlie's stored path is still kept,
        // because only the songs passed in are removed from the store.
        SongLoader.setExcluded(app, excludedNow, false);
        assertEquals(Arrays.asList(paths.get(0), paths.get(1)), pathsOf(SongLoader.loadSongs(app, "")));
        assertTrue(SongLoader.getExcludedPaths(app).contains(paths.get(2)));
    }

    /**
     * Maps songs to their paths, keeping list order so order-sensitive asserts stay exact.
     */
    private static List<String> pathsOf(List<Song> songs) {
        List<String> paths = new ArrayList<>();
        for (Song song : songs) {
            paths.add(song.getPath());
        }
        return paths;
    }
}
