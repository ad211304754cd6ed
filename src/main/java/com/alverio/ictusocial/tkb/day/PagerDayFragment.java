/*
 * Pages through days in a ViewPager of NUM_PAGES pages, where page 5000 stands for the date given
 * in the ACTION_DATE argument. A shared Calendar, cal, is moved by the gap between the requested
 * page and oldPosition each time a page fragment is created. Each page is a DayFragment built from
 * that date and a random line read from the danhngon raw resource. today() and reloadData() jump
 * back to page 5000 and make every page rebuild. Instances must come from newInstance, because
 * onCreate reads the argument.
 */
package com.alverio.ictusocial.tkb.day;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alverio.ictusocial.R;
import com.alverio.ictusocial.calendar.DateAdapter;
import com.alverio.ictusocial.note.ActivityNote;

import com1.util.Var;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class PagerDayFragment extends Fragment {

    public static final String ACTION_DATE = "DATE";


    private Context context;
    private ViewPager mPager;
    private DayPagerAdapter mPagerAdapter;
    /**
     * Starting in the middle of 10000 pages leaves about 5000 days of paging in each direction.
     */
    private static final int NUM_PAGES = 10000;
    /**
     * cal holds the date of the page that was created last. oldPosition is the page index that cal
     * stands for.
     */
    private Calendar cal = Calendar.getInstance(), calTemp = Calendar.getInstance();
    private TextView tvToday;

    private int oldPosition = 5000;
    private String dayActionOpen;
    private String today;
    private Random rand = new Random();
    private ArrayList<String> listDanhNgon;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Because the instance is retained, the fields survive a configuration change, and mPager
        // is non-null when onCreateView runs again.
        setRetainInstance(true);
        context = getActivity();

        Bundle bn = getArguments();
        // The arguments are required. Without newInstance, bn is null and this line throws.
        dayActionOpen = bn.getString(ACTION_DATE);
        cal.setTime(DateAdapter.init().toDate(dayActionOpen).getTime());

        today = DateAdapter.init().format(new Date());
        listDanhNgon = readDanhNgon(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_page_day, container, false);
        if (mPager != null) {
            // a rebuilt view opens on the day that was viewed, not on the last page created
            cal.add(Calendar.DATE, mPager.getCurrentItem() - oldPosition);
            oldPosition = mPager.getCurrentItem();
        }
        mPager = (ViewPager) rootView.findViewById(R.id.pager);
        mPagerAdapter = new DayPagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        //for select default page
        mPager.setCurrentItem(oldPosition, false);

        rootView.findViewById(R.id.btn_today).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                today();
            }
        });
        tvToday = (TextView) rootView.findViewById(R.id.tv_today);
        // This shows the first two characters of DateAdapter's formatted date for today.
        tvToday.setText(DateAdapter.init().format(new Date()).substring(0, 2));

        rootView.findViewById(R.id.fabAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page's date is worked out from dayActionOpen and the page offset, not from
                // cal. For example, page 5003 gives dayActionOpen plus 3 days, and the result
                // becomes the new note's date.
                Calendar cal = Calendar.getInstance();
                cal.setTime(DateAdapter.init().toDate(dayActionOpen).getTime());
                cal.add(Calendar.DATE, mPager.getCurrentItem() - 5000);
                ActivityNote.showNoteActivity(context, -1, DateAdapter.init().format(cal.getTime()), true, false, false);
            }
        });
        return rootView;
    }


    public static PagerDayFragment newInstance(String date) {
        Bundle bundle = new Bundle();
        bundle.putString(ACTION_DATE, date);

        PagerDayFragment pagerDayFragment = new PagerDayFragment();
        pagerDayFragment.setArguments(bundle);
        return pagerDayFragment;
    }


    private void today() {
        // Moving dayActionOpen to today keeps the add button's page 5000 in step with cal after
        // the jump.
        dayActionOpen = today;
        tvToday.setText(today.substring(0, 2));
        cal.setTime(new Date());
        reloadData();
        Var.toast(context, context.getResources().getString(R.string.today) + " " + today);
    }

    public void reloadData() {
        calTemp.setTime(cal.getTime());
        // The flag makes the next getItem use cal as it is and reset oldPosition to 5000, instead
        // of adding a page gap.
        mPagerAdapter.isSelectPosition = true;
        mPager.setCurrentItem(5000);
        // Because getItemPosition returns POSITION_NONE, this rebuilds every existing page, so the
        // visible days follow the new cal.
        mPagerAdapter.notifyDataSetChanged();
    }

    class DayPagerAdapter extends FragmentStatePagerAdapter {
        public boolean isSelectPosition = false;

        public DayPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            if (isSelectPosition) {
                oldPosition = 5000;
                isSelectPosition = false;
            } else {
                cal.add(Calendar.DATE, position - oldPosition);
                oldPosition = position;
            }

            // The line list must not be empty, because nextInt(0) throws.
            return DayFragment.newInstance(DateAdapter.init().format(cal.getTime()),
                    listDanhNgon.get(rand.nextInt(listDanhNgon.size())));

        }


        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

    }

    /**
     * Each line of the raw resource becomes one entry. If an IOException occurs, it is printed and
     * the lines read so far are returned.
     */
    public static ArrayList<String> readDanhNgon(Context context) {
        ArrayList<String> arr_content = new ArrayList<>();
        InputStream inputstream = context.getResources().openRawResource(R.raw.danhngon);
        InputStreamReader inputreader = new InputStreamReader(inputstream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line = "";
        try {
            while ((line = buffreader.readLine()) != null) {
                arr_content.add(line);
            }
            inputstream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return arr_content;
    }
}
