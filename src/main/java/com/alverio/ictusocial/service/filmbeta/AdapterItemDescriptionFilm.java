/*
 * Lists a film's key/value description pairs, one row per ItemDesctiption, with the key and value
 * in two text views.
 */
package com.alverio.ictusocial.service.filmbeta;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alverio.ictusocial.R;

import java.util.List;

public class AdapterItemDescriptionFilm extends RecyclerView.Adapter<AdapterItemDescriptionFilm.RecyclerViewHolder> {
    private Context context;
    /**
     * The constructor stores this reference as given; DetailFilmActivity fills this same list
     * afterwards and then calls notifyDataSetChanged, so the rows reflect whatever the owner puts
     * in it.
     */
    private List<ItemDesctiption> listItemDescription;

    public AdapterItemDescriptionFilm(Context context, List<ItemDesctiption> listItemDescription) {
        this.context = context;
        this.listItemDescription = listItemDescription;
    }

    @Override
    public int getItemCount() {
        return listItemDescription.size();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_description_film, viewGroup, false);
        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        ItemDesctiption item =  listItemDescription.get(position);

        holder.tvKey.setText(item.key);
        holder.tvValue.setText(item.value);
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView tvKey;
        public TextView tvValue;

        public RecyclerViewHolder(View view) {
            super(view);

            // Both ids must exist in item_description_film; they are looked up once per holder so
            // binding only sets text.
            tvKey = (TextView) view.findViewById(R.id.tvKeyDescription);
            tvValue = (TextView) view.findViewById(R.id.tvValueDescription);
        }
    }
}
