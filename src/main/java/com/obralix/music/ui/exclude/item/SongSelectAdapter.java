/*
 * Lists songs in a RecyclerView with a checkbox per row and keeps the chosen songs in one
 * selectedSongs list shared by all rows. Each row's ViewHolder fills its views from the song at
 * its position and toggles that song in selectedSongs when the row or checkbox is clicked. The
 * whole list is then rebound so every checkbox and marker matches the list. Callers read the
 * selection with getSelectedSongs and reset it with clearSelection.
 */
package com.obralix.music.ui.exclude.item;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.mp3.mp3playerpro.model.Song;
import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.mp3.mp3playerpro.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SongSelectAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    /**
     * The list passed in is kept by reference, so its owner can refill it and call
     * notifyDataSetChanged to show new songs.
     */
    private List<Song> songs;
    /**
     * Membership is tested with contains and remove, so a song counts as selected when Song's
     * equals matches an entry.
     */
    private List<Song> selectedSongs;

    public SongSelectAdapter(Context context, List<Song> songs) {
        selectedSongs = new ArrayList<>();
        this.context = context;
        this.songs = songs;
    }

    /**
     * Returns the live list, not a copy, so changes made through it change the selection.
     */
    public List<Song> getSelectedSongs() {
        return selectedSongs;
    }

    public void clearSelection() {
        selectedSongs.clear();
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_song_select, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.iv_item_song_avatar)
        ImageView ivItemSongAvatar;
        @BindView(R.id.tv_item_song_title)
        TextView tvItemSongTitle;
        @BindView(R.id.tv_item_song_artist)
        TextView tvItemSongArtist;
        @BindView(R.id.cb_item_song_selected)
        AppCompatCheckBox cbItemSongSelected;
        @BindView(R.id.iv_item_add_song_chosen)
        ImageView ivSongSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields from the row view.
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void resetViews() {
            tvItemSongTitle.setText("");
            tvItemSongArtist.setText("");
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            Song song = songs.get(position);
            tvItemSongTitle.setText(song.getTitle());
            tvItemSongArtist.setText(song.getArtist());
            AppUtils.loadSongImage(context, song.getPath(), ivItemSongAvatar);

            // Selection is shown by the visibility of ivSongSelected and by the checkbox, which a
            // recycled row would otherwise keep from the song it showed before.
            cbItemSongSelected.setChecked(selectedSongs.contains(song));
            if (selectedSongs.contains(song)) {
                ivSongSelected.setVisibility(View.VISIBLE);
            } else {
                ivSongSelected.setVisibility(View.GONE);
            }

            // Clicking the checkbox or the whole row toggles the song's selection
            cbItemSongSelected.setOnClickListener(v -> {
                if (selectedSongs.contains(song)) {
                    selectedSongs.remove(song);
                } else {
                    selectedSongs.add(song);
                }
                // Rebinding every row redraws the marker and resyncs each checkbox from
                // selectedSongs.
                notifyDataSetChanged();
            });

            // The row click repeats the checkbox toggle, so tapping anywhere on the row selects or
            // deselects the song.
            itemView.setOnClickListener(v -> {
                if (selectedSongs.contains(song)) {
                    selectedSongs.remove(song);
                } else {
                    selectedSongs.add(song);
                }
                notifyDataSetChanged();
            });
        }
    }


}
