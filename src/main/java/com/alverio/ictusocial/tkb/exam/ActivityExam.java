/*
 * Shows a student's exam schedule as a list and lets the user pick a semester, a session and an
 * exam number from popup menus. Each pick, retry or pull-to-refresh posts a request with the three
 * selected indexes. finishLoadJson parses the option lists, the server's current selection and the
 * exam rows, then pairs each Subject with the TimeTable at the same index into SubjectTime items
 * for ItemDayAdapter. listExam is shared with the adapter, so it is cleared and refilled in place
 * before the adapter is notified. The indexes are read from preferences on create and written back
 * after every response, and the save button writes the last parsed subjects and time tables to the
 * database.
 */
package com.alverio.ictusocial.tkb.exam;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.ads.Ads;
import com.alverio.ictusocial.ads.AdsView;
import com.alverio.ictusocial.calendar.DateAdapter;
import com.alverio.ictusocial.database.WriteDatabase;
import com.alverio.ictusocial.main.BaseActivity;
import com.alverio.ictusocial.object.KeyValue;
import com.alverio.ictusocial.object.User;
import com.alverio.ictusocial.tkb.Subject;
import com.alverio.ictusocial.tkb.SubjectTime;
import com.alverio.ictusocial.tkb.TimeTable;
import com.alverio.ictusocial.tkb.day.ItemDayAdapter;
import com.alverio.ictusocial.volley.Json;

import com1.util.ThemeUtil;
import com1.util.Var;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own pull-to-refresh listener and as the click listener for the three selector
 * labels.
 */
