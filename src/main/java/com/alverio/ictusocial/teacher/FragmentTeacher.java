/*
 * Shows one department's teachers as a vertical list with dividers. newInstance stores the
 * teachers' JSON text in the fragment arguments, onCreate parses it once with Gson into list, and
 * onCreateView hands that same list to AdapterTeacher, so parsing has to happen before the view is
 * built.
 */
package com.alverio.ictusocial.teacher;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.customview.DividerItemDecoration;
import com.alverio.ictusocial.main.BaseFragment;
import com.alverio.ictusocial.teacher.old.AdapterTeacher;
import com.alverio.ictusocial.volley.Json;

import java.util.ArrayList;

public class FragmentTeacher extends BaseFragment{
    public static final String JSON_TEACHER = "JSON_TEACHER";

    private ArrayList<Teacher> list;
    private Context context;
    private AdapterTeacher adapter;

    /**
     * Keeping the JSON in the arguments rather than in a field lets the framework hand it back
     * when it recreates the fragment.
     */
    public static FragmentTeacher newInstance(String jsonTeacher) {
        FragmentTeacher fragment = new FragmentTeacher();
        Bundle args = new Bundle();
        args.putString(JSON_TEACHER, jsonTeacher);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        init();
    }

    private void init() {
        context = getActivity();
        list = new ArrayList<>();
        // Assumes the fragment was made through newInstance; without arguments, getArguments
        // returns null here.
        String jsonTeacher = getArguments().getString(JSON_TEACHER);
        ArrayList<Teacher> listTeacher = Json.fromJson(Json.init(context), jsonTeacher, new TypeToken<ArrayList<Teacher>>() {
        }.getType());
        // A null parse result leaves the list empty, so the adapter shows no rows.
        if (listTeacher != null) {
            list.addAll(listTeacher);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_teacher, container, false);
        RecyclerView rv = (RecyclerView) v.findViewById(R.id.rv);
        rv.setHasFixedSize(false);
        rv.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The adapter keeps a reference to list itself, not a copy.
        adapter = new AdapterTeacher(context, list);
        rv.setAdapter(adapter);
        return v;
    }
}
