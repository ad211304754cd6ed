/*
 * Shows the details of one film received as a JSON string in the launching Intent: its name,
 * description, poster and a list of key/value rows. onCreate wires the views and the row adapter
 * first, then getData parses the extra and fills them. That order is required because getData
 * writes into the views and the list that connectView creates.
 */
package com.alverio.ictusocial.service.filmbeta;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.main.BaseActivity;
import com.alverio.ictusocial.volley.Json;

import com1.util.Var;

import java.util.ArrayList;

public class DetailFilmActivity extends BaseActivity {

    /**
     * AdapterFilm puts the serialized Film under this key, so both sides must use the same
     * constant.
     */
    public static final String KEY_FILM_JSON = "KEY_FILM_JSON";

    private TextView tvName;
    private TextView tvDescription;
    private NetworkImageView avata;

    private AdapterItemDescriptionFilm adapter;
    private ArrayList<ItemDesctiption> listItemDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_film);

        connectView();

        getData();
    }

    private void connectView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The toolbar's up arrow acts like the back button and returns to the film list.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tvName = (TextView) findViewById(R.id.tvName);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        avata = (NetworkImageView) findViewById(R.id.avatar);

        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        rv.setHasFixedSize(false);
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The list is created inline and handed to the adapter, so later changes to
        // listItemDescription appear once the adapter is notified.
        adapter = new AdapterItemDescriptionFilm(context, listItemDescription = new ArrayList<>());
        rv.setAdapter(adapter);
    }

    private void getData() {
        String jsonFilm = getIntent().getStringExtra(KEY_FILM_JSON);
        Film film = Json.fromJson(null, jsonFilm, Film.class);

        // If parsing yields no Film, every view keeps its layout defaults and the list stays
        // empty.
        if (film != null) {
            tvName.setText(film.getName());
            tvDescription.setText(film.getDescription());

            Var.setImage(avata, film.getImgUrl(), R.drawable.beta, R.drawable.beta);

            // The list is cleared before adding so that a repeated call does not duplicate rows.
            listItemDescription.clear();
            listItemDescription.addAll(film.getListItemDescription());

            adapter.notifyDataSetChanged();
        }
    }
}
