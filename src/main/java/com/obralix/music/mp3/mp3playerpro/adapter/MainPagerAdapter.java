/*
 * Feeds the main screen's pager its six list pages and keeps a reference to each page as the pager
 * attaches it. With those references the screen can reload, redraw or give a banner to a page by
 * position. Titles are read into Animations.tabTitles when the adapter is made and served from
 * there. updateTabs reloads the pages the screen has flagged, notifyDataSetChanged redraws rows on
 * every page already made, and updateAds moves the page banner onto the page being shown.
 */
package com.obralix.music.mp3.mp3playerpro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.obralix.music.mp3.mp3playerpro.MainActivity;
import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.mp3.mp3playerpro.fragments.TrackListFragment;
import com.obralix.music.mp3.mp3playerpro.util.Animations;
import com.obralix.music.mp3.mp3playerpro.util.BannerHelper;

/**
 * The main screen's six pages: Songs, Playlists, Albums, Artists, Folders and More.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * Null until the pager makes that page; every use checks for null.
     */
    private final TrackListFragment[] pages = new TrackListFragment[6];

    public MainPagerAdapter(FragmentManager fm, MainActivity activity) {
        super(fm);
        // Stored in the shared field, so getPageTitle and any other reader see the same titles.
        Animations.tabTitles = activity.getResources().getStringArray(R.array.tab_titles);
    }

    @Override
    public Fragment getItem(int position) {
        return TrackListFragment.newInstance(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Recorded here rather than in getItem because the pager may reuse a page the fragment
        // manager already holds without calling getItem; this keeps the array pointing at the
        // fragments actually shown.
        pages[position] = (TrackListFragment) super.instantiateItem(container, position);
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Animations.tabTitles[position];
    }

    /**
     * Reloads each flagged page and clears its flag.
     */
    public void updateTabs(boolean[] flags) {
        // The flag is cleared even when its page is not made yet, so that page gets no reload from
        // this call.
        for (int i = 0; i < flags.length && i < pages.length; i++) {
            if (flags[i]) {
                if (pages[i] != null) {
                    pages[i].reload();
                }
                flags[i] = false;
            }
        }
    }

    /**
     * Redraws the pages' rows (the playing mark follows the player). The six pages never change, so
     * the pager is not told: TabLayout would rebuild its tabs and drop the title views set on them.
     */
    @Override
    public void notifyDataSetChanged() {
        for (TrackListFragment page : pages) {
            if (page != null) {
                page.refreshRows();
            }
        }
    }

    public void onTabSelected(int position) {
        updateAds(position);
    }

    /**
     * Moves the page banner onto the shown page once an ad has loaded into it.
     */
    public void updateAds(int position) {
        if (Animations.isPageBannerLoaded && position < pages.length && pages[position] != null) {
            BannerHelper.addBanner(pages[position].getAdContainer(), Animations.pageBanner);
        }
        // Runs even without a banner, so rows are redrawn on every tab change.
        notifyDataSetChanged();
    }
}
