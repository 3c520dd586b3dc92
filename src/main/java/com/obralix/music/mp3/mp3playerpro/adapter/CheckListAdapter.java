/*
 * Base ListView adapter for pick lists. Subclasses fill a row's title, subtitle and image in bind,
 * and this class keeps one tick per position in a boolean array. The screen ticks rows through
 * setChecked, and getView draws the checkbox and the chosen mark from that array. resetSelection
 * clears every tick and sizes the array to the current list.
 */
package com.obralix.music.mp3.mp3playerpro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obralix.music.mp3.mp3playerpro.R;

import java.util.List;

/**
 * ListView rows with a title, a subtitle, an image and a tick that the screen sets by position.
 */
public abstract class CheckListAdapter<T> extends BaseAdapter {
    protected final Context context;
    private final List<T> items;
    /**
     * Starts empty, and getView reads positions past its end as unticked, so no setup is needed
     * before the list is shown.
     */
    private boolean[] checked = new boolean[0];

    protected CheckListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    protected abstract void bind(T item, TextView title, TextView subtitle, ImageView image);

    public void setChecked(int position, boolean isChecked) {
        // Grows to the list's current size and keeps the old ticks. For example, length 0 with 5
        // items and setChecked(3, true) gives five slots with only index 3 set.
        if (position >= checked.length) {
            boolean[] grown = new boolean[items.size()];
            System.arraycopy(checked, 0, grown, 0, checked.length);
            checked = grown;
        }
        checked[position] = isChecked;
    }

    public void resetSelection() {
        checked = new boolean[items.size()];
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_song_select, parent, false);
        }
        bind(items.get(position), (TextView) view.findViewById(R.id.tv_item_song_title),
                (TextView) view.findViewById(R.id.tv_item_song_artist),
                (ImageView) view.findViewById(R.id.iv_item_song_avatar));
        // Guards rows added to the list after the array was last sized; they show unticked.
        boolean isChecked = position < checked.length && checked[position];
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_item_song_selected);
        checkBox.setChecked(isChecked);
        // Final copy so the click listener can pass this row view.
        final View row = view;
        // A tap on the box ticks or unticks the row as a tap on the row does.
        checkBox.setOnClickListener(new View.OnClickListener() {
            // Routing through performItemClick lets the list's item-click handler decide the tick,
            // which is then drawn on the next getView; the box's own toggle is not what counts.
            @Override
            public void onClick(View v) {
                ((AdapterView<?>) parent).performItemClick(row, position, getItemId(position));
            }
        });
        // The chosen mark follows the same tick as the box.
        view.findViewById(R.id.iv_item_add_song_chosen).setVisibility(isChecked ? View.VISIBLE : View.GONE);
        return view;
    }
}
