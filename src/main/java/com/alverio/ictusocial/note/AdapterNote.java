/*
 * Binds a list of Note objects to RecyclerView rows, showing title, content and last edit time,
 * and opens ActivityNote for a tapped row. The constructor keeps the caller's list itself, so the
 * caller changes that list and then notifies the adapter.
 */
package com.alverio.ictusocial.note;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alverio.ictusocial.R;
import com.alverio.ictusocial.calendar.DateAdapter;

import java.util.ArrayList;

/**
 * Rows of notes: title, start of the content and the time of the last edit; a row opens the note.
 */
public class AdapterNote extends RecyclerView.Adapter<AdapterNote.RecyclerViewHolder> {
    private final Context context;
    private final ArrayList<Note> list;

    public AdapterNote(Context context, ArrayList<Note> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        Note note = list.get(position);
        holder.tvTitle.setText(note.getTitle());
        holder.tvContent.setText(note.getContent());
        // A note with no edit time shows empty text. Otherwise the edit time is shown as hours and
        // minutes, then the day, in HH:mm dd/MM/yyyy form.
        holder.tvTime.setText(note.getTimeEdit() == null ? ""
                : DateAdapter.init().format(note.getTimeEdit().getTime(), "HH:mm dd/MM/yyyy"));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTitle, tvContent, tvTime;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap can arrive after its row was removed but before the next layout pass;
                    // NO_POSITION then means there is no note to open.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    Note note = list.get(getAdapterPosition());
                    // A null date and isNew false make ActivityNote load the note by Id and take
                    // the day from its timetable row.
                    ActivityNote.showNoteActivity(context, note.getId().intValue(), null, false, false, false);
                }
            });
        }
    }
}
