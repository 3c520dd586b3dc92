/*
 * Fragment that lists songs with selection and hands the chosen ones to IncludeSongsPresenter to
 * be excluded or included. onCreate builds the presenter and attaches this view, onCreateView
 * binds the layout's views, and onViewCreated creates the adapter and asks the presenter to load
 * songs. The presenter answers through setSongs, which refills the shared song list, switches
 * between the list and the empty-state views, and refreshes the adapter. onDestroyView unbinds the
 * views and detaches from the presenter.
 */
package com.obralix.music.ui.exclude.item.include;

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
import com.obralix.music.mp3.mp3playerpro.util.Animations;
import com.obralix.music.mp3.mp3playerpro.util.BannerHelper;
import com.obralix.music.mp3.mp3playerpro.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class IncludeSongsFragment extends BaseExcludeFragment implements IncludeSongsView {

  @BindView(R.id.tv_title_ex_in_songs) TextView tvTitleExInSongs;
  @BindView(R.id.rv_ex_in_songs) RecyclerView rvExInSongs;
  @BindView(R.id.iv_song_no_song) ImageView ivSongNoSong;
  @BindView(R.id.tv_song_no_song) TextView tvSongNoSong;
  @BindView(R.id.ll_ads_container_empty_song) LinearLayout llAdsContainerEmptySong;
  private Unbinder unbinder;
  private SongSelectAdapter adapter;
  /**
   * The same list object is given to the adapter in initViews; setSongs clears and refills it in
   * place rather than replacing it.
   */
  private List<Song> songs = new ArrayList<>();

  private Context context;

  private IncludeSongsPresenter presenter;

  /**
   * @return A new instance of IncludeSongsFragment.
   */
  public static IncludeSongsFragment newInstance() {
    Bundle args = new Bundle();
    IncludeSongsFragment fragment = new IncludeSongsFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Captured once here and reused for the presenter, the adapter and user messages.
    context = getContext();
    presenter = new IncludeSongsPresenter(context);
    presenter.attachView(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_ex_in_songs, container, false);
    unbinder = ButterKnife.bind(this, view);
    return view;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews();
  }

  private void initViews() {
    // The adapter exists only from this point on, which is why applySelection checks it for null.
    adapter = new SongSelectAdapter(context, songs);
    rvExInSongs.setLayoutManager(new LinearLayoutManager(context));
    rvExInSongs.setAdapter(adapter);
    // Songs are requested only after the adapter is set, because setSongs ends by calling
    // adapter.notifyDataSetChanged.
    presenter.loadSongs();

    tvTitleExInSongs.setText(getString(R.string.lbl_select_to_exclude_songs));
    tvSongNoSong.setText(R.string.tab_song_no_song);
  }

  /**
   * Does nothing unless ads are enabled and the list is empty; any exception from adding the
   * banner is printed and swallowed, so a banner failure cannot break the list update.
   */
  @Override public void updateEmptyState() {
    super.updateEmptyState();
    try {
      // With an empty list, show the ad in the empty state and hide the placeholder image while it is visible
      if (AppConfig.adsEnabled && songs.isEmpty()) {
        BannerHelper.addBanner(llAdsContainerEmptySong, Animations.extraBanner);
        if (Animations.extraBanner != null && Animations.extraBanner.getVisibility() == View.VISIBLE) {
          ivSongNoSong.setVisibility(View.GONE);
        } else {
          ivSongNoSong.setVisibility(View.VISIBLE);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void setSongs(List<Song> songs) {
    // A null list is treated like an empty one: with null, the size is 0 and the empty-state views
    // are shown.
    this.songs.clear();
    if (songs != null) {
      this.songs.addAll(songs);
    }

    if (this.songs.size() == 0) {
      tvTitleExInSongs.setVisibility(View.GONE);
      tvSongNoSong.setVisibility(View.VISIBLE);
      ivSongNoSong.setVisibility(View.VISIBLE);
      llAdsContainerEmptySong.setVisibility(View.VISIBLE);

      // Called after the placeholder image is made visible, so it can hide that image again when
      // the banner is showing.
      updateEmptyState();
    } else {
      tvTitleExInSongs.setVisibility(View.VISIBLE);
      tvSongNoSong.setVisibility(View.GONE);
      ivSongNoSong.setVisibility(View.GONE);
      llAdsContainerEmptySong.setVisibility(View.GONE);
    }
    adapter.notifyDataSetChanged();
  }

  @Override
  public void applySelection(boolean isExclude) {
    // When no songs are selected, or the list is not made yet, only a message is shown and the
    // presenter is not called.
    if (adapter == null || adapter.getSelectedSongs().isEmpty()) {
      AppUtils.showMessage(context, R.string.lbl_exclude_songs_selected_empty);
    } else {
      // isExclude is passed through unchanged to decide whether the selected songs are saved as
      // excluded or included.
      presenter.saveSelectedSongs(adapter.getSelectedSongs(), isExclude);
    }
  }

  @Override
  public void clearSelection() {
    // Expects initViews to have run, since the adapter is created there.
    adapter.clearSelection();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Clears the bound view fields; detachView matches the attachView call made in onCreate.
    unbinder.unbind();
    presenter.detachView();
  }
}
