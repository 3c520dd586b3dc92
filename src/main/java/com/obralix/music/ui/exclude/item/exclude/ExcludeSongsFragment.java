/*
 * Shows songs in a selectable list so the user can pick songs to include, using a presenter
 * created in onCreate to load them and to act on the selection. Views are bound in onCreateView,
 * and the adapter is built over the fragment's own songs list in onViewCreated; only then are
 * songs requested. The presenter answers through showSongs, which refills that same list and
 * switches between the list and an empty view. saveSelection sends the chosen songs to the
 * presenter, and onDestroyView unbinds the views and detaches the presenter.
 */
package com.obralix.music.ui.exclude.item.exclude;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obralix.music.AppConfig;
import com.obralix.music.mp3.mp3playerpro.model.Song;
import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.ui.exclude.BaseExcludeFragment;
import com.obralix.music.ui.exclude.item.SongSelectAdapter;
import com.obralix.music.mp3.mp3playerpro.util.BannerHelper;
import com.obralix.music.mp3.mp3playerpro.util.Animations;
import com.obralix.music.mp3.mp3playerpro.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ExcludeSongsFragment extends BaseExcludeFragment implements ExcludeSongsView {

    @BindView(R.id.tv_title_ex_in_songs)
    TextView tvTitleExInSongs;
    @BindView(R.id.rv_ex_in_songs)
    RecyclerView rvExInSongs;
    @BindView(R.id.iv_song_no_song)
    ImageView ivSongNoSong;
    @BindView(R.id.tv_song_no_song)
    TextView tvSongNoSong;
    @BindView(R.id.ll_ads_container_empty_song)
    LinearLayout llAdsContainerEmptySong;

    private Context context;
    private Unbinder unbinder;
    private ExcludeSongsPresenter presenter;
    private SongSelectAdapter adapter;
    /**
     * Created once in the constructor and shared with the adapter, so it must be changed in place,
     * never replaced.
     */
    private List<Song> songs;

    public ExcludeSongsFragment() {
        songs = new ArrayList<>();
    }

    public static ExcludeSongsFragment newInstance() {
        Bundle args = new Bundle();

        ExcludeSongsFragment fragment = new ExcludeSongsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // The view is attached here, before onCreateView, so presenter callbacks that touch views
        // only work after setupViews requests songs.
        presenter = new ExcludeSongsPresenter(context);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ex_in_songs, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        // The adapter gets the same list object that showSongs refills.
        adapter = new SongSelectAdapter(context, songs);
        rvExInSongs.setLayoutManager(new LinearLayoutManager(context));
        rvExInSongs.setAdapter(adapter);

        // Requested after setAdapter, because showSongs calls adapter.notifyDataSetChanged and
        // needs the adapter to exist.
        presenter.loadSongs();

        tvTitleExInSongs.setText(getString(R.string.lbl_select_to_include_songs));
        tvSongNoSong.setText(R.string.tab_excluded_no_song);
    }

    @Override
    public void updateEmptyState() {
        super.updateEmptyState();

        // Shows the ad in the empty view and hides the placeholder image while the ad is visible
        try {
            // Nothing is added when ads are off or when songs remain.
            if (AppConfig.adsEnabled && songs.isEmpty()) {
                BannerHelper.addBanner(llAdsContainerEmptySong, Animations.extraBanner);
                if (Animations.extraBanner != null && Animations.extraBanner.getVisibility() == View.VISIBLE) {
                    ivSongNoSong.setVisibility(View.GONE);
                } else {
                    ivSongNoSong.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            // Any failure while adding the banner is printed, and the empty view stays as already
            // set.
            ex.printStackTrace();
        }
    }

    @Override
    public void showSongs(List<Song> songs) {
        // Refilling instead of assigning keeps the adapter pointing at the current data; a null
        // argument leaves the list empty.
        this.songs.clear();
        if (songs != null)
            this.songs.addAll(songs);

        // With no songs, the placeholder, message and ad container are shown. updateEmptyState() then hides the
        // image again if the ad view is visible.
        if (this.songs.size() == 0) {
            tvTitleExInSongs.setVisibility(View.GONE);
            tvSongNoSong.setVisibility(View.VISIBLE);
            ivSongNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);

            updateEmptyState();
        } else {
            tvTitleExInSongs.setVisibility(View.VISIBLE);
            tvSongNoSong.setVisibility(View.GONE);
            ivSongNoSong.setVisibility(View.GONE);
            llAdsContainerEmptySong.setVisibility(View.GONE);
        }

        // Rebinds the rows from the refilled list in both branches.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void saveSelection(boolean isOnlySongList) {
        // An empty selection, or a list not made yet, only shows a message, and nothing is passed
        // to the presenter.
        if (adapter == null || adapter.getSelectedSongs().isEmpty()) {
            AppUtils.showMessage(context, R.string.lbl_include_songs_selected_empty);
        } else {
            List<Song> selectedSongs = adapter.getSelectedSongs();
            // Every selected song gets the same flag value before the list goes to the presenter.
            for (Song song : selectedSongs) song.setExcludeOnlySongList(isOnlySongList);
            presenter.includeSongs(selectedSongs);
        }
    }

    @Override
    public void clearSelection() {
        // Needs the adapter made in setupViews, so this is only valid after onViewCreated.
        adapter.clearSelection();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Afterwards the bound view fields are null, so no later callback may touch them.
        unbinder.unbind();
        presenter.detachView();
    }
}
