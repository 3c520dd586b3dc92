/*
 * Subclasses that override bind should call super.bind first, so resetViews wipes a recycled row's
 * old content before new data goes in.
 */
package com.obralix.music.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row that clears what it showed before it binds the item at a position.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    protected abstract void resetViews();

    public void bind(int position) {
        resetViews();
    }
}
