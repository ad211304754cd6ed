/*
 * Binds teachers to RecyclerView rows and filters them by text. Two lists are kept: list is the
 * full set passed in and is not changed here, and displayList is what the rows currently show;
 * both start as the same list. The filter's results replace displayList and refresh the rows. The
 * row holder reads displayList for each popup action, so positions refer to the filtered rows.
 */
package com.alverio.ictusocial.teacher.old;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.teacher.Teacher;

import com1.util.AppUtil;
import com1.util.Var;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AdapterTeacher extends RecyclerView.Adapter<AdapterTeacher.RecyclerViewHolder> implements Filterable {
    private List<Teacher> displayList;
    private List<Teacher> list;
    private Context context;
    /**
     * When false, binding hides the faculty and department labels; set it with setShowKhoaBoMon
     * before rows are bound.
     */
    private boolean isShowKhoaBoMon = false;

    public AdapterTeacher(Context context, List<Teacher> list) {
        this.context = context;
        this.list = list;
        this.displayList = list;
    }

    /**
     * Returns this so it can be chained after the constructor; a later change only affects rows
     * bound afterwards.
     */
    public AdapterTeacher setShowKhoaBoMon(boolean showKhoaBoMon) {
        isShowKhoaBoMon = showKhoaBoMon;
        return this;
    }

    @Override
    public int getItemCount() {
        return displayList.size();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewTyp) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teacher, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder viewHolder, int i) {
        Teacher teacher = displayList.get(i);
        viewHolder.tvName.setText(teacher.getName().trim());
        viewHolder.tvJob.setText(teacher.getJob());
        viewHolder.tvPhone.setText(teacher.getPhone());
        viewHolder.tvEmail.setText(teacher.getEmail());
        if (!isShowKhoaBoMon) {
            viewHolder.tvBoMon.setVisibility(View.GONE);
            viewHolder.tvKhoa.setVisibility(View.GONE);
        } else {
            viewHolder.tvBoMon.setVisibility(View.VISIBLE);
            viewHolder.tvKhoa.setVisibility(View.VISIBLE);
            viewHolder.tvKhoa.setText(teacher.getKhoa());
            viewHolder.tvBoMon.setText(teacher.getBoMon());
        }
        Var.setImage(viewHolder.avata, Var.getUrl(teacher.getAvatar()), R.drawable.ic_persion, R.drawable.ic_persion);
        // Must run after the texts above are set, since it decides visibility from them.
        hindView(viewHolder.tvJob, viewHolder.tvPhone, viewHolder.tvEmail);
    }

    /**
     * Hides each given view whose text is null or empty and shows the rest; both branches are
     * needed because holders are reused across rows.
     */
    private void hindView(TextView... textViews) {
        for (TextView tv : textViews) {
            if (TextUtils.isEmpty(tv.getText())) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public Filter getFilter() {

        // performFiltering runs on a worker thread and publishResults on the UI thread, so
        // displayList is only replaced on the UI thread.
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                displayList = (ArrayList<Teacher>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering values
                // Matching is a case-insensitive substring test against each teacher's toString,
                // scanning the full list rather than the current display; for example, the query
                // an matches any teacher whose text contains AN, an or An. A null or empty query
                // restores the full list.
                if (constraint != null && constraint.length() != 0) {
                    List<Teacher> fList = new ArrayList<>();
                    for (Teacher t : list) {
                        if (t.toString().toUpperCase().contains(constraint.toString().toUpperCase())) {
                            fList.add(t);
                        }
                    }
                    results.values = fList; // Set the filtered values
                    results.count = fList.size(); // Set the filtered values count
                } else {
                    results.values = list;
                    results.count = list.size();
                }
                return results;
            }
        };
        return filter;
    }

    /**
     * Holds one row's views and its popup menu; the popup is built once per holder, and its
     * actions look up the holder's current position at click time.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvName;
        public TextView tvJob;
        public TextView tvPhone;
        public TextView tvEmail;
        private TextView tvBoMon;
        private TextView tvKhoa;
        public NetworkImageView avata;
        private TextView btnMore;
        private PopupMenu popupMenu;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvJob = (TextView) itemView.findViewById(R.id.tvJob);
            tvPhone = (TextView) itemView.findViewById(R.id.tvPhone);
            tvEmail = (TextView) itemView.findViewById(R.id.tvEmail);
            tvBoMon = (TextView) itemView.findViewById(R.id.tvboMon);
            tvKhoa = (TextView) itemView.findViewById(R.id.tvKhoa);
            avata = (NetworkImageView) itemView.findViewById(R.id.avatar);
            btnMore = (TextView) itemView.findViewById(R.id.btnMore);
            btnMore.setOnClickListener(this);
            setPopup(btnMore);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnMore:
                    popupMenu.show();
                    break;

            }
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        private void setPopup(final View anchor) {
            popupMenu = new PopupMenu(context, anchor);
            popupMenu.getMenuInflater().inflate(R.menu.menu_item_teacher, popupMenu.getMenu());
            try {
                // Force the popup menu to show item icons via its private helper
                Field mFieldPopup = popupMenu.getClass().getDeclaredField("mPopup");
                mFieldPopup.setAccessible(true);
                MenuPopupHelper mPopup = (MenuPopupHelper) mFieldPopup.get(popupMenu);
                mPopup.setForceShowIcon(true);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // A holder that no longer maps to a row consumes the click and does nothing.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return true;
                    Teacher item2 = displayList.get(getAdapterPosition());
                    switch (item.getItemId()) {
                        case R.id.menu_share:
                            // Shares the teacher's toString text as plain text.
                            AppUtil.share(context, "text/plain", Var.getString(context, R.string.share), Var.getString(context, R.string.share), item2.toString(), true);
                            break;
                        case R.id.menu_call:
                            AppUtil.call(context, displayList.get(getAdapterPosition()).getPhone());
                            break;
                        case R.id.menu_email:
                            AppUtil.sendEmail(context, Var.getString(context, R.string.send_email), new String[]{displayList.get(getAdapterPosition()).getEmail()}, displayList.get(getAdapterPosition()).getName(), Var.getString(context, R.string.no_app_to_exe));
                            break;
                    }
                    // Returns true for every item so the click counts as handled, including ids
                    // with no case above.
                    return true;
                }
            });
        }

    }
}
