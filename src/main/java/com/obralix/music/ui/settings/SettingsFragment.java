/*
 * Drives the settings screen: switches and rows bound from fragment_settings load their state from
 * Preferences, and each change is written back to Preferences, often followed by a MusicEvent
 * handed to org.greenrobot.eventbus.c or a service start or stop. The lock-screen and hide-song
 * switches consume their own touches, so their checked state changes only through setLockScreen or
 * the duration dialog. The rescan row snapshots the repository's songs into knownSongs before
 * starting ScanMusicTask, so the scan callbacks can count new songs. The language row combines a
 * SIM-based and a remote country lookup, drops empty codes, and passes a code (or "US") to
 * showLanguageDialog, whose confirmation saves the language and restarts the activity.
 */
package com.obralix.music.ui.settings;

import a.b.g_2;
import a.b.h_2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.f;
import com.google.android.gms.ads.h;
import com.miviren.feedback.LimitConfig;
import com.obralix.music.AppConfig;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.prefs.Preferences;
import com.obralix.music.data.models.Song;
import com.obralix.music.event.EventType;
import com.obralix.music.event.MusicEvent;
import com.obralix.music.helper.ProgressDialogHelper;
import com.obralix.music.helper.ScanMusicTask;
import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.pservices.ShakeService;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.exclude.ExcludeSongActivity;
import com.obralix.music.ui.lockscreen.LockScreenManager;
import com.obralix.music.ui.player.SleepTimerDialog;
import com.obralix.music.ui.theme.ChangeThemeActivity;
import com.obralix.music.utils.AppUtils;
import com.obralix.music.utils.MessageUtils;
import com.obralix.music.utils.RemoteConfig;
import com.obralix.music.utils.sendanywheresdk.ReceiverService;
import com.utility.RuntimePermissions;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the ScanMusicTask listener for scan start, progress and finish, and as the view
 * attached to SettingsPresenter.
 */
public class SettingsFragment extends BaseFragment implements ScanMusicTask.ScanListener, SettingsMvpView {
    /**
     * Builds an instance with an empty argument Bundle; no settings are passed in.
     */
    public static SettingsFragment newInstance() {
        Bundle args = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        fragment.g(args);
        return fragment;
    }

    @BindView(R.id.tg_album_type)
    SwitchCompat swAlbumType;
    @BindView(R.id.tg_fade_volume)
    SwitchCompat swFadeVolume;
    @BindView(R.id.tg_shake_change_song)
    SwitchCompat swShakeHand;
    @BindView(R.id.tg_play_lockscreen)
    SwitchCompat swLockScreen;
    @BindView(R.id.sw_hide_song)
    SwitchCompat sw_hide_song;
    @BindView(R.id.tv_hide_short_time)
    TextView tv_hide_short_time;
    @BindView(R.id.sw_remember_played_position)
    SwitchCompat swRememberPlayedPosition;
    @BindView(R.id.ll_settings_gift)
    RelativeLayout rlGift;

    @BindView(R.id.tv_settings_version)
    TextView tvSettingsVersion;
    @BindView(R.id.tv_settings_language)
    TextView tvSettingLanauge;
    @BindView(R.id.ll_settings_get_pro_version)
    LinearLayout llGetProVersion;
    @BindView(R.id.sc_enable_oxylabs)
    SwitchCompat scEnableOxylabs;
    @BindView(R.id.ll_settings_oxylabs)
    View llSettingOxylabs;
    @BindView(R.id.dd_settings_oxylabs)
    View dividerSettingOxylabs;
    @BindView(R.id.ll_settings_fade_volume)
    View llSettingFadeVolume;
    @BindView(R.id.ll_settings_shake_change_song)
    View llSettingShakeChangeSong;
    @BindView(R.id.tv_oxylabs_des)
    TextView tvOxylabDes;

