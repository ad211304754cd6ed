package com.alverio.ictusocial.database;

import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.alverio.ictusocial.note.Note;
import com.alverio.ictusocial.note.NoteTimeToFireBase;
import com.alverio.ictusocial.tkb.Subject;
import com.alverio.ictusocial.tkb.TimeTable;

import java.util.ArrayList;
import java.util.List;

import com.activeandroid.query.Select;

/**
 * Writes loaded timetables and synced notes into the database in one transaction. The listener is
 * called on the caller's (main) thread, with a null error on success.
 */
public class WriteDatabase {
    private DatabaseListener listener;
    /**
     * The flags stay set on this instance for every later write.
     */
    private boolean isDelSubject, isDelNote, isDelExam;

    public static WriteDatabase init() {
        return new WriteDatabase();
    }

    public WriteDatabase setDatabaseListener(DatabaseListener listener) {
        this.listener = listener;
        return this;
    }

    public WriteDatabase setIsDelSubject(boolean isDelSubject) {
        this.isDelSubject = isDelSubject;
        return this;
    }

    public WriteDatabase setIsDelNote(boolean isDelNote) {
        this.isDelNote = isDelNote;
        return this;
    }

    public WriteDatabase setIsDelExam(boolean isDelExam) {
        this.isDelExam = isDelExam;
        return this;
    }

    /**
     * Each row's subjectId is the index of its subject in listSubject; it is saved as that
     * subject's row Id and then set back to the index, so the same lists can be written again.
     * Without isAdd, the stored rows of the types being written are replaced.
     */
    public void writeIntoDataBase(final ArrayList<Subject> listSubject, final ArrayList<TimeTable> listTimeTable, final boolean isAdd) {
        inTransaction(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = ActiveAndroid.getDatabase();
                if (isDelSubject) {
                    deleteType(db, TimeTable.SUBJECT_SCHOOL);
                }
                if (isDelExam) {
                    deleteType(db, TimeTable.SUBJECT_SCHOOL_EXAM);
                }
                if (isDelNote) {
                    // Notes go first, while their TimeTable rows still mark which Ids are notes.
                    // Deleting the rows first would leave the notes behind.
                    db.delete("Note", "Id IN (SELECT subjectId FROM TimeTable WHERE type = ?)", new String[]{String.valueOf(TimeTable.NOTE)});
                    db.delete("TimeTable", "type = ?", new String[]{String.valueOf(TimeTable.NOTE)});
                }
                if (!isAdd) {
                    // All deletes run before any save, so a type repeated among the rows never
                    // removes rows written in this call.
                    for (TimeTable table : listTimeTable) {
                        deleteType(db, table.getType());
                    }
                }
                List<Long> ids = new ArrayList<>();
                for (Subject subject : listSubject) {
                    // save() returns the new row Id. Position i in ids is the Id of listSubject's
                    // i-th subject.
                    ids.add(subject.save());
                }
                for (TimeTable table : listTimeTable) {
                    String index = table.getSubjectId();
                    // For example, subjectId "2", whose third subject was saved as Id 57, is
                    // stored as "57" and then set back to "2".
                    table.setSubjectId(String.valueOf(ids.get(Integer.parseInt(index))));
                    table.save();
                    table.setSubjectId(index);
                }
            }
        });
    }

    private static void deleteType(SQLiteDatabase db, int type) {
        String[] args = {String.valueOf(type)};
        // Subjects are found through their TimeTable rows, so those rows are deleted after them,
        // not before.
        db.delete("Subject", "Id IN (SELECT subjectId FROM TimeTable WHERE type = ?)", args);
        db.delete("TimeTable", "type = ?", args);
    }

    /**
     * Stores the notes read from Firebase: each note is found by its keyFirebase and updated, or
     * added; its day row keeps the key in subjectId. Synced notes no longer in the list are removed.
     */
    public void wirteNoteIntoData(android.content.Context context, final ArrayList<NoteTimeToFireBase> listNote) {
        inTransaction(new Runnable() {
            @Override
            public void run() {
                List<String> keys = new ArrayList<>();
                for (NoteTimeToFireBase item : listNote) {
                    // Items without a key are skipped, and they are not counted as present in the
                    // list.
                    if (item == null || item.note == null || item.note.getKeyFirebase() == null) {
                        continue;
                    }
                    String key = item.note.getKeyFirebase();
                    keys.add(key);
                    // keyFirebase is the identity. Two items with the same key update the same
                    // row, and the later one wins.
                    Note note = new Select().from(Note.class).where("keyFirebase = ?", key).executeSingle();
                    if (note == null) {
                        note = new Note();
                    }
                    note.copy(item.note);
                    note.save();
                    TimeTable time = new Select().from(TimeTable.class).where("type = ? AND subjectId = ?", TimeTable.NOTE, key).executeSingle();
                    if (item.time != null) {
                        if (time == null) {
                            time = new TimeTable();
                        }
                        time.copy(item.time);
                        // The key and type are set after copy, so the copied row cannot overwrite
                        // them.
                        time.setSubjectId(key).setType(TimeTable.NOTE).save();
                    } else if (time != null) {
                        time.delete();
                    }
                }
                // Notes never synced (no key) are kept. An empty list removes every synced note
                // and its day row.
                for (Note note : new Select().from(Note.class).where("keyFirebase IS NOT NULL").execute()) {
                    if (!keys.contains(note.getKeyFirebase())) {
                        ActiveAndroid.getDatabase().delete("TimeTable", "type = ? AND subjectId = ?",
                                new String[]{String.valueOf(TimeTable.NOTE), note.getKeyFirebase()});
                        note.delete();
                    }
                }
            }
        });
    }

    /** Runs the work in one transaction between the listener's onStart and onFinish. */
    private void inTransaction(Runnable work) {
        // onStart runs before the transaction and onFinish after endTransaction. The listener
        // therefore always sees either the committed data or the rolled-back data.
        if (listener != null) {
            listener.onStart();
        }
        String error = null;
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        db.beginTransaction();
        try {
            work.run();
            // This is reached only if the work finished. Otherwise endTransaction rolls back
            // everything, the deletes included.
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            e.printStackTrace();
            error = e.toString();
        } finally {
            db.endTransaction();
        }
        if (listener != null) {
            listener.onFinish(error);
        }
    }

    public interface DatabaseListener {
        void onStart();

        void onFinish(String error);
    }
}
