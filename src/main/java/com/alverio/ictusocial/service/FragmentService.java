/*
 * Shows a swipe-refreshable, searchable list of contacts for one service id inside a fragment.
 * newInstance stores the id in the arguments, onCreate reads it, and onCreateView wires the views
 * before the first load, because loadData and finishLoadData use the swipe layout and error text
 * that connectView sets up. Each load sends a request whose URL carries the service id. Its
 * callback refills the shared list in place, notifies the adapter, then shows or hides the error
 * text and stops the spinner. The search box filters through the adapter, and the floating button
 * opens AddServiceActivity with the same id.
 */
package com.alverio.ictusocial.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.customview.DividerItemDecoration;
import com.alverio.ictusocial.main.BaseFragment;
import com.alverio.ictusocial.volley.Json;

import com1.util.ThemeUtil;
import com1.util.Var;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FragmentService extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Fully qualified class name, used both as the log tag and as the logged message on each
     * resume.
     */
    public static final String TAG = FragmentService.class.getName();
    /**
     * Key for the service id in the fragment arguments and in the extra sent to
     * AddServiceActivity; it holds the same value as ServiceActivity.SERVICE_ID.
     */
    public static final String SERVICE_ID = "service";

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, TAG);
    }

    /**
     * Assigned from getActivity() in onCreate, so it is null before that; it builds the layout
     * manager, adapter, request and intent.
     */
    private Context context;

    /**
     * Handed to the adapter once in connectView; loads clear and refill this same instance instead
     * of assigning a new list.
     */
    private ArrayList<ContactService> list;
    private AdapterService adapter;
    /**
     * Read from the arguments; it selects the rows in the request URL and is forwarded to
     * AddServiceActivity.
     */
    private int serviceId;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvError;

    /**
     * Puts the id into the arguments bundle, which the framework keeps across recreation. onCreate
     * reads the arguments without a null check, so the fragment must be built here. Example:
     * newInstance(3) gives arguments {service=3}.
     */
    public static FragmentService newInstance(int id) {
        FragmentService fragmentService = new FragmentService();
        Bundle args = new Bundle();
        args.putInt(SERVICE_ID,id);
        fragmentService.setArguments(args);
        return fragmentService;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        context = getActivity();
        serviceId = getArguments().getInt(SERVICE_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Views are connected before loadData, since the load at once posts to the swipe layout
        // and its callback touches the adapter and error text.
        View rootView = inflater.inflate(R.layout.fragment_service, container, false);
        connectView(rootView);
        loadData();
        return rootView;
    }

    private void connectView(View rootView) {
        RecyclerView rvService = (RecyclerView) rootView.findViewById(R.id.rv);
        rvService.setHasFixedSize(false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false);
        rvService.setLayoutManager(layoutManager);

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), 1);
        rvService.addItemDecoration(itemDecoration);


        list = new ArrayList<>();
        adapter = new AdapterService(context,list);
        rvService.setAdapter(adapter);
        // Pull-to-refresh is allowed only while position 0 is fully visible. If item 4 is the
        // first fully visible row, the call returns 4 and the gesture is disabled; it returns -1,
        // also disabling it, when no row is fully visible. The swipe layout is assigned below,
        // which works because this only runs on later scrolls.
        rvService.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(layoutManager.findFirstCompletelyVisibleItemPosition() == 0)
                    swipeRefreshLayout.setEnabled(true);
                else
                    swipeRefreshLayout.setEnabled(false);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        // A swipe calls loadData, which sets the refreshing state itself as well.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        ThemeUtil.setWwipeRefresColor(swipeRefreshLayout);

        // TextView showing load errors
        tvError = (TextView) rootView.findViewById(R.id.tvNotify);

        rootView.findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addService();
            }
        });

        EditText editSearch = (EditText) rootView.findViewById(R.id.editSearch);
        Var.setColorIcon(context,R.color.black,editSearch);
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke re-runs the adapter's filter with the whole current text, so
                // clearing the box passes an empty string.
                adapter.getFilter().filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }


    /** Add service : taxi, xe khach */
    private void addService() {
        Intent intent = new Intent(context, AddServiceActivity.class);
        // The id travels under the same key, so the add screen receives the service this list
        // shows.
        intent.putExtra(SERVICE_ID, serviceId);
        startActivity(intent);
    }



    /** get title of toolbar theo serivce id
     * @param id service id
     * @return title name
     */
    public static int getTitleId(int id) {
        // Maps the three ServiceActivity constants to their title strings and any other id to the
        // generic title; e.g. 2 gives R.string.xeom and 0 gives R.string.service.
        int titleId;
        switch (id) {
            case ServiceActivity.SERVICE_TAXI:
                titleId = R.string.taxi;
                break;
            case ServiceActivity.SERVICE_XEOM:
                titleId = R.string.xeom;
                break;
            case ServiceActivity.SERVICE_XEKHACH:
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
        // Setting refreshing through post defers it until the view is attached and laid out, since
        // the first call comes from onCreateView.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        // The service id is appended as the last query value, e.g. id 1 ends the URL with
        // service=1.
        String url = "http://app.example/api/social/v5/index.php/?get=contact&service=" + serviceId;
        final Json jsonData = Json.init(context);
        jsonData.setIsCache(true).setUrl(url).setListener(new Json.JsonListener() {
            @Override
            public void onFinishLoadJson(String errorMessage, String data, String cache) {
                if (data != null) {
                    System.out.println(data);
                    // convert json to ArrayList object
                    Type collitionType = new TypeToken<ArrayList<ContactService>>() {}.getType();
                    // The TypeToken carries the generic element type so the parser can build
                    // ContactService items; a null result keeps the previous rows on screen.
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
     * Runs after every response, with or without data: a non-null message fills and shows the
     * error text, and null hides it. The spinner is turned off 200 ms later via postDelayed, not
     * immediately.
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

    @Override
    public void onRefresh() {
        loadData();

    }
}
