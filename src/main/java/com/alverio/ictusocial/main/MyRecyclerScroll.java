/*
 * Sums vertical scroll only in the direction that would flip the state, and fires the callback
 * once that sum passes THRESHOLD pixels.
 */
package com.alverio.ictusocial.main;

import android.support.v7.widget.RecyclerView;

/**
 * Calls hide() once when the list scrolls down and show() once when it scrolls back up.
 */
public abstract class MyRecyclerScroll extends RecyclerView.OnScrollListener {
    private static final int THRESHOLD = 20;
    private int scrolled = 0;
    private boolean visible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if ((visible && dy > 0) || (!visible && dy < 0)) {
            scrolled += dy;
        }
        // Example: while visible, dy of 15 then 10 makes scrolled 25, which is over 20, so hide
        // runs and the sum restarts at 0.
        if (visible && scrolled > THRESHOLD) {
            hide();
            visible = false;
            scrolled = 0;
        } else if (!visible && scrolled < -THRESHOLD) {
            show();
            visible = true;
            scrolled = 0;
        }
    }

    public abstract void show();

    public abstract void hide();
}
