/*
 * Binds each News in the caller's list to an item_news row that shows its title and time. The
 * holder is an inner class, so its click handler can reach the adapter's context and list. A tap
 * opens DetailNewsActivity with the news id as KEY_NEWS_ID.
 */
package com.alverio.ictusocial.news;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alverio.ictusocial.R;

import java.util.List;

/**
 * Rows of school news; a row opens its detail.
 */
public class AdapterNews extends RecyclerView.Adapter<AdapterNews.RecyclerViewHolder> {
    private final Context context;
    /**
     * The caller's list is kept by reference, so the rows follow its changes once the adapter is
     * notified.
     */
    private final List<News> list;

    public AdapterNews(Context context, List<News> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        News news = list.get(position);
        holder.tvTitle.setText(news.getTitle());
        holder.tvTime.setText(news.getTime());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTitle, tvTime;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION occurs while the row is being removed or the data has changed
                    // without a new layout; the tap is then dropped instead of indexing the list
                    // with -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    Intent intent = new Intent(context, DetailNewsActivity.class);
                    intent.putExtra(DetailNewsActivity.KEY_NEWS_ID, list.get(getAdapterPosition()).getId());
                    context.startActivity(intent);
                }
            });
        }
    }
}
