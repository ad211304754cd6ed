/*
 * Lets the user search every teacher passed in as a JSON extra. The extra is parsed with Gson into
 * Teacher objects and shown through AdapterTeacher with faculty and department visible. Each
 * change of the search text is handed to that adapter's filter.
 */
package com.alverio.ictusocial.teacher;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.customview.DividerItemDecoration;
import com.alverio.ictusocial.main.BaseActivity;
import com.alverio.ictusocial.teacher.old.AdapterTeacher;
import com.alverio.ictusocial.volley.Json;

import java.util.ArrayList;

import com1.util.ThemeUtil;

/**
 * Searches the teachers of every faculty (extra JSON_TEACHER), showing faculty and department.
 */
public class TeacherSearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_search);
        ThemeUtil.setUpToolbar(this, (Toolbar) findViewById(R.id.toolbar), true);
        // fromJson returns null for a missing extra or for text that is not a teacher array. The
        // next line then uses an empty list, so the screen still opens.
        ArrayList<Teacher> list = Json.fromJson(Json.init(context), getIntent().getStringExtra(FragmentTeacher.JSON_TEACHER), new TypeToken<ArrayList<Teacher>>() {
        }.getType());
        // setShowKhoaBoMon returns the adapter itself, which is why the call can be chained on the
        // constructor.
        final AdapterTeacher adapter = new AdapterTeacher(context, list == null ? new ArrayList<Teacher>() : list).setShowKhoaBoMon(true);
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rv.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        rv.setAdapter(adapter);
        ((EditText) findViewById(R.id.editSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change, deletions included, re-filters with the whole current text rather
                // than with the typed difference.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
