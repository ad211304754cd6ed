/*
 * Shows a school's news in three stacked lists (important, new and old), filled from one POST
 * request sent with the logged-in user's token and school ID. onCreateView builds the views, shows
 * the refresh spinner and starts loadData. Pull-to-refresh and an UPDATE_NEWS message start the
 * same load. Each load replaces all three lists, and important items not seen since the ID saved
 * by the previous load are posted to a notify endpoint. Every outcome ends in onFinishLoad, which
 * stops the spinner and passes the error text to the parent fragment or, if there is none, shows
 * it as a toast.
 */
package com.alverio.ictusocial.news;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.ads.Ads;
import com.alverio.ictusocial.ads.AdsView;
import com.alverio.ictusocial.main.FragmentChildListener;
import com.alverio.ictusocial.main.FragmentReceiver;
import com.alverio.ictusocial.object.User;
import com.alverio.ictusocial.volley.Json;

import com1.util.ThemeUtil;
import com1.util.Var;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNews extends FragmentReceiver implements SwipeRefreshLayout.OnRefreshListener {

    public  static final String TAG = FragmentNews.class.getName();
    private User user;
    private ViewGroup layoutMain;
    private Context context;
    /**
     * Each adapter wraps its list by reference, so loadData changes these lists in place and then
     * notifies the adapters. Assigning a new list object to one of these fields would leave its
     * adapter showing the old list.
     */
    private AdapterNews adapterImportant, adapterNew, adapterOld;
    private ArrayList<News> listImportant, listNew, listOld;

    private SwipeRefreshLayout swipeRefreshLayout;
    protected FragmentChildListener onFragmentChildLoad;
    public static final String KEY_NEWS = "KEY_NEWS";
    /**
     * Preference key for the ID of the first important item from the last successful load;
     * loadData compares the next response against it to find which important items are new.
     */
    public static final String KEY_NEWS_FRIST_ID = "KEY_NEWS_FRIST_ID";

    public FragmentNews() {
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, TAG);
    }

    /**
     * The email is stored in the arguments under KEY_NEWS; FragmentPagerNews passes null here.
     */
    public static FragmentNews newInstance(String email) {
        FragmentNews fragment = new FragmentNews();
        Bundle args = new Bundle();
        args.putString(KEY_NEWS, email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The activity is kept as the context for Var lookups, the adapters and the requests, and
        // it is taken before any view exists.
        context = getActivity();

    }


    @Override
    public void update(String message) {
        // Only the exact UPDATE_NEWS message reloads the data. A null message would throw here.
        if (message.equals(Var.UPDATE_NEWS)) {
            Log.d(TAG, "update news");
            loadData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);
        connectView(rootView);
        // Posting the call runs it after the layout pass, so the spinner shows while the first
        // load runs; onFinishLoad clears it.
        swipeRefreshLayout.post(new Runnable() {
            @Override public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        loadData();
        return rootView;
    }

    private void connectView(final View rootView) {
        // loadData hides layoutMain when no user is logged in and shows it again once a user is
        // found.
        layoutMain = (ViewGroup) rootView.findViewById(R.id.layoutMain);

        final LinearLayoutManager layoutManagerIm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        final LinearLayoutManager layoutManagerNew = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        final LinearLayoutManager layoutManagerOld = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        //*** RecyclerView Important ***//
        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.rv_news_important);
        // All three lists below are set up the same way: an empty list wrapped by its own adapter,
        // a vertical layout manager and nested scrolling turned off.
        rv.setHasFixedSize(false);
        rv.setLayoutManager(layoutManagerIm);
        listImportant = new ArrayList<News>();
        adapterImportant = new AdapterNews(context, listImportant);
        rv.setAdapter(adapterImportant);
        rv.setNestedScrollingEnabled(false);

        //** RecyclerView New**//
        final RecyclerView rv1 = (RecyclerView) rootView.findViewById(R.id.rv_news_new);
        rv1.setHasFixedSize(false);
        rv1.setLayoutManager(layoutManagerNew);
        listNew = new ArrayList<News>();
        adapterNew = new AdapterNews(context, listNew);
        rv1.setAdapter(adapterNew);
        rv1.setNestedScrollingEnabled(false);

        //** RecyclerView Old**//
        final RecyclerView rv2 = (RecyclerView) rootView.findViewById(R.id.rv_news_old);
        rv2.setHasFixedSize(false);
        rv2.setLayoutManager(layoutManagerOld);
        listOld = new ArrayList<>();
        adapterOld = new AdapterNews(context, listOld);
        rv2.setAdapter(adapterOld);
        rv2.setNestedScrollingEnabled(false);

        //Swipe
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItem = layoutManagerIm.findFirstCompletelyVisibleItemPosition();
                // findFirstCompletelyVisibleItemPosition returns RecyclerView.NO_POSITION (-1)
                // when no item is fully visible, and that case also disables the refresh.
                if (visibleItem == 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        ThemeUtil.setWwipeRefresColor(swipeRefreshLayout);

        //ads
        ViewGroup adsLayout = (ViewGroup) rootView.findViewById(R.id.adsLayout);
        AdsView ads = new AdsView(context);
        ads.setArrModel(Ads.MODEL_BANNER, Ads.MODEL_TEXT).setPosition(AdsView.POSITION_THONG_BAO).load(adsLayout);

    }

    /**
     * Loads the school news of the logged-in user and reports newly seen important news.
     */
    private void loadData() {
        // The user is read again on every load, so a login or logout since the last load takes
        // effect. notifyNewsNew later reads this same field.
        user = Var.getUser(context);
        if (user == null) {
            // With no user the load ends at once with the login message, and no request is made.
            onFinishLoad(Var.getString(context, R.string.please_login_get_news));
            layoutMain.setVisibility(View.GONE);
        } else {
            layoutMain.setVisibility(View.VISIBLE);
            final Json jsonData = Json.init(context);
            // The token and school ID are sent as POST parameters, with caching enabled for this
            // request.
            jsonData
                    .put("access-token", user.getTokenLogin())
                    .put("from", user.getIdSchool())
                    .setDebug(false)
                    .setIsCache(true)
                    .setUrl("https://social.example/api/school/api.php?api=get&path=news")
                    .setListener(new Json.JsonListener() {
                        @Override
                        public void onFinishLoadJson(String error, String json, String extra) {
                            // A null json skips all parsing, and the error from Json goes straight
                            // to onFinishLoad. When status is false the lists keep their previous
                            // contents and the same error is passed on.
                            if (json != null) {
                                try {
                                    JSONObject root = new JSONObject(json);
                                    if (root.getBoolean("status")) {
                                        JSONObject data = root.getJSONObject("data");
                                        // All three lists are cleared before they are refilled, so
                                        // a load replaces the earlier data and does not add to it.
                                        // A missing array key throws JSONException, which turns
                                        // the error into the generic system message.
                                        listImportant.clear();
                                        listNew.clear();
                                        listOld.clear();

                                        ArrayList<News> importantNews = Json.fromJson(jsonData, data.getJSONArray("important_news").toString(), new TypeToken<ArrayList<News>>() {
                                        }.getType());
                                        // Json.fromJson can return null, so a list is filled only
                                        // when parsing produced a result.
                                        if (importantNews != null) listImportant.addAll(importantNews);
                                        ArrayList<News> newNews = Json.fromJson(jsonData, data.getJSONArray("new_news").toString(), new TypeToken<ArrayList<News>>() {
                                        }.getType());
                                        if (newNews != null) listNew.addAll(newNews);
                                        ArrayList<News> oldNews = Json.fromJson(jsonData, data.getJSONArray("old_news").toString(), new TypeToken<ArrayList<News>>() {
                                        }.getType());
                                        if (oldNews != null) listOld.addAll(oldNews);

                                        adapterImportant.notifyDataSetChanged();
                                        adapterNew.notifyDataSetChanged();
                                        adapterOld.notifyDataSetChanged();

                                        if (Var.isLogin(context)) {
                                            //save last new fristtime to user view
                                            // An empty stored ID means nothing has been saved yet,
                                            // and then the loop is skipped and nothing is reported
                                            // as new.
                                            String lastID = Var.get(context).getString(KEY_NEWS_FRIST_ID, "");
                                            // The loop walks the important list from its start
                                            // until it meets the stored ID and inserts each
                                            // unmatched item at index 0, so arrNew ends up in
                                            // reverse list order. Example: list [A, B, C] with
                                            // stored ID B gives arrNew [A]; with an ID that is not
                                            // in the list it gives [C, B, A]. IDs are compared
                                            // ignoring case.
                                            ArrayList<News> arrNew = new ArrayList<News>();
                                            if (lastID.length() > 0) {
                                                for (int i = 0; i < listImportant.size(); i++) {
                                                    Log.d(TAG, "i = " + i + "," + lastID+"---"+ listImportant.get(i).getId());
                                                    if (lastID.equalsIgnoreCase(listImportant.get(i).getId())) {
                                                        break;
                                                    } else {
                                                        arrNew.add(0, listImportant.get(i));
                                                    }
                                                }
                                            }
                                            // The notify request is sent only when at least one
                                            // item is new, with the items serialized as JSON text.
                                            if (arrNew.size() > 0) {
                                                notifyNewsNew(Json.toJson(arrNew));
                                                Log.d(TAG, "new news size is " + arrNew.size());
                                            } else {
                                                Log.d(TAG, "not have new news");
                                            }
                                            if (listImportant.size() > 0) {
                                                // The first item's ID is saved, so the next load
                                                // compares against the newest item seen in this load.
                                                Var.save(context, KEY_NEWS_FRIST_ID, listImportant.get(0).getId());
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A parse failure replaces any incoming error with the generic
                                    // system message, so the failure is still reported through
                                    // onFinishLoad.
                                    error = Var.getString(context, R.string.error_system);
                                }
                            }
                            onFinishLoad(error);
                        }
                    })
                    .runPost();
        }
    }

    /**
     * Posts the new important items together with the user's email and school ID. The response is
     * only logged, and a failed call is not retried. It reads the user field, so it depends on
     * loadData having set that field first.
     */
    private void notifyNewsNew(String news) {
        JSONObject jInfo = new JSONObject();
        try {
            jInfo.put("email", user.getEmail());
            jInfo.put("id_school", user.getIdSchool());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Json.init(context)
                .setIsCache(false)
                .put("news", news)
                .put("info", jInfo.toString())
                .setDebug(true)
                .setUrl("https://social.example/api/social/v5/index.php/api/sms/notifyschool")
                .setListener(new Json.JsonListener() {
                    @Override
                    public void onFinishLoadJson(String error, String json, String extra) {
                        if (json != null) {
                            Log.d(TAG, "json notify news:" + json);
                        }
                    }
                })
                .runPost();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When the hosting fragment implements FragmentChildListener, load results go to it
        // instead of to a toast.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof FragmentChildListener) {
            onFragmentChildLoad = (FragmentChildListener) parentFragment;
        }
    }

    @Override
    public void onRefresh() {
        loadData();
    }


    /**
     * Called once at the end of each load with null or an error text. The spinner is cleared after
     * a 200 ms delay. A parent listener gets the message even when it is null, so it can hide its
     * notice. Without a parent listener, only a non-empty message is shown, as a toast.
     */
    public void onFinishLoad(final String msgError) {

        if (this.swipeRefreshLayout != null) {
            Log.d(TAG, "finish load");
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 200);
        }
        if (onFragmentChildLoad != null) {
            onFragmentChildLoad.onFinishLoad(msgError);
        } else {
            if (!TextUtils.isEmpty(msgError)) {
                Var.toast(context, msgError);
            }
        }
    }
}
