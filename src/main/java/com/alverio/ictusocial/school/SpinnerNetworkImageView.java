package com.alverio.ictusocial.school;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * The network image of a spinner row (a school's logo).
 */
public class SpinnerNetworkImageView extends NetworkImageView {

    public SpinnerNetworkImageView(Context context) {
        super(context);
    }

    public SpinnerNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
