/*
 * Top-level fragment that shows three tabs, each a FragmentService for one service type, with an
 * ad area above them. The fragment is retained, yet each onCreateView rebuilds the pager adapter
 * on the child fragment manager. It implements FragmentChildListener, so a child page can report a
 * finished load: an error message is shown in tvNotify, and null hides it.
 */
package com.alverio.ictusocial.service;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alverio.ictusocial.R;
import com.alverio.ictusocial.ads.Ads;
import com.alverio.ictusocial.ads.AdsView;
import com.alverio.ictusocial.main.BaseFragment;
import com.alverio.ictusocial.main.FragmentChildListener;
import com.alverio.ictusocial.main.PagerAdapter;

import com1.util.Var;

public class FragmentPagerService extends BaseFragment implements FragmentChildListener {
    private static final String TAG = FragmentPagerService.class.getName();

    private ViewPager pager;
    private TabLayout tabLayout;
    private TextView tvError;

    private PagerAdapter pagerAdapter;

    private Context context;

    /**
     * Arguments are an empty Bundle; nothing here reads them.
     */
    public static FragmentPagerService newInstance() {
        Bundle args = new Bundle();

        FragmentPagerService fragment = new FragmentPagerService();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The fragment is retained, so onCreate runs once; onCreateView takes the new Activity
        // after a configuration change.
        setRetainInstance(true);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Refreshed on each view creation, because the retained fragment outlives the Activity it
        // was first attached to.
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_page_tab, container, false);
        connectView(view);
        loadAllLinkWork();
        return view;
    }

    private void connectView(View view) {
        pager = (ViewPager) view.findViewById(R.id.pager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);

        tvError = (TextView) view.findViewById(R.id.tvNotify);

        ViewGroup ads = (ViewGroup) view.findViewById(R.id.adsLayout);
        // Requests banner and text ads for the DICH_VU position into adsLayout.
        new AdsView(context).setArrModel(Ads.MODEL_BANNER, Ads.MODEL_TEXT).setPosition(AdsView.POSITION_DICH_VU).load(ads);
    }

    private void loadAllLinkWork() {
        pagerAdapter = new PagerAdapter(getChildFragmentManager());
        // The order of add calls sets the tab order: xeom at index 0, taxi at 1, xekhach at 2.
        pagerAdapter.add(FragmentService.newInstance(ContactService.SERVICE_XEOM), Var.getString(context, R.string.xeom));
        pagerAdapter.add(FragmentService.newInstance(ContactService.SERVICE_TAXI), Var.getString(context, R.string.taxi));
        pagerAdapter.add(FragmentService.newInstance(ContactService.SERVICE_XEKHACH), Var.getString(context, R.string.xekhach));
        pager.setAdapter(pagerAdapter);

        // The offscreen limit equals the page count (3), so every page stays alive and switching
        // tabs does not recreate it.
        pager.setOffscreenPageLimit(pagerAdapter.getCount());
        // Tabs take their titles from the adapter, so this must follow setAdapter.
        tabLayout.setupWithViewPager(pager);
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onFinishLoad(String errMsg) {
        // A null errMsg means the load succeeded, so any earlier error is hidden.
        if (errMsg != null) {
            tvError.setText(errMsg);
            tvError.setVisibility(View.VISIBLE);
        } else {
            tvError.setVisibility(View.GONE);
        }
    }
}
