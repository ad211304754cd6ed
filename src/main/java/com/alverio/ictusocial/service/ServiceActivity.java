/*
 * Shows the service contact list as a full activity. The service id comes from the starting
 * intent, defaults to SERVICE_TAXI, and sets both the toolbar title and the request URL. onCreate
 * connects the views, then reloadData shows the spinner and calls loadData; a swipe calls loadData
 * alone. The callback refills the shared list, notifies the adapter and hands the error message to
 * finishLoadData. That method shows or hides the error text and stops the spinner 200 ms later.
 * The floating button opens AddServiceActivity with the same id.
 */
package com.alverio.ictusocial.service;

import android.content.Intent;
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

public class ServiceActivity extends BaseActivity {

    /**
     * Same instance given to the adapter in connectView; each successful parse clears and refills
     * it.
     */
    private ArrayList<ContactService> list;
    private AdapterService adapter;
    private int serviceId;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvError;

    /**
     * Intent extra key read in onCreate and written again in addService for the next screen.
     */
    public static final String SERVICE_ID = "service";

    // gia tri service id cac service
    public static final int SERVICE_TAXI = 1;
    public static final int SERVICE_XEOM = 2;
    public static final int SERVICE_XEKHACH = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);

        // get service id
        serviceId = getIntent().getIntExtra(SERVICE_ID, SERVICE_TAXI);

        // Without the extra, serviceId falls back to SERVICE_TAXI (1). connectView must precede
        // reloadData, which posts to the swipe layout found there.
        connectView();

        reloadData();
    }

    private void connectView() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        rv.setHasFixedSize(false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        rv.setLayoutManager(layoutManager);
        list = new ArrayList<>();
        adapter = new AdapterService(context,list);
        rv.setAdapter(adapter);

        // Swipe refresh stays enabled only while the item at position 0 is fully visible; any
        // other first position, or -1 when none is fully visible, disables it.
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
        // The gesture shows its own spinner, so only loadData is needed here.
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
        setTitle(getTitleId(serviceId));

        // The button opens the add screen for the id this activity was started with.
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addService();
            }
        });

    }


    /** Add service : taxi, xe khach */
    private void addService() {
        Intent intent = new Intent(context, AddServiceActivity.class);
        intent.putExtra(SERVICE_ID,serviceId);
        startActivity(intent);
    }


    /**
     * Routes the resource-id title to the support action bar and skips it when no bar is set.
     * connectView calls it after setSupportActionBar has installed the toolbar.
     */
    @Override
    public void setTitle(int titleId) {
        if(getSupportActionBar()!=null)
            getSupportActionBar().setTitle(titleId);

    }

    /** get title of toolbar theo serivce id
     * @param id service id
     * @return title name
     */
    public static int getTitleId(int id) {
        // Ids 1, 2 and 3 map to their own strings; anything else, e.g. 7, gives R.string.service,
        // though that id still goes into the request URL.
        int titleId;
        switch (id) {
            case SERVICE_TAXI:
                titleId = R.string.taxi;
                break;
            case SERVICE_XEOM:
                titleId = R.string.xeom;
                break;
            case SERVICE_XEKHACH:
                titleId = R.string.xekhach;
                break;
            default:
                titleId = R.string.service;
                break;
        }
        return titleId;
    }

    /** Load du lieu tu API. Url, post key, post value*/
    private void loadData() {

        // The id is the last query value, so the default id 1 ends the URL with service=1.
        String url = "http://app.example/api/social/v5/index.php/?get=contact&service=" + serviceId;
        final Json jsonData = Json.init(context);
        jsonData.setIsCache(true).setUrl(url).setListener(new Json.JsonListener() {
            @Override
            public void onFinishLoadJson(String errorMessage, String data, String cache) {
                if (data != null) {
                    System.out.println(data);
                    // convert json to ArrayList object
                    Type collitionType = new TypeToken<ArrayList<ContactService>>() {}.getType();
                    // Parsing uses the TypeToken's generic type; a null result keeps the old rows
                    // but still ends the load below.
                    ArrayList<ContactService> listObject
                            = Json.fromJson(jsonData, data, collitionType);
                    if (listObject != null) {
                        list.clear();
                        list.addAll(listObject);
                        adapter.notifyDataSetChanged();
                    }
                }
                // stop load data: progress bar + error message
                finishLoadData(errorMessage);
            }
        }).runPost();
    }

    /**
     * Used for the first load: the post defers the spinner until after layout, then loadData sends
     * the request.
     */
    private void reloadData() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        loadData();

    }

    /**
     * Runs after every response: a non-null message is shown, null hides the error text, and the
     * spinner stops after a 200 ms delay.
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
