/*
 * Reparents the one AdView instance that screens share into the current screen's container.
 */
package com.obralix.music.mp3.mp3playerpro.util;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

public class BannerHelper {
    /**
     * Moves the shared banner into the container; a banner can have only one parent.
     */
    public static void addBanner(ViewGroup container, AdView banner) {
        // If the banner is already in this container, adding it again would throw, so nothing
        // changes.
        if (container == null || banner == null || banner.getParent() == container) {
            return;
        }
        if (banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        container.addView(banner);
    }
}
