/*
 * Builds a three-song library, grants storage read permission and runs SplashActivity under
 * Robolectric until it starts the next activity. It then sets up MainActivity from that intent and
 * reads its tab titles and Songs rows.
 */
package com.obralix.music.mp3.mp3playerpro;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.obralix.music.mp3.mp3playerpro.activities.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: Splash with read permission scans the library and opens Main, whose Songs tab
 * lists the songs. Run alone, it prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void splashScansTheLibraryAndOpensTheMainScreen() throws Exception {
        // Three songs of 180000 ms each, given as title, artist, album and folder: two albums, two
        // artists and two folders.
        TestLibrary.create(folder.getRoot(), 180000,
                new String[]{"Morning Song", "Ann Lee", "Sunrise", "Music"},
                new String[]{"Evening Song", "Bob Ray", "Sunset", "Music"},
                new String[]{"Night Song", "Ann Lee", "Sunrise", "Downloads"});
        TestLibrary.startService();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the splash is built, so its setup already finds read access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Polls until the splash starts an activity; fails after about four seconds.
        Intent next = Helpers.awaitStartedActivity(splash.get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Built from the splash's intent, so it receives whatever extras the splash passed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs pending main-thread work so the tabs and page fragments exist before they are read.
        Helpers.idle();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.sliding_tabs);
        StringBuilder shown = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            shown.append(" [").append(((TextView) tabs.getTabAt(i).getCustomView()
                    .findViewById(R.id.tv_tab_title)).getText()).append("]");
        }
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // Page 0 is the Songs tab; its fragment is found through the pager's tag.
        ListView songs = Helpers.listOfPage(main, pager, 0);
        shown.append("\nSongs:");
        for (int i = 0; i < songs.getCount(); i++) {
            shown.append("\n  ").append(Helpers.rowText(songs, i));
        }
        System.out.println(shown);
        assertEquals(6, tabs.getTabCount());
        assertEquals(3, songs.getCount());
        // Rows read as title - artist, and the first row is the first song created.
        assertEquals("Morning Song - Ann Lee", Helpers.rowText(songs, 0));
    }
}
