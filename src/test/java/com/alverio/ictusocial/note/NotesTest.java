/*
 * Robolectric tests for notes, which are written in ActivityNote, listed on a day through
 * DayHelper.getListWork and in ListNoteActivity, and synced to Firebase through DataFirebase. The
 * write helpers start the note screen with showNoteActivity, take the started intent from the
 * application shadow, fill in title and content, and press the fab to save. broadcasts() reads the
 * shadow's sent broadcasts to check which update actions a save announced. remoteNotes reads the
 * user's Firebase children once and blocks until a callback runs, so the sync tests can poll it
 * inside Ui.waitFor.
 */
package com.alverio.ictusocial.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.Ui;
import com.alverio.ictusocial.calendar.DateAdapter;
import com.alverio.ictusocial.database.DataFirebase;
import com.alverio.ictusocial.main.ActivityLogin;
import com.alverio.ictusocial.main.ActivityMain;
import com.alverio.ictusocial.object.User;
import com.alverio.ictusocial.tkb.TimeTable;
import com.alverio.ictusocial.tkb.day.DayHelper;
import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com1.util.Var;

/** Writing notes, the note lists, and note sync through the Firebase stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    private Application app;
    /**
     * Formatted with the same DateAdapter formatter the app uses, so it can be compared with
     * tvDate text and passed to getListWork as a day.
     */
    private String today;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Var.save(app, "KEY_OLD_VERSION_CODE", 40);
        Shadows.shadowOf(app).grantPermissions(ActivityLogin.permissions);
        today = DateAdapter.init().format(Calendar.getInstance().getTime());
    }

    /**
     * id -1 with isNew true creates a note and a null date leaves it off the calendar; passing a
     * note's id with isNew false edits that note.
     */
    private ActivityNote write(int id, String date, boolean isNew, String title, String content) {
        ActivityNote.showNoteActivity(app, id, date, isNew, false, false);
        // getNextStartedActivity removes the intent from the queue, so every call to write
        // consumes exactly the start it caused.
        return write(Shadows.shadowOf(app).getNextStartedActivity(), title, content);
    }

    private static ActivityNote write(Intent open, String title, String content) {
        ActivityNote activity = Robolectric.buildActivity(ActivityNote.class, open).setup().get();
        ((EditText) activity.findViewById(R.id.editTitle)).setText(title);
        ((EditText) activity.findViewById(R.id.editContent)).setText(content);
        // Pressing the fab saves the note: a valid note finishes the activity, and an empty title
        // sets an error and keeps the screen open.
        activity.findViewById(R.id.fab).performClick();
        return activity;
    }

    /**
     * Keeps every action in send order with duplicates, so Collections.frequency can count how
     * many times UPDATE_NOTE was sent since the last clear.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : Shadows.shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void writeANoteOnADayEditItAndDeleteIt() throws Exception {
        // A title of a single space counts as empty: an error is set and the activity does not
        // finish.
        ActivityNote empty = write(-1, today, true, " ", "");
        assertNotNull("an empty title is refused", ((EditText) empty.findViewById(R.id.editTitle)).getError());
        assertFalse(empty.isFinishing());

        ActivityNote first = write(-1, today, true, "Mang laptop", "Thực hành phòng máy");
        assertTrue(first.isFinishing());
        // One save must announce both a note change and a timetable change.
        assertTrue(broadcasts().contains(Var.UPDATE_NOTE) && broadcasts().contains(Var.UPDATE_TKB));
        Note note = new Select().from(Note.class).executeSingle();
        // No user is logged in, so the day is read with the Firebase flag false and the local note
        // appears as the day's first item.
        assertEquals("Mang laptop", ((Note) DayHelper.getListWork(today, false).get(0).getModel()).getTitle());
        Calendar created = note.getTimeCreate();

        // The 5 ms pause makes the edit time strictly later than the creation time, so after()
        // cannot see two equal millisecond stamps.
        Thread.sleep(5);
        // Editing must keep the creation time, move the edit time forward, and update the note's
        // single NOTE TimeTable row rather than add a second one.
        write(note.getId().intValue(), null, false, "Mang laptop và sạc", "Thực hành phòng máy");
        Note edited = Note.load(Note.class, note.getId());
        assertEquals("Mang laptop và sạc", edited.getTitle());
        assertEquals(created.getTimeInMillis(), edited.getTimeCreate().getTimeInMillis());
        assertTrue(edited.getTimeEdit().after(created));
        assertEquals(1, new Select().from(TimeTable.class).where("type = ?", TimeTable.NOTE).execute().size());

        // Reopened with a null date, the screen must show the date stored with the note, and its
        // delete menu item removes both the note and its entry for the day.
        ActivityNote.showNoteActivity(app, note.getId().intValue(), null, false, false, false);
        ActivityNote open = Robolectric.buildActivity(ActivityNote.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(today, ((TextView) open.findViewById(R.id.tvDate)).getText().toString());
        Shadows.shadowOf(open).clickMenuItem(R.id.menu_delete);
        assertNull(Note.load(Note.class, note.getId()));
        assertEquals(0, DayHelper.getListWork(today, false).size());
    }

    @Test
    public void noteListFromTheDrawerShowsNotesWithoutADayNewestFirstWithTheOneItsPlusWrote() throws Exception {
        // One note has no day and one is on today; the drawer list must show only the dayless
        // note, giving a count of 1.
        write(-1, null, true, "Cũ", "a");
        write(-1, today, true, "Trên lịch", "c");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ActivityController<ListNoteActivity> screen = Robolectric.buildActivity(ListNoteActivity.class, Ui.drawer(main, R.id.nav_note)).setup();
        ListNoteActivity list = screen.get();
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv);
        assertEquals(1, rv.getAdapter().getItemCount());
        // The pause makes the new note's creation time later, so newest-first ordering puts it in
        // row 0 and the older dayless note in row 1.
        Thread.sleep(5);
        list.findViewById(R.id.fab).performClick();
        write(Ui.next(list, ActivityNote.class), "Mới", "b");
        // Pausing and resuming the list screen reloads it, after which it must show both dayless
        // notes.
        screen.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Mới", ((TextView) rv.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tvNotify).getVisibility());
        // Row 1 is the older note, and its click must pass that note's database id as KEY_NOTE_ID,
        // with -1 meaning the extra was missing.
        rv.getChildAt(1).performClick();
        Intent open = Ui.next(list, ActivityNote.class);
        Note old = new Select().from(Note.class).where("title = ?", "Cũ").executeSingle();
        assertEquals(old.getId().intValue(), open.getIntExtra(ActivityNote.KEY_NOTE_ID, -1));
    }

    /**
     * The one-element array lets the anonymous listener set a flag the enclosing method can read.
     * onCancelled also sets it, so a failed read ends the wait and returns whatever was collected,
     * possibly an empty list.
     */
    private static List<NoteTimeToFireBase> remoteNotes(DataFirebase firebase) throws Exception {
        final List<NoteTimeToFireBase> notes = new ArrayList<>();
        final boolean[] done = {false};
        firebase.getFirebase().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    notes.add(child.getValue(NoteTimeToFireBase.class));
                }
                done[0] = true;
            }

            @Override
            public void onCancelled(FirebaseError error) {
                done[0] = true;
            }
        });
        Ui.waitFor(() -> done[0]);
        return notes;
    }

    @Test
    public void notesSyncThroughFirebaseAndComeBackOnAnotherDevice() throws Exception {
        // The user id is made unique with System.nanoTime; the later checks for exactly one remote
        // note rely on nothing else being stored for this user.
        Var.saveUserLogin(app, new User().setId("DTCsync" + System.nanoTime()).setName("Đồng bộ"));
        write(-1, today, true, "Ôn thi", "Chương 3");
        Note local = new Select().from(Note.class).executeSingle();
        // Saving while logged in must turn on the Firebase-for-notes setting and give the note a
        // Firebase key before it is read back remotely.
        assertTrue(Var.get(app).getBoolean(Var.KEY_IS_USE_FIREBSE_FOR_NOTE, false));
        assertNotNull(local.getKeyFirebase());
        Ui.waitFor(() -> remoteNotes(DataFirebase.init(app)).size() == 1);
        NoteTimeToFireBase remote = remoteNotes(DataFirebase.init(app)).get(0);
        assertEquals("Ôn thi", remote.note.getTitle());
        assertEquals(today, remote.time.getSubjectDate());

        // Clearing both local tables stands for a fresh device; building the main activity must
        // bring the note back onto today from Firebase.
        new Delete().from(Note.class).execute();
        new Delete().from(TimeTable.class).execute();
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        Ui.waitFor(() -> DayHelper.getListWork(today, true).size() == 1);
        assertEquals("Ôn thi", ((Note) DayHelper.getListWork(today, true).get(0).getModel()).getTitle());

        // leaving the main screen and coming back twice keeps one note listener: a new note is
        // announced by the note screen and by that listener
        Shadows.shadowOf(app).clearBroadcastIntents();
        // Two full leave-and-return cycles are run; waiting for UPDATE_NOTE and idling lets the
        // listener's start-up broadcasts settle before the count is reset.
        main.pause().stop().restart().resume().pause().stop().restart().resume();
        Ui.waitFor(() -> broadcasts().contains(Var.UPDATE_NOTE));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Shadows.shadowOf(app).clearBroadcastIntents();
        write(-1, today, true, "Họp nhóm", "Thư viện");
        // A new note must be announced exactly twice, once by the note screen and once by the
        // single remote listener; an extra listener added on each return would push the count
        // above 2, and the pause and idle let such a late broadcast arrive before the exact check.
        Ui.waitFor(() -> java.util.Collections.frequency(broadcasts(), Var.UPDATE_NOTE) >= 2);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, java.util.Collections.frequency(broadcasts(), Var.UPDATE_NOTE));

        // Logging out must delete every local note.
        Var.logout(app);
        assertEquals(0, new Select().from(Note.class).execute().size());
    }

    @Test
    public void notesWrittenLoggedOutStayOnTheirDayAcrossLoginAndLogout() throws Exception {
        // The note written before login must reach Firebase once main starts for the new user, and
        // must still be today's first item when the day is read with the flag true.
        write(-1, today, true, "Trước đăng nhập", "a");
        Var.saveUserLogin(app, new User().setId("DTCbefore" + System.nanoTime()).setName("Trước"));
        Robolectric.buildActivity(ActivityMain.class).setup();
        Ui.waitFor(() -> remoteNotes(DataFirebase.init(app)).size() == 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Trước đăng nhập", ((Note) DayHelper.getListWork(today, true).get(0).getModel()).getTitle());

        // After logout, a new note must be listed first on today when the day is read with
        // whatever the Firebase flag now holds.
        Var.logout(app);
        write(-1, today, true, "Sau đăng xuất", "b");
        List<com.alverio.ictusocial.tkb.SubjectTime> day = DayHelper.getListWork(today, Var.get(app).getBoolean(Var.KEY_IS_USE_FIREBSE_FOR_NOTE, false));
        assertEquals("Sau đăng xuất", ((Note) day.get(0).getModel()).getTitle());
    }

    @Test
    public void teachersOldNotesGoToFirebaseOnce() throws Exception {
        // A teacher user with the old-note flag set makes main start the one-time upload; the test
        // waits until main clears the flag and a remote note titled "Họp bộ môn" appears.
        Var.saveUserLogin(app, new User().setId("DTCmath@teacher.example_T_Lê Thu Hà").setName("Lê Thu Hà").setTypeUser(User.VAL_TYPE_TEACHER));
        Var.save(app, ActivityMain.KEY_IS_TEACHER_NEED_GET_OLD_NOTE, true);
        Robolectric.buildActivity(ActivityMain.class).setup();
        Ui.waitFor(() -> !Var.get(app).getBoolean(ActivityMain.KEY_IS_TEACHER_NEED_GET_OLD_NOTE, true));
        Ui.waitFor(() -> {
            for (NoteTimeToFireBase item : remoteNotes(DataFirebase.init(app))) {
                if ("Họp bộ môn".equals(item.note.getTitle())) {
                    return true;
                }
            }
            return false;
        });
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
