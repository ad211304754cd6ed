/*
 * Loads a schedule of films grouped by day, builds one tab holding a FragmentListFilm per day, and
 * filters the visible tab's list from a search box in the toolbar. onCreate wires the views, then
 * reloadData shows the refresh spinner and calls loadData; a pull-to-refresh calls loadData
 * directly. loadData posts a request through Json, hands the parsed array to reloadTabData and
 * ends in finishLoadData, which shows or hides the error text and stops the spinner. Each search
 * keystroke looks up the adapter of the fragment on the current page.
 */
package com.alverio.ictusocial.service.filmbeta;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alverio.ictusocial.R;
import com.alverio.ictusocial.calendar.DateAdapter;
import com.alverio.ictusocial.main.BaseActivity;
import com.alverio.ictusocial.main.PagerAdapter;
import com.alverio.ictusocial.volley.Json;

import com1.util.ThemeUtil;
import com1.util.Var;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilmActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    private AdapterFilm adapter;

    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvError;

    private ArrayList<Film> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film);

        connectView();

        reloadData();
    }

    private void connectView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar()!= null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        pager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(pager);
        // swipeRefreshLayout is assigned further down; the listener only reads it when a touch
        // arrives, after connectView has returned.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Refresh is turned off while the user touches the pager, so horizontal swipes do
                // not start a pull-to-refresh. It is turned back on on ACTION_UP or ACTION_CANCEL.
                swipeRefreshLayout.setEnabled(false);
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        swipeRefreshLayout.setEnabled(true);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the pager, so paging still works.
                return false;
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        ThemeUtil.setWwipeRefresColor(swipeRefreshLayout);

        tvError = (TextView) findViewById(R.id.tvNotify);
    }

    private void loadData() {
        String url = "http://films.example/api/social/v6/film/get";

        Json.init(context)
                .setIsCache(true)
                .setUrl(url)
                .setListener(new Json.JsonListener() {
                    @Override
                    public void onFinishLoadJson(String error, String json, String urlLoaded) {
                        // A body that is not a JSON array turns into the generic system error;
                        // when json is null, the error passed in by Json is shown unchanged.
                        if (json != null) {
                            try {
                                JSONArray jsonArray = new JSONArray(json);

                                reloadTabData(jsonArray);
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                                error = Var.getString(context, R.string.error_system);
                            }
                        }
                        // This runs on both the success and the failure path, so the spinner stops
                        // and the error view matches the outcome of this load.
                        finishLoadData(error);
                    }
                }).runPost();
    }

    private void reloadData() {
        // The call is posted so setRefreshing runs after the layout is attached, which lets the
        // spinner appear on the first load.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        loadData();
    }

    private void finishLoadData(String error) {
        // A non-null error is shown in tvError; null hides it.
        if (error != null) {
            tvError.setText(error);
            tvError.setVisibility(View.VISIBLE);
        }
        else {
            tvError.setVisibility(View.GONE);
        }

        if (swipeRefreshLayout != null) {
            System.out.println("finish load");
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 200);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.film, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        // search_src_text is the SearchView's own text field, looked up here to set the hint.
        SearchView.SearchAutoComplete autoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        autoComplete.setHint(R.string.search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing extra, because filtering already happened on each text
                // change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // the shown day's list is the one filtered
                adapter = pagerAdapter.getCount() > 0 ? ((FragmentListFilm) pagerAdapter.getItem(pager.getCurrentItem())).getAdapter() : null;
                if (adapter != null) {
                    adapter.getFilter().filter(newText);
                }
                return false;
            }
        });
        searchView.requestFocusFromTouch();
        return true;
    }

    private void reloadTabData(JSONArray jsonArray) {
        // Old tabs are dropped before rebuilding, so a refresh replaces the days instead of
        // appending to them.
        pagerAdapter.clear();
        for (int i = 0 ; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Each element needs a day in yyyy-MM-dd form and a films value; an element
                // missing either one is skipped by the catch below, while the rest still get tabs.
                String day = jsonObject.getString("day");

                Calendar date = DateAdapter.init().toDate(day, "yyyy-MM-dd");

                String tab = toStringDayOfWeek(date);
                // The label is the weekday code, a line break, then day/month; Calendar.MONTH
                // counts from 0, so a MONTH of 2 prints as 3.
                tab = tab + "\n" + date.get(Calendar.DAY_OF_MONTH) + "/" + (date.get(Calendar.MONTH) + 1);

                // getString also returns a nested array as its JSON text, which the fragment then
                // parses into Films.
                FragmentListFilm fragment = FragmentListFilm.newInstance(jsonObject.getString("films"));
                pagerAdapter.add(fragment, tab);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        pagerAdapter.notifyDataSetChanged();
    }

    public static String toStringDayOfWeek(Calendar c) {
        String dow;
        // Sunday gives CN; every other day gives T plus its Calendar constant, so Monday (2) is T2
        // and Saturday (7) is T7.
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case (Calendar.SUNDAY) : {
                dow = "CN";
                break;
            }
            default: {
                dow = "T" + c.get(Calendar.DAY_OF_WEEK);
                break;
            }
        }
        return dow;
    }

}
