/*
 * Binds a list of Question items to a RecyclerView and shows each item's title. Tapping a row
 * opens a bottom dialog that renders the question's HTML content in a WebView. The adapter holds
 * the caller's list by reference, so the caller must call a notify method after changing it.
 */
package com.alverio.ictusocial.support;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alverio.ictusocial.R;
import com.alverio.ictusocial.customview.DialogBuilderBottom;

import com1.util.AppUtil;
import com1.util.Var;

import java.util.List;

class AdapterQuestion extends RecyclerView.Adapter<AdapterQuestion.RecyclerViewHolder> {
    private List<Question> list;
    private Context context;

    AdapterQuestion(Context context, List<Question> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_question, parent, false);

        RecyclerViewHolder viewHolder = new RecyclerViewHolder(v);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        Question question = list.get(position);
        holder.tvTitle.setText(question.getTitle());
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvTitle;


        public RecyclerViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            // The row icon is tinted grey once per holder, not on every bind, since the colour
            // never depends on the item.
            Var.setColorImageView(context, new int[]{R.color.md_grey_500}, new ImageView[]{(ImageView) v.findViewById(R.id.iv)});
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap can arrive while the item is being removed or before layout, and NO_POSITION
            // then means there is no item to show.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            Question question =list.get(getAdapterPosition());

            View view = LayoutInflater.from(context).inflate(R.layout.layout_change_log, null);
            ((TextView) view.findViewById(R.id.tvTitle)).setText(question.getTitle());

            final WebView web = (WebView) view.findViewById(R.id.web);
            // Returning true keeps links from loading inside the dialog; each clicked URL is
            // handed to AppUtil.openUrlOnCustomPage instead.
            web.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    AppUtil.openUrlOnCustomPage(context, url);
                    return true;
                }
            });

            // The content string is rendered as HTML with an empty base URL and UTF-8 encoding.
            web.loadDataWithBaseURL("", question.getContent(), "text/html", "UTF-8", "");

            new DialogBuilderBottom(context, R.style.MyAppDialog).setView(view)
                    .setPositiveButton(R.string.ok, null)
                    .create().show();
        }
    }
}
