/*
 * Holds two callbacks set from outside: the reloader the presenter installs and the listener the
 * screen installs. reload and onSongsMoved run them only when they are present.
 */
package com.obralix.music.ui.exclude;

import android.support.v4.app.Fragment;

/**
 * A page of the exclude screen. Its presenter sets how the page reloads; once songs moved the
 * page tells the screen, which reloads both pages.
 */
public abstract class BaseExcludeFragment extends Fragment {
    private Runnable reloader;
    private Runnable listChangeListener;

    public void setReloader(Runnable reloader) {
        this.reloader = reloader;
    }

    public void setListChangeListener(Runnable listChangeListener) {
        this.listChangeListener = listChangeListener;
    }

    public void reload() {
        // Skips when no reloader is set or the fragment has no view yet or any more, so nothing
        // fills a list that is not there.
        if (reloader != null && getView() != null) {
            reloader.run();
        }
    }

    public void onSongsMoved() {
        if (listChangeListener != null) {
            listChangeListener.run();
        }
    }

    public abstract void clearSelection();

    /**
     * Called when the page shows no song; the pages place their ad there.
     */
    public void updateEmptyState() {
    }
}