    private int itemCount = 0, selectedIndex = 0;
    private Context context;
    /**
     * Read only in onOpenGift; while it is null, tapping the gift row does nothing.
     */
    private h giftAd;
    private SettingsPresenter presenter;
    private Unbinder unbinder;
    private ProgressDialogHelper progressHelper;
    /**
     * Set in onScanStart; onScanFinished measures from it to hold the summary until five seconds
     * after the scan began.
     */
    private long lastScanStartMillis = 0;
    /**
     * Holds the library as it was just before a rescan; countNewSongs compares the scan result
     * against it by each song's data field.
     */
    private List<Song> knownSongs = new ArrayList<>();
    private RegionResolver regionResolver;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        context = m();
        // The cached context is used by nearly every handler below, and the presenter is built
        // with it and then attached to this view.
        presenter = new SettingsPresenter(context);
        presenter.attachView(this);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Applies the remote flag as soon as the views are bound, before the fragment is first
        // shown.
        updateOxylabsVisibility();
        progressHelper = new ProgressDialogHelper(o());
        regionResolver = new RegionResolver();
        // A TextView runs a marquee only while selected, so this lets the description scroll if
        // the layout asks for marquee.
        tvOxylabDes.setSelected(true);
        return view;
    }

    @Override
    public void h(boolean isVisibleToUser) {
        super.h(isVisibleToUser);
        // Re-reads the remote flag each time the fragment becomes visible, so a value fetched
        // after view creation still takes effect.
        if (isVisibleToUser) {
            updateOxylabsVisibility();
        }
    }

    @Override
    public void updateOxylabsVisibility() {
        // Because setChecked fires onCheckedChangedOxylabs when the value differs, showing the row
        // also re-applies LimitConfig.enable or disable to match the current state; hiding the row
        // leaves the switch untouched.
        if (RemoteConfig.getInstance().isOxylabsSettingVisible()) {
            llSettingOxylabs.setVisibility(View.VISIBLE);
            dividerSettingOxylabs.setVisibility(View.VISIBLE);
            scEnableOxylabs.setChecked(LimitConfig.isEnabled());
        } else {
            dividerSettingOxylabs.setVisibility(View.GONE);
            llSettingOxylabs.setVisibility(View.GONE);
        }
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // Loads saved states before hiding the pro-only rows.
        loadSettingsState();
        hideProVersionViews();
        // Shows the default locale's name in its own language, e.g. a de_DE default gives "Deutsch
        // (Deutschland)".
        tvSettingLanauge.setText(context.getString(R.string.lb_st_language) + " - " + Locale.getDefault().getDisplayName(Locale.getDefault()));
    }

    @SuppressLint("CheckResult")
    private void loadSettingsState() {
        // The version text is a fixed string here, not read from the package info.
        tvSettingsVersion.setText(context.getString(R.string.lbl_app_version) + " 6.7");
        swAlbumType.setChecked(Preferences.isAlbumType(context));
        swFadeVolume.setChecked(Preferences.isFadeVolume(context));
        swShakeHand.setChecked(Preferences.isShakeSong(context));
        swLockScreen.setChecked(Preferences.isLockScreen(context));
        // Re-runs setLockScreen with the saved state on each view creation: a saved false calls
        // LockScreenManager.stop, and a saved true without overlay permission only requests it.
        setLockScreen(swLockScreen.isChecked());
        // The emitted Boolean goes to acceptBoolean and any error to printError.
        com.github.a.a.a.a.b_2.a().b(a.b.i.a_2.b())
                .a(a.b.a.b.a_2.a())
                .a((a.b.d.d<Boolean>) SettingsFragment::acceptBoolean, (a.b.d.d<Throwable>) SettingsFragment::printError);
        sw_hide_song.setChecked(Preferences.isHideSong(context));
        updateHideSongLabel(Preferences.getHideSongDuration(context));
        swRememberPlayedPosition.setChecked(Preferences.isRememberPosition(context));
    }

    private static void acceptBoolean(Boolean value) {
        value.booleanValue();
    }

    private static void printError(Throwable throwable) {
        throwable.printStackTrace();
    }

    /**
     * Called from the switch binding and from the row click below; stores the grid choice and
     * hands a GRID_VIEWS MusicEvent to the event bus.
     */
    @OnCheckedChanged(R.id.tg_album_type) public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Preferences.setGridView(context, isChecked);
        org.greenrobot.eventbus.c.a().c(new MusicEvent(EventType.GRID_VIEWS));
    }
    @OnCheckedChanged(R.id.sc_enable_oxylabs) public void onCheckedChangedOxylabs(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            LimitConfig.enable(context);
        else
            LimitConfig.disable(context);
    }
    /**
     * Flips the switch, then calls the handler with the new value, so Preferences ends up matching
     * the switch.
     */
    @OnClick(R.id.ll_settings_album_type) public void OnClick(View view) {
        swAlbumType.setChecked(!swAlbumType.isChecked());
        onCheckedChanged(swAlbumType, swAlbumType.isChecked());
    }

    @OnCheckedChanged(R.id.tg_fade_volume) public void onCheckedChangedFadeVolume(CompoundButton buttonView, boolean isChecked) {
        Preferences.setFadeVolume(context, isChecked);
    }

    @OnCheckedChanged(R.id.sw_remember_played_position) public void onCheckedRememberLocation(CompoundButton buttonView, boolean isChecked) {
        Preferences.setRememberPosition(context, isChecked);
        // Reads the preference back instead of using isChecked; turning the option off clears
        // every stored played position from the repository.
        if (!Preferences.isRememberPosition(context)) {
            DataManager.getInstance().getRepository().clearSongInPlayedPosition();
        }
    }

    @OnClick(R.id.ll_settings_fade_volume) public void onClickFadeVolume() {
        swFadeVolume.setChecked(!swFadeVolume.isChecked());
        onCheckedChangedFadeVolume(swFadeVolume, swFadeVolume.isChecked());
    }

    @OnCheckedChanged(R.id.tg_shake_change_song) public void onCheckedChangeShakeSong(CompoundButton buttonView, boolean isChecked) {
        Preferences.setShakeSong(context, isChecked);
        // Besides storing the choice, passes it straight to ShakeService.setActive.
        ShakeService.setActive(isChecked);
    }

    @OnClick(R.id.ll_settings_shake_change_song) public void onClickShakeHand() {
        swShakeHand.setChecked(!swShakeHand.isChecked());
        onCheckedChangeShakeSong(swShakeHand, swShakeHand.isChecked());
    }

    @OnClick(R.id.ll_settings_lock_screen) public void onClickPlayOnScreen() {
        // As the switch's own touch: setLockScreen sets the switch only once the change is made.
        setLockScreen(!swLockScreen.isChecked());
    }

    /**
     * Returning true consumes every touch, so the switch never toggles itself; only ACTION_DOWN
     * calls setLockScreen, so one tap toggles once rather than on both down and up.
     */
    @OnTouch(R.id.tg_play_lockscreen) public boolean onSwitchLockScreen(SwitchCompat sw, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            setLockScreen(!swLockScreen.isChecked());
        return true;
    }

    /**
     * Turning on needs overlay permission: without it only the request is made, and the switch and
     * preference stay as they were, so the user must toggle again after granting. Turning off
     * needs no permission and always applies.
     */
    public void setLockScreen(boolean checked) {
        if (checked) {
            if (!RuntimePermissions.checkOverlayPermission(context)) {
                RuntimePermissions.requestOverlayPermission(context);
            } else {
                swLockScreen.setChecked(true);
                Preferences.setLockScreen(context, true);
                LockScreenManager.start(m().getApplicationContext());
            }
        } else {
            swLockScreen.setChecked(false);
            Preferences.setLockScreen(context, false);
            LockScreenManager.stop(m().getApplicationContext());
        }
    }

    public void turnOffLockScreenSwitch() {
        // The null checks make these no-ops while the views are not bound, e.g. after
        // unbinder.unbind() has cleared the bound fields.
        if (swLockScreen != null) swLockScreen.setChecked(false);
    }

    public void turnOnLockScreenSwitch() {
        if (swLockScreen != null) swLockScreen.setChecked(true);
    }

    public void hideProVersionViews() {
        // Only hides: in non-pro builds the rows keep the visibility set by the layout.
        if (AppConfig.IS_PRO_VERSION) {
            llGetProVersion.setVisibility(View.GONE);
            rlGift.setVisibility(View.GONE);
        }
    }

    public g_2<String> observeIpCountry() {
        return g_2.a(this::emitIpCountry);
    }

    /**
     * Fetches a country code through RegionResolver and lower-cases it with the default locale;
     * any exception is swallowed. After the try, an empty string is passed and N_ is called
     * whatever happened, and isNotEmpty later drops that empty value.
     */
    private void emitIpCountry(h_2<String> observableEmitter) {
        try {
            observableEmitter.a(regionResolver.fetch("http://gsp1.apple.com/pep/gcc").toLowerCase());
            observableEmitter.N_();
        } catch (Exception e) {
        }
        observableEmitter.a("");
        observableEmitter.N_();
    }

    private g_2<String> observeSimCountry() {
        return g_2.a(this::emitSimCountry);
    }

    /**
     * Prefers the SIM's two-letter code; only when it is absent and the phone is not CDMA does it
     * use the network's code. If neither is available nothing is passed before N_, and on an
     * exception an empty string is passed.
     */
    private void emitSimCountry(h_2<String> observableEmitter) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                // Lower-casing with Locale.US keeps locale-specific case rules, such as Turkish
                // dotted and dotless i, out of the code, e.g. "DE" always becomes "de".
                String country = simCountry.toLowerCase(Locale.US);
                observableEmitter.a(country);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    String country = networkCountry.toLowerCase(Locale.US);
                    observableEmitter.a(country);
                }
            }
        } catch (Exception ignored) {
            observableEmitter.a("");
        }

        observableEmitter.N_();
    }

    @Override
    public void onScanStart() {
        // When a progress dialog is already up, returns without resetting lastScanStartMillis, so
        // the five-second hold still counts from the earlier start.
        if (getBaseActivity().isProgressShowing()) return;
        showProgress(context.getString(R.string.lbl_scanning));
        lastScanStartMillis = System.currentTimeMillis();
    }

    @Override
    public void onScanProgress(String percent) {
        // The percent string is appended directly after the label, with no separator added here.
        showProgress(context.getString(R.string.lbl_scanning) + percent);
    }

    @Override
    public void onScanFinished(List<Song> songList) {
        // The result is shown no sooner than five seconds after the scan started
        if ((System.currentTimeMillis() - lastScanStartMillis) < 5000) {
            // Worked example: a scan finishing 1800 ms after it started is delayed by 5000 − 1800
            // = 3200 ms, so its summary appears at the five-second mark.
            new Handler().postDelayed(() -> showScanResult(songList), 5000 - System.currentTimeMillis() + lastScanStartMillis);
            return;
        }
        showScanSummary(songList);
    }

    private void showScanResult(List songList) {
        showScanSummary(songList);
    }

    /**
     * Hides the progress, shows a done message, then shows a count line; the singular label is
     * used when the new count is 0 or 1, e.g. 120 found with 3 new uses lbl_new_songs.
     */
    private void showScanSummary(List<Song> songList) {
        hideProgress();
        MessageUtils.showMessage(context, R.string.lbl_rescan_audio_done);
        StringBuilder stringBuilder = new StringBuilder().append(context.getString(R.string.lbl_found)).append(" ").append(songList.size()).append(" ").append(context.getString(R.string.s_song_total_including)).append(" ");
        int newSongCount = countNewSongs(songList, knownSongs);
        stringBuilder.append(newSongCount).append(" ");
        if (newSongCount <= 1) {
            stringBuilder.append(context.getString(R.string.lbl_new_song));
        } else {
            stringBuilder.append(context.getString(R.string.lbl_new_songs));
        }
        MessageUtils.showMessage(context, stringBuilder.toString());
    }

    /**
     * Nested scan, so the cost is scan size times known size; an empty known list makes every
     * scanned song new, and duplicate paths in the scan list are each counted. Every known song's
     * data must be non-null, since equals is called on it.
     */
    private int countNewSongs(List<Song> scanSongs, List<Song> knowSongs) {
        int count = 0;
        for (Song scanSong : scanSongs) {
            boolean found = false;
            for (Song knowSong : knowSongs) {
                if (knowSong.data.equals(scanSong.data)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                count++;
            }
        }
        return count;
    }

    @OnClick(R.id.ll_settings_rescan) void onScanMusic() {
        // Snapshot taken before the task starts, so new songs are counted against the library as
        // it was before this scan.
        knownSongs = DataManager.getInstance().getRepository().getSongList();
        new ScanMusicTask(context, this).start();
    }

    @OnClick(R.id.ll_settings_exclude_song) void onExcludeSongs() {
        a(new Intent(context, ExcludeSongActivity.class));
    }

    @OnClick(R.id.ll_settings_remember_location) void onShowRememberNote() {
        new f.a_2(context).b(R.string.s_remember_position_detail).d(R.string.ok).d();
    }

    @OnClick(R.id.ll_settings_get_pro_version) void onGetProVersion() {
        AppUtils.openProVersion(context);
    }

    @OnClick(R.id.ll_settings_feedback) void onFeedback() {
        AppUtils.sendFeedback(context);
    }

    @OnClick(R.id.ll_settings_rate_us) void onRateUs() {
        AppUtils.rateApp(context);
    }

    @OnClick(R.id.ll_settings_change_THEME) void onChangeThemes() {
        a(new Intent(context, ChangeThemeActivity.class));
    }

    @OnClick(R.id.ll_settings_phone_language) void onChangeLanague() {
        // The SIM and remote lookups are combined and empty codes removed by isNotEmpty, with "US"
        // also supplied in the chain; a resulting code reaches applyLanguage, and any error
        // reaches onLanguageError, which also uses "US".
        g_2.a(observeSimCountry(), observeIpCountry())
                .a((a.b.d.g<String>) SettingsFragment::isNotEmpty)
                .b("US")
                .b(a.b.i.a_2.b())
                .a(a.b.a.b.a_2.a())
                .a(this::applyLanguage, this::onLanguageError);
    }

    private static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    private void applyLanguage(String language) {

        showLanguageDialog(language);
    }

    private void onLanguageError(Throwable throwable) {
        showLanguageDialog("US");
    }

    /**
     * Builds the language list in a fixed order: "Auto" at index 0, English at 1, the language
     * resolved from targetLanguage at 2 if it is in key_language_support and is not English, then
     * every other supported language sorted by display name.
     */
    private void showLanguageDialog(String targetLanguage) {
        String[] mapLanguage = context.getResources().getStringArray(R.array.key_language_support);
        List<String> languageList = new ArrayList<>();
        String currentLanguage = context.getString(R.string.auto);
        String resolveLanguage = MessageUtils.resolveLanguage(context, targetLanguage);
        boolean isSupported = false;

        for (String language : mapLanguage) {
            // Keys with a hyphen become language plus country, e.g. "pt-BR" gives Locale("pt",
            // "BR"); keys without one use the whole key as the language.
            String[] lang = language.split("-");
            Locale locale;
            if (lang.length > 1) {
                locale = new Locale(lang[0], lang[1]);
            } else {
                locale = new Locale(language);
            }
            // currentLanguage stays the "auto" label unless a supported key matches the saved
            // language, in which case it becomes that locale's native display name.
            if (language.equalsIgnoreCase(LocaleContextWrapper.getSavedLanguage(context))) {
                currentLanguage = locale.getDisplayName(locale);
            }
            if (!language.equalsIgnoreCase("en")) {
                // The resolved language is left out too; it is added near the top below.
                if (language.equalsIgnoreCase(resolveLanguage)) isSupported = true;
                else languageList.add(MessageUtils.capitalize(locale.getDisplayName(locale)));
            }
        }

        Collections.sort(languageList);
        if (!resolveLanguage.equalsIgnoreCase("en") && isSupported) {
            languageList.add(0, MessageUtils.capitalize(new Locale(resolveLanguage).getDisplayName(new Locale(resolveLanguage))));
        }
        languageList.add(0, MessageUtils.capitalize(new Locale("en").getDisplayName(new Locale("en"))));
        languageList.add(0, MessageUtils.capitalize(context.getString(R.string.auto)));
        // Defaults to the Auto row when no entry matches; equalsIgnoreCase covers the
        // capitalization that MessageUtils.capitalize adds to list entries but not to
        // currentLanguage.
        int selectedIndex = 0;
        for (int i = 0; i < languageList.size(); i++) {
            if (languageList.get(i).equalsIgnoreCase(currentLanguage)) {
                selectedIndex = i;
                break;
            }
        }
        LocaleContextWrapper.getSavedLanguage(context);
        // The lambda below needs an effectively final local, and selectedIndex is reassigned in
        // the loop, so its value is copied here.
        int currentLanguageIndex = selectedIndex;
        new f.a_2(context)
                .a(R.string.tt_select_language)
                .a(languageList)
                .a(selectedIndex, SettingsFragment::onLanguageItemSelected)
                .d(R.string.ok)
                .a((dialog, which) -> onLanguageConfirmed(currentLanguageIndex, languageList, mapLanguage, dialog, which))
                .d();
    }

    /**
     * Accepts every choice in the list; the selection is only acted on when OK is pressed.
     */
    private static boolean onLanguageItemSelected(f materialDialog, View view, int i, CharSequence charSequence) {
        return true;
    }

    /**
     * Does nothing if the confirmed index equals the index shown on opening. Index 0 saves "auto";
     * any other row is mapped back to its key by comparing the chosen name with each key's native
     * display name, ignoring case. For example, a row for "pt-BR" saves "pt-BR". The first match
     * saves the key and shows the restart dialog.
     */
    private void onLanguageConfirmed(int currentLanguageID, List languageList, String[] mapLanguage, f dialog, com.afollestad.materialdialogs.b_2 which) {
        if (dialog.k() != currentLanguageID) {
            if (dialog.k() == 0) {
                LocaleContextWrapper.setLanguage(context, "auto");
                showRestartDialog();
            } else {
                String value = (String) languageList.get(dialog.k());
                for (String key : mapLanguage) {
                    String[] lang = key.split("-");
                    Locale locale;
                    if (lang.length > 1) {
                        locale = new Locale(lang[0], lang[1]);
                    } else {
                        locale = new Locale(key);
                    }
                    if (value.equalsIgnoreCase(locale.getDisplayName(locale))) {
                        LocaleContextWrapper.setLanguage(context, key);
                        showRestartDialog();
                        break;
                    }
                }
            }
        }
    }

    /**
     * After 3000 ms, restartApp closes this dialog and restarts the activity.
     */
    private void showRestartDialog() {
        f dialog = new f.a_2(context)
                .b(R.string.s_restart_to_change_config)
                .a(false)
                .b(false)
                .d();
        new Handler().postDelayed(() -> restartApp(dialog), 3000);
    }

    /**
     * The context cached at creation must be a BaseActivity, otherwise the cast fails.
     */
    private void restartApp(f dialog) {
        dialog.dismiss();
        ((BaseActivity) context).restart();
    }

    @OnClick(R.id.ll_settings_share_app) void onShareApp() {
        AppUtils.shareApp(context);
    }

    @OnClick(R.id.ll_settings_gift) void onOpenGift() {
        // Acts only when giftAd exists and its a() check returns true; otherwise the tap is
        // ignored.
        if (giftAd != null && giftAd.a()) {
            giftAd.b();
        }
    }

    @OnClick(R.id.ll_settings_hiden_tab) void onHidenTabs() {
        // The dialog opens with the saved tab selection from Preferences.getTabs; each change goes
        // through onTabsSelection and OK goes to onTabsConfirmed.
        new f.a_2(context)
                .a(R.string.title_hiden_tab)
                .c(R.array.titles)
                .a(Preferences.getTabs(context), this::onTabsSelection)
                .a(new Integer[]{5})
                .b()
                .d(R.string.ok)
                .a(this::onTabsConfirmed)
                .d();
    }

    /**
     * Checks dialog.l() rather than the which argument; when it holds exactly one entry, it shows
     * s_number_tab_need_greater_1 and returns false.
     */
    private boolean onTabsSelection(f dialog, Integer[] which, CharSequence[] text) {
        if (dialog.l().length == 1) {
            MessageUtils.showMessage(context, R.string.s_number_tab_need_greater_1);
            return false;
        }
        return true;
    }

    private void onTabsConfirmed(f dialog, com.afollestad.materialdialogs.b_2 which) {
        // Compares the two arrays through Arrays.toString, so order matters: [0, 2] versus [0, 1,
        // 2] differs and is saved. Only a real change posts MAIN_TAB_CHANGE, and it posts the enum
        // value itself, not a MusicEvent.
        if (!Arrays.toString(dialog.l()).equals(Arrays.toString(Preferences.getTabs(context)))) {
            Preferences.setTabs(context, dialog.l());
            org.greenrobot.eventbus.c.a().c(EventType.MAIN_TAB_CHANGE);
        }
    }

    /**
     * Visibility follows the saved hide-song preference, not the switch. Milliseconds are shown as
     * whole seconds by integer division, e.g. 30000 gives "30" and 45500 gives "45".
     */
    private void updateHideSongLabel(long timeHide) {
        if (Preferences.isHideSong(context)) tv_hide_short_time.setVisibility(View.VISIBLE);
        else tv_hide_short_time.setVisibility(View.GONE);
        String text = p().getString(R.string.lbl_hide_song_small) + " "
                + timeHide / 1000 + " " + p().getString(R.string.lbl_seconds);
        tv_hide_short_time.setText(text);
    }

    @OnClick(R.id.ll_settings_time_hide_song) public void onDurationHideSong() {
        ChooseTimeToHideSongDialog dialog = new ChooseTimeToHideSongDialog();
        dialog.setOnButtonClickListener(this::onDurationSelected);
        dialog.a(r(), "choose_duration");
    }

    /**
     * Cancel turns hide-song off and OK turns it on with the duration carried in the button's tag.
     * On both buttons the switch change is posted 50 ms later instead of being made at once.
     * SONG_LIST_CHANGED is posted for any button id, including ones neither case handles.
     */
    private void onDurationSelected(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                new Handler().postDelayed(this::disableHideSongSwitch, 50);
                Preferences.setHideSong(o(), false);
                tv_hide_short_time.setVisibility(View.GONE);
                break;
            case R.id.btn_ok:
                new Handler().postDelayed(this::enableHideSongSwitch, 50);
                Preferences.setHideSong(o(), true);
                // The tag must be a Long: a null or other type fails on this unboxing cast.
                updateHideSongLabel((long) view.getTag());
                break;
        }
        org.greenrobot.eventbus.c.a().c(new MusicEvent(EventType.SONG_LIST_CHANGED));
    }

    private void enableHideSongSwitch() {
        // Sets the switch only when it is off, so a switch that is already on is not changed
        // again.
        if (!sw_hide_song.isChecked())
            sw_hide_song.setChecked(true);
    }

    private void disableHideSongSwitch() {
        sw_hide_song.setChecked(false);
        tv_hide_short_time.setVisibility(View.GONE);
    }

    /**
     * Consumes the touch so the switch never toggles itself. Turning it off saves at once and
     * refreshes song lists; turning it on only opens the duration dialog, and the switch stays off
     * until OK posts enableHideSongSwitch.
     */
    @OnTouch(R.id.sw_hide_song) public boolean onSwitchHideSong(SwitchCompat sw, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (sw_hide_song.isChecked()) {
                sw_hide_song.setChecked(false);
                Preferences.setHideSong(o(), false);
                org.greenrobot.eventbus.c.a().c(new MusicEvent(EventType.SONG_LIST_CHANGED));
                tv_hide_short_time.setVisibility(View.GONE);
            } else {
                onDurationHideSong();
                tv_hide_short_time.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }

    @OnClick(R.id.ll_settings_sleep_timer) public void onSleepTimer() {
        SleepTimerDialog dialog = new SleepTimerDialog();
        // The dialog reads and writes the sleep-timer duration straight through Preferences; this
        // fragment keeps no copy of it.
        dialog.setListener(new SleepTimerDialog.Listener() {
            @Override
            public long getDuration() {
                return Preferences.getSleepTimer(SettingsFragment.this.o());
            }

            @Override
            public void setDuration(long timeMilli) {
                Preferences.setSleepTimer(SettingsFragment.this.o(), timeMilli);
            }
        });
        dialog.a(r(), "dialog");
    }

    @Override
    public void h() {
        super.h();
        // The presenter is detached before unbind clears the bound view fields, and nothing here
        // may touch those views afterwards.
        presenter.detachView();
        unbinder.unbind();
    }

    @OnClick(R.id.ll_settings_smart_share) public void onClickSmartShare() {
        // Opens the share dialog only when UtilsLib reports a network connection; without one it
        // shows a message and no dialog.
        if (UtilsLib.isNetworkConnect(o())) {
            SmartShareDialog dialog = SmartShareDialog.newInstance();
            dialog.a(r(), "SmartShare");
            dialog.setKeyReceiver(this::sendSmartShare);
        } else {
            MessageUtils.showMessage(context, context.getResources().getString(R.string.smartshare_no_network));
        }
    }

    /**
     * Passes the received key to ReceiverService under "key_extra", then shows a processing
     * message.
     */
    private void sendSmartShare(String key) {
        Intent intent = new Intent(context, ReceiverService.class);
        intent.putExtra("key_extra", key);
        ReceiverService.start(context, intent);
        MessageUtils.showMessage(context, p().getString(R.string.message_processing));
    }
}
