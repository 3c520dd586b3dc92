/*
 * Settings screen whose rows send feedback by email, open the store page for this app or its
 * developer, share a store link through matching apps, and show a gift interstitial ad. The ad is
 * requested when the screen opens. Its listener loads a new one after each close and retries a
 * failed load a limited number of times. When no ad is ready, showGiftAd requests one and waits
 * five seconds behind a spinner, then shows the ad if it has arrived; onDestroy cancels that wait.
 */
package com.obralix.music.mp3.mp3playerpro.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.mp3.mp3playerpro.util.Animations;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Filled in onCreate and read by rateApp for the package name; it stays null if getPackageInfo
     * throws.
     */
    private PackageInfo packageInfo;
    private InterstitialAd interstitialAd;
    /**
     * Counts retries after failed loads and is reset only when an ad is closed.
     */
    private int reloadCount = 0;
    private ProgressBar giftProgress;
    private CountDownTimer giftTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);

        setContentView(R.layout.activity_settings);
        setupToolbar();

        LinearLayout feedbackBtn = (LinearLayout) findViewById(R.id.ll_settings_feedback);
        feedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(Animations.clickAnimation);
                sendFeedback();
            }
        });

        LinearLayout rateBtn = (LinearLayout) findViewById(R.id.ll_settings_rate);
        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(Animations.clickAnimation);
                rateApp();
            }
        });

        LinearLayout moreAppBtn = (LinearLayout) findViewById(R.id.ll_settings_moreapp);
        moreAppBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(Animations.clickAnimation);
                openDeveloperPage();
            }
        });

        LinearLayout shareBtn = (LinearLayout) findViewById(R.id.ll_settings_share);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(Animations.clickAnimation);
                shareApp();
            }
        });

        RelativeLayout giftLayout = (RelativeLayout) findViewById(R.id.ll_settings_gift);
        giftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(Animations.clickAnimation);
                showGiftAd();
            }
        });

        giftProgress = (ProgressBar) findViewById(R.id.pb_settings_gift);
        // Tints the spinner's indeterminate drawable with the toolbar colour using MULTIPLY.
        giftProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorToolbar), PorterDuff.Mode.MULTIPLY);

        TextView versionTxt = (TextView) findViewById(R.id.tv_settings_version);
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Shows the version label resource, a space and versionName; if the lookup throws, the
            // text keeps whatever the layout gave it.
            versionTxt.setText(getResources().getString(R.string.app_version) + " " + packageInfo.versionName);
        } catch (Exception e) {
        }

        // Setup admob
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id_gift_green));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Closing an ad resets the retry budget and loads the next ad at once, so a later
                // tap can show it without waiting.
                reloadCount = 0;
                interstitialAd.loadAd(Animations.adRequest);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Retries happen while the count is 0, 1 or 2, so after the first failure at most
                // three more loads are tried. Further failures do nothing until an ad is closed,
                // and the load in showGiftAd does not reset the count.
                if (reloadCount < 3) {
                    interstitialAd.loadAd(Animations.adRequest);
                    reloadCount++;
                }
            }
        });
        interstitialAd.loadAd(Animations.adRequest);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_settings);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ImageButton backBtn = (ImageButton) toolbar.findViewById(R.id.toolbar_settings_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(Animations.clickAnimation);
                finish();
            }
        });
    }

    private void sendFeedback() {
        // ACTION_SENDTO with a mailto URI limits the targets to apps that handle email; the user
        // picks one from the chooser, and the toast covers a failed start.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:feedback@mail.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_title));

        try {
            startActivity(Intent.createChooser(intent, "Send feedback"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.msg_no_email_app, Toast.LENGTH_SHORT).show();
        }
    }

    private void rateApp() {
        try {
            // The market URI opens the store app; when no app handles it, the same details page is
            // opened over https in a browser.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageInfo.packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageInfo.packageName)));
        }
    }

    private void openDeveloperPage() {
        try {
            // Same order as rateApp, store app first and web page as fallback, but for the
            // developer's page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=Example+Developer")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
        }
    }

    private void shareApp() {
        List<Intent> targetedShareIntents = new ArrayList<>();
        String[] apps = new String[]{
                "facebook", "twitter", "plus", "line", "zalo", "gmail"
        };

        // Keywords are tried in array order, and only those matching an installed share target
        // give an intent, so the list holds between zero and six entries.
        for (String app : apps) {
            Intent intent = createShareIntent(app);
            if (intent != null) {
                targetedShareIntents.add(intent);
            }
        }

        // None of the listed apps is installed
        if (targetedShareIntents.isEmpty()) {
            return;
        }

        // The first intent becomes the chooser's main target and is removed from the list, so it
        // is not repeated among the initial intents. If the first, third and sixth keywords match,
        // the first is the main target and the other two are added as extra choices.
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share app");
        chooserIntent.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()])
        );

        startActivity(chooserIntent);
    }

    private Intent createShareIntent(String keyword) {
        boolean found = false;
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");

        // gets the list of activities that can handle the share intent.
        List resInfo = getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (Iterator info = resInfo.iterator(); info.hasNext(); ) {
                ResolveInfo resolveInfo = (ResolveInfo) info.next();
                if (resolveInfo.activityInfo.packageName.toLowerCase().contains(keyword) || resolveInfo.activityInfo.name.toLowerCase().contains(keyword)) {
                    share.putExtra(Intent.EXTRA_SUBJECT, "Music Player");
                    share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
                    // Setting the package sends the share straight to that app; the subject and
                    // this package's store link are added only once a match is found.
                    share.setPackage(resolveInfo.activityInfo.packageName);
                    found = true;
                    break;
                }
            }

            // Null tells shareApp to skip this keyword, both when nothing matched and when no
            // share target exists at all.
            return found ? share : null;
        } else {
            return null;
        }
    }

    private void showGiftAd() {
        // A loaded ad is shown at once, with no spinner.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            giftProgress.setVisibility(View.VISIBLE);
            interstitialAd.loadAd(Animations.adRequest);
            // Total time and interval are both 5000 ms and onTick is empty, so only onFinish
            // matters. After five seconds the spinner hides, and the ad shows only if it finished
            // loading in that time; otherwise the tap ends with nothing shown.
            giftTimer = new CountDownTimer(5000, 5000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    giftProgress.setVisibility(View.GONE);
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            }.start();
        }
    }

    @Override
    protected void onDestroy() {
        // A gift check still pending would outlive the screen and could show its ad after it.
        if (giftTimer != null) {
            giftTimer.cancel();
        }
        super.onDestroy();
    }
}
