/*
 * Shows a list of Work entries as one title per row. Tapping a row opens that entry's link through
 * AppUtil.openUrlOnCustomPage. The adapter reads the caller's list directly, so the owner must
 * call a notify method after changing it, as FragmentWork does after each load.
 */
package com.alverio.ictusocial.vieclam;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alverio.ictusocial.R;

import com1.util.AppUtil;
import com1.util.Var;

import java.util.List;

public class AdapterWork extends RecyclerView.Adapter<AdapterWork.RecyclerViewHolder> {

    private List<Work> list;
    private Context context;

    public AdapterWork(Context context, List<Work> list) {
        this.context = context;
        // The list is stored as given and read at bind and click time. A null list would make
        // getItemCount throw.
        this.list = list;
    }

    @Override public int getItemCount() {
        return list.size();
    }

    @Override public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_work, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        Work work = list.get(position);
        holder.tvWork.setText(work.getTitle());
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {

        public TextView tvWork;

        public RecyclerViewHolder(final View view) {
            super(view);

            tvWork = (TextView) view.findViewById(R.id.tvWork);
            // The tint is applied once when the holder is created. Recycled holders keep it, so
            // onBindViewHolder only sets the text.
            Var.setColorIcon(context, R.color.md_grey_500,tvWork);
            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // getAdapterPosition is read at tap time so the link matches the row even
                    // after the list changed; a tap while the row has no position is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    AppUtil.openUrlOnCustomPage(context, list.get(getAdapterPosition()).getLink());
                }
            });
        }
    }


}
