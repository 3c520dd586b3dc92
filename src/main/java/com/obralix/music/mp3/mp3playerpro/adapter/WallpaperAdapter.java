/*
 * Shows one full-page image per entry in the static wallpaper list. A fresh cropped ImageView is
 * made for each page and removed when the pager lets it go, and that view itself serves as the
 * page key.
 */
package com.obralix.music.mp3.mp3playerpro.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obralix.music.mp3.mp3playerpro.R;

/**
 * Pages through the player's wallpapers.
 */
public class WallpaperAdapter extends PagerAdapter {
    /**
     * Drawable ids in display order, thirteen pages; public and static, so other code can find an
     * image by the same index the pager shows.
     */
    public static final int[] wallpapers = {
            R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5,
            R.drawable.bg6, R.drawable.bg7, R.drawable.bg8, R.drawable.bg9, R.drawable.bg10,
            R.drawable.bg11, R.drawable.bg12, R.drawable.bg13
    };

    private final Context context;

    public WallpaperAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return wallpapers.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // Cropped to fill the page without stretching.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(wallpapers[position]);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the view it added.
        return view == object;
    }
}
