/*
 * Binds a list of SmsIS messages to RecyclerView rows showing title, description, send date, an
 * optional image, and a notification icon tinted by read state. Tapping a row opens SmsIsActivity
 * with the message serialized to JSON under MyFirebaseMessagingService.SMS. If the message had no
 * read time, the tap then stamps the current time on the list item and rebinds that row, so its
 * icon turns grey. The constructor keeps the caller's list reference, so both sides see the same
 * SmsIS objects and the same size.
 */
package com.alverio.ictusocial.news;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.calendar.DateAdapter;
import com.alverio.ictusocial.fcm.MyFirebaseMessagingService;
import com.alverio.ictusocial.volley.Json;

import com1.util.Var;

import java.util.Date;
import java.util.List;

public class AdapterSmsIs extends RecyclerView.Adapter<AdapterSmsIs.RecyclerViewHolder> {
    private List<SmsIS> list;
    private Context context;

    public AdapterSmsIs(Context context, List<SmsIS> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sms_is, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
        SmsIS smsIS = list.get(position);
        DateAdapter dateAdapter = DateAdapter.init();
        // The send time must be in "yyyy-MM-dd HH:mm:ss" form. Only day, month and year survive,
        // reordered as day/month/year, so the clock part is dropped from the row.
        String date = dateAdapter.format(dateAdapter.toDate(smsIS.getTimeSend(),"yyyy-MM-dd HH:mm:ss").getTime(),"dd/MM/yyyy");
        holder.tvTitle.setText(smsIS.getTitle());
        holder.tvTime.setText(date);
        holder.tvDescription.setText(smsIS.getDescription());
        // A null or empty URL hides the image view. Every bind sets visibility either way, so a
        // recycled row never keeps the previous message's image.
        if (!TextUtils.isEmpty(smsIS.getImageUrl())) {
            holder.image.setVisibility(View.VISIBLE);
            Var.setImage(holder.image, smsIS.getImageUrl());
        } else holder.image.setVisibility(View.GONE);

        // A message with no read time is treated as unread and gets the primary color; once a read
        // time exists the icon turns grey.
        int colorText = TextUtils.isEmpty(smsIS.getTimeRead())?R.color.colorPrimary:R.color.md_grey_500;
        Var.setColorImageView(context,new int[]{colorText},new ImageView[]{holder.icon});

    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        private TextView tvDescription;
        public TextView tvTime;
        public NetworkImageView image;
        public ImageView icon;
        public RecyclerViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvDescription = (TextView) itemView.findViewById(R.id.tvDescription);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            image = (NetworkImageView) itemView.findViewById(R.id.image);
            icon = (ImageView) itemView.findViewById(R.id.ivNotify);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is NO_POSITION during a layout change; the tap is then ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The position is read at click time rather than captured at bind time, so it
                    // still matches the list after items move.
                    SmsIS smsIS = list.get(getAdapterPosition());
                    Intent intent = new Intent(context, SmsIsActivity.class);
                    // The intent is built before the read time is set below, so the opened screen
                    // receives the message as it was, still unread.
                    intent.putExtra(MyFirebaseMessagingService.SMS, Json.toJson(smsIS));
                    context.startActivity(intent);
                    // Only the first tap stamps a read time; notifyItemChanged rebinds the row,
                    // and onBindViewHolder then picks the grey color.
                    if (TextUtils.isEmpty(smsIS.getTimeRead())) {
                        smsIS.setTimeRead(DateAdapter.init().format(new Date(),"yyyy-MM-dd HH:mm:ss"));
                        notifyItemChanged(getAdapterPosition());
                    }
                }
            });
        }
    }
}
