/*
 * Shows stored notes as a list under a toolbar, newest-edited first, with a floating button to
 * start a new note and a login notice. onCreate sets the layout and builds the views and adapter
 * once. onResume runs loadData, which runs the same Note query as the fragment and refills the
 * adapter's list in place.
 */
package com.alverio.ictusocial.note;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.main.BaseActivity;
import com.alverio.ictusocial.main.MyRecyclerScroll;

import com1.util.ThemeUtil;
import com1.util.Var;

import java.util.ArrayList;
import java.util.List;

public class ListNoteActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvError;
    public static final String TAG = ListNoteActivity.class.getName();
    private ArrayList<Note> list;
    private AdapterNote adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before connectView, whose findViewById calls would otherwise
        // return null.
        setContentView(R.layout.activity_list_note);
        connectView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after connectView, because it uses adapter and tvError; on each return, so a note
        // written meanwhile is listed.
        loadData();
    }

    private void connectView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ThemeUtil.setUpToolbar(this, toolbar, true);

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mRecyclerView.setHasFixedSize(false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Created here so the list exists before the adapter that shares it.
        list = new ArrayList<>();
        adapter = new AdapterNote(context, list);
        mRecyclerView.setAdapter(adapter);

        final Animation animationShow = AnimationUtils.loadAnimation(context, R.anim.fab_show);
        final Animation animationHide = AnimationUtils.loadAnimation(context, R.anim.fab_hide);
        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);
        fab.startAnimation(animationShow);

        mRecyclerView.addOnScrollListener(new MyRecyclerScroll() {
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

        tvError = (TextView) findViewById(R.id.tvNotify);
    }

    private void loadData() {
        // With the sync flag on, the clause reads " keyFirebase NOT IN (SELECT subjectId FROM
        // TimeTable WHERE type = 2)", so notes whose key appears in that subquery are left out.
        // With the flag off, Id is compared instead.
        String where = "";

        //nếu check sử dụng firebase để sync note thì get ra những note có keyFirebase
        if (Var.get(context).getBoolean(Var.KEY_IS_USE_FIREBSE_FOR_NOTE, false)) {
            where += " keyFirebase";
        } else {
            where += " Id";
        }

        where += " NOT IN (SELECT subjectId FROM TimeTable WHERE type = 2)";//vì note là subject với type = 2 nên k thể get ra ở đây
        // Rows come back sorted by timeEdit descending, so the latest edited note is first.
        List<Note> listTmp = new Select()
                .from(Note.class)
                .where(where)
                .orderBy("timeEdit DESC")
                .execute();
        Log.d(TAG, "list note size = " + listTmp.size());
        // Refilled in place because the adapter holds this same list.
        list.clear();
        list.addAll(listTmp);
        adapter.notifyDataSetChanged();

        // Rechecked on every resume, so logging in elsewhere and returning hides the notice.
        if (!Var.isLogin(context)) {
            tvError.setText(R.string.login_to_sync_note);
            tvError.setVisibility(View.VISIBLE);
        } else {
            tvError.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every tap opens ActivityNote with the same fixed arguments, whichever view was clicked.
        ActivityNote.showNoteActivity(context, -1, null, true, false, false);
    }
}
