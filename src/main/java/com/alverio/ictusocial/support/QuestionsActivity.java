/*
 * Lists help questions fetched as JSON from a remote endpoint, with pull-to-refresh and a button
 * that starts feedback. loadData sends the request, pareJson turns the response into Question
 * objects inside the list the adapter also holds, and finishLoadData decides whether to show an
 * error and then stops the spinner. Every successful parse stores the raw JSON in preferences. On
 * any error, finishLoadData retries from that stored copy before showing the message.
 */
package com.alverio.ictusocial.support;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.customview.DividerItemDecoration;
import com.alverio.ictusocial.main.BaseActivity;
import com.alverio.ictusocial.main.MyRecyclerScroll;
import com.alverio.ictusocial.note.ListNoteActivity;
import com.alverio.ictusocial.volley.Json;

import com1.util.ThemeUtil;
import com1.util.Var;

import java.util.ArrayList;

public class QuestionsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Preference key for the last JSON text that parsed successfully.
     */
    private static final String KEY_JSON_QUESTIONS = "keyJsonQuestions";

    public static final String TAG = ListNoteActivity.class.getName();
    private ArrayList<Question> list;
    private AdapterQuestion adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions);
        connectView();
        loadData();
    }

    private void connectView() {
        ThemeUtil.setUpToolbar(this, (Toolbar) findViewById(R.id.toolbar), true);
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        rv.setHasFixedSize(false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);
        rv.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        // The same list instance is shared with the adapter; pareJson refills it in place rather
        // than replacing it.
        adapter = new AdapterQuestion(context, list = new ArrayList<>());
        rv.setAdapter(adapter);

        final Animation animationShow = AnimationUtils.loadAnimation(context, R.anim.fab_show);
        final Animation animationHide = AnimationUtils.loadAnimation(context, R.anim.fab_hide);

        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SupportActivity.feedBack(context);
            }
        });
        fab.startAnimation(animationShow);


        rv.addOnScrollListener(new MyRecyclerScroll() {
            @Override
            public void show() {
                fab.startAnimation(animationShow);
                fab.setVisibility(View.VISIBLE);
            }

            @Override
            public void hide() {
                fab.startAnimation(animationHide);
                fab.setVisibility(View.GONE);
            }
        });
        // Pull-to-refresh is enabled only when the first item is fully visible, so pulling down
        // mid-list scrolls instead of refreshing. The listener reads swipeRefreshLayout, which is
        // assigned a few lines below, and scroll callbacks only arrive after connectView has
        // returned.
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

        tvError =(TextView) findViewById(R.id.tvNotify);
    }

    private void loadData() {
        // Posted so the spinner starts once the layout is attached; finishLoadData stops it again.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        final Json jsonData = Json.init(context);
        jsonData.setIsCache(true)
                .setUrl("http://api.example/api/social/v5/index.php/api/questions")
                .setListener(new Json.JsonListener() {
                    @Override
                    public void onFinishLoadJson(String errorMsg, String json, String url) {
                        // A parse error takes precedence over the loader's own error message.
                        String error =pareJson(jsonData, json);
                        finishLoadData(error != null ? error : errorMsg);
                    }
                }).runPost();
    }

    /**
     * Returns null both when s is null and when parsing succeeds; only non-null text that fails to
     * parse yields the load-data error. On success the list is replaced in place and the raw text
     * is cached.
     */
    private String pareJson(Json json, String s) {
        String error = null;
        if (s != null) {
            System.out.println(s);
            ArrayList<Question> temp = Json.fromJson(json, s, new TypeToken<ArrayList<Question>>() {
            }.getType());

            if (temp != null) {
                list.clear();
                list.addAll(temp);
                adapter.notifyDataSetChanged();
                Var.save(context, KEY_JSON_QUESTIONS, s);
            }else {
                error =getString(R.string.error_load_data);
            }
        }
        return error;
    }

    private void finishLoadData(String error) {
        if (error != null) {
            // fall back to the cached questions
            String json =Var.get(context).getString(KEY_JSON_QUESTIONS, null);
            // Example: the request fails with message m and no body, so error is m. A cached copy
            // that parses sets error to null and no message is shown, an empty cache shows m, and
            // a broken cache shows the load-data error.
            if (!TextUtils.isEmpty(json)){
                error =pareJson(null,json);
            }
            if (TextUtils.isEmpty(json) || !TextUtils.isEmpty(error)){
                tvError.setText(error);
                tvError.setVisibility(View.VISIBLE);
            }

        } else {
            tvError.setVisibility(View.GONE);
        }
        if (swipeRefreshLayout != null) {
            System.out.println("finish load");
            // Runs after both the error and the success branch, so the spinner started in loadData
            // is stopped either way.
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 200);
        }
    }

    @Override
    public void onRefresh() {
        // Each pull repeats the full request, and the list is only replaced once a new response
        // parses.
        loadData();
    }
}
