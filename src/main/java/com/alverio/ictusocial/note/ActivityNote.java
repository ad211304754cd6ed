/*
 * Lets the user write, edit or delete one note, keeping the note and its optional day row
 * together. The note id, day and new flag arrive as intent extras. onCreate loads the note and,
 * when one exists, looks up its day row, whose date then replaces the extra. Saving writes the
 * note first, so it has an Id, then creates a day row keyed by that Id for a new dated note, and
 * hands both to the Firebase sync. Saving and deleting both broadcast note, timetable and widget
 * updates before closing the screen.
 */
package com.alverio.ictusocial.note;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.calendar.DateAdapter;
import com.alverio.ictusocial.database.DataFirebase;
import com.alverio.ictusocial.main.BaseActivity;
import com.alverio.ictusocial.tkb.TimeTable;
import com.firebase.client.Firebase;

import java.util.ArrayList;
import java.util.Calendar;

import com1.util.ThemeUtil;
import com1.util.Var;

/**
 * Writes, edits or deletes a note. A note written on a day (extra date, dd/MM/yyyy) is tied to it
 * by a TimeTable row of type NOTE; with sync on, the note goes to Firebase too.
 */
public class ActivityNote extends BaseActivity implements View.OnClickListener {
    public static final String KEY_NOTE_ID = "KEY_NOTE_ID";
    public static final String KEY_DATE = "KEY_DATE";
    public static final String KEY_IS_NEW = "KEY_IS_NEW";
    private EditText editTitle, editContent;
    /**
     * Null until an existing note is loaded or the first save creates one; the delete menu item
     * depends on it being set.
     */
    private Note note;
    /**
     * The note's day row, or null while the note has no day.
     */
    private TimeTable time;
    private String date;

    /**
     * noteId -1 writes a new note; date (dd/MM/yyyy or null) ties a new note to that day. The last
     * two flags are accepted for the callers and change nothing.
     */
    public static void showNoteActivity(Context context, int noteId, String date, boolean isNew, boolean isFromWidget, boolean isFromNotify) {
        Intent intent = new Intent(context, ActivityNote.class);
        intent.putExtra(KEY_NOTE_ID, noteId);
        intent.putExtra(KEY_DATE, date);
        intent.putExtra(KEY_IS_NEW, isNew);
        // Android refuses to start an activity from a non-Activity context unless
        // FLAG_ACTIVITY_NEW_TASK is set, so the flag is added only in that case.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        ThemeUtil.setUpToolbar(this, (Toolbar) findViewById(R.id.toolbar), true);
        editTitle = (EditText) findViewById(R.id.editTitle);
        editContent = (EditText) findViewById(R.id.editContent);
        findViewById(R.id.fab).setOnClickListener(this);
        int noteId = getIntent().getIntExtra(KEY_NOTE_ID, -1);
        date = getIntent().getStringExtra(KEY_DATE);
        // A note is loaded only for a non-negative id whose new flag is false, so id 5 with isNew
        // true still opens an empty form. If no row has that id, note stays null and the screen
        // acts as a new note.
        if (noteId >= 0 && !getIntent().getBooleanExtra(KEY_IS_NEW, false)) {
            note = Note.load(Note.class, noteId);
        }
        if (note != null) {
            editTitle.setText(note.getTitle());
            editContent.setText(note.getContent());
            time = findTime(note);
            // An existing note takes its day from its own row, not from the extra, so opening it
            // from the list with a null date still shows its day.
            if (time != null) {
                date = time.getSubjectDate();
            }
        }
        TextView tvDate = (TextView) findViewById(R.id.tvDate);
        tvDate.setText(date);
        // An undated note hides the date label.
        tvDate.setVisibility(date == null ? View.GONE : View.VISIBLE);
    }

    /** The day row of a note: its subjectId is the note's keyFirebase once synced, else its Id. */
    private static TimeTable findTime(Note note) {
        String key = note.getKeyFirebase() != null ? note.getKeyFirebase() : String.valueOf(note.getId());
        return new Select().from(TimeTable.class).where("type = ? AND subjectId = ?", TimeTable.NOTE, key).executeSingle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.note, menu);
        // delete() uses note without a null check, and hiding the item for a new note keeps that
        // precondition.
        menu.findItem(R.id.menu_delete).setVisible(note != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_delete) {
            delete();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Any non-null result from the title check stops the save before anything is written; the
        // content may be empty.
        if (Var.checkInput(context, editTitle) != null) {
            return;
        }
        Calendar now = Calendar.getInstance();
        // Only a new note gets a creation time; later saves move only the edit time.
        if (note == null) {
            note = new Note().setTimeCreate(now);
        }
        // The note must be saved before the day row is built, because ActiveAndroid assigns the Id
        // on save and that Id becomes the row's subjectId, which findTime searches for until a
        // Firebase key exists.
        note.setTitle(editTitle.getText().toString().trim())
                .setContent(editContent.getText().toString().trim())
                .setTimeEdit(now)
                .save();
        // A row is created only for a dated note that has none yet, so an existing row keeps its
        // date and alarm; the alarm time is derived from the same date text.
        if (time == null && date != null) {
            time = new TimeTable().setType(TimeTable.NOTE).setSubjectDate(date)
                    .setSubjectId(String.valueOf(note.getId()))
                    .setTimeAlarm(DateAdapter.init().toDate(date));
            time.save();
        }
        ArrayList<NoteTimeToFireBase> list = new ArrayList<>();
        // The note always goes to the sync paired with its row, which is null for an undated note.
        list.add(new NoteTimeToFireBase(note, time));
        DataFirebase.init(context).saveListNoteTimeToFirebase(list);
        Var.toast(context, R.string.save_success);
        finishWithUpdate();
    }

    private void delete() {
        // The order is: the day row first, then the remote copy if the note was ever synced, then
        // the local note. A null Firebase handle skips only the remote removal.
        if (time != null) {
            time.delete();
        }
        if (note.getKeyFirebase() != null) {
            Firebase firebase = DataFirebase.init(context).getFirebase();
            if (firebase != null) {
                firebase.child(note.getKeyFirebase()).removeValue();
            }
        }
        note.delete();
        Var.toast(context, R.string.delete_success);
        finishWithUpdate();
    }

    private void finishWithUpdate() {
        Var.sendActionUpdate(context, Var.UPDATE_NOTE, Var.UPDATE_TKB, Var.ACTION_UPDATE_WIDGET);
        finish();
    }
}
