/*
 * Checks the settings screen's rows by clicking each one and reading the next activity the screen
 * started from its shadow, so a null result means that nothing was started. Feedback, rate and
 * more-apps are tried first with Robolectric resolving every intent. They are tried again with
 * activity checks on and only a browser installed, where store links fall back to web pages and
 * feedback shows a toast. Sharing opens a chooser only once installed apps match the screen's
 * keywords. The version text, the gift spinner's timing and the back button are checked last.
 */
package com.obralix.music.mp3.mp3playerpro.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obralix.music.mp3.mp3playerpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Web prefix the rate and more-apps links use when no installed app takes the market scheme.
     */
    private static final String STORE = "https://play.google.com/store/apps/";

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A field initializer, so JUnit's new instance per test method builds a fresh screen for each
     * test.
     */
    private final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

    private Intent click(int id) {
        // The started intent comes back, or null when the click started nothing; several
        // assertions rely on that null.
        settings.findViewById(id).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    /** Installs an app whose activity answers the given action (and scheme or type). */
    private void install(String pkg, String activity, String action, String scheme, String type) throws Exception {
        // Registers the activity and a filter carrying the default category, which implicit
        // intents need in order to match.
        ComponentName component = new ComponentName(pkg, activity);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // VIEW links are matched by data scheme; SEND intents by MIME type.
        if (scheme != null) {
            filter.addDataScheme(scheme);
        } else {
            filter.addDataType(type);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void feedbackRateAndMoreAppsOpenTheirPages() throws Exception {
        // Robolectric's default: every intent finds an app.
        Intent chooser = click(R.id.ll_settings_feedback);
        // Feedback opens a chooser that wraps a mailto SENDTO intent carrying the feedback
        // subject.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(app.getString(R.string.feedback_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("market://details?id=" + app.getPackageName(),
                click(R.id.ll_settings_rate).getData().toString());
        assertTrue(click(R.id.ll_settings_moreapp).getDataString().startsWith("market://developer?id="));

        // A device with only a browser: no store app, and nothing that takes the mail chooser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        install("com.example.browser", "com.example.browser.Main", Intent.ACTION_VIEW, "https", null);
        // No app takes the market link, so the same details id is opened as the https page the
        // browser answers.
        assertEquals(STORE + "details?id=" + app.getPackageName(), click(R.id.ll_settings_rate).getDataString());
        assertTrue(click(R.id.ll_settings_moreapp).getDataString().startsWith(STORE + "developer?id="));
        // Nothing handles the mail intent, so nothing is started and a toast is shown instead.
        assertNull(click(R.id.ll_settings_feedback));
        assertEquals(app.getString(R.string.msg_no_email_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheInstalledAppsAmongTheKeywords() throws Exception {
        // With no share apps installed, nothing is started.
        assertNull(click(R.id.ll_settings_share));

        install("com.example.notes", "com.example.notes.ShareActivity", Intent.ACTION_SEND, null, "text/plain");
        // An app that takes plain text but is not among the keywords still does not open the
        // chooser.
        assertNull(click(R.id.ll_settings_share));

        install("com.facebook.katana", "com.facebook.katana.ShareActivity", Intent.ACTION_SEND, null, "text/plain");
        install("com.google.android.gm", "com.google.android.gm.GmailCompose", Intent.ACTION_SEND, null, "text/plain");
        // With two matching apps, the first becomes the chooser's main intent and the rest go in
        // its initial intents; the notes app is in neither.
        Intent chooser = click(R.id.ll_settings_share);
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", first.getPackage());
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(),
                first.getStringExtra(Intent.EXTRA_TEXT));
        Object[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, others.length);
        assertEquals("com.google.android.gm", ((Intent) others[0]).getPackage());
    }

    @Test
    public void versionGiftAndBack() {
        // The version row shows the version label, a space, then "1.0".
        assertEquals(app.getString(R.string.app_version) + " 1.0",
                ((TextView) settings.findViewById(R.id.tv_settings_version)).getText().toString());

        settings.findViewById(R.id.ll_settings_gift).performClick();
        View spinner = settings.findViewById(R.id.pb_settings_gift);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // The spinner lasts 5000 ms: it is still shown at 4900 ms and gone 100 ms later, and
        // hiding it starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(View.VISIBLE, spinner.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, spinner.getVisibility());
        assertNull(shadowOf(settings).getNextStartedActivity());

        // The toolbar's back button finishes the screen.
        settings.findViewById(R.id.toolbar_settings_back).performClick();
        assertTrue(settings.isFinishing());
    }
}
