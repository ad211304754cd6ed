/*
 * Tab host for job categories. It fetches a JSON array of Work from a fixed service URL and builds
 * one FragmentWork tab per entry, passing the entry's link and using its title as the tab label.
 * The tabs live in a ViewPager wired to a TabLayout. An ad is loaded into adsLayout. The request's
 * info string then goes to onFinishLoad, which shows it as a notice or hides the notice when it is
 * null.
 */
package com.alverio.ictusocial.vieclam;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.ads.Ads;
import com.alverio.ictusocial.ads.AdsView;
import com.alverio.ictusocial.main.BaseFragment;
import com.alverio.ictusocial.main.FragmentChildListener;
import com.alverio.ictusocial.main.PagerAdapter;
import com.alverio.ictusocial.volley.Json;

import java.util.ArrayList;

public class FragmentPagerViecLam extends BaseFragment implements FragmentChildListener {
    private static final String TAG = FragmentPagerViecLam.class.getName();

    private TabLayout tabLayout;
    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    private TextView tvError;
    /**
     * Set again in onCreateView, so after a configuration change it points at the current activity
     * rather than the old one.
     */
    private Context context;

    public static FragmentPagerViecLam newInstance() {
        Bundle args = new Bundle();
        FragmentPagerViecLam fragment = new FragmentPagerViecLam();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The instance is kept across configuration changes; onCreateView takes the new activity.
        setRetainInstance(true);
        context = getActivity();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_page_tab, container, false);

        connectView(view);
        // The tab list is requested each time the view is created, including after a configuration
        // change, and the tabs are rebuilt from the response.
        loadAllLinkWork();
        return view;
    }

    private void connectView(View view) {
        pager = (ViewPager) view.findViewById(R.id.pager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tvError = (TextView) view.findViewById(R.id.tvNotify);

        ViewGroup adsLayout = (ViewGroup) view.findViewById(R.id.adsLayout);
        // Banner and text ad models are requested for this screen's position, and the result is
        // placed in adsLayout.
        new AdsView(context).setArrModel(Ads.MODEL_BANNER, Ads.MODEL_TEXT).setPosition(AdsView.POSITION_VIEC_LAM).load(adsLayout);

        // The child fragment manager makes the tab fragments owned by this fragment rather than by
        // the activity.
        pagerAdapter = new PagerAdapter(getChildFragmentManager());
    }

    private void loadAllLinkWork() {
        Json.init(context).setUrl("https://api.example/api/social/service/").setDebug(false).setListener(new Json.JsonListener() {
            @Override public void onFinishLoadJson(String info, String json, String message) {
                // When parsing gives null, the existing tabs are left as they were, but
                // onFinishLoad still runs with info.
                ArrayList<Work> list = Json.fromJson(null, json, new TypeToken<ArrayList<Work>>() {
                }.getType());
                if (list != null) {
                    try {
                        System.out.println("tab:" + list.size());
                        // Clearing first means a repeated load replaces the tabs instead of
                        // appending a second set.
                        pagerAdapter.clear();
                        for (Work work : list) {
                            pagerAdapter.add(FragmentWork.newInstance(work.getLink()), work.getTitle());
                        }
                        pager.setAdapter(pagerAdapter);
                        // The offscreen limit equals the tab count, so every tab's fragment stays
                        // alive and none reloads on swipe. For example, with 5 tabs all 5 are
                        // kept.
                        pager.setOffscreenPageLimit(pagerAdapter.getCount());
                        // This runs after setAdapter so the tabs are built from the adapter's page
                        // titles.
                        tabLayout.setupWithViewPager(pager);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                onFinishLoad(info);
            }
        }).run();
    }

    @Override public void onLoad() {

    }

    /**
     * A non-null error is shown as given in tvNotify. null hides the notice.
     */
    @Override public void onFinishLoad(String error) {
        if (error != null) {
            tvError.setText(error);
            tvError.setVisibility(View.VISIBLE);
        } else {
            tvError.setVisibility(View.GONE);
        }
    }
}
