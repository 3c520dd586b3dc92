/*
 * Gives the exclude screen's pager its two pages and ties them together. Each page, when attached,
 * gets one change callback that reloads every page already made and then tells the screen's
 * listener. Those callbacks share the pages array, so a page made later is still reloaded by the
 * other page's callback. save(page) hands the screen's save action to the page shown.
 */
package com.obralix.music.mp3.mp3playerpro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.obralix.music.ui.exclude.BaseExcludeFragment;
import com.obralix.music.ui.exclude.item.exclude.ExcludeSongsFragment;
import com.obralix.music.ui.exclude.item.include.IncludeSongsFragment;

/**
 * The exclude screen's pages: 0 Include (ticked songs get excluded), 1 Exclude (ticked songs come
 * back). Once songs moved, both pages reload and the listener hears of it.
 */
public class TabFragmentAdapter extends FragmentPagerAdapter {

    public interface SongListChangeListener {
        void onListChanged();
    }

    private final SongListChangeListener listener;
    /**
     * Null until attached; the callback and save skip empty slots.
     */
    private final BaseExcludeFragment[] pages = new BaseExcludeFragment[2];

    public TabFragmentAdapter(FragmentManager fm, SongListChangeListener listener) {
        super(fm);
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? IncludeSongsFragment.newInstance() : ExcludeSongsFragment.newInstance();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        pages[position] = (BaseExcludeFragment) super.instantiateItem(container, position);
        // Set on every attach, since the pager may attach a different fragment for the same
        // position.
        pages[position].setListChangeListener(new Runnable() {
            @Override
            public void run() {
                for (BaseExcludeFragment page : pages) {
                    if (page != null) {
                        page.reload();
                    }
                }
                // Runs after both pages were asked to reload.
                listener.onListChanged();
            }
        });
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    /**
     * Runs the save of the given page on its ticked songs.
     */
    public void save(int page) {
        // Any other page number, or a page not made yet, does nothing.
        if (page == 0 && pages[0] != null) {
            ((IncludeSongsFragment) pages[0]).applySelection(true);
        } else if (page == 1 && pages[1] != null) {
            ((ExcludeSongsFragment) pages[1]).saveSelection(false);
        }
    }
}
