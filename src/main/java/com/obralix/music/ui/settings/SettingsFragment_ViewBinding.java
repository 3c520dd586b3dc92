/*
 * Connects SettingsFragment to its settings layout. The constructor looks up each view by id in
 * source, stores the ones the fragment uses in its fields, and attaches one listener per
 * interactive view that forwards to a fragment method. Rows forward clicks through debouncing
 * listeners, and most switches forward checked-state changes. The lock-screen and hide-song
 * switches forward raw touch events, and the fragment's result decides whether each touch is
 * consumed. Every view given a listener is also kept in a private field so unbind can detach it;
 * unbind may run once, after which the fragment's bound fields are null.
 */
package com.obralix.music.ui.settings;

import android.annotation.SuppressLint;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class SettingsFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Set by the constructor and cleared by unbind; unbind checks for null here to reject a second
   * call.
   */
  private SettingsFragment target;

  /**
   * Each private view field holds a view that got a listener, only so unbind can remove that
   * listener. Views bound only as fragment fields, such as the version text, have no entry here.
   */
  private View viewGetProVersion;

  private View viewGift;

  private View viewAlbumType;

  private View viewFadeVolume;

  private View viewShakeChangeSong;

  private View viewRememberPlayedPosition;

  private View viewPlayLockscreen;

  private View viewHideSong;

  private View viewSettingsFadeVolume;

  private View viewSettingsShakeChangeSong;

  private View viewEnableOxylabs;

  private View viewAlbumViewType;

  private View viewPlayInLockscreen;

  private View viewRescanMusic;

  private View viewExcludeSongs;

  private View viewRememberNote;

  private View viewFeedback;

  private View viewRate;

  private View viewChangeTheme;

  private View viewLanguage;

  private View viewShare;

  private View viewHiddenTab;

  private View viewSettingsHideSong;

  private View viewSleepTime;

  private View viewSmartShare;

  /**
   * Suppresses the lint warning raised because the two switches get touch listeners that never
   * call performClick.
   */
  @SuppressLint("ClickableViewAccessibility")
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The description string appears only in the error findRequiredView throws when the id is not
    // in source, naming the field and method that needed it. One missing view stops the whole
    // binding, so the layout must contain every id used here.
    view = Utils.findRequiredView(source, R.id.ll_settings_get_pro_version, "field 'llGetProVersion' and method 'onGetProVersion'");
    // castView reuses the found view and fails with the same id and field name if it is not a
    // LinearLayout.
    target.llGetProVersion = Utils.castView(view, R.id.ll_settings_get_pro_version, "field 'llGetProVersion'", LinearLayout.class);
    viewGetProVersion = view;
    // Debounced listeners ignore a click that arrives while an earlier debounced click is still
    // pending in the main loop. A double tap on this or any other row here therefore calls the
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGetProVersion();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_gift, "field 'rlGift' and method 'onOpenGift'");
    target.rlGift = Utils.castView(view, R.id.ll_settings_gift, "field 'rlGift'", RelativeLayout.class);
    viewGift = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOpenGift();
      }
    });
    // Text views that only display values are looked up and cast in one step and receive no
    // listener.
    target.tvSettingsVersion = Utils.findRequiredViewAsType(source, R.id.tv_settings_version, "field 'tvSettingsVersion'", TextView.class);
    target.tvSettingLanauge = Utils.findRequiredViewAsType(source, R.id.tv_settings_language, "field 'tvSettingLanauge'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tg_album_type, "field 'swAlbumType' and method 'onCheckedChanged'");
    target.swAlbumType = Utils.castView(view, R.id.tg_album_type, "field 'swAlbumType'", SwitchCompat.class);
    viewAlbumType = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChanged(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tg_fade_volume, "field 'swFadeVolume' and method 'onCheckedChangedFadeVolume'");
    target.swFadeVolume = Utils.castView(view, R.id.tg_fade_volume, "field 'swFadeVolume'", SwitchCompat.class);
    viewFadeVolume = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChangedFadeVolume(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tg_shake_change_song, "field 'swShakeHand' and method 'onCheckedChangeShakeSong'");
    target.swShakeHand = Utils.castView(view, R.id.tg_shake_change_song, "field 'swShakeHand'", SwitchCompat.class);
    viewShakeChangeSong = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChangeShakeSong(buttonView, isChecked);
      }
    });
    // This switch and the ll_remember_played_position row are separate views. Switch changes go to
    // onCheckedRememberLocation, and row clicks go to onShowRememberNote.
    view = Utils.findRequiredView(source, R.id.sw_remember_played_position, "field 'swRememberPlayedPosition' and method 'onCheckedRememberLocation'");
    target.swRememberPlayedPosition = Utils.castView(view, R.id.sw_remember_played_position, "field 'swRememberPlayedPosition'", SwitchCompat.class);
    viewRememberPlayedPosition = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedRememberLocation(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tg_play_lockscreen, "field 'swLockScreen' and method 'onSwitchLockScreen'");
    target.swLockScreen = Utils.castView(view, R.id.tg_play_lockscreen, "field 'swLockScreen'", SwitchCompat.class);
    viewPlayLockscreen = view;
    // This switch uses a touch listener, so the fragment sees each MotionEvent before the switch
    // does. When onSwitchLockScreen returns true, the event is consumed and the switch's own touch
    // handling, including its toggle, does not run.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // castParam casts the listener's View argument to SwitchCompat; the name and index
        // arguments serve only the error message if that cast fails.
        return target.onSwitchLockScreen(Utils.castParam(v, "onTouch", 0, "onSwitchLockScreen", 0, SwitchCompat.class), event);
      }
    });
    target.tv_hide_short_time = Utils.findRequiredViewAsType(source, R.id.tv_hide_short_time, "field 'tv_hide_short_time'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sw_hide_song, "field 'sw_hide_song' and method 'onSwitchHideSong'");
    target.sw_hide_song = Utils.castView(view, R.id.sw_hide_song, "field 'sw_hide_song'", SwitchCompat.class);
    viewHideSong = view;
    // Same touch-first handling as the lock-screen switch, with onSwitchHideSong deciding whether
    // the event is consumed.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onSwitchHideSong(Utils.castParam(v, "onTouch", 0, "onSwitchHideSong", 0, SwitchCompat.class), event);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_fade_volume, "field 'llSettingFadeVolume' and method 'onClickFadeVolume'");
    // The fade-volume row is stored as a plain View without a cast. Its click handler is separate
    // from the checked handler of swFadeVolume.
    target.llSettingFadeVolume = view;
    viewSettingsFadeVolume = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickFadeVolume();
      }
    });
    // The shake row, like the fade-volume row, keeps a plain View field and has a click handler
    // apart from the checked handler of swShakeHand.
    view = Utils.findRequiredView(source, R.id.ll_settings_shake_change_song, "field 'llSettingShakeChangeSong' and method 'onClickShakeHand'");
    target.llSettingShakeChangeSong = view;
    viewSettingsShakeChangeSong = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickShakeHand();
      }
    });
    // This description text, the row and its divider are bound without listeners. The fragment can
    // reach them, and unbind only needs to null them.
    target.tvOxylabDes = Utils.findRequiredViewAsType(source, R.id.tv_oxylabs_des, "field 'tvOxylabDes'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sc_enable_oxylabs, "field 'scEnableOxylabs' and method 'onCheckedChangedOxylabs'");
    target.scEnableOxylabs = Utils.castView(view, R.id.sc_enable_oxylabs, "field 'scEnableOxylabs'", SwitchCompat.class);
    viewEnableOxylabs = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChangedOxylabs(buttonView, isChecked);
      }
    });
    // findRequiredView without castView leaves these two as plain View fields.
    target.llSettingOxylabs = Utils.findRequiredView(source, R.id.ll_settings_oxylabs, "field 'llSettingOxylabs'");
    target.dividerSettingOxylabs = Utils.findRequiredView(source, R.id.dd_settings_oxylabs, "field 'dividerSettingOxylabs'");
    // Views bound only for a method set no fragment field; the private field is the sole reference
    // that lets unbind clear the listener.
    view = Utils.findRequiredView(source, R.id.ll_settings_album_view_type, "method 'OnClick'");
    viewAlbumViewType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Unlike the other row handlers, OnClick is passed the clicked view.
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_play_in_lockscreen, "method 'onClickPlayOnScreen'");
    viewPlayInLockscreen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPlayOnScreen();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_rescan_music, "method 'onScanMusic'");
    viewRescanMusic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onScanMusic();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_exclude_songs, "method 'onExcludeSongs'");
    viewExcludeSongs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onExcludeSongs();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_remember_played_position, "method 'onShowRememberNote'");
    viewRememberNote = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowRememberNote();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_feedback, "method 'onFeedback'");
    viewFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_rate, "method 'onRateUs'");
    viewRate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRateUs();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_change_theme, "method 'onChangeThemes'");
    viewChangeTheme = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeThemes();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_language, "method 'onChangeLanague'");
    viewLanguage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeLanague();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_share, "method 'onShareApp'");
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_hiden_tab, "method 'onHidenTabs'");
    viewHiddenTab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHidenTabs();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_hide_song, "method 'onDurationHideSong'");
    viewSettingsHideSong = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDurationHideSong();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_sleep_time, "method 'onSleepTimer'");
    viewSleepTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSleepTimer();
      }
    });
    // This is the last binding. A view added here needs a matching listener removal in unbind, or
    // its listener stays attached after unbind.
    view = Utils.findRequiredView(source, R.id.ll_settings_smart_share, "method 'onClickSmartShare'");
    viewSmartShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSmartShare();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    // target is read into a local and cleared first, so a second call throws here instead of
    // working on fields already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields drops its references to the hierarchy. Fragment code that
    // touches them after unbind gets a NullPointerException.
    target.llGetProVersion = null;
    target.rlGift = null;
    target.tvSettingsVersion = null;
    target.tvSettingLanauge = null;
    target.swAlbumType = null;
    target.swFadeVolume = null;
    target.swShakeHand = null;
    target.swRememberPlayedPosition = null;
    target.swLockScreen = null;
    target.tv_hide_short_time = null;
    target.sw_hide_song = null;
    target.llSettingFadeVolume = null;
    target.llSettingShakeChangeSong = null;
    target.tvOxylabDes = null;
    target.scEnableOxylabs = null;
    target.llSettingOxylabs = null;
    target.dividerSettingOxylabs = null;

    // Listeners are removed with the same setter that added them. The checked-change ones need a
    // CompoundButton cast because the private fields are typed as View.
    viewGetProVersion.setOnClickListener(null);
    viewGetProVersion = null;
    viewGift.setOnClickListener(null);
    viewGift = null;
    ((CompoundButton) viewAlbumType).setOnCheckedChangeListener(null);
    viewAlbumType = null;
    ((CompoundButton) viewFadeVolume).setOnCheckedChangeListener(null);
    viewFadeVolume = null;
    ((CompoundButton) viewShakeChangeSong).setOnCheckedChangeListener(null);
    viewShakeChangeSong = null;
    ((CompoundButton) viewRememberPlayedPosition).setOnCheckedChangeListener(null);
    viewRememberPlayedPosition = null;
    // The two touch-driven switches clear their touch listener, the only listener this binding
    // attached to them.
    viewPlayLockscreen.setOnTouchListener(null);
    viewPlayLockscreen = null;
    viewHideSong.setOnTouchListener(null);
    viewHideSong = null;
    viewSettingsFadeVolume.setOnClickListener(null);
    viewSettingsFadeVolume = null;
    viewSettingsShakeChangeSong.setOnClickListener(null);
    viewSettingsShakeChangeSong = null;
    ((CompoundButton) viewEnableOxylabs).setOnCheckedChangeListener(null);
    viewEnableOxylabs = null;
    // Method-only views are cleared the same way, even though the fragment never held them.
    viewAlbumViewType.setOnClickListener(null);
    viewAlbumViewType = null;
    viewPlayInLockscreen.setOnClickListener(null);
    viewPlayInLockscreen = null;
    viewRescanMusic.setOnClickListener(null);
    viewRescanMusic = null;
    viewExcludeSongs.setOnClickListener(null);
    viewExcludeSongs = null;
    viewRememberNote.setOnClickListener(null);
    viewRememberNote = null;
    viewFeedback.setOnClickListener(null);
    viewFeedback = null;
    viewRate.setOnClickListener(null);
    viewRate = null;
    viewChangeTheme.setOnClickListener(null);
    viewChangeTheme = null;
    viewLanguage.setOnClickListener(null);
    viewLanguage = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewHiddenTab.setOnClickListener(null);
    viewHiddenTab = null;
    viewSettingsHideSong.setOnClickListener(null);
    viewSettingsHideSong = null;
    viewSleepTime.setOnClickListener(null);
    viewSleepTime = null;
    viewSmartShare.setOnClickListener(null);
    viewSmartShare = null;

    // The base binding is released after every view of this class has been cleared.
    super.unbind();
  }
}
