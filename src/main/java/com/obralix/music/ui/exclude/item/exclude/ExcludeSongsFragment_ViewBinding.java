/*
 * Binds the fragment's title, song list, empty-state image and text, and ad container to their
 * fields by resource id when constructed. It sets them back to null in unbind, which may run only
 * once.
 */
package com.obralix.music.ui.exclude.item.exclude;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3playerpro.R;

public class ExcludeSongsFragment_ViewBinding implements Unbinder {
	private ExcludeSongsFragment target;

	public ExcludeSongsFragment_ViewBinding(ExcludeSongsFragment target, View source) {
		this.target = target;

		// Each lookup throws if the inflated layout lacks the id, naming the field in the message.
		target.tvTitleExInSongs = Utils.findRequiredViewAsType(source, R.id.tv_title_ex_in_songs, "field 'tvTitleExInSongs'", TextView.class);
		target.rvExInSongs = Utils.findRequiredViewAsType(source, R.id.rv_ex_in_songs, "field 'rvExInSongs'", RecyclerView.class);
		target.ivSongNoSong = Utils.findRequiredViewAsType(source, R.id.iv_song_no_song, "field 'ivSongNoSong'", ImageView.class);
		target.tvSongNoSong = Utils.findRequiredViewAsType(source, R.id.tv_song_no_song, "field 'tvSongNoSong'", TextView.class);
		target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty_song, "field 'llAdsContainerEmptySong'", LinearLayout.class);
	}

	@Override
	public void unbind() {
		ExcludeSongsFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Clearing target first makes any later unbind call throw above.
		this.target = null;

		// The fragment's view fields stay null after this until the next bind.
		target.tvTitleExInSongs = null;
		target.rvExInSongs = null;
		target.ivSongNoSong = null;
		target.tvSongNoSong = null;
		target.llAdsContainerEmptySong = null;
	}
}
