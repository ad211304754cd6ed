/*
 * Shows one day's films as a list. The day's films JSON travels in the fragment arguments,
 * onCreate parses it into list, and onCreateView builds an AdapterFilm over that same list and
 * shows an empty message when there are none. FilmActivity reaches the adapter through getAdapter
 * to filter it.
 */
package com.alverio.ictusocial.service.filmbeta;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.main.BaseFragment;
import com.alverio.ictusocial.volley.Json;

import java.util.ArrayList;

public class FragmentListFilm extends BaseFragment {

    private Context context;
    private AdapterFilm adapter;
    public static final String JSON_LIST_FILMS = "JSON_LIST_FILMS";

    private ArrayList<Film> list;

    public static FragmentListFilm newInstance(String json_list_films) {
        FragmentListFilm fragment = new FragmentListFilm();
        Bundle args = new Bundle();
        // The JSON is stored as arguments so that a fragment recreated by the framework still has
        // its data.
        args.putString(JSON_LIST_FILMS, json_list_films);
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

        String jListFilms = getArguments().getString(JSON_LIST_FILMS);
        // A local list shadows the field; a null parse result leaves the field empty instead of
        // null.
        ArrayList<Film> list = Json.fromJson(Json.init(context), jListFilms, new TypeToken<ArrayList<Film>>(){}.getType());

        if (list != null) {
            this.list.addAll(list);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_film, container, false);

        RecyclerView rv = (RecyclerView) v.findViewById(R.id.rv);
        rv.setHasFixedSize(false);
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new AdapterFilm(context, list);
        rv.setAdapter(adapter);

        TextView tvEmpty = (TextView) v.findViewById(R.id.empty_view);
        // This is checked once at view creation, so filtering down to zero rows later does not
        // show the message.
        if (list.size() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText(R.string.not_film);
        }
        else {
            tvEmpty.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Returns null until onCreateView has run.
     */
    public AdapterFilm getAdapter() {
        return adapter;
    }
}
