package com.obralix.music.mp3.mp3playerpro.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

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
        DownloadListenerService receiver = new DownloadListenerService(heard::add);
        app.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // The broadcast also reaches the manifest's receiver, which has no listener.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra("uri", "content://downloads/7"));
        Helpers.idle();
        receiver.onReceive(app, new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED).putExtra("uri", "content://x"));
        assertEquals(Arrays.asList("content://downloads/7"), heard);
    }
}