public class ActivityExam extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Each request-building reloadData call cancels pending requests under this tag before posting
     * a new request with it.
     */
    public static final String TAG_EXAM = "TAG_EXAM";

    private User user;

    private ItemDayAdapter adapter;

    /**
     * This is the same instance handed to the adapter in connectView, so it must be changed in
     * place and never reassigned, or the adapter stops seeing updates.
     */
    private ArrayList<SubjectTime> listExam;

    /**
     * Parsed from the same JSON array as lsTimeTable, so entry i of each describes one exam; both
     * stay null until a response with a data array arrives, and saveExam passes them on as they
     * are.
     */
    private ArrayList<Subject> lsSubject;

    private ArrayList<TimeTable> lsTimeTable;

    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView tvKyThi, tvDotThi, tvLanThi;
    /**
     * These stay null until the first successful response, and onClick uses a null listKyThi as
     * the signal to retry loading instead of opening a popup.
     */
    private ArrayList<KeyValue> listKyThi, listDotThi, listLanThi;
    private String kyThiDefault, dotThiDefault, lanThiDefault;

    /**
     * Indexes into the three option lists that are sent with each request.
     */
    private int positionKyThi = 0, positionDotThi = 0, positionLanThi = 0;

    private TextView tvNotify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);

        user = Var.getUser(context);

        listExam = new ArrayList<>();

        // These fallback labels are shown when an option list is empty or the server's current
        // index is past its end.
        dotThiDefault = Var.getString(context, R.string.dot_thi);
        lanThiDefault = Var.getString(context, R.string.lan_thi);
        kyThiDefault = Var.getString(context, R.string.ky_thi);

        positionKyThi = Var.get(context).getInt(Var.KEY_POSITION_KYTHI, 0);
        positionDotThi = Var.get(context).getInt(Var.KEY_POSITION_DOTTHI, 0);
        positionLanThi = Var.get(context).getInt(Var.KEY_POSITION_LANTHI, 0);

        // connectView must run before reloadData, because reloadData uses swipeRefreshLayout and
        // tvNotify, which connectView assigns.
        connectView();

        reloadData();
    }

    private void connectView() {
        tvKyThi = (TextView) findViewById(R.id.tvKyThi);
        tvDotThi = (TextView) findViewById(R.id.tvDotThi);
        tvLanThi = (TextView) findViewById(R.id.tvLanThi);
        connectButton(tvKyThi, tvDotThi, tvLanThi);

        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        rv.setHasFixedSize(false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);

        adapter = new ItemDayAdapter(context, listExam);
        adapter.setIsUseCard(true);
        rv.setAdapter(adapter);

        tvNotify = (TextView) findViewById(R.id.tvNotify);
        // The selector header stays hidden until a response arrives, when finishLoadJson shows it.
        findViewById(R.id.layout_header).setVisibility(View.GONE);
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveExam();
            }
        });

        // Refresh is enabled only while item 0 is fully visible, so a downward drag in a scrolled
        // list scrolls it instead of reloading; for example, with item 3 at the top the position
        // is 3 and refresh is disabled. swipeRefreshLayout is assigned just below, before any
        // scroll event can reach this listener.
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        ThemeUtil.setWwipeRefresColor(swipeRefreshLayout);

        ViewGroup adsLayout = (ViewGroup) findViewById(R.id.adsLayout);

        new AdsView(context)
                .setArrModel(Ads.MODEL_BANNER, Ads.MODEL_TEXT)
                .setPosition(AdsView.POSITION_LICH_THI)
                .load(adsLayout);
    }


    private void connectButton(TextView... arrTv) {
        for (TextView tv : arrTv) {
            tv.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(final View view) {
        // Before any successful load the option lists are null, so a tap on any selector retries
        // the request instead.
        if (listKyThi == null) {
            reloadData();
            return;
        }
        if (view == tvKyThi && listKyThi.size() > 0) {
            showPopup(view, listKyThi);
        } else if (view == tvDotThi && listDotThi != null && listDotThi.size() > 0) {
            showPopup(view, listDotThi);
        } else if (view == tvLanThi && listLanThi != null && listLanThi.size() > 0) {
            showPopup(view, listLanThi);
        }
    }

    private void showPopup(final View view, final ArrayList<KeyValue> listData) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        // Menu item ids are the list indexes, so changeSelect receives the chosen position
        // directly as item.getItemId().
        for (int i = 0; i < listData.size(); i++) {
            popupMenu.getMenu().add(0, i, i, listData.get(i).getTitle());
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                changeSelect(view, item.getItemId());
                return true;
            }
        });
        popupMenu.show();
    }

    private void changeSelect(View view, int position) {
        // Changing the semester resets the session and exam-number indexes to 0, and changing the
        // session resets the exam-number index to 0. The lower selectors then show their default labels until the
        // server answers.
        if (view == tvKyThi && listKyThi.size() > position) {
            positionKyThi = position;
            positionDotThi = 0;
            positionLanThi = 0;
            tvKyThi.setText(listKyThi.get(position).getTitle());
            tvDotThi.setText(dotThiDefault);
            tvLanThi.setText(lanThiDefault);
            listExam.clear();
            reloadData();
        } else if (view == tvDotThi && listDotThi.size() > position) {
            positionDotThi = position;
            positionLanThi = 0;
            tvDotThi.setText(listDotThi.get(position).getTitle());
            tvLanThi.setText(lanThiDefault);
            listExam.clear();
            reloadData();
        } else if (view == tvLanThi && listLanThi.size() > position) {
            // Changing only the exam number keeps the current listExam on screen until the
            // response replaces it.
            positionLanThi = position;
            tvLanThi.setText(listLanThi.get(position).getTitle());
            reloadData();
        }
        // The adapter is notified in every branch so a cleared list disappears at once, before the
        // response arrives.
        adapter.notifyDataSetChanged();
    }

    /**
     * The token and school id go in the POST body, and the three indexes go only in the query
     * string; the listener passes the outcome to finishLoadJson.
     */
    private void reloadData(final int semester, final int examination, final int sessionTest) {

        tvNotify.setVisibility(View.GONE);
        final Json jsonData = Json.init(context);
        jsonData.cancel(TAG_EXAM);
        String url = "https://exam-api.example/api/school/api.php?api=get&path=student-exam-list&semester="+semester+"&examination="+examination+"&session="+sessionTest+"&access-token=" + user.getTokenLogin();
        jsonData.put("access-token", user.getTokenLogin())
                .put("from", user.getIdSchool())
                .setIsCache(true)
                .setUrl(url)
                .setDebug(true)
                .setListener(new Json.JsonListener() {
                    @Override
                    public void onFinishLoadJson(String error, String object, String status) {
                        finishLoadJson(jsonData, error, object, status);
                    }
                })
                .runPost(TAG_EXAM);
    }

    private void reloadData() {
        // setRefreshing is posted to the view's queue rather than called directly, so when the
        // first call comes from onCreate it runs after the view is attached.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        // positionLanThi is sent as "examination" and positionDotThi as "session", so the request
        // parameters line up with the server fields examinationNumber and sessionTest.
        reloadData(positionKyThi, positionLanThi, positionDotThi);
    }

    /**
     * A null object skips parsing and keeps the incoming error. A false status gives no_data, a
     * JSONException gives error_system, and an error-free result that leaves listExam empty gives
     * no_exam.
     */
    public void finishLoadJson(Json jsonData, String error, String object, String status) {
        if (object != null) {
            try {
                JSONObject jsonObject = new JSONObject(object);
                boolean isOk = jsonObject.getBoolean("status");
                if (isOk) {
                    jsonObject = jsonObject.getJSONObject("data");
                    listKyThi = Json.fromJson(jsonData, jsonObject.getJSONArray("semester").toString(), new TypeToken<ArrayList<KeyValue>>() {
                    }.getType());
                    listDotThi = Json.fromJson(jsonData, jsonObject.getJSONArray("sessionTest").toString(), new TypeToken<ArrayList<KeyValue>>() {
                    }.getType());
                    listLanThi = Json.fromJson(jsonData, jsonObject.getJSONArray("examinationNumber").toString(), new TypeToken<ArrayList<KeyValue>>() {
                    }.getType());
                    JSONObject jSubject = jsonObject.getJSONObject("current");
                    int semester = jSubject.getInt("semester");
                    int session = jSubject.getInt("sessionTest");
                    int examination = jSubject.getInt("examinationNumber");
                    // For example, with three semesters a current semester of 2 shows
                    // listKyThi.get(2), while 3 falls back to kyThiDefault.
                    tvKyThi.setText(listKyThi != null && listKyThi.size() > 0 && semester < listKyThi.size() ? listKyThi.get(semester).getTitle() : kyThiDefault);
                    tvDotThi.setText(listDotThi != null && listDotThi.size() > 0 && session < listDotThi.size() ? listDotThi.get(session).getTitle() : dotThiDefault);
                    tvLanThi.setText(listLanThi != null && listLanThi.size() > 0 && examination < listLanThi.size() ? listLanThi.get(examination).getTitle() : lanThiDefault);
                    // Without a data array listExam keeps its previous items, and if it is empty
                    // the no_exam message follows.
                    if (jSubject.has("data")) {
                        object = jSubject.getJSONArray("data").toString();
                        lsSubject = Json.fromJson(jsonData, object, new TypeToken<ArrayList<Subject>>() {
                        }.getType());
                        // The same array is parsed once per type, so every JSON element yields
                        // both a Subject and a TimeTable at the same index.
                        lsTimeTable = Json.fromJson(jsonData, object, new TypeToken<ArrayList<TimeTable>>() {
                        }.getType());
                        if (lsSubject == null || lsTimeTable == null) {
                            error = Var.getString(context, R.string.no_data);
                        } else {
                            listExam.clear();
                            // The loop runs over lsSubject's size and reads lsTimeTable at the
                            // same index.
                            for (int i = 0; i < lsSubject.size(); i++) {
                                listExam.add(new SubjectTime(lsSubject.get(i), lsTimeTable.get(i)));
                                // Each time table is marked as type 1 with its alarm off and the
                                // alarm time set to the exam's day. Its subject id is its index as a string,
                                // for example "0", "1", "2".
                                lsTimeTable.get(i).setType(TimeTable.SUBJECT_SCHOOL_EXAM)
                                        .setTimeAlarm(DateAdapter.init().toDate(lsTimeTable.get(i).getSubjectDate()))
                                        .setAlarmOn(false)
                                        .setSubjectId(String.valueOf(i));
                                // A subject with an empty or null type is labelled "Exam".
                                if (TextUtils.isEmpty(lsSubject.get(i).getSubjectType())) {
                                    lsSubject.get(i).setSubjectType("Exam");
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    error = Var.getString(context, R.string.no_data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                error = Var.getString(context, R.string.error_system);
            }
        }
        if (error == null && listExam.size() == 0) {
            error = Var.getString(context, R.string.no_exam);
        }

        // The header is shown and the indexes are saved after every response, failures included.
        findViewById(R.id.layout_header).setVisibility(View.VISIBLE);
        // The saved values are the indexes that were requested, not the server's current values
        // parsed above.
        Var.save(context, Var.KEY_POSITION_KYTHI, positionKyThi);
        Var.save(context, Var.KEY_POSITION_DOTTHI, positionDotThi);
        Var.save(context, Var.KEY_POSITION_LANTHI, positionLanThi);
        finishLoadData(error);
    }

    private void finishLoadData(String error) {
        // A non-null error is shown in tvNotify; null hides the message.
        if (error != null) {
            tvNotify.setText(error);
            tvNotify.setVisibility(View.VISIBLE);
        } else {
            tvNotify.setVisibility(View.GONE);
        }
        // Hoan tat qua trinh tai du lieu
        if (swipeRefreshLayout != null) {
            System.out.println("finish load");
            // The spinner stops 200 ms after the result is shown.
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 200);
        }
    }

    /**
     * This writes the exam subjects and time tables from the last successful load. On success it
     * notifies UPDATE_TKB so the widget refreshes.
     */
    private void saveExam() {
        // Before any load has filled them, lsSubject and lsTimeTable are still null when passed to
        // writeIntoDataBase.
        WriteDatabase.init()
                .setDatabaseListener(new WriteDatabase.DatabaseListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish(String error) {
                        if (error == null) {
                            Var.sendActionUpdate(context, Var.UPDATE_TKB, Var.ACTION_UPDATE_WIDGET);
                            Var.toast(context, R.string.save_exam_success);
                        } else {
                            // On failure the error text from the database write is shown as a
                            // toast.
                            Var.toast(context, error);
                        }
                    }
                })
                .writeIntoDataBase(lsSubject, lsTimeTable, true);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh repeats the request with the current indexes.
        reloadData();
    }
}
