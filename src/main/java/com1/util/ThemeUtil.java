/*
 * Small theme helpers: action-bar setup, refresh colours, dp-to-pixel conversion and reading
 * colours from the current theme.
 */
package com1.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;

import com.alverio.ictusocial.R;

public class ThemeUtil {

    /** Makes the toolbar the action bar; with isBack its arrow goes back. */
    public static void setUpToolbar(final AppCompatActivity activity, Toolbar toolbar, boolean isBack) {
        activity.setSupportActionBar(toolbar);
        // The up arrow is enabled only when an action bar exists after setSupportActionBar; a tap
        // on it runs the activity's back handling.
        if (isBack && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }
    }

    public static void setWwipeRefresColor(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
    }

    public static int dpToPx(Context context, int dp) {
        // The cast truncates the float result, e.g. 3 dp at density 1.5 gives 4.5 and so 4 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int colorPrimary(Context context, int defaultColor) {
        return themeColor(context, R.attr.colorPrimary, defaultColor);
    }

    public static int colorAccent(Context context, int defaultColor) {
        return themeColor(context, R.attr.colorAccent, defaultColor);
    }

    private static int themeColor(Context context, int attr, int defaultColor) {
        // Resolves a single attribute against the context's theme: index 0 is that attribute, and
        // defaultColor is used when the theme has none. The TypedArray must be recycled after use.
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        int color = array.getColor(0, defaultColor);
        array.recycle();
        return color;
    }
}
