package com.alverio.ictusocial.customview;

import android.content.Context;

/**
 * A thin line between the rows of a list, in the given orientation.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    /**
     * Orientation is the support class's HORIZONTAL or VERTICAL value, passed through unchanged.
     */
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
