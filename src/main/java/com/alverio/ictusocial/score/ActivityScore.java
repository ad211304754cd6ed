/*
 * Shows the logged-in student's marks in a swipe-to-refresh list. onCreate builds an inline
 * adapter over raw JSON objects and starts the first load. Each refresh posts the user's login
 * token and school id, and onFinishLoadJson replaces the list only on a successful answer. The
 * notice shows whichever text applies: the network error, the server's message, a parse error or
 * the no-data text. It is hidden when rows were shown.
 */
package com.alverio.ictusocial.score;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alverio.ictusocial.R;
import com.alverio.ictusocial.main.BaseActivity;
import com.alverio.ictusocial.object.User;
import com.alverio.ictusocial.volley.Json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import com1.util.ThemeUtil;
import com1.util.Var;

/**
 * The logged-in student's marks from the school, one row per subject.
 */
public class ActivityScore extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, Json.JsonListener {
    /**
     * Each entry is one subject's mark object as the server sent it. The list is refilled only on
     * success, so a failed refresh keeps the old rows.
     */
    private final ArrayList<JSONObject> list = new ArrayList<>();
    private RecyclerView.Adapter<ScoreHolder> adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvNotify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);
        ThemeUtil.setUpToolbar(this, (Toolbar) findViewById(R.id.toolbar), true);
        setTitle(R.string.score);
        tvNotify = (TextView) findViewById(R.id.tvNotify);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        ThemeUtil.setWwipeRefresColor(swipeRefreshLayout);
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new RecyclerView.Adapter<ScoreHolder>() {
            @Override
            public ScoreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ScoreHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_score, parent, false));
            }

            @Override
            public void onBindViewHolder(ScoreHolder holder, int position) {
                JSONObject mark = list.get(position);
                // optString and optInt give empty text and 0 for missing keys, so an incomplete
                // row shows as " (0 TC)" instead of throwing.
                holder.tvName.setText(mark.optString("subjectName") + " (" + mark.optInt("subjectTC") + " TC)");
                holder.tvScore.setText(mark.optString("mark"));
            }

            @Override
            public int getItemCount() {
                return list.size();
            }
        };
        rv.setAdapter(adapter);
        // The first load starts only after the adapter is attached, so its result has a list to
        // fill.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        User user = Var.getUser(context);
        // With no logged-in user there is nothing to request, so the screen closes.
        if (user == null) {
            finish();
            return;
        }
        swipeRefreshLayout.setRefreshing(true);
        // With the cache on, a failed network call makes Json return the last stored answer for
        // this URL and these parameters with a null error. That answer is then parsed like a fresh
        // one, and no error is shown.
        Json.init(context).setIsCache(true).setDebug(false)
                .setUrl("https://api.example/api/school/api.php?api=get&path=student-mark")
                .put("access-token", user.getTokenLogin())
                .put("from", user.getIdSchool())
                .setListener(this)
                .runPost();
    }

    @Override
    public void onFinishLoadJson(String error, String content, String url) {
        swipeRefreshLayout.setRefreshing(false);
        // When content is null, error already holds Json's readable message and is shown
        // unchanged.
        if (content != null) {
            try {
                JSONObject root = new JSONObject(content);
                if (root.getBoolean("status")) {
                    JSONArray marks = root.getJSONArray("data");
                    list.clear();
                    for (int i = 0; i < marks.length(); i++) {
                        list.add(marks.getJSONObject(i));
                    }
                    adapter.notifyDataSetChanged();
                    // A successful but empty array still reports no data instead of leaving a
                    // blank screen.
                    error = list.isEmpty() ? Var.getString(context, R.string.no_data) : null;
                } else {
                    // A false status means the server refused; its msg text is shown and the
                    // previous rows stay.
                    error = root.getString("msg");
                }
            } catch (JSONException e) {
                // Malformed JSON, or a missing status, data or msg key, ends here with the generic
                // system error.
                error = Var.getString(context, R.string.error_system);
            }
        }
        tvNotify.setText(error);
        tvNotify.setVisibility(error == null ? View.GONE : View.VISIBLE);
    }

    static class ScoreHolder extends RecyclerView.ViewHolder {
        final TextView tvName, tvScore;

        ScoreHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvScore = (TextView) itemView.findViewById(R.id.tvScore);
        }
    }
}
