/*
 * Shows a list of MyApp entries fetched from one fixed URL, with pull-to-refresh and a toolbar
 * back arrow. onCreate connects the views and then calls reloadData, which turns the spinner on
 * and starts the load; swipes call loadData directly. The response callback refills the list
 * instance the adapter was given and notifies it. finishLoadData then sets the error text and
 * turns the spinner off after 200 ms.
 */
package com.alverio.ictusocial.service;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.main.BaseActivity;
import com.alverio.ictusocial.volley.Json;

import com1.util.ThemeUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyAppActivity extends BaseActivity {

    /**
     * Created once in connectView and passed to the adapter; every successful parse clears and
     * refills it.
     */
    private ArrayList<MyApp> listApp;
    private AdapterMyApp adapter;

    private TextView tvError;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_app);

        // Must run before reloadData, which posts to the swipe layout that connectView looks up.
        connectView();

        reloadData();
    }



    private void connectView() {

        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        rv.setHasFixedSize(false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        rv.setLayoutManager(layoutManager);
        listApp = new ArrayList<>();
        adapter = new AdapterMyApp(context,listApp);
        rv.setAdapter(adapter);

        // Refresh is enabled only while position 0 is the first completely visible item; a result
        // of 2, or -1 when no row is fully visible, disables it.
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(layoutManager.findFirstCompletelyVisibleItemPosition() == 0)
                    swipeRefreshLayout.setEnabled(true);
                else
                    swipeRefreshLayout.setEnabled(false);
            }
        });


        swipeRefreshLayout= (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        // The gesture already shows the spinner, so the listener skips reloadData and loads
        // directly.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        ThemeUtil.setWwipeRefresColor(swipeRefreshLayout);

        // Notify layout error
        tvError = (TextView) findViewById(R.id.tvNotify);

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is null-checked before enabling the up arrow; tapping the navigation icon
        // acts like the back key.
        if(getSupportActionBar()!=null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    private void reloadData() {
        // Posted so the spinner is set after layout, since this first runs from onCreate.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        loadData();

    }

    private void loadData() {

        String url = "http://app.example/api/social/v5/index.php/Myapp";
        final Json jsonData = Json.init(context);
        jsonData.setIsCache(true).setUrl(url).setListener(new Json.JsonListener() {
            @Override
            public void onFinishLoadJson(String errorMessage, String data, String cache) {
                if (data != null) {
                    System.out.println(data);
                    // convert json to ArrayList object
                    Type collitionType = new TypeToken<ArrayList<MyApp>>() {}.getType();
                    ArrayList<MyApp> listObject
                            = Json.fromJson(jsonData, data, collitionType);
                    if (listObject != null) {
                        listApp.clear();
                        listApp.addAll(listObject);
                        adapter.notifyDataSetChanged();
                    }
                }
                // stop load data: progress bar + error message
                finishLoadData(errorMessage);
            }
        }).runPost();
    }


    /**
     * A non-null message fills and shows the error text, while null hides it; stopping the spinner
     * waits 200 ms.
     */
    private void finishLoadData(String errorMess) {
        if (errorMess != null) {
            tvError.setText(errorMess);
            tvError.setVisibility(View.VISIBLE);
        } else {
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

}
