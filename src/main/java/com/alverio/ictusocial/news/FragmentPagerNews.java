/*
 * Hosts two tabs in a ViewPager, one with the news list and one with the SMS list, plus a shared
 * notice line. Both child pages report each load result through onFinishLoad, and the most recent
 * report either sets the notice or hides it.
 */
package com.alverio.ictusocial.news;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alverio.ictusocial.R;
import com.alverio.ictusocial.main.BaseFragment;
import com.alverio.ictusocial.main.FragmentChildListener;
import com.alverio.ictusocial.main.PagerAdapter;

import com1.util.Var;

public class FragmentPagerNews extends BaseFragment implements FragmentChildListener{

    private static final String TAG = FragmentPagerNews.class.getName();

    private TabLayout tabLayout;
    private ViewPager pager;
    private TextView tvError;

    private PagerAdapter pagerAdapter;
    private Context context;

    public static FragmentPagerNews newInstance() {
        Bundle args = new Bundle();
        FragmentPagerNews fragment = new FragmentPagerNews();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A retained instance keeps its fields across configuration changes, but onCreateView
        // still rebuilds the adapter each time and takes the new activity.
        setRetainInstance(true);
        context = getActivity();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_page_tab, container, false);
        connectView(rootView);
        setFristData();
        return  rootView;
    }


    private void connectView(View rootView) {
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tvError   = (TextView) rootView.findViewById(R.id.tvNotify);
    }

    private void setFristData() {
        pagerAdapter = new PagerAdapter(getChildFragmentManager());
        // The tab order is fixed: news first, then SMS. The news page is created without an email.
        pagerAdapter.add(FragmentNews.newInstance(null), Var.getString(context, R.string.notify));
        pagerAdapter.add(FragmentSmsIS.newInstance(), Var.getString(context, R.string.app_name_short));
        pager.setAdapter(pagerAdapter);
        // The offscreen limit equals the page count (two), so both pages are created and start
        // loading together, and they are not destroyed when the user switches tabs.
        pager.setOffscreenPageLimit(pagerAdapter.getCount());
        tabLayout.setupWithViewPager(pager);
    }



    @Override
    public void onLoad() {

    }

    @Override
    public void onFinishLoad(String msgError) {
        // A null message means success. If the user is also not logged in, it becomes the login
        // notice; this is how the SMS page's no-user path, which reports null, produces the
        // notice.
        if(msgError == null && !Var.isLogin(context)){
            msgError = Var.getString(context, R.string.please_login_get_news);
        }
        if (msgError != null) {
            tvError.setText(msgError);
            tvError.setVisibility(View.VISIBLE);
        } else {
            tvError.setVisibility(View.GONE);
        }
    }
}
