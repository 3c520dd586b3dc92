/*
 * Assigns the five views of a song-selection row to its ViewHolder's fields by resource id, and
 * clears them again on unbind. Construction binds at once; unbind may be called only once, after
 * which the binding holds no target.
 */
package com.obralix.music.ui.exclude.item;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3playerpro.R;

public class SongSelectAdapter$ViewHolder_ViewBinding implements Unbinder {
	private SongSelectAdapter.ViewHolder target;

	public SongSelectAdapter$ViewHolder_ViewBinding(SongSelectAdapter.ViewHolder target, View source) {
		this.target = target;

		// findRequiredViewAsType throws if the row layout lacks this id, and the quoted field name
		// is used in that error.
		target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
		target.tvItemSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_song_title, "field 'tvItemSongTitle'", TextView.class);
		target.tvItemSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_item_song_artist, "field 'tvItemSongArtist'", TextView.class);
		target.cbItemSongSelected = Utils.findRequiredViewAsType(source, R.id.cb_item_song_selected, "field 'cbItemSongSelected'", AppCompatCheckBox.class);
		target.ivSongSelected = Utils.findRequiredViewAsType(source, R.id.iv_item_add_song_chosen, "field 'ivSongSelected'", ImageView.class);
	}

	@Override
	public void unbind() {
		SongSelectAdapter.ViewHolder target = this.target;
		// A second unbind fails here instead of silently doing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Nulling the fields lets the holder drop its references to the row's views.
		target.ivItemSongAvatar = null;
		target.tvItemSongTitle = null;
		target.tvItemSongArtist = null;
		target.cbItemSongSelected = null;
		target.ivSongSelected = null;
	}
}
