/*
 * Shows the stored notes in a vertical list with the most recently edited note first. A floating
 * button opens the note editor for a new note, and a notice asks the user to log in when they are
 * not logged in. onCreate fills context and an empty list. onCreateView inflates the layout,
 * builds the adapter over that same list, wires the button and then loads data. loadData queries
 * the Note table and refills the shared list in place before notifying the adapter, and update
 * reloads only on Var.UPDATE_NOTE.
 */
package com.alverio.ictusocial.note;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.main.FragmentReceiver;
import com.alverio.ictusocial.main.MyRecyclerScroll;

import com1.util.Var;

import java.util.ArrayList;
import java.util.List;

public class FragmentNote extends FragmentReceiver implements View.OnClickListener {

    /**
     * Owned here and handed to AdapterNote by reference, so loadData refills it in place instead
     * of assigning a new list, which the adapter would not see.
     */
    private ArrayList<Note> list;
    private TextView tvError;
    private Context context;
    private AdapterNote adapter;
    public static final String TAG = FragmentNote.class.getName();

    public static FragmentNote newInstance() {
        return new FragmentNote();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Must run before onCreateView, since connectView passes this list to the adapter.
        init();
    }

    @Override
    public void update(String action) {
        // Any other action is ignored; only the note-update action triggers a reload.
        if (action.equals(Var.UPDATE_NOTE)) {
            Log.d(TAG, "update note");
            loadData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note, container, false);
        connectView(view);
        // Called after connectView because loadData uses adapter and tvError, which are set there.
        loadData();
        return view;
    }

    private void init() {
        context = getActivity();
        list = new ArrayList<>();
    }

    private void loadData() {
        // The clause is built from two pieces: with the sync flag off it reads " Id NOT IN (SELECT
        // subjectId FROM TimeTable WHERE type = 2)", and with it on the compared column becomes
        // keyFirebase.
        String where = "";

        //nếu check sử dụng firebase để sync note thì get ra những note có keyFirebase
        if (Var.get(context).getBoolean(Var.KEY_IS_USE_FIREBSE_FOR_NOTE, false)) {
            where += " keyFirebase";
        } else {
            where += " Id";
        }

        where += " NOT IN (SELECT subjectId FROM TimeTable WHERE type = 2)";//vì note là subject với type = 2 nên k thể get ra ở đây
        List<Note> listTmp = new Select()
                .from(Note.class)
                .where(where)
                .orderBy("timeEdit DESC")
                .execute();
        Log.d(TAG, "list note size = " + listTmp.size());
        // Clear then addAll keeps the adapter's list reference, and notifyDataSetChanged then
        // redraws every row.
        list.clear();
        list.addAll(listTmp);
        adapter.notifyDataSetChanged();

        // The login notice depends only on login state, not on whether any notes were found.
        if (!Var.isLogin(context)) {
            tvError.setText(R.string.login_to_sync_note);
            tvError.setVisibility(View.VISIBLE);
        } else {
            tvError.setVisibility(View.GONE);
        }
    }

    private void connectView(View view) {
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.rv);
        mRecyclerView.setHasFixedSize(false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        adapter = new AdapterNote(context, list);
        mRecyclerView.setAdapter(adapter);

        // Both animations are loaded once and reused by every show and hide call of the scroll
        // listener.
        final Animation animationShow = AnimationUtils.loadAnimation(context, R.anim.fab_show);
        final Animation animationHide = AnimationUtils.loadAnimation(context, R.anim.fab_hide);
        final FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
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

        tvError = (TextView) view.findViewById(R.id.tvNotify);
    }

    @Override
    public void onClick(View v) {
        ActivityNote.showNoteActivity(context, -1, null, true, false, false);
    }
}
