/*
 * Drives SplashActivity through a new user's storage-permission request under Robolectric and
 * checks the outcome. answer() stands in for the system dialog and is shared by both tests: it
 * pauses the splash, delivers one result for the single requested permission, and resumes it. On
 * denial the splash must show the storage message and finish. On grant, a one-song library is
 * built first, and the test checks that Main is started once even after further waiting and
 * idling.
 */
package com.obralix.music.mp3.mp3playerpro;

import android.Manifest;
import android.content.pm.PackageManager;

import com.obralix.music.mp3.mp3playerpro.activities.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new user's first start: Splash asks to read the music; denied closes it with the message,
 * granted scans and opens Main once.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashPermissionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Answers the request the way a device does. The activity is paused while the dialog is up and
     * resumed after it. The request must use code 1003 and ask for READ_EXTERNAL_STORAGE first.
     * The request is returned so callers can reuse its permissions.
     */
    private ShadowActivity.PermissionsRequest answer(ActivityController<SplashActivity> splash, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(splash.get()).getLastRequestedPermission();
        assertEquals(1003, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Drops any starts queued before the answer, so the caller's "opened once" check only
        // counts starts caused by the answer and the resume.
        shadowOf(splash.get()).clearNextStartedActivities();
        splash.pause();
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Grants the permission to the application as well, so a later permission check agrees
            // with the granted result instead of still seeing it denied.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // The results array has one entry, lined up with the single requested permission.
        splash.get().onRequestPermissionsResult(1003, request.requestedPermissions, new int[]{result});
        splash.resume();
        return request;
    }

    @Test
    public void deniedPermissionShowsTheMessageAndCloses() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        answer(splash, PackageManager.PERMISSION_DENIED);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lbl_alert_storage_permission_denied),
                ShadowToast.getTextOfLatestToast());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void grantedPermissionScansAndOpensMainOnce() throws Exception {
        // One 180000 ms song in a "Music" folder gives the granted scan something to find.
        TestLibrary.create(folder.getRoot(), 180000, new String[]{"Morning Song", "Ann Lee", "Sunrise", "Music"});
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        answer(splash, PackageManager.PERMISSION_GRANTED);
        Thread.sleep(400); // the scan ends before onResume's delayed start comes due
        assertEquals(MainActivity.class.getName(),
                Helpers.awaitStartedActivity(splash.get()).getComponent().getClassName());
        // Waits past the delayed start again and drains the looper. awaitStartedActivity already
        // took the first start, so a null here means nothing queued a second MainActivity.
        Thread.sleep(400);
        Helpers.idle();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
