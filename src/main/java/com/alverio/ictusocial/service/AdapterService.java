/*
 * Shows ContactService entries in a RecyclerView and filters them by a search string. The filter
 * scans the full list on a worker thread and keeps items whose toString (name, phone, description)
 * contains the query, ignoring case. It then points displayList at the result on the UI thread and
 * redraws. Counting, binding and the share and call buttons all read displayList, so positions
 * always refer to the rows currently shown. Share sends the item's text as plain text, and call
 * passes its phone number to AppUtil.call.
 */
package com.alverio.ictusocial.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.alverio.ictusocial.R;

import com1.util.AppUtil;
import com1.util.Var;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AdapterService extends RecyclerView.Adapter<AdapterService.RecyclerViewHolder> implements Filterable {

    private Context context;
    private List<ContactService> list;
    /**
     * Starts as the same object as list. After filtering it holds either a new ArrayList of
     * matches or list itself again when the query is empty.
     */
    private List<ContactService> displayList;

    public AdapterService(Context context, List<ContactService> list) {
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
                .inflate(R.layout.item_service, parent, false);
        return new RecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        ContactService item = displayList.get(position);
        holder.tvName.setText(item.getName());
        holder.tvPhone.setText(item.getPhone());
        holder.tvDecription.setText(item.getDecription());
        // Loads the avatar from the item's img value and passes ic_persion for both drawable
        // arguments.
        Var.setImage(holder.avata, item.getImg(), R.drawable.ic_persion, R.drawable.ic_persion);
        // Tints the call and share buttons with colorIcon on every bind.
        Var.setColorIcon(context, R.color.colorIcon, holder.btnCall, holder.btnShare);
    }

    /**
     * Sets each given TextView to GONE when its text is null or empty, and to VISIBLE otherwise.
     */
    private void hindView(TextView... arr) {
        for (TextView tv : arr) {
            if (TextUtils.isEmpty(tv.getText())) tv.setVisibility(View.GONE);
            else tv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            //Invoked in a worker thread to filter the data according to the constraint.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty query returns list itself, so clearing the search restores every
                // row.
                if (constraint == null || constraint.length() == 0) {
                    // No filter implemented we return all the list
                    results.values = list;
                    results.count = list.size();
                } else {
                    // We perform filtering operation
                    List<ContactService> originList = new ArrayList<>();

                    for (ContactService item : list) {
                        // Both sides are upper-cased. For example, an item "Taxi A", "0123", "24h"
                        // gives "TAXI A\n0123\n24H\n", which contains the query "axi" upper-cased
                        // to "AXI", so the item is kept.
                        if (item.toString().toUpperCase().contains(constraint.toString().toUpperCase()))
                            originList.add(item);
                    }

                    results.values = originList;
                    results.count = originList.size();
                }
                return results;
            }

            //Invoked in the UI thread to publish the filtering results in the user interface.
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only the displayList reference changes and list is never modified, so a later,
                // shorter query still searches every item.
                displayList = (ArrayList<ContactService>) results.values;
                // Redraws every row, since the filtered set can differ in any way from the
                // previous one.
                notifyDataSetChanged();
            }
        };
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public NetworkImageView avata;
        public TextView tvName;
        public TextView tvPhone;
        public TextView tvDecription;
        private TextView btnShare;
        private TextView btnCall;
        /**
         * Assigned only inside setPopup.
         */
        private PopupMenu popupMenu;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvPhone = (TextView) itemView.findViewById(R.id.tvPhone);
            tvDecription = (TextView) itemView.findViewById(R.id.tvDecription);
            avata = (NetworkImageView) itemView.findViewById(R.id.avatar);
            btnShare = (TextView) itemView.findViewById(R.id.btnShare);
            btnCall = (TextView) itemView.findViewById(R.id.btnCallPhone);
            // One listener serves both buttons and tells them apart by view id in onClick.
            btnShare.setOnClickListener(this);
            btnCall.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is -1 during a pending layout; the tap is then ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // The item is read from displayList at the current position, so when a filter is
            // active the button acts on the filtered row the user sees.
            final ContactService item = displayList.get(getAdapterPosition());
            switch (view.getId()) {
                case R.id.btnShare:
                    String shareBody = item.toString();
                    // Shares the item's three-line toString as text/plain, passing the share
                    // string for both text arguments.
                    AppUtil.share(context, "text/plain", Var.getString(context,R.string.share), Var.getString(context, R.string.share), shareBody, true);
                    break;
                case R.id.btnCallPhone:
                    AppUtil.call(context, displayList.get(getAdapterPosition()).getPhone());
                    break;
            }
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        private void setPopup(View item) {
            popupMenu = new PopupMenu(context, item);
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.menu_item_contact, popupMenu.getMenu());
            // Force the popup menu to show item icons
            try {
                Field field = popupMenu.getClass().getDeclaredField("mPopup");
                field.setAccessible(true);
                MenuPopupHelper helper = (MenuPopupHelper) field.get(popupMenu);
                helper.setForceShowIcon(true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Returning true still marks the click as handled when the row no longer has a
                    // position.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return true;
                    ContactService contactService = displayList.get(getAdapterPosition());
                    switch (item.getItemId()) {
                        case R.id.menu_share:
                            String shareBody = contactService.toString();
                            AppUtil.share(context, "text/plain", Var.getString(context,R.string.share), Var.getString(context, R.string.share), shareBody, true);
                            break;
                        case R.id.menu_call:
                            AppUtil.call(context, displayList.get(getAdapterPosition()).getPhone());
                            break;
                    }
                    // true tells PopupMenu the click was consumed.
                    return true;
                }
            });
        }
    }
}
