/*
 * Shows the day view for one date inside a fragment frame. onCreate makes the status bar
 * translucent and stores its height, stops AlarmService, shows PagerDayFragment for the date
 * passed in the intent or for today, and runs the online and version check when the widget opened
 * it. showDayActivity is the way in from other screens, and its slide animation is reversed in
 * finish. statusBarHeight is a static field that DayFragment reads for its top padding.
 */
package com.alverio.ictusocial.tkb.day;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.WindowManager;

import com.alverio.ictusocial.R;
import com.alverio.ictusocial.alarm.AlarmService;
import com.alverio.ictusocial.calendar.DateAdapter;
import com.alverio.ictusocial.main.ActivityMain;
import com.alverio.ictusocial.main.BaseActivity;

import java.util.Date;

public class DayActivity extends BaseActivity {
    public final static String OPEN_FROM_MAIN_OR_WIDGET = "OPEN_FROM_MAIN_OR_WIDGET";
    public final static int VAL_OPEN_FROM_MAIN = 0;
    public final static int VAL_OPEN_FROM_WIDGET = 1;

    public final static String TAG = DayActivity.class.getName();

    /**
     * Static so DayFragment can read it, and it stays 0 below KitKat, where the status bar is not
     * made translucent.
     */
    public static int statusBarHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day);

        setupStatusBar();
        // AlarmService is stopped every time this screen is created.
        stopService(new Intent(this, AlarmService.class));
        setHomeFragment();
        checkFromActionOpen();
    }


    private void setHomeFragment() {
        // ACTION_DATE must be in DateAdapter's format. When it is absent, the view shows today.
        String date = getIntent().getStringExtra(PagerDayFragment.ACTION_DATE);
        if (date == null) {
            date = DateAdapter.init().format(new Date());
        }

        setFragment(PagerDayFragment.newInstance(date));
    }

    private void checkFromActionOpen() {
        // A missing extra counts as opened from the main screen, so only widget launches trigger
        // the online and version check.
        int from = getIntent().getIntExtra(OPEN_FROM_MAIN_OR_WIDGET, VAL_OPEN_FROM_MAIN);
        if (from == VAL_OPEN_FROM_WIDGET) {
            ActivityMain.checkOnlineAndVersion(context);
            Log.d(TAG, "open from widget");
        } else {
            Log.d(TAG, "open from main");
        }
    }

    /**
     * Replaces whatever is in R.id.frame, with the new fragment sliding in from the bottom, and
     * commit schedules the change rather than running it at once.
     */
    public void setFragment(Fragment frag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.bottom_in, R.anim.top_out);
        transaction.replace(R.id.frame, frag);
        transaction.commit();
    }

    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            statusBarHeight = getStatusBarHeight();
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name, and the height stays 0 when
        // that resource does not exist.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Marks the launch as coming from the main screen, and the slide animation only works when
     * context is an Activity, because any other context makes the cast fail and the error is just
     * printed.
     */
    public static void showDayActivity(Context context, String day) {
        Intent intent = new Intent(context, DayActivity.class);
        intent.putExtra(PagerDayFragment.ACTION_DATE, day);
        intent.putExtra(OPEN_FROM_MAIN_OR_WIDGET, VAL_OPEN_FROM_MAIN);
        context.startActivity(intent);
        try {
            ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the opposite of the slide used in showDayActivity, so the screen leaves in the
        // direction it came from.
        this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }


}
