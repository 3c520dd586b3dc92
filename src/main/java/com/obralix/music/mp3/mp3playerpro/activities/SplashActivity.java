/*
 * Start screen that makes sure storage permission is held, scans the media library on a background
 * thread, and then opens the main screen. When permission is already granted, onResume starts the
 * scan after half a second. Otherwise the permission request is answered in
 * onRequestPermissionsResult, which starts the scan or closes the app. startLoading is shared by
 * both paths and starts no second scan while one is running.
 */
package com.obralix.music.mp3.mp3playerpro.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.permissions.PermissionUtils;
import com.obralix.music.mp3.mp3playerpro.MainActivity;
import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.mp3.mp3playerpro.data.MediaScanTask;
import com.obralix.music.mp3.mp3playerpro.model.Song;
import com.obralix.music.mp3.mp3playerpro.util.AppUtils;

import java.util.List;

public class SplashActivity extends AppCompatActivity implements MediaScanTask.MediaScanListener {
	private MediaScanTask loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		checkPermissions();
	}

	/**
	 * Only asks when permission is missing; the answer comes back through
	 * onRequestPermissionsResult.
	 */
	public void checkPermissions() {
		if (!PermissionUtils.hasStoragePermission(this)) {
			PermissionUtils.requestStoragePermission(this);
		}
	}

	private void startLoading() {
		// Both onResume and the permission callback can get here, so a running task or a finishing
		// activity stops a second start.
		if ((loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) && !isFinishing()) {
			loadTask = new MediaScanTask(getApplicationContext(), this);
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// On first launch without permission nothing starts here; the permission callback starts
		// the scan instead.
		if (PermissionUtils.hasStoragePermission(this)) {
			// Start loading after a 500 ms delay
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startLoading();
				}
			}, 500);
		}
	}

	@Override
	public void onSongsLoaded(List<Song> allSongs) {
		// The loaded list is not used here; the splash is finished so back does not return to it.
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PermissionUtils.REQUEST_STORAGE:
				// An empty result array, as when the request is cancelled, counts as denied.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startLoading();
				} else {
					AppUtils.showMessage(this, getString(R.string.lbl_alert_storage_permission_denied));
					finish();
				}
				break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
