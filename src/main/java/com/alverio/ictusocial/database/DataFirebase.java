package com.alverio.ictusocial.database;

import android.content.Context;

import com.activeandroid.query.Select;
import com.alverio.ictusocial.note.Note;
import com.alverio.ictusocial.note.NoteTimeToFireBase;
import com.alverio.ictusocial.object.User;
import com.alverio.ictusocial.tkb.TimeTable;
import com.firebase.client.Firebase;

import java.util.ArrayList;

import com1.util.Var;

/**
 * Note sync: each logged-in user's notes live under notes/<user id> of the Firebase database, one
 * child per note, keyed by the note's keyFirebase. The JVM property ictu.firebase (never set on a
 * device) points it at another Firebase server.
 */
public class DataFirebase {
    public static final String URL_FIREBASE = "https://student-notes.firebaseio.com";
    public static final String FIREBASE_PROPERTY = "ictu.firebase";
    private final Context context;

    private DataFirebase(Context context) {
        this.context = context;
    }

    public static DataFirebase init(Context context) {
        return new DataFirebase(context);
    }

    /**
     * The user's notes node, starting the sync; null when nobody is logged in. When the sync
     * starts, the notes written before it (no keyFirebase) are written there with their day rows.
     */
    public Firebase getFirebase() {
        User user = Var.getUser(context);
        if (user == null || user.getId() == null) {
            return null;
        }
        // On a device the property is unset, so the default server is used.
        String url = System.getProperty(FIREBASE_PROPERTY, URL_FIREBASE);
        // Firebase keys may not hold . # $ [ or ], so each becomes an underscore. For example,
        // "a.b#c" is stored under "a_b_c".
        Firebase firebase = new Firebase(url).child("notes").child(user.getId().replaceAll("[.#$\\[\\]]", "_"));
        // The flag is saved before the upload starts. The upload calls getFirebase again through
        // saveListNoteTimeToFirebase; with the flag already set, that call returns the node
        // without starting a second upload.
        if (!Var.get(context).getBoolean(Var.KEY_IS_USE_FIREBSE_FOR_NOTE, false)) {
            Var.save(context, Var.KEY_IS_USE_FIREBSE_FOR_NOTE, true);
            ArrayList<NoteTimeToFireBase> local = new ArrayList<>();
            // Only notes never synced are taken. Their day row still holds the local Id as text in
            // subjectId, and the row is null when the note has none.
            for (Note note : new Select().from(Note.class).where("keyFirebase IS NULL").<Note>execute()) {
                local.add(new NoteTimeToFireBase(note, new Select().from(TimeTable.class)
                        .where("type = ? AND subjectId = ?", TimeTable.NOTE, String.valueOf(note.getId())).<TimeTable>executeSingle()));
            }
            saveListNoteTimeToFirebase(local);
        }
        return firebase;
    }

    /** Writes the note of a note day row with that row. */
    public void saveTimeToFirebase(TimeTable timeTable) {
        // A synced note's day row holds its keyFirebase in subjectId, while an older row holds the
        // local Id. The key is tried first. A subjectId that is neither a key nor a number writes
        // nothing.
        Note note = new Select().from(Note.class).where("keyFirebase = ?", timeTable.getSubjectId()).executeSingle();
        if (note == null) {
            try {
                note = Note.load(Note.class, Long.parseLong(timeTable.getSubjectId()));
            } catch (NumberFormatException e) {
                note = null;
            }
        }
        if (note != null) {
            ArrayList<NoteTimeToFireBase> list = new ArrayList<>();
            list.add(new NoteTimeToFireBase(note, timeTable));
            saveListNoteTimeToFirebase(list);
        }
    }

    /** Writes each note under its keyFirebase, giving a new key to a note that has none. */
    public void saveListNoteTimeToFirebase(ArrayList<NoteTimeToFireBase> listNote) {
        // Null means nobody is logged in, and then nothing is written. This call may also run the
        // first-time upload, which comes back into this method.
        Firebase firebase = getFirebase();
        if (firebase == null) {
            return;
        }
        for (NoteTimeToFireBase item : listNote) {
            // Only notes with a stored row can have been given a key by that upload.
            if (item.note.getKeyFirebase() == null && item.note.getId() != null) {
                // the sync that getFirebase starts may have given the note its key already
                Note stored = Note.load(Note.class, item.note.getId());
                item.note.setKeyFirebase(stored == null ? null : stored.getKeyFirebase());
            }
            // push() makes a new unique key. A known key overwrites the same node, so a note is
            // never written twice under different keys.
            Firebase child = item.note.getKeyFirebase() == null ? firebase.push() : firebase.child(item.note.getKeyFirebase());
            item.note.setKeyFirebase(child.getKey());
            // A note with no row Id keeps its new key only in memory.
            if (item.note.getId() != null) {
                item.note.save();
            }
            if (item.time != null) {
                // From here the day row points to its note by key, not by local Id.
                item.time.setSubjectId(child.getKey());
                if (item.time.getId() != null) {
                    item.time.save();
                }
            }
            // The value is written last, so the stored note and row already carry the key.
            child.setValue(item);
        }
    }
}
