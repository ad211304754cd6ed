/*
 * Shows the logged-in user's SMS messages in a single pull-to-refresh list, fetched by email and
 * user ID. The list object is created once in onCreate and reused, while each onCreateView builds
 * a new adapter around it and starts a load. Pull-to-refresh repeats the same load. Each load
 * reports its error, or null, to the parent FragmentChildListener if one is set, then stops the
 * spinner.
 */
package com.alverio.ictusocial.news;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.main.BaseFragment;
import com.alverio.ictusocial.main.FragmentChildListener;
import com.alverio.ictusocial.object.User;
import com.alverio.ictusocial.volley.Json;

import com1.util.ThemeUtil;
import com1.util.Var;

import java.util.ArrayList;

public class FragmentSmsIS extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = FragmentSmsIS.class.getName();
    private Context context;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created once in init and filled in place, so the adapter built in connectView shows the
     * current contents.
     */
    private ArrayList<SmsIS> list;
    private AdapterSmsIs adapter;
    protected FragmentChildListener fragmentListener;

    public FragmentSmsIS() {
    }

    public static FragmentSmsIS newInstance() {
        FragmentSmsIS fragment = new FragmentSmsIS();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // init runs here, so context and list exist before onCreateView uses them.
        init();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        connectView(rootView);
        // Unlike FragmentNews, no spinner is shown for this first load; the spinner appears only
        // when the user pulls.
        loadData();
        return rootView;
    }

    private void init() {
        context = getActivity();
        list = new ArrayList<SmsIS>();
        System.out.println("init");
    }

    private void connectView(View view) {
        final RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv);
        rv.setHasFixedSize(false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);
        adapter = new AdapterSmsIs(context, list);
        rv.setAdapter(adapter);

        // Pull-to-refresh is enabled only while the first item is fully visible; when no item is
        // fully visible the position is -1 and the refresh is disabled.
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (visibleItemCount == 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        ThemeUtil.setWwipeRefresColor(swipeRefreshLayout);

    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof FragmentChildListener) {
            fragmentListener = (FragmentChildListener) parentFragment;
        }
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * Clears the spinner after a 200 ms delay. The null check skips this if connectView has not
     * yet set the field.
     */
    public void onFinishLoad() {
        if (this.swipeRefreshLayout != null) {
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 200);
        }
    }

    private void loadData() {
        User user = Var.getUser(context);
        // With no user, no request runs; the parent is told at once, so it shows the login notice
        // and the spinner stops.
        if (user != null) {
            // The request sends the user's email and ID and is started with run(), while
            // FragmentNews starts its requests with runPost().
            final Json jsonData = Json.init(context);

            jsonData
                    .setUrl("https://social.example/api/social/v5/index.php/api/sms/getsmsbyemail")
                    .put("email", user.getEmail())
                    .put("idUser", user.getId())
                    .setDebug(false)
                    .setListener(new Json.JsonListener() {
                        @Override
                        public void onFinishLoadJson(String error, String json, String extra) {
                            if (json != null) {

                                // The whole response is parsed as one list. When the response is
                                // null or does not parse to a list, the old items stay on screen.
                                ArrayList<SmsIS> mList = Json.fromJson(jsonData, json, new TypeToken<ArrayList<SmsIS>>() {
                                }.getType());
                                if (mList != null) {
                                    list.clear();
                                    list.addAll(mList);
                                    adapter.notifyDataSetChanged();
                                }

                            }
                            // The parent gets Json's error text unchanged, which may be null on
                            // success; the spinner is stopped afterwards in every case.
                            if (fragmentListener != null) {
                                fragmentListener.onFinishLoad(error);
                            }
                            onFinishLoad();
                        }
                    })
                    .run();

        } else {
            if (fragmentListener != null) {
                fragmentListener.onFinishLoad(null);
            }
            onFinishLoad();
        }

    }
}
