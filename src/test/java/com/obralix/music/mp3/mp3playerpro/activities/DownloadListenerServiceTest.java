/*
 * Checks that DownloadListenerService, built with a listener, reports a finished download's
 * destination URI. A request is enqueued on DownloadManager, and a completion broadcast carrying
 * only the download id is sent. A notification-click intent is then handed to the receiver
 * directly. The listener must end up with exactly one entry, the destination URI.
 */
package com.obralix.music.mp3.mp3playerpro.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.obralix.music.mp3.mp3playerpro.Helpers;
import com.obralix.music.mp3.mp3playerpro.service.DownloadListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DownloadListenerServiceTest {
    @Test
    public void receiverHandsTheDownloadedUriToItsListener() {
        Context app = RuntimeEnvironment.getApplication();
        final List<String> heard = new ArrayList<>();
        // heard::add is the listener, so every URI the receiver reports is collected in order.
        DownloadListenerService receiver = new DownloadListenerService(heard::add);
        app.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // The returned id is all the completion broadcast carries, so the receiver has to look the
        // destination up from it.
        long id = ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(
                new DownloadManager.Request(Uri.parse("https://music.example/song.mp3"))
                        .setDestinationUri(Uri.parse("file:///sdcard/Music/song.mp3")));

        // The system's broadcast carries only the id. It also reaches the manifest's receiver,
        // which has no listener.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Drains the looper so the broadcast reaches the registered receiver before the next step.
        Helpers.idle();
        // A click intent carrying the same id is delivered directly. With exactly one entry
        // expected, only one of the two deliveries may reach the listener.
        receiver.onReceive(app, new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        assertEquals(Arrays.asList("file:///sdcard/Music/song.mp3"), heard);
    }
}
