/*
 * Binds the fragment's five view fields from an inflated root view by id, each through a required,
 * type-checked lookup, and clears them again on unbind. The fragment's onCreateView creates one of
 * these, and onDestroyView calls unbind.
 */
package com.obralix.music.ui.exclude.item.include;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3playerpro.R;

public class IncludeSongsFragment_ViewBinding implements Unbinder {
  private IncludeSongsFragment target;

  public IncludeSongsFragment_ViewBinding(IncludeSongsFragment target, View source) {
    this.target = target;

    target.tvTitleExInSongs =
        Utils.findRequiredViewAsType(source, R.id.tv_title_ex_in_songs, "field 'tvTitleExInSongs'",
            TextView.class);
    target.rvExInSongs =
        Utils.findRequiredViewAsType(source, R.id.rv_ex_in_songs, "field 'rvExInSongs'",
            RecyclerView.class);
    target.ivSongNoSong =
        Utils.findRequiredViewAsType(source, R.id.iv_song_no_song, "field 'ivSongNoSong'",
            ImageView.class);
    target.tvSongNoSong =
        Utils.findRequiredViewAsType(source, R.id.tv_song_no_song, "field 'tvSongNoSong'",
            TextView.class);
    target.llAdsContainerEmptySong =
        Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty_song,
            "field 'llAdsContainerEmptySong'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    IncludeSongsFragment target = this.target;
    // A second call to unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields leaves the fragment holding no references to the views of the destroyed
    // layout.
    target.tvTitleExInSongs = null;
    target.rvExInSongs = null;
    target.ivSongNoSong = null;
    target.tvSongNoSong = null;
    target.llAdsContainerEmptySong = null;
  }
}
