/*
 * Shows wallpapers in a pager with previous and next arrows and a set button, and hands the chosen
 * one back to the caller. Swiping or tapping an arrow fires the page listener, which switches
 * arrow visibility. The set button reads the element of WallpaperAdapter.wallpapers at the current
 * page, returns it in the result intent, also stores it in private preferences, and then finishes.
 */
package com.obralix.music.mp3.mp3playerpro.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.mp3.mp3playerpro.adapter.WallpaperAdapter;
import com.obralix.music.mp3.mp3playerpro.util.Animations;

public class BgChooserActivity extends AppCompatActivity {
    ViewPager viewPager;
    WallpaperAdapter pagerAdapter;

    ImageButton previousButton;
    ImageButton nextButton;

    Button setButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AppCompatActivity receives null here, so whatever it would restore from
        // savedInstanceState, such as fragments, is not restored.
        super.onCreate(null);
        setContentView(R.layout.activity_bgchooser);
        viewPager = (ViewPager) findViewById(R.id.vp_bg_chooser);

        previousButton = (ImageButton) findViewById(R.id.iv_pre_bg);
        nextButton = (ImageButton) findViewById(R.id.iv_next_bg);

        setButton = (Button) findViewById(R.id.btn_set_bg);

        // The pager opens on position 0, where there is no earlier page, so previous starts
        // hidden; the listener only runs on later page changes.
        previousButton.setVisibility(View.GONE);

        pagerAdapter = new WallpaperAdapter(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 hides previous and 12 hides next, each touching only its own arrow,
                // and any other position shows both. Going from 11 to 12 hides next and leaves
                // previous visible; going from 12 back to 11 shows next again through the default
                // branch.
                switch (position) {
                    case 0:
                        previousButton.setVisibility(View.GONE);
                        break;
                    case 12:
                        nextButton.setVisibility(View.GONE);
                        break;
                    default:
                        previousButton.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        viewPager.setAdapter(pagerAdapter);

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(Animations.clickAnimation);
                // A one-step smooth move also triggers onPageSelected, so the arrows update the
                // same way they do for a swipe.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(Animations.clickAnimation);
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        });

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(Animations.clickAnimation);

                Intent resultIntent = new Intent();
                // The extra holds the array element at the current page, not the position: on page
                // 3 it sends wallpapers[3]. The result goes out with code 2 rather than RESULT_OK.
                resultIntent.putExtra("SELECTED_WALLPAPER", WallpaperAdapter.wallpapers[viewPager.getCurrentItem()]);
                setResult(2, resultIntent);

                // apply() writes in the background, so finish() does not wait for the disk.
                SharedPreferences shPr = getSharedPreferences("com.droidteam.andlocalmusic.WALLPAPER_PREF", MODE_PRIVATE);
                SharedPreferences.Editor editor = shPr.edit();

                // The same int is stored under WALLPAPER_INDEX, so the choice outlasts this screen
                // and can be read back from this preferences file.
                editor.putInt("WALLPAPER_INDEX", WallpaperAdapter.wallpapers[viewPager.getCurrentItem()]);
                editor.apply();

                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
