/*
 * Builds the four shared banners once per process and reuses them on every screen created after
 * that. onCreate first makes the shared ad request, because each new banner's load uses it. It
 * then passes each banner through createBanner, which either makes a hidden banner and starts its
 * load, or frees an existing one from its old parent so this screen can add it. The banners live
 * in static fields of Animations, so every screen sees the same four views.
 */
package com.obralix.music.mp3.mp3playerpro.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obralix.music.mp3.mp3playerpro.util.Animations;

/**
 * Makes the shared banners (home, page, extra, exit) and the ad request the main screen and its
 * dialogs place. A banner stays hidden until an ad has loaded into it.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once and reused by every banner load in the process; it must exist before the
        // createBanner calls below, since loadAd uses it.
        if (Animations.adRequest == null) {
            Animations.adRequest = new AdRequest.Builder().build();
        }
        Animations.homeBanner = createBanner(Animations.homeBanner);
        Animations.pageBanner = createBanner(Animations.pageBanner);
        Animations.extraBanner = createBanner(Animations.extraBanner);
        Animations.exitBanner = createBanner(Animations.exitBanner);
    }

    /**
     * Returns what goes back into the Animations field: a new banner when given null, otherwise
     * the same object.
     */
    private AdView createBanner(AdView banner) {
        if (banner == null) {
            // Built on the application context rather than this activity, because the banner sits
            // in a static field and outlives the screen that made it.
            banner = new AdView(getApplicationContext());
            banner.setVisibility(View.GONE);
            final AdView newBanner = banner;
            // Shown once its ad loads, hidden when a load fails (the main screen gives the page
            // banner its own listener).
            newBanner.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    newBanner.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    newBanner.setVisibility(View.VISIBLE);
                }
            });
            // The load starts at once, so the listener settles visibility even while no screen
            // holds the view.
            banner.loadAd(Animations.adRequest);
        } else if (banner.getParent() != null) {
            // Still placed in a former screen's views (an exit dialog left open when that screen
            // was destroyed never detaches it): free it for this screen.
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        return banner;
    }
}
