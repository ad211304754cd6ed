/*
 * Screen for the period timetable. It has a toolbar with up navigation, a list filled by
 * AdapterTime, and two headers labelled with the summer and winter start dates as day/month. When
 * no timetable JSON is stored, the activity closes itself right after the toolbar and list are set
 * up.
 */
package com.alverio.ictusocial.tkb.time;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alverio.ictusocial.R;
import com.alverio.ictusocial.main.BaseActivity;

import com1.util.Var;

public class TimeActivity extends BaseActivity {
    private AdapterTime adapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time);
        connectView();
    }

    private void connectView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The toolbar's navigation icon acts the same as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });

        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        rv.setHasFixedSize(false);
        // context is not declared here, so it is the field inherited from BaseActivity.
        LinearLayoutManager layoutManagerImportant = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManagerImportant);
        // The adapter is attached before the null check below. With no timetable it reports zero
        // rows while the activity finishes.
        adapter = new AdapterTime(context);
        rv.setAdapter(adapter);

        final TimeConvert timeConvert = TimeConvert.init(context);
        // Returning right after finish keeps the header code from calling methods on a null
        // timetable.
        if (timeConvert == null) {
            finish();
            return;
        }
        TextView tvSummer = (TextView) findViewById(R.id.tvSummmnerTime);
        TextView tvWinter = (TextView) findViewById(R.id.tvWinterTime);
        // Day and month are not zero-padded, so a summer start of day 1, month 5 shows as the
        // label, then "1/5" on the next line.
        tvSummer.setText(Var.getString(context, R.string.summner) + "\n" + timeConvert.getDayBeginSummer() + "/" + timeConvert.getMonthBeginSummer());
        tvWinter.setText(Var.getString(context, R.string.winter) + "\n" + timeConvert.getDayBeginWinner() + "/" + timeConvert.getMonthBeginWinner());


    }
}
