/*
 * One tab of the job list. It reads its URL from the "link" argument, fetches a JSON array of
 * Work, and fills AdapterWork through a list that both objects share. Pulling to refresh reruns
 * the same load. The spinner is switched on when a load starts and off 200 ms after it ends.
 * Pull-to-refresh is enabled only while the first row is fully visible.
 */
package com.alverio.ictusocial.vieclam;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.main.BaseFragment;
import com.alverio.ictusocial.volley.Json;

import com1.util.ThemeUtil;

import java.util.ArrayList;

public class FragmentWork extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener  {
    public static final String TAG = FragmentWork.class.getName();
    /**
     * Argument key: newInstance writes the URL under it and onCreate reads it back.
     */
    public static final String LINK_WORK = "link";
    private SwipeRefreshLayout swipeRefreshLayout;
    private Context context;
    private TextView tvError;
    private String linkWork;
    private AdapterWork adapterWork;
    /**
     * The same list object AdapterWork holds. It is changed only in place, and
     * notifyDataSetChanged follows each change.
     */
    private ArrayList<Work> listWork;

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, TAG);
    }

    public static FragmentWork newInstance(String link) {
        FragmentWork fragmentWork = new FragmentWork();
        Bundle args = new Bundle();
        args.putString(LINK_WORK, link);
        fragmentWork.setArguments(args);
        return fragmentWork;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        context = getActivity();
        Bundle bundle = getArguments();
        // Arguments are set only by newInstance. An instance built any other way has null
        // arguments, and this line then throws.
        linkWork = bundle.getString(LINK_WORK);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        connectView(view);
        // A load starts on every view creation, so returning to the tab after its view was
        // destroyed fetches the list again.
        loadData();
        return view;
    }

    private void connectView(View view) {
        final LinearLayoutManager layoutManagerImportant = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv);
        rv.setHasFixedSize(false);
        rv.setLayoutManager(layoutManagerImportant);
        listWork = new ArrayList<>();
        adapterWork = new AdapterWork(context, listWork);
        rv.setAdapter(adapterWork);
        rv.setNestedScrollingEnabled(false);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh is allowed only while row 0 is completely visible. After a
                // scroll that hides part of row 0, another index is returned and pulling is
                // disabled.
                if (layoutManagerImportant.findFirstCompletelyVisibleItemPosition() == 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });

        // The layout is assigned after the scroll listener is added. That is fine because the
        // listener reads the field only when a scroll happens.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        ThemeUtil.setWwipeRefresColor(swipeRefreshLayout);
        tvError = (TextView) view.findViewById(R.id.tvNotify);

    }


    private void loadData() {
        // Queued with post so setRefreshing runs once the view is attached, rather than inside
        // onCreateView.
        swipeRefreshLayout.post(new Runnable() {
            @Override public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        Json.init(context).setUrl(linkWork).setListener(new Json.JsonListener() {
            @Override public void onFinishLoadJson(String info, String json, String message) {
                // When parsing gives null, the rows already shown are kept and only the notice and
                // spinner are updated.
                ArrayList<Work> list = Json.fromJson(null, json, new TypeToken<ArrayList<Work>>() {
                }.getType());
                if (list != null) {
                    // Clearing and refilling the shared list in place keeps the adapter's
                    // reference valid. Replacing the field would leave the adapter showing the old
                    // list.
                    listWork.clear();
                    listWork.addAll(list);
                    adapterWork.notifyDataSetChanged();
                    System.out.println("work:" + list.size());
                }
                onFinishLoad(info);
            }
        }).run();

    }

    @Override public void onRefresh() {
        loadData();
    }

    /**
     * Shows a non-null error as given or hides the notice, then stops the spinner. The null check
     * guards the case where the layout was never found.
     */
    public void onFinishLoad(String error) {
        if (error != null) {
            tvError.setText(error);
            tvError.setVisibility(View.VISIBLE);
        } else {
            tvError.setVisibility(View.GONE);
        }
        if (swipeRefreshLayout != null) {
            Log.d(TAG, "finish load");
            // The spinner is stopped 200 ms later rather than at once.
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 200);
        }
    }
}
