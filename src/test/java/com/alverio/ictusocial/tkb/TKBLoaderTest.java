/*
 * Tests loading the timetable through the login screen and through TKBLoader. The first test logs
 * in, picks semester 1 and checks the saved class rows, the user and the first subject of a day.
 * It then reloads with the saved token, picks semester 0, and checks that the new rows have
 * replaced the old ones. The other two tests check that a bad token and a bad password show the
 * server's messages and that nothing is saved. pickSemester, subjectRows and login are the shared
 * helpers.
 */
package com.alverio.ictusocial.tkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;

import com.activeandroid.query.Select;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.Ui;
import com.alverio.ictusocial.main.ActivityLogin;
import com.alverio.ictusocial.object.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import com1.util.Var;

/** The timetable load against the back-end stand-in, as the login screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class TKBLoaderTest {

    static void pickSemester(AlertDialog dialog, int which) {
        // Clicks the dialog's list item at the given position, passing the same number as both
        // position and id, with no view.
        dialog.getListView().performItemClick(null, which, which);
    }

    static List<TimeTable> subjectRows() {
        // Only rows of type SUBJECT_SCHOOL are counted, so exam and note rows never affect the
        // sizes checked.
        return new Select().from(TimeTable.class).where("type = ?", TimeTable.SUBJECT_SCHOOL).execute();
    }

    static AlertDialog login(ActivityLogin activity, String id, String password) throws Exception {
        // Fills in and submits the login form through Ui.login, then returns the dialog that
        // appears, which the callers use as the semester picker.
        Ui.login(activity, 0, false, id, password);
        return Ui.waitForDialog(null);
    }

    @Test
    public void loginLoadsTheSemesterAskedForAndAnotherReplacesIt() throws Exception {
        final ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        AlertDialog picker = login(activity, "DTC1654801030001", "123456");
        pickSemester(picker, 1);
        // The login activity finishes once loading is done, so waiting for that ensures the rows
        // are saved.
        Ui.waitFor(activity::isFinishing);
        List<TimeTable> second = subjectRows();
        // Semester 1 saves 8 class rows, and the loop requires every date to end with the same
        // month and year.
        assertEquals(8, second.size());
        for (TimeTable row : second) {
            assertTrue(row.getSubjectDate(), row.getSubjectDate().endsWith("/01/2027"));
        }
        User user = Var.getUser(activity);
        assertEquals("Nguyễn Minh Anh", user.getName());
        // The first item listed for the first row's date must be a Subject with this name.
        assertEquals("Xác suất thống kê", ((Subject) com.alverio.ictusocial.tkb.day.DayHelper
                .getListWork(second.get(0).getSubjectDate(), false).get(0).getModel()).getSubjectName());

        // The lambda can only capture effectively final variables, so error and message are stored
        // in a two-slot array; slot 0 is the error and slot 1 the message.
        final String[] result = new String[2];
        ActivityLogin reload = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // The loader is started again with the token and school id saved at login; getTkb(null)
        // leads to the semester dialog picked below.
        TKBLoader.init(reload, user.getTokenLogin(), user.getIdSchool())
                .setListener((error, message) -> { result[0] = error; result[1] = message; })
                .getTkb(null);
        pickSemester(Ui.waitForDialog(picker), 0);
        Ui.waitFor(() -> result[1] != null);
        // Success means a null error together with R.string.save_success as the message.
        assertNull(result[0]);
        assertEquals(Var.getString(activity, R.string.save_success), result[1]);
        List<TimeTable> first = subjectRows();
        // 24 rows must remain, all from the newly chosen semester, so none of the 8 earlier rows
        // are left.
        assertEquals(24, first.size());
        for (TimeTable row : first) {
            assertTrue(row.getSubjectDate(), row.getSubjectDate().endsWith("/12/2026"));
        }
        // the second subject's rows are in room P102 (the stand-in's ids run 12 down to 1)
        for (com.alverio.ictusocial.tkb.SubjectTime item : com.alverio.ictusocial.tkb.day.DayHelper.getListWork("02/12/2026", false)) {
            if (item.getTimeTable().getSubjectPlace().startsWith("P102")) {
                assertEquals("Đại số tuyến tính", ((Subject) item.getModel()).getSubjectName());
            }
        }
    }

    @Test
    public void wrongTokenReportsTheServersMessage() throws Exception {
        final ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        final String[] result = new String[2];
        TKBLoader.init(activity, "not-a-token", "DTC")
                .setListener((error, message) -> { result[0] = error; result[1] = message; })
                .getTkb(null);
        // Waits until the loader reports an error.
        Ui.waitFor(() -> result[0] != null);
        assertEquals("Phiên đăng nhập hết hạn, vui lòng đăng nhập lại", result[0]);
        // A failed load must leave no class rows behind.
        assertEquals(0, subjectRows().size());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        final ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        Ui.login(activity, 0, false, "DTC1654801030001", "sai");
        final android.widget.TextView notify = (android.widget.TextView) activity.findViewById(R.id.tvNotify);
        // Waits until the notice view shows text, which the failed login sets.
        Ui.waitFor(() -> notify.getText().length() > 0);
        assertEquals("Sai tài khoản hoặc mật khẩu", notify.getText().toString());
        // A rejected login must leave no user saved.
        assertNull(Var.getUser(activity));
    }
}
