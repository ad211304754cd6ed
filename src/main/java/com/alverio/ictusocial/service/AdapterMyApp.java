/*
 * Shows a list of MyApp entries in a RecyclerView, one row each with name, price, description and
 * an icon loaded from its URL. Tapping a row opens the app by its package name through
 * AppUtil.openApp, passing the no_app_to_exe string for use when it cannot. Counting, binding and
 * clicks all read displayList.
 */
package com.alverio.ictusocial.service;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.alverio.ictusocial.R;

import com1.util.AppUtil;
import com1.util.Var;

import java.util.List;

public class AdapterMyApp extends RecyclerView.Adapter<AdapterMyApp.RecyclerViewHolder> {

    private Context context;
    private List<MyApp> list;
    /**
     * Starts as the same list object as list, so both fields refer to the caller's list and
     * nothing here copies it.
     */
    private List<MyApp> displayList;

    public AdapterMyApp(Context context, List<MyApp> list) {
        this.context = context;
        this.list = list;
        this.displayList = list;
    }

    @Override
    public int getItemCount() {
        return displayList.size();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_myapp, parent, false);
        return new RecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // position comes from RecyclerView and lies in 0 to getItemCount() - 1, which is why it
        // indexes displayList, the same list that getItemCount measures.
        MyApp item = displayList.get(position);
        holder.tvName.setText(item.getName());
        holder.tvPrice.setText(item.getPrice());
        holder.tvDescription.setText(item.getDescription());
        Var.setImage(holder.icon, item.getUrlIcon());
    }

    /**
     * Hides each given TextView whose text is null or empty (GONE, so it takes no space) and shows
     * every other one.
     */
    private void hindView(TextView... arr) {
        for (TextView tv : arr) {
            if (TextUtils.isEmpty(tv.getText())) tv.setVisibility(View.GONE);
            else tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the row's views once when the row is inflated, so that onBindViewHolder only sets
     * values.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public NetworkImageView icon;
        public TextView tvName;
        public TextView tvPrice;
        public TextView tvDescription;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            tvDescription = (TextView) itemView.findViewById(R.id.tvDescription);
            icon = (NetworkImageView) itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is NO_POSITION (-1) while a layout change is pending; the tap
                    // is then ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Uses the holder's current adapter position rather than the position at bind
                    // time, so the tap maps to the row actually shown.
                    MyApp app = displayList.get(getAdapterPosition());
                    AppUtil.openApp(context, app.getPackageName(), context.getResources().getString(R.string.no_app_to_exe));
                }
            });
        }
    }
}
