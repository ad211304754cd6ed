/*
 * Shows a single calendar day: an event or quote with its author, the solar and lunar date, the
 * weekday in holiday or normal color over a background picked by weekday, the list of work entries
 * for that date, and an ad. Its arguments are the day string, in DateAdapter's format, and the
 * quote text. The list is filled when the view is built and again whenever an UPDATE_TKB action
 * reaches update.
 */
package com.alverio.ictusocial.tkb.day;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alverio.ictusocial.R;
import com.alverio.ictusocial.ads.Ads;
import com.alverio.ictusocial.ads.AdsView;
import com.alverio.ictusocial.calendar.CalConvert;
import com.alverio.ictusocial.calendar.DateAdapter;
import com.alverio.ictusocial.customview.DividerItemDecoration;
import com.alverio.ictusocial.main.FragmentReceiver;
import com.alverio.ictusocial.tkb.SubjectTime;

import com1.util.Var;

import duc.cal.LunarDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DayFragment extends FragmentReceiver implements View.OnClickListener {
    public static final String TAG = DayFragment.class.getName();
    public static final String DAY_STRING = "day";
    public static final String DANH_NGON = "danhngon";
    /**
     * One drawable per weekday, read as DAY_OF_WEEK - 1, so Sunday (1) uses bg5 and Saturday (7)
     * uses bg7.
     */
    public static int[] bg = new int[]{R.drawable.bg5, R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg6, R.drawable.bg7};

    private Context context;
    private String day, danhNgon;
    private ViewGroup layoutMain;
    private RecyclerView recyclerView;
    /**
     * This list object is shared with the adapter, so updateList changes it in place instead of
     * replacing it.
     */
    private List<SubjectTime> list = new ArrayList<>();
    private TextView tvDanhNgon, tvAuthor, tvSolarDay, tvSolarMonth, tvDayOfWeek, tvLunarDay, tvLunarMonth, tvLunarName;
    private ItemDayAdapter adapter;

    public static DayFragment newInstance(String strDay, String strDanhNgon) {
        DayFragment fragment = new DayFragment();
        Bundle args = new Bundle();
        args.putString(DAY_STRING, strDay);
        args.putString(DANH_NGON, strDanhNgon);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        context = getActivity();
        // The arguments set by newInstance are required, because both values are read without a
        // null check.
        day = getArguments().getString(DAY_STRING);
        danhNgon = getArguments().getString(DANH_NGON);
    }


    @Override
    public void update(String action) {
        // Only UPDATE_TKB reloads the list. This is the action TKBLoader broadcasts after
        // saving.
        if (action.equals(Var.UPDATE_TKB)) {
            Log.d(TAG, "update TKB day");
            updateList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_day, container, false);
        connectView(view);
        return view;
    }

    private void connectView(View view) {
        layoutMain = (ViewGroup) view.findViewById(R.id.layout_main);
        tvDanhNgon = (TextView) view.findViewById(R.id.tv_danhngon);
        tvAuthor = (TextView) view.findViewById(R.id.tv_author);
        tvSolarDay = (TextView) view.findViewById(R.id.tv_solar_day);
        tvSolarMonth = (TextView) view.findViewById(R.id.tv_solar_month);
        tvDayOfWeek = (TextView) view.findViewById(R.id.tv_day_of_week);
        tvLunarDay = (TextView) view.findViewById(R.id.tv_lunar_day);
        tvLunarMonth = (TextView) view.findViewById(R.id.tv_lunar_month);
        tvLunarName = (TextView) view.findViewById(R.id.tv_lunar_name);
        setupRecyclerView(view);
        // Top padding equal to the status bar height keeps the content below the translucent bar
        // set by DayActivity.
        layoutMain.setPadding(0, DayActivity.statusBarHeight, 0, 0);
        setDanhNgon();
        setDataDay();
        // Runs after setupRecyclerView so the adapter exists when the list is first filled.
        updateList();

        ViewGroup adsLayout = (ViewGroup) view.findViewById(R.id.adsLayout);
        new AdsView(context).setArrModel(Ads.MODEL_BANNER, Ads.MODEL_TEXT).setPosition(AdsView.POSITION_LICH_NGAY).load(adsLayout);
    }

    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(false);
        //set layout manager
        LinearLayoutManager llm = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        //set adapter
        adapter = new ItemDayAdapter(context, list);
        recyclerView.setAdapter(adapter);
    }

    private void setDanhNgon() {
        // An event for that date takes the place of the quote and leaves the author empty.
        String event_str = CalConvert.getEvent(context, DateAdapter.init().toDate(day).getTime());
        if (event_str != null) {
            tvDanhNgon.setText(event_str);
            tvAuthor.setText("");
        } else {
            String gasp = context.getResources().getString(R.string.no_author);
            // The quote text is split on "-": "Know thyself-Socrates" shows "Know thyself" with
            // "Socrates", while "A-B-C" or "A" shows "A" with the no_author text, and an empty
            // first part leaves both views unchanged.
            String[] strings = danhNgon.trim().split("-");
            if (strings[0] != null && !strings[0].equals("")) {
                tvDanhNgon.setText(strings[0]);
                if (strings.length == 2 && strings[1] != null && !strings[1].equals("")) {
                    gasp = strings[1];
                }
                tvAuthor.setText(gasp);
            }
        }
    }

    private void setDataDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateAdapter.init().toDate(day).getTime());

        int date = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH starts at 0, so March is 2, which is why 1 is added for display and for
        // the lunar conversion.
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        LunarDate lunar = CalConvert.getLunarDate(date, month + 1, year);


        String dayNames[] = CalConvert.getArrayName(context, CalConvert.LONG, CalConvert.DAY);

        tvSolarDay.setText(date + "");
        tvSolarMonth.setText((month + 1) + " / " + year);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so 1 is subtracted to index dayNames.
        tvDayOfWeek.setText(dayNames[dayOfWeek - 1].toUpperCase());
        tvLunarDay.setText(lunar.getDay() + "");
        tvLunarMonth.setText(lunar.getMonth() + " / " + lunar.getYear());
        tvLunarName.setText(context.getString(R.string.lunar));

        setColorDay();
        setBackgroudDay(dayOfWeek);
    }

    private void setColorDay() {
        int color = Var.getColor(context, R.color.dayColor);
        if (CalConvert.isHoliday(DateAdapter.init().toDate(day).getTime())) {
            color = Var.getColor(context, R.color.holidayColor);
        }
        tvDayOfWeek.setTextColor(color);
        tvSolarDay.setTextColor(color);
        tvSolarMonth.setTextColor(color);
        tvLunarDay.setTextColor(color);
        tvLunarMonth.setTextColor(color);
        tvLunarName.setTextColor(color);
    }

    /**
     * day here is the weekday number from 1 to 7 and hides the date string field of the same name.
     */
    private void setBackgroudDay(int day) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 2 halves both width and height, so the bitmap uses about a quarter of
            // the memory, and an OutOfMemoryError leaves the old background in place.
            options.inSampleSize = 2;
            options.inJustDecodeBounds = false;
            options.inScaled = true;
            Bitmap image = BitmapFactory.decodeResource(getResources(), bg[day - 1], options);
            // setBackground exists from Jelly Bean on, so older versions use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                layoutMain.setBackground(new BitmapDrawable(getResources(), image));
            } else {
                layoutMain.setBackgroundDrawable(new BitmapDrawable(image));
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Log.e("DayFragment", e.getMessage());
        }

    }

    private void updateList() {
        list.clear();
        // Loads the work entries for this date through DayHelper, passing the stored note-source
        // preference flag, which defaults to false.
        list.addAll(DayHelper.getListWork(day, Var.get(context).getBoolean(Var.KEY_IS_USE_FIREBSE_FOR_NOTE, false)));
        // update can arrive before the view and adapter exist, so the refresh is skipped then and
        // the list is filled later by connectView.
        if (adapter != null) adapter.notifyDataSetChanged();

    }


    @Override
    public void onClick(View v) {

    }
}
