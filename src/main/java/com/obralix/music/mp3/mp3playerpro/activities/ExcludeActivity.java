/*
 * Lets the user edit included and excluded songs on a two-tab screen, with each tab a page of
 * TabFragmentAdapter. The adapter is given this activity as its SongListChangeListener, and
 * onListChanged marks the screen as changed and refreshes the pages. The toolbar save button asks
 * the adapter to save the page on screen. Leaving reports RESULT_OK if anything changed and
 * RESULT_CANCELED otherwise. Tab headers are custom views whose title colour follows the selected
 * page.
 */
package com.obralix.music.mp3.mp3playerpro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.mp3.mp3playerpro.adapter.TabFragmentAdapter;
import com.obralix.music.mp3.mp3playerpro.util.Animations;

public class ExcludeActivity extends AppCompatActivity implements TabFragmentAdapter.SongListChangeListener {

    private TabFragmentAdapter adapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private TextView tabTitleView;
    /**
     * Static and rebuilt from string resources in every onCreate; index 0 is the include label and
     * index 1 the exclude label, in the order initTabs styles the tabs.
     */
    private static String[] tabTitles;

    /**
     * Set only by onListChanged and never cleared, so a single change during this screen's
     * lifetime makes back report RESULT_OK.
     */
    private boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_include_song2);

        tabTitles = new String[]{
                getString(R.string.lbl_include),
                getString(R.string.lbl_exclude)
        };

        setupToolbar();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 2 keeps both tab pages alive off screen, so neither page is destroyed while
        // the other is shown.
        viewPager.setOffscreenPageLimit(2);
        adapter = new TabFragmentAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);

        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        // setupWithViewPager creates the tabs from the adapter, so initTabs has to run after it;
        // otherwise getTabAt would have no tab to take a custom view.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(getResources().getColor(R.color.bg_tab_bar));

        initTabs();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The loop is fixed at two tabs. After initTabs each tab has a custom view, so
                // getCustomView returns it for recolouring in place, and only the tab at position
                // turns green.
                for (int i = 0; i < 2; i++) {
                    setTabView(tabLayout.getTabAt(i).getCustomView(), i, i == position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_add_song);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ImageView backBtn = (ImageView) toolbar.findViewById(R.id.ib_add_song_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setAnimation(Animations.clickAnimation);
                onBackPressed();
            }
        });

        ImageView addBtn = (ImageView) toolbar.findViewById(R.id.ib_add_song_save);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setAnimation(Animations.clickAnimation);

                if (adapter != null) {
                    // Passes the index of the page on screen, 0 or 1, so only that page is saved.
                    adapter.save(viewPager.getCurrentItem());
                }
            }
        });
    }

    private void setTabView(View tabView, int index, boolean selected) {
        // A null view comes only from initTabs, so a fresh header is inflated; later calls reuse
        // the tab's existing view.
        if (tabView == null) {
            tabView = getLayoutInflater().inflate(R.layout.title_tab_layout, null);
        }

        // The field is overwritten on every call and ends up pointing at the last header styled.
        tabTitleView = (TextView) tabView.findViewById(R.id.tv_tab_title);
        tabTitleView.setText(tabTitles[index]);

        if (selected) {
            tabTitleView.setTextColor(ContextCompat.getColor(this, R.color.green_common));
        } else {
            tabTitleView.setTextColor(ContextCompat.getColor(this, R.color.white));
        }

        tabLayout.getTabAt(index).setCustomView(tabView);
    }

    private void initTabs() {
        setTabView(null, 0, true);
        setTabView(null, 1, false);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed so it is in place when the activity
        // finishes; the toolbar back arrow also comes through here.
        if (changed) {
            setResult(Activity.RESULT_OK, new Intent());
        } else {
            setResult(Activity.RESULT_CANCELED, new Intent());
        }

        super.onBackPressed();
    }

    @Override
    public void onListChanged() {
        // notifyDataSetChanged makes the pager query its pages again; the null check covers a call
        // made before onCreate created the adapter.
        changed = true;

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
