/*
 * Shows one day's films as rows with a name, a poster and up to twelve showtime slots, and narrows
 * them by a text query through getFilter. The caller's list is kept as the full set, and
 * displayList is what rows are bound from; both start as the same object until publishResults
 * swaps in a filtered list. Tapping a row passes that Film, taken from displayList, to
 * DetailFilmActivity as JSON.
 */
package com.alverio.ictusocial.service.filmbeta;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.volley.Json;

import com1.util.Var;

import java.util.ArrayList;
import java.util.List;

public class AdapterFilm extends RecyclerView.Adapter<AdapterFilm.RecyclerViewHolder> implements Filterable {
    private Context context;
    private List<Film> list;
    private List<Film> displayList;

    public AdapterFilm(Context context, List<Film> List) {
        this.context = context;
        this.list = List;
        this.displayList = List;
    }

    @Override
    public int getItemCount() {
        return displayList.size();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_film, viewGroup, false);
        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        Film film = displayList.get(position);

        holder.tvName.setText(film.getName());

        Var.setImage(holder.avata, film.getImgUrl(), R.drawable.beta, R.drawable.beta);

        // Each ';'-separated entry keeps only the text before its first '-', so
        // "09:00-11:00;13:30-15:30" yields ["09:00", "13:30"]. An empty time string splits into
        // one empty entry, so one blank slot is shown.
        String[] tempTime = film.getTime().split(";");
        String[] time = new String[tempTime.length];
        for (int i = 0; i < tempTime.length; i++) {
            String[] tempOneTime = tempTime[i].split("-");
            time[i] = tempOneTime[0];
        }

        // Holders are recycled, so slots hidden for an earlier film with fewer showtimes are made
        // visible again before they are refilled.
        for (int i = 0; i < holder.tvTimes.length; i++) {
            holder.tvTimes[i].setVisibility(View.VISIBLE);
        }

        // There are only 12 time slots; showtimes past the twelfth are not shown.
        for (int i = 0; i < time.length && i < holder.tvTimes.length; i++) {
            holder.tvTimes[i].setText(time[i]);
        }
        // Slots past the last showtime are removed from layout; when there are twelve or more
        // showtimes this loop does not run.
        for (int i = time.length; i < holder.tvTimes.length; i++) {
            holder.tvTimes[i].setVisibility(View.GONE);
        }
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int[] idTvTimes = {R.id.tvTime1, R.id.tvTime2, R.id.tvTime3, R.id.tvTime4, R.id.tvTime5,
                R.id.tvTime6, R.id.tvTime7, R.id.tvTime8, R.id.tvTime9, R.id.tvTime10, R.id.tvTime11, R.id.tvTime12};

        public TextView tvName;
        public NetworkImageView avata;
        public TextView[] tvTimes = new TextView[idTvTimes.length];

        public RecyclerViewHolder(View view) {
            super(view);

            tvName = (TextView) view.findViewById(R.id.tvName);
            avata = (NetworkImageView) view.findViewById(R.id.avatar);

            for (int i = 0; i < idTvTimes.length; i ++) {
                tvTimes[i] = (TextView) view.findViewById(idTvTimes[i]);
            }

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A tap can arrive while the holder is being removed or before layout finishes, when
            // it has no adapter position to look up.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            Intent intent = new Intent(context, DetailFilmActivity.class);
            // Only the JSON string is passed; DetailFilmActivity parses it back into a Film under
            // the same key.
            intent.putExtra(DetailFilmActivity.KEY_FILM_JSON, Json.toJson(displayList.get(getAdapterPosition())));
            context.startActivity(intent);
        }
    }

    @Override
    public Filter getFilter() {

        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charString) {
                FilterResults fResult = new FilterResults();
                // A null or empty query restores the full list.
                if (charString == null || charString.length() == 0) {
                    fResult.values = list;
                    fResult.count = list.size();
                }
                else {
                    ArrayList<Film> fList = new ArrayList<>();
                    for (Film data : list) {
                        String s = charString.toString();
                        // This is a case-insensitive substring match over Film.toString, so a
                        // query can hit any field joined there, not just the name.
                        if (data.toString().toUpperCase().contains(s.toUpperCase())) {
                            fList.add(data);
                        }
                    }
                    fResult.values = fList;
                    fResult.count = fList.size();
                }
                return fResult;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // The result replaces displayList while list stays untouched, so the next query
                // again searches every film.
                displayList =  (ArrayList<Film>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
