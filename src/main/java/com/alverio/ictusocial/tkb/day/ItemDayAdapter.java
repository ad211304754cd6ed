/*
 * Shows a day's SubjectTime list in a RecyclerView. The view type is the TimeTable type: subjects
 * and notes share one layout, and exams get a card or plain layout depending on isUseCard. Binding
 * fills the text and the alarm label, and saves a default alarm time (the entry's date) for rows
 * that have none. Tapping the alarm label opens a time picker. Confirming saves the time, turns
 * the alarm on and schedules it through AlarmManagerSetup under the TimeTable id. Cancelling turns
 * the alarm off and stops it. Both paths then pass through updateTimeToFirebase, which also
 * redraws the list.
 */
package com.alverio.ictusocial.tkb.day;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alverio.ictusocial.R;
import com.alverio.ictusocial.alarm.AlarmManagerSetup;
import com.alverio.ictusocial.calendar.DateAdapter;
import com.alverio.ictusocial.database.DataFirebase;
import com.alverio.ictusocial.note.ActivityNote;
import com.alverio.ictusocial.note.Note;
import com.alverio.ictusocial.setting.SettingActivity;
import com.alverio.ictusocial.tkb.Subject;
import com.alverio.ictusocial.tkb.SubjectTime;
import com.alverio.ictusocial.tkb.TimeTable;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import com1.util.Var;

import java.util.Calendar;
import java.util.List;

public class ItemDayAdapter extends RecyclerView.Adapter<ItemDayAdapter.ItemViewHolder> {

    public static final String TAG = ItemDayAdapter.class.getName();
    private Context context;
    /**
     * The caller's list is stored as given, and every position lookup and click handler reads it.
     */
    private List<SubjectTime> list;
    private DateAdapter dateAdapter;
    /**
     * This is only read when view holders are created, so it must be set before the list is laid
     * out.
     */
    private boolean isUseCard = false;

    public ItemDayAdapter(Context context, List<SubjectTime> listSubject) {
        this.context = context;
        this.list = listSubject;
        dateAdapter = DateAdapter.init();
    }

