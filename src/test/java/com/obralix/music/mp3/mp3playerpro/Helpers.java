/*
 * Robolectric helpers shared by the screen tests: draining the main looper, waiting for a started
 * activity, and reading a pager page's list and a row's text.
 */
package com.obralix.music.mp3.mp3playerpro;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

public class Helpers {
    /**
     * Runs the main looper and waits for background tasks until the activity starts another.
     */
    public static Intent awaitStartedActivity(Activity activity) throws InterruptedException {
        // Up to 200 rounds with 20 ms sleeps, about four seconds, to let work on other threads
        // post back.
        for (int i = 0; i < 200; i++) {
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no activity started");
    }

    public static void idle() {
        // Runs tasks due within the next second, then whatever is due now.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
    }

    public static ListView listOfPage(FragmentActivity activity, ViewPager pager, int page) {
        View view = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + page).getView();
        return (ListView) view.findViewById(R.id.lv_track_list);
    }

    public static String rowText(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, independent of what is on
        // screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_item_track_title)).getText() + " - "
                + ((TextView) row.findViewById(R.id.tv_item_track_subtitle)).getText();
    }
}
