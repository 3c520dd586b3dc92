/*
 * Feeds the playlist RecyclerView from a list shared with the owning fragment, with one header
 * before the system playlists and another before the user playlists. getItemViewType counts the
 * leading favorite or negative-id playlists and stores that count plus one in systemPlaylistCount.
 * Both holder types then read that field to map positions to list indexes and to print section
 * sizes. Taps on a row or its more button go to the PlaylistActionListener.
 */
package com.obralix.music.ui.playlist.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.data.DataManager;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.pservices.loader.FavoriteSongLoader;
import com.obralix.music.pservices.loader.PlaylistSongLoader;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.ClickListener;
import com.obralix.music.utils.MessageUtils;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private List<Playlist> playlists;
    private PlaylistActionListener listener;
    /**
     * One more than the number of leading system playlists, which makes it the adapter position of
     * the user-section header; it is recomputed on every getItemViewType call.
     */
    private int systemPlaylistCount = 0;

    public PlaylistAdapter(Context context, List<Playlist> playlists, PlaylistActionListener listener) {
        this.context = context;
        this.playlists = playlists;
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 1 is a playlist row; 0, the only other value getItemViewType returns, is a section
        // header.
        if (viewType == 1)
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_playlist, parent, false));
        else {
            return new HViewHolder(LayoutInflater.from(context).inflate(R.layout.item_playlist_header, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Only a leading run counts, because the loop stops at the first playlist that is neither
        // favorite nor negative-id. Example: ids -3, -2, -1, 7, 9 give 4, so positions 0 and 4 are
        // headers, 1-3 are system rows and 5-6 are user rows.
        systemPlaylistCount = 1;
        for (int i = 0; i < playlists.size(); i++) {
            if (playlists.get(i).getFavorite() || playlists.get(i).getId() < 0)
                systemPlaylistCount++;
            else
                break;
        }

        if (position == 0 || position == systemPlaylistCount)
            return 0;
        return 1;
    }


    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        int result = 0;
        if (playlists.size() > 0) {
            // An empty list shows no headers either, so the count is 0 rather than 2.
            result = playlists.size() + 2;
            //= 2 header
        }

        return result;
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.iv_playlist_art)
        ImageView ivPlaylistArt;
        @BindView(R.id.tv_playlist_name)
        TextView tvPlaylistName;
        @BindView(R.id.tv_playlist_info)
        TextView tvPlaylistInfo;
        @BindView(R.id.ib_item_playlist_more)
        ImageButton ibItemPlaylistMore;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void reset() {
            tvPlaylistName.setText("");
            tvPlaylistInfo.setText("");
        }

        @Override
        public void bind(final int position) {
            super.bind(position);
            // Rows before the second header skip one header and rows after it skip two; with
            // systemPlaylistCount 4, position 3 reads index 2 and position 5 reads index 3.
            final Playlist clicked = position > systemPlaylistCount ?
                    playlists.get(position - 2) : playlists.get(position - 1);

            int itemCount;
            // Ids -3, -2 and -1 get live counts: from the favorite loader, from the playlist song
            // loader and from the history count in the database. Any other playlist uses the size
            // of its shown-song list.
            if (clicked.getId() == -3L) {
                itemCount = FavoriteSongLoader.getSongs(context).size();
            } else if (clicked.getId() == -2L) {
                itemCount = PlaylistSongLoader.getSongs(context).size();
            } else if (clicked.getId() == -1L) {
                itemCount = (int) DataManager.getInstance().getDatabaseHelper().getSongCountInHistory();
            } else {
                itemCount = clicked.getSongShowInPlaylist().size();
            }

            String playlistInfo = itemCount + " ";
            // Zero and one both take the singular string.
            playlistInfo += itemCount <= 1 ? context.getString(R.string.info_song_one) : context.getString(R.string.info_song_multi);
            // An empty path is passed when the playlist has no song avatar; the default playlist
            // drawable is given alongside it.
            String artPath = clicked.getSongAvatar() != null ? clicked.getSongAvatar().data : "";
            MessageUtils.loadImage(context,
                    artPath,
                    R.drawable.ic_img_playlist_default, ivPlaylistArt);
            tvPlaylistName.setText(clicked.getShowedPlaylistName());
            tvPlaylistInfo.setText(playlistInfo);

            ibItemPlaylistMore.setOnClickListener(view -> onMoreClicked(clicked, position, view));

            itemView.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (listener != null) {
                        listener.openPlaylist(clicked);
                    }
                }
            });
        }

        private void onMoreClicked(Playlist playlist, int position, View view) {
            if (listener != null) {
                listener.showPopupMenu(view, playlist, position);
            }
        }
    }


    public class HViewHolder extends BaseViewHolder {

        @BindView(com.utility.R.id.title)
        TextView tvTitle;

        public HViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void reset() {
            tvTitle.setText("");
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            if (position == 0) {
                // The system header shows systemPlaylistCount minus one, and the user header shows
                // list size minus systemPlaylistCount plus one; ids -3, -2, -1, 7, 9 give 3 and 2.
                tvTitle.setText(context.getString(R.string.s_system_playlists) + " (" + (systemPlaylistCount - 1) + ")");
            } else {
                tvTitle.setText(context.getString(R.string.s_user_playlists) + " (" + (playlists.size() - systemPlaylistCount + 1) + ")");
            }
        }
    }

}
