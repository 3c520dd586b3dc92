/*
 * Holds static state that screens read and write directly, so each value lives as long as the
 * process and every activity shares it.
 */
package com.obralix.music.mp3.mp3playerpro.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * State shared by the screens: the click feedback, the tab titles, the banners BaseActivity makes
 * and the main screen's selection flags.
 */
public class Animations {
    public static Animation clickAnimation = new AlphaAnimation(1f, 0.4f);

    static {
        // Set once when the class loads, so every view gets the same 150 ms fade to 40% opacity.
        clickAnimation.setDuration(150);
    }

    public static String[] tabTitles;

    public static AdRequest adRequest;
    public static AdView homeBanner;
    public static AdView pageBanner;
    public static AdView extraBanner;
    public static AdView exitBanner;
    public static boolean isPageBannerLoaded = false;

    public static int clickCount = 0;
    public static boolean finishRequested = false;
    public static boolean isSelectionMode = false;
    /**
     * -1 means no row is selected.
     */
    public static int selectedPosition = -1;
}
