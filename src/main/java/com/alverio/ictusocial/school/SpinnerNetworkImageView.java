package com.alverio.ictusocial.school;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * The network image of a spinner row (a school's logo). A spinner builds its rows again on every
 * layout, so a row's image that arrives must not ask for a new layout: the image keeps the size the
 * row gives it and is only redrawn.
 */
public class SpinnerNetworkImageView extends NetworkImageView {
    private boolean settingImage;

    public SpinnerNetworkImageView(Context context) {
        super(context);
    }

    public SpinnerNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // The flag is raised only while the image is set, so the layout request made inside that
        // call is dropped.
        settingImage = true;
        super.setImageBitmap(bitmap);
        settingImage = false;
    }

    @Override
    public void setImageResource(int resId) {
        settingImage = true;
        super.setImageResource(resId);
        settingImage = false;
    }

    @Override
    public void requestLayout() {
        // Layout requests from anything other than setting the image still go through.
        if (!settingImage) {
            super.requestLayout();
        }
    }
}
