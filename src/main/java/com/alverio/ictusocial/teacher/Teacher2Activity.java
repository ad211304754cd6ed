/*
 * Builds the teacher directory screen: a drawer lists the faculties, and a tabbed pager holds one
 * list per department of the chosen faculty. onCreate wires the views in connectView and then
 * calls loadData. loadData fetches a cached JSON array of faculties, fills the drawer list and a
 * flat list of every teacher, and calls finishLoadData to show any error and stop the refresh
 * spinner. Choosing a faculty calls selectKhoa, which rebuilds the pager from the stored faculty
 * JSON. Pull-to-refresh reruns loadData, and the search menu passes the flat teacher list to
 * TeacherSearchActivity.
 */
package com.alverio.ictusocial.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.main.BaseActivity;
import com.alverio.ictusocial.main.PagerAdapter;
import com.alverio.ictusocial.volley.Json;

import com1.util.ThemeUtil;
import com1.util.Var;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Teacher2Activity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
        AdapterView.OnItemClickListener {
    /**
     * Preference key read with a default of true, so the drawer opens by itself only after the
     * first successful load on a device; it is then saved as false.
     */
    public static final String CHECK_FIRST_OPEN_TEACHER_TO_OPEN_MENU = "CHECK_FIRST_OPEN_TEACHER_TO_OPEN_MENU";
    /**
     * Every teacher from every faculty and department, with khoa and bomon filled in; used only to
     * feed search.
     */
    private ArrayList<Teacher> listTeacher = new ArrayList<>();
    /**
     * Faculty names backing the drawer list; index i here matches the faculty object at index i in
     * listJSonObjectKhoa, because both are filled in the same loop.
     */
    private ArrayList<String> listKhoa = new ArrayList<>();
    private ArrayList<JSONObject> listJSonObjectKhoa = new ArrayList<>();
    private ArrayAdapter<String> adapterKhoa;
    private TabLayout tabLayout;
    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    private TextView tvNotify;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True until the first successful parse, so only that load picks faculty 0; later refreshes
     * keep the faculty the user chose.
     */
    private boolean isFirstOpenActivity = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher2);
        connectView();
        loadData();
    }

    private void connectView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        ListView lvKhoa = (ListView) findViewById(R.id.lvKhoa);
        adapterKhoa = new ArrayAdapter<String>(context, R.layout.item_khoa, R.id.tv, listKhoa);
        lvKhoa.setAdapter(adapterKhoa);
        lvKhoa.setOnItemClickListener(this);

        pager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tvNotify = (TextView) findViewById(R.id.tvNotify);

        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(pager);

        // Turns pull-to-refresh off while a finger drags the pager and back on at ACTION_UP or
        // ACTION_CANCEL, so a sideways swipe is not taken as a refresh. Returning false leaves the
        // event to the pager.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefreshLayout.setEnabled(false);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        swipeRefreshLayout.setEnabled(true);
                        break;

                }
                return false;
            }
        });

        findViewById(R.id.tv_user_id).setVisibility(View.GONE);
        findViewById(R.id.tv_user_name).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tvAppVersion)).setText(R.string.listTeacher);

        // Assigned after the pager touch listener that uses it, which works because touches only
        // arrive once connectView has returned.
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        ThemeUtil.setWwipeRefresColor(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        // Posted so the spinner is switched on from the view's message queue once it is attached
        // and shows during the first load; finishLoadData turns it off.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    private void loadData() {
        // A new loader is made for each load, and the same instance is reused below to parse each
        // department's teachers.
        final Json jsonTeacher = Json.init(context);
        jsonTeacher.setIsCache(true).setDebug(false).setUrl("http://api.example/api/social/raw/teacher_list/latest.json").setListener(new Json.JsonListener() {
            @Override
            public void onFinishLoadJson(String errorMessage, String results, String source) {
                // When results is null nothing is cleared, so the drawer and pager keep the data
                // of the last good load and only the error is shown.
                if (results != null) {
                    try {
                        JSONArray array = new JSONArray(results);
                        // All three lists are cleared together so their indexes and contents stay
                        // in step on a refresh.
                        listKhoa.clear();
                        listJSonObjectKhoa.clear();
                        listTeacher.clear();
                        // Expected shape: an array of faculty objects, each with a khoa name and a
                        // list of department objects; each department has a bomon name and its own
                        // list of teachers.
                        for (int xx = 0; xx < array.length(); xx++) {
                            JSONObject object = array.getJSONObject(xx);
                            String khoa = object.getString("khoa");
                            listJSonObjectKhoa.add(object);
                            listKhoa.add(khoa);
                            JSONArray listBoMon = object.getJSONArray("list");
                            for (int yy = 0; yy < listBoMon.length(); yy++) {
                                JSONObject boMon = listBoMon.getJSONObject(yy);
                                String bomon = boMon.getString("bomon");
                                // getString gives the department's teacher list as JSON text,
                                // which Gson then turns into Teacher objects.
                                ArrayList<Teacher> listTeacherBoMon = Json.fromJson(jsonTeacher, boMon.getString("list"), new TypeToken<ArrayList<Teacher>>() {
                                }.getType());
                                if (listTeacherBoMon != null) {
                                    for (Teacher teacher : listTeacherBoMon) {
                                        // Parsed teachers carry no faculty or department, so both
                                        // are copied in from the enclosing objects before the
                                        // teachers join the flat list.
                                        teacher.setKhoa(khoa).setBoMon(bomon);
                                    }
                                    listTeacher.addAll(listTeacherBoMon);
                                }
                            }
                        }
                        // The adapter is backed by listKhoa itself, so a change notice is all it
                        // needs.
                        adapterKhoa.notifyDataSetChanged();
                        if (isFirstOpenActivity) {
                            selectKhoa(0);
                            isFirstOpenActivity = false;
                        }
                        if (Var.get(context).getBoolean(CHECK_FIRST_OPEN_TEACHER_TO_OPEN_MENU, true)) {
                            ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
                            Var.save(context, CHECK_FIRST_OPEN_TEACHER_TO_OPEN_MENU, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error replaces any network message so the user sees a general
                        // error; lists may be left partly filled, and the list is told so.
                        adapterKhoa.notifyDataSetChanged();
                        errorMessage = Var.getString(context, R.string.error_system);
                    }
                }
                finishLoadData(errorMessage);
            }
        }).run();
    }

    /**
     * Shows errorMessage in tvNotify whenever it is non-null, even if results were parsed, and
     * hides tvNotify otherwise; the spinner is stopped 200 ms later.
     */
    private void finishLoadData(String errorMessage) {
        if (errorMessage != null) {
            tvNotify.setText(errorMessage);
            tvNotify.setVisibility(View.VISIBLE);
        } else {
            tvNotify.setVisibility(View.GONE);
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
    public void onBackPressed() {
        // Back first closes an open drawer, and only leaves the screen when the drawer is already
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.teacher2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_search:
                Intent intent = new Intent(context, TeacherSearchActivity.class);
                // Sends every loaded teacher as JSON under the same key FragmentTeacher reads, so
                // an empty list is sent if no load has succeeded yet.
                intent.putExtra(FragmentTeacher.JSON_TEACHER, Json.toJson(listTeacher));
                startActivity(intent);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectKhoa(position);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Sets the title to the faculty name, then replaces all pager tabs with one FragmentTeacher
     * per department. Each tab is titled by bomon and built from that department's teacher JSON
     * text.
     */
    private void selectKhoa(int position) {
        setTitle(listKhoa.get(position));
        JSONObject khoaObject = listJSonObjectKhoa.get(position);
        try {
            JSONArray listBoMon = khoaObject.getJSONArray("list");
            // Cleared first so tabs from the previous faculty do not remain.
            pagerAdapter.clear();
            for (int yy = 0; yy < listBoMon.length(); yy++) {
                JSONObject boMon = listBoMon.getJSONObject(yy);
                pagerAdapter.add(FragmentTeacher.newInstance(boMon.getString("list")), boMon.getString("bomon"));
            }
            pagerAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