    /**
     * Returns this, so it can be chained after the constructor.
     */
    public ItemDayAdapter setIsUseCard(boolean isUse) {
        isUseCard = isUse;
        return this;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the TimeTable type constant, so onCreateViewHolder and onBindViewHolder
        // switch on the same values.
        return list.get(position).getTimeTable().getType();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder itemViewHolder = null;
        switch (viewType) {
            case TimeTable.SUBJECT_SCHOOL:
            case TimeTable.NOTE:
                itemViewHolder = new ItemSubjectView(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_day, parent, false));
                break;
            case TimeTable.SUBJECT_SCHOOL_EXAM:
                // Both exam layouts must contain every id that ItemExamView looks up.
                int resId = isUseCard ? R.layout.item_exam_cardview : R.layout.item_exam_content;
                itemViewHolder = new ItemExamView(LayoutInflater.from(parent.getContext())
                        .inflate(resId, parent, false));
                break;

            default:
                break;
        }

        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The casts hold because onCreateViewHolder made the matching holder class for this same
        // type.
        switch (getItemViewType(position)) {
            case TimeTable.SUBJECT_SCHOOL:
            case TimeTable.NOTE:
                onBinViewSubject((ItemSubjectView) holder, position);
                break;
            case TimeTable.SUBJECT_SCHOOL_EXAM:
                onBinViewExam((ItemExamView) holder, position);
                break;

            default:
                break;
        }
    }


    private void onBinViewSubject(ItemSubjectView holder, int position) {
        SubjectTime subjectTime = list.get(position);
        TimeTable timeTable = subjectTime.getTimeTable();

        // strAlarm stays empty for a row with no stored alarm. That row gets a copy of its date's
        // Calendar saved as its alarm, which gives showTime a Calendar to read and change later.
        String strAlarm = "";
        if (timeTable.getTimeAlarm() != null) {
            strAlarm = dateAdapter.format(timeTable.getTimeAlarm().getTime(), "HH:mm");
        } else {
            timeTable.setTimeAlarm((Calendar) dateAdapter.toDate(timeTable.getSubjectDate()).clone()).save();
        }

        if (subjectTime.getModel() instanceof Subject) {

            Subject subject = (Subject) subjectTime.getModel();
            // The display mode is read from settings on every bind and defaults to
            // TIME_DISPLAY_LESSION.
            String timeDisplay = DayHelper.getTimeSubject(context, timeTable, Var.get(context).getInt(SettingActivity.SETTING_TIME_DISPLAY, SettingActivity.TIME_DISPLAY_LESSION));

            holder.tvTopLeft.setText(subject.getSubjectName());
            // Note rows hide this view and holders are reused, so subject rows must make it
            // visible again.
            holder.tvTopRight.setVisibility(View.VISIBLE);
            holder.tvTopRight.setText(timeDisplay);

            holder.tvBottomRight.setText(timeTable.getSubjectPlace());
            holder.tvBottomLeft.setText(subject.getSubjectTeacher());
            Log.d(TAG, "teacher:" + subject.getSubjectTeacher());
        } else if (subjectTime.getModel() instanceof Note) {
            Note note = (Note) subjectTime.getModel();
            // Notes reuse the subject layout: the title goes in the name slot, the content in the
            // teacher slot, and a fixed note label in the place slot.
            holder.tvTopLeft.setText(note.getTitle());
            holder.tvTopRight.setVisibility(View.GONE);
            holder.tvBottomRight.setText(Var.getString(context, R.string.note));
            holder.tvBottomLeft.setText(note.getContent());
        }

        // Off alarms show the off text in the off colour instead of the saved time.
        if (timeTable.isAlarmOn()) {
            holder.tvAlarm.setText(strAlarm);
            Var.setColorIcon(context, R.color.colorPrimary, holder.tvAlarm);
        } else {
            holder.tvAlarm.setText(R.string.off);
            Var.setColorIcon(context, R.color.colorOffAlarm, holder.tvAlarm);
        }

        // The alarm label is hidden when dateAdapter.compare puts the entry's date before the
        // current moment.
        if (dateAdapter.compare(dateAdapter.toDate(timeTable.getSubjectDate()), Calendar.getInstance()) < 0)
            holder.tvAlarm.setVisibility(View.GONE);

    }

    private void onBinViewExam(ItemExamView holder, int position) {
        SubjectTime subjectTime = list.get(position);
        TimeTable timeTable = subjectTime.getTimeTable();

        String strAlarm = "";
        if (timeTable.getTimeAlarm() != null) {
            strAlarm = dateAdapter.format(timeTable.getTimeAlarm().getTime(), "HH:mm");
        } else {
            timeTable.setTimeAlarm((Calendar) dateAdapter.toDate(timeTable.getSubjectDate()).clone()).save();
        }

        // The exam fields are only filled when the model is a Subject. getListWork pairs exam rows
        // with Subjects.
        if (subjectTime.getModel() instanceof Subject) {

            Subject subject = (Subject) subjectTime.getModel();
            // These labels are the tc and sbd string resources followed by the subject's values.
            String tc = Var.getString(context, R.string.tc) + subject.getSubjectTC();
            String sbd = Var.getString(context, R.string.sbd) + subject.getSbd();

            holder.tvName.setText(subject.getSubjectName());
            holder.tvType.setText(subject.getSubjectType());
            holder.tvTC.setText(tc);
            holder.tvSBD.setText(sbd);
            holder.tvTime.setText(timeTable.getSubjectTime());
            holder.tvDate.setText(timeTable.getSubjectDate());
            holder.tvPlace.setText(timeTable.getSubjectPlace());
        }

        if (timeTable.isAlarmOn()) {
            holder.tvAlarm.setText(strAlarm);
            Var.setColorIcon(context, R.color.colorPrimary, holder.tvAlarm);
        } else {
            holder.tvAlarm.setText(R.string.off);
            Var.setColorIcon(context, R.color.colorOffAlarm, holder.tvAlarm);
        }

        if (dateAdapter.compare(dateAdapter.toDate(timeTable.getSubjectDate()), Calendar.getInstance()) < 0)
            holder.tvAlarm.setVisibility(View.GONE);

    }


    /**
     * A shared base type, so that one adapter type parameter covers both holder kinds.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ItemSubjectView extends ItemViewHolder {


        public TextView tvTopLeft, tvTopRight, tvBottomLeft, tvBottomRight;
        public TextView tvAlarm;

        public ItemSubjectView(View itemView) {
            super(itemView);
            // The field names describe positions on screen, and each is bound to the layout id
            // shown.
            tvTopLeft = (TextView) itemView.findViewById(R.id.tvName);
            tvTopRight = (TextView) itemView.findViewById(R.id.tvTime);
            tvBottomLeft = (TextView) itemView.findViewById(R.id.tvTeacher);
            tvBottomRight = (TextView) itemView.findViewById(R.id.tvPlace);

            tvAlarm = (TextView) itemView.findViewById(R.id.tvAlarm);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION (-1) while the item is not laid out,
                    // and the position >= 0 checks reject that.
                    int position = getAdapterPosition();

                    if (list.size() >= position && position >= 0 && list.get(position).getModel() instanceof Note) {
                        Note note = (Note) list.get(getAdapterPosition()).getModel();
                        // Notes open in ActivityNote by their integer id. Subjects instead show
                        // their textToast text.
                        ActivityNote.showNoteActivity(context, note.getId().intValue(), null, false, false, false);
                    }
                    if (list.size() >= position && position >= 0 && list.get(position).getModel() instanceof Subject) {
                        Subject subject = (Subject) list.get(position).getModel();
                        Var.toast(context, subject.textToast());
                    }
                }
            });

            tvAlarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This guards against taps on a row that is being removed or is not yet laid
                    // out.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    showTime(list.get(getAdapterPosition()));
                }
            });

        }

    }


    public class ItemExamView extends ItemViewHolder {
        public TextView tvName, tvType, tvTC, tvSBD, tvDate, tvTime, tvPlace, tvAlarm;

        public ItemExamView(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvType = (TextView) itemView.findViewById(R.id.tvType);
            tvTC = (TextView) itemView.findViewById(R.id.tvTC);
            tvSBD = (TextView) itemView.findViewById(R.id.tvSBD);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvPlace = (TextView) itemView.findViewById(R.id.tvPlace);
            tvAlarm = (TextView) itemView.findViewById(R.id.tvAlarm);

            tvAlarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    showTime(list.get(getAdapterPosition()));
                }
            });

            // Exam rows register a click listener that does nothing, so only the alarm label
            // reacts to taps.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });


        }
    }

    /**
     * cal is the TimeTable's own Calendar object, so choosing a time changes it in place and keeps
     * its date. For example, a stored 00:00 opens the picker at the current time, such as 14:05.
     */
    private void showTime(final SubjectTime subjectTime) {
        // getTimeAlarm is dereferenced directly; onBinViewSubject and onBinViewExam fill it.
        final Calendar cal = subjectTime.getTimeTable().getTimeAlarm();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        Calendar c = Calendar.getInstance();
        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);
        // fall back to the current time when the alarm has no time of its own (midnight)
        boolean hasAlarmTime = hour > 0 || minute > 0;
        hour = hasAlarmTime ? hour : h;
        minute = hasAlarmTime ? minute : m;

        TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                // Only the hour and minute are changed. The day and the seconds stay as they were
                // stored.
                cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                cal.set(Calendar.MINUTE, minute);
                // The row is saved before syncing and scheduling, so the alarm uses the time just
                // stored.
                subjectTime.getTimeTable().setTimeAlarm(cal).setAlarmOn(true).save();
                updateTimeToFirebase(subjectTime.getTimeTable());
                //start alarm
                int typeTime = Var.get(context).getInt(SettingActivity.SETTING_TIME_DISPLAY, SettingActivity.TIME_DISPLAY_LESSION);
                String contentSubject[] = DayHelper.getContentSubjectForNotify(context, subjectTime, typeTime);
                // The alarm is identified by the TimeTable id, the same id the cancel path passes
                // to stopAlarm.
                new AlarmManagerSetup(context).startAlarm(subjectTime.getTimeTable().getId().intValue(),
                        subjectTime.getTimeTable().getTimeAlarm(), contentSubject[0], contentSubject[1]);
            }
        }, hour, minute, true);
        // The cancel button carries the off label. Cancelling the dialog is how the user turns
        // this entry's alarm off.
        tpd.setCancelText(Var.getString(context, R.string.off));
        tpd.setOkText(Var.getString(context, R.string.ok));
        tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                subjectTime.getTimeTable().setAlarmOn(false).save();
                updateTimeToFirebase(subjectTime.getTimeTable());
                //stop alarm
                new AlarmManagerSetup(context).stopAlarm(subjectTime.getTimeTable().getId().intValue(), true);
            }
        });
        // The context must be an Activity, or this cast throws. The dialog is shown on the
        // framework fragment manager.
        tpd.show(((Activity) context).getFragmentManager(), "TimePickerdialog");
    }

    /**
     * Only NOTE rows are pushed to Firebase. Every change redraws the whole list, so the alarm
     * label shows the new state.
     */
    private void updateTimeToFirebase(TimeTable timeTable) {
        if (timeTable.getType() == TimeTable.NOTE) { //upload to firebase
            DataFirebase.init(context).saveTimeToFirebase(timeTable);
        }
        notifyDataSetChanged();
    }
}
