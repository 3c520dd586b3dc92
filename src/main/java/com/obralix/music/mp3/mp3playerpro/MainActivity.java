/*
 * Runs the main screen: a six-page ViewPager with custom tab titles, a bottom playing bar that
 * mirrors the player service, and banner ads. Player updates arrive two ways: PlayerController
 * calls back through PlayerServiceListener, and the service sends broadcasts that playerReceiver
 * catches. Both paths end in updatePlayerState and updatePlayingInfo, which redraw the bar and
 * restart the 250 ms progress poll. The tabsLoaded flags, one per page, are handed to
 * MainPagerAdapter.updateTabs after scan, import and activity-result paths set them. The back key
 * goes through the rate dialog or the exit dialog before the activity finishes.
 */
package com.obralix.music.mp3.mp3playerpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.logger.Logger;
import com.obralix.lib.LibraryInitializer;
import com.obralix.lib.RateDialog;
import com.obralix.music.mp3.mp3playerpro.adapter.MainPagerAdapter;
import com.obralix.music.mp3.mp3playerpro.activities.BaseActivity;
import com.obralix.music.mp3.mp3playerpro.activities.PlayerActivity;
import com.obralix.music.mp3.mp3playerpro.fragments.TrackListFragment;
import com.obralix.music.mp3.mp3playerpro.player.PlayerController;
import com.obralix.music.mp3.mp3playerpro.data.DataCache;
import com.obralix.music.mp3.mp3playerpro.data.MediaScanTask;
import com.obralix.music.mp3.mp3playerpro.data.PlaylistImportTask;
import com.obralix.music.mp3.mp3playerpro.model.TrackMetadata;
import com.obralix.music.mp3.mp3playerpro.model.Song;
import com.obralix.music.mp3.mp3playerpro.util.Animations;
import com.obralix.music.mp3.mp3playerpro.util.AppUtils;
import com.obralix.music.mp3.mp3playerpro.util.BannerHelper;
import com.obralix.music.mp3.mp3playerpro.service.PlayerState;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements PlayerController.PlayerServiceListener, MediaScanTask.MediaScanListener {

	public static boolean sShowAds = false;
	public MainPagerAdapter pagerAdapter;
	/**
	 * Songs that onPlaybackReady pushes into the player when pendingRestore is set; they are
	 * searched by path for the saved current song.
	 */
	public List<Song> songList = new ArrayList<>();
	/**
	 * One-shot flag: the next onPlaybackReady consumes it and clears it, so the restore runs once
	 * per setting.
	 */
	public boolean pendingRestore = false;
	/**
	 * Static, so it outlives the activity; set true in onCreate only when both saved coordinates
	 * differ from the sentinel, and never set back to false here.
	 */
	private static boolean hasFabPosition = false;
	private LinearLayout mainLayout;
	private ViewPager viewPager;
	private LinearLayout homeBannerLayout;
	private ImageView playingImage;
	private TextView playingTitle, playingAuthor;
	private ProgressBar playingProgress;
	private ImageButton playPauseButton;
	private ProgressBar loadingProgress;
	private int playingDuration;
	private View playingBar;
	private TabLayout tabLayout;
	private TextView tabTitleView;
	/**
	 * One flag per pager page; the same array object is passed to the adapter on each updateTabs
	 * call.
	 */
	private boolean[] tabsLoaded;
	private boolean dialogShown = false;
	/**
	 * Reset to 0 on every onStart.
	 */
	private int pendingPage = 0;
	private int lastPage = 0;
	/**
	 * Created with the activity on the main thread, so exitRunnable's re-posts run on the UI
	 * thread.
	 */
	private Handler exitHandler = new Handler();

	// Polls until the rate dialog has been closed, then finishes the activity
	private Runnable exitRunnable = new Runnable() {

		@Override
		public void run() {
			if (RateDialog.isClosed()) {
				RateDialog.setClosed(false);
				// Removing pending callbacks and dropping both references ends the 100 ms poll;
				// nothing re-posts after finish().
				exitHandler.removeCallbacks(exitRunnable);
				exitRunnable = null;
				exitHandler = null;
				finish();
			} else {
				// Re-posts itself every 100 ms until the rate dialog reports closed.
				exitHandler.postDelayed(this, 100);
			}
		}
	};

	/**
	 * Handles the two service actions added in registerPlayerReceiver; after either one, it
	 * refreshes the pages and shows the bar only while the queue is non-empty.
	 */
	private BroadcastReceiver playerReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A state change carries a serialized PlayerState; the bar's buttons and spinner
			// follow it, then title, artist and duration are reloaded.
			if ("com.obralix.music.mp3.mp3playerproACTION_PLAYER_CHANGE_STATE_ALM".equals(intent.getAction())) {
				PlayerState ps = (PlayerState) intent.getSerializableExtra("com.obralix.music.mp3.mp3playerproPLAYER_STATE_ALM");
				updatePlayerState(ps);
				updatePlayingInfo();
			}

			if ("com.obralix.music.mp3.mp3playerproACTION_NEXT_PREV_FROM_SERVICE_ALM".equals(intent.getAction())) {
				updatePlayingInfo();
			}
			// Runs for every received intent, so page lists redraw after any state or track
			// change.
			if (pagerAdapter != null) {
				pagerAdapter.notifyDataSetChanged();
			}

			Logger.debug("Song list: " + PlayerController.getQueue().size());
			if (PlayerController.getQueue().isEmpty()) {
				setPlayingBarVisible(false);
			} else {
				setPlayingBarVisible(true);
			}
		}
	};
	private Handler progressHandler = new Handler();
	/**
	 * Converts the current position to a percentage of playingDuration for the bar, and
	 * reschedules itself every 250 ms only while playing, so a pause ends the loop until
	 * startProgressUpdates posts it again.
	 */
	private Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {
			int position = PlayerController.getCurrentPosition();
			playingProgress.setProgress(AppUtils.getProgressPercent(position, playingDuration));

			if (PlayerController.isPlaying()) {
				progressHandler.postDelayed(this, 250);
			}
		}
	};
	/**
	 * On each connectivity change that leaves a network available, every banner is reloaded
	 * through refreshAds.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (AppUtils.isNetworkAvailable(context)) {
				refreshAds();
			}
		}
	};
	private MediaScanTask scanTask;
	private LinearLayout exitAdsContainer;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of savedInstanceState means no saved fragment state is restored, so
		// the pager builds its pages afresh.
		super.onCreate(null);
		setContentView(R.layout.root_layout);
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// Six flags, matching the six tabs addTabs builds and the offscreen limit of six.
		tabsLoaded = new boolean[6];
		mainLayout = (LinearLayout) findViewById(R.id.ll_main_activity_layout);
		homeBannerLayout = (LinearLayout) findViewById(R.id.ll_home_banner);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);

		// setupPager must run first: setupWithViewPager creates the tabs that addTabs finds with
		// getTabAt, and without them addTabs' empty catch would skip every custom title.
		setupPager();
		addTabs();
		// Binding is asynchronous; its result comes back through onPlaybackReady or
		// onPlaybackIdle.
		PlayerController.bind(getApplicationContext(), this);
		registerPlayerReceiver();

		// Check for a saved FAB position
		SharedPreferences prefs = getSharedPreferences("com.droidteam.andlocalmusic.FAB_PREF", Context.MODE_PRIVATE);
		// 999999f is the default when no position was stored, so both values must differ from it
		// to count as saved.
		float savedX = prefs.getFloat("FAB_X", 999999f);
		float savedY = prefs.getFloat("FAB_Y", 999999f);
		if (savedX != 999999 && savedY != 999999) {
			hasFabPosition = true;
		}

		// Seeds cache slots with empty defaults; slot 13 is the path onPlaybackReady matches, and
		// its empty value makes that search skip.
		DataCache.getInstance().put(2, TrackMetadata.create("", "", "", "", false));
		DataCache.getInstance().put(13, "");
		DataCache.getInstance().put(1, -1);

		// Initialise the library in the background
		initLibraryAsync();

		// Cache the playing icon
		ImageView playingIconCache = (ImageView) findViewById(R.id.iv_playing_icon_cache);
		Glide.with(this).load(R.raw.playing_icon).into(playingIconCache);

		initOptionalViews();

		// These are shared statics, so selection state left by an earlier instance is cleared
		// here.
		Animations.selectedPosition = -1;
		Animations.isSelectionMode = false;

		// The bar views found here are used by updatePlayerState, setPlayingBarVisible and the
		// progress poll.
		setupPlayingBar();
	}

	/**
	 * Destroys the three shared banners, then nulls them even when a destroy throws, so no later
	 * instance reuses a destroyed view; exitBanner is left alone.
	 */
	private void releaseAds() {
		try {
			if (Animations.extraBanner != null) {
				Animations.extraBanner.destroy();
			}
			if (Animations.homeBanner != null) {
				Animations.homeBanner.destroy();
			}
			if (Animations.pageBanner != null) {
				Animations.pageBanner.destroy();
			}
		} catch (Exception ex) {
			Logger.error(ex);
		}
		Animations.extraBanner = null;
		Animations.homeBanner = null;
		Animations.pageBanner = null;
		Animations.isPageBannerLoaded = false;
	}

	/**
	 * Guarded by the null check, so repeated calls neither add a second page listener nor re-link
	 * the tabs.
	 */
	public void setupPager() {
		if (pagerAdapter == null) {
			pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
			viewPager.setAdapter(pagerAdapter);
			configurePagerLimit();
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				// Read when the listener is built, which is after setAdapter, so it refers to the
				// adapter just installed.
				MainPagerAdapter adapter = (MainPagerAdapter) viewPager.getAdapter();

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}

				@Override
				public void onPageScrolled(int pos, float off, int offPix) {
				}

				@Override
				public void onPageSelected(int pos) {

					// Recolors every tab so that only the selected title is green.
					for (int i = 0; i < tabLayout.getTabCount(); i++) {
						updateTabView(tabLayout.getTabAt(i).getCustomView(), i, pos == i);
					}
					try {
						adapter.updateTabs(tabsLoaded);
					} catch (Exception e) {
						e.printStackTrace();
					}
					adapter.onTabSelected(viewPager.getCurrentItem());
					AppUtils.setSoftKeyboardVisible(MainActivity.this, false);
					// The bar shows only when the service is bound and has a current song.
					if (PlayerController.isBound()) {
						if (PlayerController.getCurrentSong() == null) {
							setPlayingBarVisible(false);
						} else {
							setPlayingBarVisible(true);
						}
					} else {
						setPlayingBarVisible(false);
					}
					// Page 5 always hides the bar, overriding the choice above.
					if (pos == 5){
						playingBar.setVisibility(View.GONE);
						playingProgress.setVisibility(View.GONE);
					}
				}
			});

			tabLayout.setupWithViewPager(viewPager);
		}
	}

	public void configurePagerLimit() {
		if (viewPager != null) {
			// With six pages, a limit of six keeps every page's fragment attached, so the tag
			// lookups for page 4 in onBackPressed and rescanAudio can find it.
			viewPager.setOffscreenPageLimit(6);
		}
	}

	public void registerPlayerReceiver() {
		try {
			IntentFilter playerFilter = new IntentFilter();
			playerFilter.addAction("com.obralix.music.mp3.mp3playerproACTION_PLAYER_CHANGE_STATE_ALM");
			playerFilter.addAction("com.obralix.music.mp3.mp3playerproACTION_NEXT_PREV_FROM_SERVICE_ALM");
			registerReceiver(playerReceiver, playerFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unregistering a receiver that is not registered throws; the error is logged and ignored.
	 */
	public void unregisterPlayerReceiver() {
		try {
			unregisterReceiver(playerReceiver);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	public void initOptionalViews() {

	}

	public void loadBanner() {

		BannerHelper.addBanner(homeBannerLayout, Animations.homeBanner);

	}

	/**
	 * Resets the loaded flag, then on either outcome toggles the banner and asks the adapter to
	 * redraw the ad slot of the current page.
	 */
	public void bindAdListener() {

		if (Animations.pageBanner != null) {
			Animations.isPageBannerLoaded = false;
			Animations.pageBanner.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					Animations.pageBanner.setVisibility(View.GONE);
					Animations.isPageBannerLoaded = false;
					if (pagerAdapter != null)
						pagerAdapter.updateAds(viewPager.getCurrentItem());
				}

				@Override
				public void onAdLoaded() {
					Animations.pageBanner.setVisibility(View.VISIBLE);
					Animations.isPageBannerLoaded = true;
					if (pagerAdapter != null)
						pagerAdapter.updateAds(viewPager.getCurrentItem());
				}
			});
		}

	}

	/**
	 * Runs the library init off the main thread; failures are only printed and the screen goes on
	 * without it.
	 */
	private void initLibraryAsync() {
		try {
			new Thread() {

				@Override
				public void run() {
					try {
						LibraryInitializer.init(MainActivity.this);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onStart() {

		super.onStart();
		// Cleared on every start, including a return from another activity.
		pendingPage = 0;
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	public int getCurrentPage() {
		return viewPager.getCurrentItem();
	}

	@Override
	protected void onPause() {
		AppUtils.setSoftKeyboardVisible(this, false);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the progress poll while the screen is hidden; updatePlayingInfo or onPlaybackReady
		// posts it again.
		progressHandler.removeCallbacks(progressRunnable);
	}

	private void scheduleExit() {
		exitHandler.postDelayed(exitRunnable, 100);
	}

	@Override
	public void onBackPressed() {

		// On page 4, back first returns the track list from a sub-list to its main list; the tag
		// follows FragmentPagerAdapter's "android:switcher:<pagerId>:<position>" format.
		if (viewPager.getCurrentItem() == 4) {
			TrackListFragment activeFrag = (TrackListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":4");
			if (!TrackListFragment.isMainListShown) {
				TrackListFragment.isMainListShown = true;
				activeFrag.showMainList();
				return;
			}
		}

		// When the rate dialog is shown, finish once it has been closed
		if (!RateDialog.showIfNeeded(this, 1, "feedback@mail.example", getString(R.string.app_name))) {
			// If no rate dialog appeared, the saved exit choice decides: ask with a dialog, or
			// finish at once.
			SharedPreferences mPrefs = getSharedPreferences("com.droidteam.andlocalmusic.EXIT_APP_PREF", Context.MODE_PRIVATE);

			boolean isSelected = mPrefs.getBoolean("EXIT_APP_SEL", false);
			if (!isSelected) {
				showExitDialog();
			} else {
				finish();
			}
		} else {
			scheduleExit();
		}

	}

	/**
	 * The exit banner is a shared view, and a View can have one parent, so it is added to this
	 * dialog and removed again on dismiss to allow the next show.
	 */
	private void showExitDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle(R.string.msg_exit_app);

		View view = null;

		try {
			view = getLayoutInflater().inflate(R.layout.dialog_exit_app, null);
			exitAdsContainer = (LinearLayout) view.findViewById(R.id.ll_ads_container_exit);
			exitAdsContainer.addView(Animations.exitBanner);
		} catch (Exception ex) {
			// If inflation or adding the banner fails, no dialog appears and the activity stays
			// open.
			return;
		}

		CheckBox cb = (CheckBox) view.findViewById(R.id.cb_never_show_again);

		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Each toggle is saved at once, even if the user then answers No.
				SharedPreferences mPrefs = getSharedPreferences("com.droidteam.andlocalmusic.EXIT_APP_PREF", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsEd = mPrefs.edit();
				prefsEd.putBoolean("EXIT_APP_SEL", isChecked);
				prefsEd.apply();

			}
		});

		if (view != null) {
			builder.setView(view);
		}

		builder.setPositiveButton(R.string.msg_yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.cancel();
				dialog.dismiss();

				// Finishes 150 ms later, after the dialog has closed.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						finish();
					}
				}, 150);

			}
		});
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {

				if (Animations.exitBanner.getParent() != null) {
					((ViewGroup) Animations.exitBanner.getParent()).removeView(Animations.exitBanner);
				}

			}
		});
		builder.setNegativeButton(R.string.msg_no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.cancel();
			}
		});

		builder.show();

	}

	@Override
	public void onPlaybackReady() {
		Logger.debug("onPlaybackReady");
		if (PlayerController.getCurrentSong() != null) {
			refreshSongList();
			updatePlayingInfo();
			startProgressUpdates();
		}

		if (pendingRestore) {
			pendingRestore = false;
			// Restore the song list and the current song
			String currentId = (String) DataCache.getInstance().get(13);
			Song currentSong = null;
			// Compares paths; the first match becomes the start song, and with no match the whole
			// list is set from its start.
			if (currentId != null && !currentId.isEmpty() && songList != null) {
				for (int i = 0; i < songList.size(); i++) {
					if (songList.get(i).getPath().equals(currentId)) {
						currentSong = songList.get(i);
						break;
					}
				}
			}
			if (currentSong == null) {
				PlayerController.setSongList(songList);
			} else {
				PlayerController.setSongListFrom(songList, currentSong);
			}

			refreshSongList();
			updatePlayingInfo();
			startProgressUpdates();
		}
	}

	@Override
	public void onPlaybackIdle() {
		setPlayingBarVisible(false);
	}

	/**
	 * Any failure, such as a tab not yet created, is swallowed, leaving those tabs without custom
	 * titles.
	 */
	private void addTabs() {
		try {
			updateTabView(null, 0, true);
			updateTabView(null, 1, false);
			updateTabView(null, 2, false);
			updateTabView(null, 3, false);
			updateTabView(null, 4, false);
			updateTabView(null, 5, false);
		} catch (Exception e) {

		}
	}

	/**
	 * Inflates a new title view when given null, and reuses the existing view on page changes;
	 * tabTitleView keeps only the latest title.
	 */
	private void updateTabView(View tView, int pos, boolean selected) {
		if (tView == null)
			tView = getLayoutInflater().inflate(R.layout.title_tab_layout, null);

		tabTitleView = (TextView) tView.findViewById(R.id.tv_tab_title);
		tabTitleView.setText(Animations.tabTitles[pos]);

		if (selected)
			tabTitleView.setTextColor(ContextCompat.getColor(this, R.color.green_common));
		else
			tabTitleView.setTextColor(ContextCompat.getColor(this, R.color.white));

		tabLayout.getTabAt(pos).setCustomView(tView);

	}

	/**
	 * Reads the list in cache slot 11 and does nothing if it is null. The toast shows whatever the
	 * outcome; only on success is tab 0 marked loaded and, 2.5 s later, the page-4 fragment reset
	 * to its main list.
	 */
	public void rescanAudio() {
		try {
			List<Song> newList = (List<Song>) DataCache.getInstance().get(11);
			if (newList != null) {
				PlaylistImportTask rescanAsync = new PlaylistImportTask(MainActivity.this, newList, new PlaylistImportTask.ImportListener() {

					@Override
					public void onImportFinished(boolean isSuccess) {
						AppUtils.showToast(MainActivity.this, R.string.lbl_rescan_audio_done);
						if (isSuccess) {
							markTabLoaded(0);
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									try {
										TrackListFragment activeFrag = (TrackListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":4");
										activeFrag.showMainList();
									} catch (Exception ex) {

									}
								}
							}, 2500);

						}
					}
				});
				rescanAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} catch (Exception ex) {

		}
	}

	private void refreshSongList() {
		updatePlayerState(PlayerController.getState());
	}

	private void updatePlayerState(PlayerState ps) {
		// PREPARING only shows the spinner, STARTED hides it and shows pause, and ERROR also
		// resets the player; the other states just show play.
		switch (ps) {
			case IDLE:
			case INITIALIZED:
				playPauseButton.setImageResource(R.drawable.ic_play_min);
				break;
			case PREPARING:
				loadingProgress.setVisibility(View.VISIBLE);
				break;
			case STARTED:
				loadingProgress.setVisibility(View.GONE);
				playPauseButton.setImageResource(R.drawable.ic_pause_min);
				break;
			case PAUSED:
				playPauseButton.setImageResource(R.drawable.ic_play_min);
				break;
			case STOPPED:
			case COMPLETED:
				playPauseButton.setImageResource(R.drawable.ic_play_min);
				break;
			case RELEASE:
				playPauseButton.setImageResource(R.drawable.ic_play_min);
				break;
			case ERROR:
				PlayerController.reset();
				loadingProgress.setVisibility(View.GONE);
				playPauseButton.setImageResource(R.drawable.ic_play_min);
				break;
		}
	}

	/**
	 * An index outside 0..5 throws; it is caught and logged, and the adapter is not updated.
	 */
	public void markTabLoaded(int idx) {
		try {
			MainPagerAdapter adt = (MainPagerAdapter) viewPager.getAdapter();

			tabsLoaded[idx] = true;

			adt.updateTabs(tabsLoaded);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	@Override
	public void onSongsLoaded(List<Song> _songList) {

		if (this.pagerAdapter != null) {
			this.markOtherTabsLoaded(-1);
			this.pagerAdapter.updateTabs(tabsLoaded);
			if (PlayerController.getQueue().isEmpty()) {
				PlayerController.setSongList(_songList);
			}

		}
	}

	public int getCurrentTabIndex() {
		return viewPager != null ? viewPager.getCurrentItem() : 0;

	}

	/**
	 * Page 0 scans at once; any other page marks every tab but 0 loaded, then scans one second
	 * later.
	 */
	public void onScanRequested(int tabIndex) {

		if (tabIndex == 0) {
			// Start to scan
			this.startScanTask();
		} else {
			markOtherTabsLoaded(0);
			this.pagerAdapter.updateTabs(tabsLoaded);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startScanTask();
				}
			}, 1000);

		}
	}

	public void refreshTabs() {
		this.markOtherTabsLoaded(-1);
		this.pagerAdapter.updateTabs(tabsLoaded);
	}

	private void startScanTask() {
		// Blocks a second scan while one runs; a finished or never-started task is replaced by a
		// new one.
		if (scanTask == null || scanTask.getStatus() != AsyncTask.Status.RUNNING) {
			scanTask = new MediaScanTask(this, MainActivity.this);
			scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * With -1, no index matches, so every flag is set.
	 */
	public void markOtherTabsLoaded(int exceptTab) {
		for (int i = 0; i < this.tabsLoaded.length; i++) {
			if (i != exceptTab) {
				tabsLoaded[i] = true;
			}
		}
	}

	public void setLastTabLoaded(boolean isLoaded) {
		tabsLoaded[5] = isLoaded;
	}

	public void setupPlayingBar() {
		playingBar = findViewById(R.id.rl_playing);
		playingBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MainActivity.this, PlayerActivity.class);
				startActivity(intent);
				AppUtils.setSoftKeyboardVisible(MainActivity.this, false);
			}
		});
		playingImage = (ImageView) findViewById(R.id.playing_track_image);
		playingTitle = (TextView) findViewById(R.id.playing_track_title);
		playingAuthor = (TextView) findViewById(R.id.playing_track_author);
		playingProgress = (ProgressBar) findViewById(R.id.pb_progressbar_2);
		playingProgress.setVisibility(View.GONE);
		playPauseButton = (ImageButton) findViewById(R.id.playing_play);
		playPauseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(Animations.clickAnimation);

				// When the service is not bound, a tap only binds it and does not start playback
				// itself.
				if (PlayerController.isBound()) {
					PlayerController.play();
				} else {
					PlayerController.bind(MainActivity.this.getApplicationContext(), MainActivity.this);
				}

				if (pagerAdapter != null) {
					pagerAdapter.notifyDataSetChanged();
				}

			}
		});

		ImageButton playPrev = (ImageButton) findViewById(R.id.playing_prev);
		playPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				v.startAnimation(Animations.clickAnimation);
				PlayerController.previous();
				// Redraws at once instead of waiting for the service's broadcast.
				updatePlayingInfo();
			}
		});

		ImageButton playNext = (ImageButton) findViewById(R.id.playing_next);
		playNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				v.startAnimation(Animations.clickAnimation);
				PlayerController.next();
				updatePlayingInfo();
			}
		});

		loadingProgress = (ProgressBar) findViewById(R.id.pb_progressbar);
		// Tints the spinner with the toolbar color.
		loadingProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorToolbar), PorterDuff.Mode.MULTIPLY);
		setPlayingBarVisible(false);
	}

	public void updatePlayingInfo() {
		try {
			Song playing = PlayerController.getCurrentSong();
			if (playing != null) {
				playingTitle.setText(playing.getTitle());
				playingAuthor.setText(playing.getArtist());
				// Duration is parsed from its string; a non-numeric value throws, and the catch
				// then skips the rest, including the bar's visibility.
				playingDuration = Integer.valueOf(playing.getDuration());
				AppUtils.loadSongImage(this, playing.getPath(), playingImage);

			}
			startProgressUpdates();
			// The bar's visibility follows the queue, not whether a song is current.
			if (PlayerController.getQueue().isEmpty()) {
				setPlayingBarVisible(false);
			} else {
				setPlayingBarVisible(true);
			}
		} catch (Exception e) {
			Logger.error(e);
		}

	}

	private void startProgressUpdates() {
		progressHandler.postDelayed(progressRunnable, 250);
	}

	public void setPlayingBarVisible(boolean visible) {
		if (visible) {
			playingProgress.setVisibility(View.VISIBLE);
			playingBar.setVisibility(View.VISIBLE);
		} else {
			playingProgress.setVisibility(View.GONE);
			playingBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Each banner reload depends on the earlier ones; the first null banner throws, and the empty
	 * catch then skips the rest, including listener binding and the tab update.
	 */
	public void refreshAds() {
		try {

			Animations.pageBanner.loadAd(Animations.adRequest);
			Animations.exitBanner.loadAd(Animations.adRequest);
			Animations.exitBanner.loadAd(Animations.adRequest);
			Animations.exitBanner.loadAd(Animations.adRequest);
			Animations.extraBanner.loadAd(Animations.adRequest);
			loadBanner();
			bindAdListener();
			pagerAdapter.updateTabs(new boolean[]{true, true, true, true, true});
		} catch (Exception ex) {

		}
	}

	@Override
	protected void onDestroy() {
		// Unbinds and unregisters both receivers before releasing ads, so no callback arrives
		// after the banners are destroyed.
		PlayerController.unbindService(getApplicationContext());
		unregisterReceiver(connectivityReceiver);
		unregisterPlayerReceiver();
		releaseAds();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// When the activity started with request code 112 returns OK, every tab is marked loaded
		// and the adapter refreshes its pages.
		if (resultCode == RESULT_OK && requestCode == 112) {
			markOtherTabsLoaded(-1);
			if (this.pagerAdapter != null)
				this.pagerAdapter.updateTabs(tabsLoaded);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
