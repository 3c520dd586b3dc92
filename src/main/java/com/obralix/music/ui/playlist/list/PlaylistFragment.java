/*
 * Shows the user's playlists in a RecyclerView with a search bar, a sort menu, an add-playlist
 * dialog and the main activity's floating menu, and opens a playlist's details in a child
 * container. The presenter is attached to each new view and loads or filters playlists. It answers
 * through showPlaylists, which refills the single list the adapter was built on. Every text edit
 * updates searchQuery and starts a new search, so the title shows a count only while no query is
 * set. An empty result switches to the empty view, where onResume may place an ad.
 */
package com.obralix.music.ui.playlist.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.obralix.music.AppConfig;
import com.obralix.music.data.local.prefs.Preferences;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.menu.PlaylistPopupMenu;
import com.obralix.music.menu.SortMenu;
import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.playlist.details.PlaylistDetailsFragment;
import com.obralix.music.utils.AdsManager;
import com.obralix.music.utils.FragmentUtils;
import com.obralix.music.utils.MessageUtils;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends BaseFragment implements PlaylistView {

    @BindView(R.id.rv_playlist)
    RecyclerView rvPlaylist;
    @BindView(R.id.swipe_refresh_playlist)
    SwipeRefreshLayout swipeRefreshPlaylist;
    @BindView(R.id.iv_no_data)
    ImageView ivPlaylistNoPlaylist;
    @BindView(R.id.tv_no_data)
    TextView tvPlaylistNoPlaylist;
    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptyPlaylist;
    @BindView(R.id.actv_song_search_track)
    AutoCompleteTextView actvPlayListSearch;
    @BindView(R.id.btn_sort_list)
    View btnSortList;
    @BindView(R.id.box_search)
    View boxPlayListSearch;
    @BindView(R.id.rl_song_search)
    RelativeLayout rlPlayListSearch;
    @BindView(R.id.txt_search_title)
    TextView tvPlayListSearchTitle;
    @BindView(R.id.ib_song_search)
    ImageView ibPlayListSearch;

    private Unbinder unbinder;
    private PlaylistPresenter presenter;

    private Context context;
    private View rootView;
    private PlaylistAdapter adapter;
    /**
     * Shared with the adapter: it is only cleared and refilled in place, never reassigned, so the
     * adapter always sees the current contents.
     */
    private List<Playlist> playlists = new ArrayList<>();
    private SortMenu sortMenu;
    private PlaylistPopupMenu popupMenu;
    private MaterialDialog addPlaylistDialog;

    /**
     * Mirrors the search text; while it is empty, showPlaylists puts the playlist count into the
     * title and hint.
     */
    private String searchQuery = "";

    private FloatingActionMenu fabMenu;
    /**
     * Set while a playlist's details are open so that onResume and onBackPressed can reach them;
     * onBackPressed clears it again.
     */
    private PlaylistDetailsFragment detailsFragment;

    public static PlaylistFragment newInstance() {
        Bundle bundle = new Bundle();
        PlaylistFragment fragment = new PlaylistFragment();
        fragment.g(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = m();
        // The presenter is made here; it is attached to each new view in onCreateView and
        // detached in onDestroyView.
        presenter = new PlaylistPresenter(context);
        sortMenu = new SortMenu(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_playlist, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Before the search text is restored below, which runs a search.
        presenter.attachView(this);

        ivPlaylistNoPlaylist.setImageResource(R.drawable.ic_no_playlist);
        tvPlaylistNoPlaylist.setText(R.string.tab_playlist_no_playlist);

        if (u()) {
            if (am() instanceof MainActivity) {
                // The floating menu belongs to MainActivity, so under any other host fabMenu stays
                // null.
                fabMenu = ((MainActivity) am()).fabCreatePlaylist;
                fabMenu.findViewById(R.id.fab_add_playlist).setOnClickListener((v) -> onAddPlaylistClick(v));

                // The smart-playlist button shows the action a tap would take: the hide icon while
                // smart playlists are shown, the show icon otherwise.
                if (Preferences.isSmartPlaylistShown(context)) {
                    ((FloatingActionButton) fabMenu.findViewById(R.id.fab_smart_playlist)).setImageResource(R.drawable.ic_hide_playlist);
                } else {
                    ((FloatingActionButton) fabMenu.findViewById(R.id.fab_smart_playlist)).setImageResource(R.drawable.ic_show_playlist);
                }
                fabMenu.findViewById(R.id.fab_smart_playlist).setOnClickListener((v) -> onSmartPlaylistClick(v));
            }
        }

        // Restoring the text fires onPlayListTextChanged, which sets searchQuery and runs the
        // search; onPlayListSearch then toggles the search bar so that the restored query can be
        // seen.
        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString("searchText"))) {
            actvPlayListSearch.setText(savedInstanceState.getString("searchText"));
            onPlayListSearch();
        }
        return rootView;
    }

    private void onAddPlaylistClick(View view) {
        showAddPlaylistDialog();
        fabMenu.c(true);
    }

    private void onSmartPlaylistClick(View view) {
        if (Preferences.isSmartPlaylistShown(context)) {
            Preferences.hideSmartPlaylist(context);
            ((FloatingActionButton) fabMenu.findViewById(R.id.fab_smart_playlist)).setImageResource(R.drawable.ic_show_playlist);
        } else {
            Preferences.showSmartPlaylist(context);
            ((FloatingActionButton) fabMenu.findViewById(R.id.fab_smart_playlist)).setImageResource(R.drawable.ic_hide_playlist);
        }
        // The list is reloaded so that the new smart-playlist setting takes effect at once.
        presenter.loadPlaylists();
        fabMenu.c(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key must match the one read back in onCreateView. searchQuery follows every change
        // of the search text and, unlike the text view, is still there once the view is gone.
        outState.putString("searchText", searchQuery);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // fabMenu is null until onCreateView finds it, and a pager can deliver this hint before
        // that happens.
        if (fabMenu != null) {
            if (!isVisibleToUser) {
                fabMenu.setVisibility(View.GONE);
            } else if (r().a(R.id.fr_playlist_details) == null) {
                fabMenu.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        tvPlayListSearchTitle.setText(R.string.title_search_playlist);
        actvPlayListSearch.setHint(R.string.title_search_playlist);

        // The adapter gets the fragment as its listener and the shared playlists list;
        // loadPlaylists then fills that list through showPlaylists.
        adapter = new PlaylistAdapter(context, playlists, this);
        rvPlaylist.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rvPlaylist.setAdapter(adapter);

        // Pull-to-refresh reloads through the presenter, and showPlaylists ends the refresh
        // spinner when the answer comes back.
        swipeRefreshPlaylist.setOnRefreshListener(() -> onRefresh());
        presenter.loadPlaylists();

        setupSearch();
    }

    private void onRefresh() {
        presenter.loadPlaylists();
    }

    private void setupSearch() {
        MessageUtils.setKeyboardVisible(o(), false);
        actvPlayListSearch.getBackground().setColorFilter(ContextCompat.getColor(o(), R.color.white), PorterDuff.Mode.SRC_IN);
        actvPlayListSearch.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any of these five keyboard actions runs the search, hides the keyboard and refocuses the
        // field after 200 ms; returning false still lets the default handling run.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_GO ||
                actionId == EditorInfo.IME_ACTION_NEXT ||
                actionId == EditorInfo.IME_ACTION_SEND) {

            searchPlaylists(actvPlayListSearch.getText().toString());
            UtilsLib.showOrHideKeyboard(am(), false);

            new Handler().postDelayed(() -> focusSearchField(), 200);
        }
        return false;
    }

    private void focusSearchField() {
        actvPlayListSearch.requestFocus();
    }

    private void searchPlaylists(String query) {
        presenter.search(query);
    }

    private void updateEmptyView(boolean isEmpty) {
        // An empty list hides the sort button and shows the empty image, text and ad container;
        // onResume is then called so that its ad code can fill that container.
        if (isEmpty) {
            btnSortList.setVisibility(View.GONE);
            tvPlaylistNoPlaylist.setVisibility(View.VISIBLE);
            ivPlaylistNoPlaylist.setVisibility(View.VISIBLE);
            llAdsContainerEmptyPlaylist.setVisibility(View.VISIBLE);
            onResume();
        } else {
            btnSortList.setVisibility(View.VISIBLE);
            tvPlaylistNoPlaylist.setVisibility(View.GONE);
            ivPlaylistNoPlaylist.setVisibility(View.GONE);
            llAdsContainerEmptyPlaylist.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (AppConfig.adsEnabled && A()) {
                // While details are open they take over the ad handling; otherwise an ad is placed
                // only for an empty list whose container is bound.
                if (detailsFragment != null && detailsFragment.u()) {
                    detailsFragment.onResume();
                } else if (playlists.isEmpty() && llAdsContainerEmptyPlaylist != null) {

                    try {
                        // With no helper, no ad view, or an ad view that is not visible, the empty
                        // image stays; otherwise the image is hidden and the ad view is added to
                        // the empty container.
                        if (AdsManager.adHelper == null || AdsManager.adHelper.getAdView() == null || AdsManager.adHelper.getAdView().getVisibility() != View.VISIBLE) {
                            ivPlaylistNoPlaylist.setVisibility(View.VISIBLE);
                        } else {
                            ivPlaylistNoPlaylist.setVisibility(View.GONE);
                            AdsManager.adHelper.addAdView(llAdsContainerEmptyPlaylist);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showPlaylists(List<Playlist> list) {
        if (swipeRefreshPlaylist.b()) {
            swipeRefreshPlaylist.setRefreshing(false);
        }

        playlists.clear();
        // A null list is treated as empty.
        if (list != null) {
            playlists.addAll(list);
        }

        notifyAdapter(rvPlaylist, adapter);

        // When the list is not empty, the title and hint get the count only while searchQuery is
        // empty; during a search they keep their earlier text. Example: five playlists and no
        // query give the title followed by " (5)".
        if (playlists.isEmpty()) {
            tvPlayListSearchTitle.setText(R.string.title_search_playlist);
            actvPlayListSearch.setHint(R.string.title_search_playlist);
            updateEmptyView(true);
        } else {
            updateEmptyView(false);
            if (TextUtils.isEmpty(searchQuery)) {
                tvPlayListSearchTitle.setText(context.getString(R.string.title_search_playlist) + " (" + playlists.size() + ")");
                actvPlayListSearch.setHint(context.getString(R.string.title_search_playlist) + " (" + playlists.size() + ")");
            }
        }
    }

    @Override
    public void openPlaylist(Playlist playlist) {
        // The details fragment is keyed by playlist id and goes into the details container; the
        // floating menu is hidden while it is open.
        detailsFragment = PlaylistDetailsFragment.newInstance(playlist.getId());
        fabMenu.setVisibility(View.GONE);
        FragmentUtils.addFragment(detailsFragment, true, "PLAYLIST_DETAILS", r(), R.id.fr_playlist_details);
    }

    @Override
    public void showPopupMenu(View anchor, Playlist playlist, int position) {
        // One popup menu is created on first use and then reused for every row.
        if (popupMenu == null) {
            popupMenu = new PlaylistPopupMenu(context);
        }
        popupMenu.show(anchor, playlist);
    }


    @OnClick(R.id.btn_sort_list)
    void sortListPlayList() {
        sortMenu.show(btnSortList, "PLAYLIST");
    }


    void showAddPlaylistDialog() {
        // A second tap while the dialog is showing does nothing, so dialogs never stack.
        if (addPlaylistDialog != null && addPlaylistDialog.isShowing()) return;

        addPlaylistDialog = new MaterialDialog
                .Builder(context)
                .a(R.string.add_new_playlist_title)
                .a(false)
                .h(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .a(context.getString(R.string.add_new_playlist_hint), "",
                        (dialog, input) -> {
                            onPlaylistNameInput(dialog, input);
                        })
                .f(R.string.msg_cancel)
                .b((dialog, which) -> onAddPlaylistCancelled(dialog, which))
                .d(R.string.msg_add)
                .c(false)
                .a((dialog, which) -> onAddPlaylistConfirmed(dialog, which))
                .c();
        // Keeps the name field inline rather than in a full-screen extract editor in landscape.
        addPlaylistDialog.g().setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        addPlaylistDialog.show();
    }

    private static void onPlaylistNameInput(MaterialDialog dialog, CharSequence input) {
    }

    private void onAddPlaylistCancelled(MaterialDialog dialog, DialogAction which) {
        // The keyboard is hidden before the dialog goes away.
        UtilsLib.hideKeyboard(context, dialog.g());
        dialog.dismiss();
    }

    private void onAddPlaylistConfirmed(MaterialDialog dialog, DialogAction which) {
        // The name is trimmed, so "  Rock " is checked and passed on as "Rock". An empty or
        // already used name shows a toast and returns before dismiss, which leaves the dialog open
        // for another try.
        String newPlaylistName = dialog.g().getText().toString().trim();
        if (newPlaylistName.isEmpty()) {
            MessageUtils.showToast(context, R.string.msg_playlist_name_empty);
            return;
        }

        if (presenter.isPlaylistNameExist(newPlaylistName)) {
            MessageUtils.showToast(context, R.string.msg_playlist_name_exist);
            return;
        }

        presenter.addPlaylist(newPlaylistName);
        dialog.dismiss();
    }

    @OnClick(R.id.btn_clear_search)
    void onCleaPlayListSearch() {
        // Clearing takes two taps. A non-empty field is emptied first, which runs the search again
        // with an empty query; a tap on an empty field then closes the search bar and brings back
        // the title.
        if (actvPlayListSearch.getText() == null || actvPlayListSearch.getText().toString().isEmpty()) {
            tvPlayListSearchTitle.setVisibility(View.VISIBLE);
            rlPlayListSearch.setVisibility(View.GONE);
            ibPlayListSearch.setClickable(true);
            MessageUtils.setKeyboardVisible(o(), false);
        } else
            actvPlayListSearch.setText(null);
    }

    @OnClick({R.id.ib_song_search, R.id.txt_search_title})
    void onPlayListSearch() {

        // While the bar is open, the title is gone and the search icon is not clickable, so only
        // the clear button closes the bar and makes the icon clickable again.
        if (rlPlayListSearch.getVisibility() == View.GONE) {
            rlPlayListSearch.setVisibility(View.VISIBLE);
            actvPlayListSearch.requestFocus();
            MessageUtils.setKeyboardVisible(o(), true);
            tvPlayListSearchTitle.setVisibility(View.GONE);
            ibPlayListSearch.setClickable(false);
        } else {
            rlPlayListSearch.setVisibility(View.GONE);
            tvPlayListSearchTitle.setVisibility(View.VISIBLE);
            MessageUtils.setKeyboardVisible(o(), false);
        }
    }

    @OnTextChanged(R.id.actv_song_search_track)
    void onPlayListTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit, including the setText calls from restore and clear, updates searchQuery and
        // asks the presenter for matches.
        searchQuery = s.toString();
        searchPlaylists(s.toString());
    }


    @Override
    public synchronized boolean onBackPressed() {
        // After the call on it, the reference is dropped so that onResume no longer forwards to
        // the details fragment.
        if (detailsFragment != null) {
            detailsFragment.E();
            detailsFragment = null;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An open add-playlist dialog would leak its window with the old context.
        if (addPlaylistDialog != null) {
            addPlaylistDialog.dismiss();
        }
        unbinder.unbind();
        presenter.detachView();
    }

}
