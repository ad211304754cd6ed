/*
 * Lists class periods in a RecyclerView, one row per period, showing its start and end time under
 * the summer table and under the winter table. The timetable comes from TimeConvert.init, which
 * reads stored JSON. When init gives null, the list is empty. Each bound row asks TimeConvert
 * twice, once with the summer start date and once with the winter start date, so that the season
 * test in getTimeFromLession runs on each season's first day.
 */
package com.alverio.ictusocial.tkb.time;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alverio.ictusocial.R;
import com.alverio.ictusocial.calendar.DateAdapter;

public class AdapterTime extends RecyclerView.Adapter<AdapterTime.RecyclerViewHolder> {


    private Context context;
    private TimeConvert timeConvert;

    public AdapterTime(Context context) {
        this.context = context;
        // init returns null when no timetable JSON is stored. getItemCount checks for that and
        // shows no rows.
        timeConvert = TimeConvert.init(context);
    }


    @Override public int getItemCount() {
        // The row count is the number of columns in the summer hour row minus one, because rows
        // start at period 1 and column 0 is never shown. For example, 11 columns give 10 rows,
        // periods 1 to 10.
        return timeConvert == null ? 0 : timeConvert.getSummer()[0].length - 1;
    }

    @Override public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Position 0 becomes period 1. That number is both the label and the column index into the
        // timetable arrays.
        int lession = position + 1;
        holder.tvLession.setText(String.valueOf(lession));

        // Each season's own start day is used as the reference date, so the two calls resolve to
        // the two seasonal tables. Only the clock part of the result is shown.
        String[] summer = timeConvert.getTimeFromLession(lession, timeConvert.getDateBeginSummer().getTime());
        String[] winter = timeConvert.getTimeFromLession(lession, timeConvert.getDateBeginWinter().getTime());

        // getTimeFromLession returns {start, end} as HH:mm. An out-of-range period returns the
        // number itself in both slots.
        holder.tvSummerTime.setText(summer[0] + " - " + summer[1]);
        holder.tvWinterTime.setText(winter[0] + " - " + winter[1]);
    }

    /**
     * Hides each given view whose text is null or empty and shows every other one.
     */
    private void hindView(TextView... textView) {
        for (TextView textView1 : textView) {
            if (TextUtils.isEmpty(textView1.getText())) {
                textView1.setVisibility(View.GONE);
            } else {
                textView1.setVisibility(View.VISIBLE);
            }
        }
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {

        public TextView tvLession, tvSummerTime, tvWinterTime;

        public RecyclerViewHolder(final View view) {
            super(view);

            tvLession = (TextView) view.findViewById(R.id.tvLession);
            tvSummerTime = (TextView) view.findViewById(R.id.tvSummmnerTime);
            tvWinterTime = (TextView) view.findViewById(R.id.tvWinterTime);
            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                }
            });
        }
    }


}
