package com.alverio.ictusocial.tkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.activeandroid.query.Select;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.main.ActivityLogin;
import com.alverio.ictusocial.object.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import com1.util.Var;

/** The timetable load against the back-end stand-in, as the login screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class TKBLoaderTest {

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    static AlertDialog waitForDialog(final Dialog previous) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void pickSemester(AlertDialog dialog, int which) {
        dialog.getListView().performItemClick(null, which, which);
    }

    static List<TimeTable> subjectRows() {
        return new Select().from(TimeTable.class).where("type = ?", TimeTable.SUBJECT_SCHOOL).execute();
    }

    /** Logs in through the login screen; the semester picker of the timetable load is returned. */
    static AlertDialog login(final ActivityLogin activity, String id, String password) throws Exception {
        waitFor(() -> ((Spinner) activity.findViewById(R.id.spinnerSchool)).getAdapter().getCount() == 2);
        ((EditText) activity.findViewById(R.id.editId)).setText(id);
        ((EditText) activity.findViewById(R.id.editPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        return waitForDialog(null);
    }

    @Test
    public void loginLoadsTheSemesterAskedForAndAnotherReplacesIt() throws Exception {
        final ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        AlertDialog picker = login(activity, "DTC1654801030001", "123456");
        pickSemester(picker, 1);
        waitFor(activity::isFinishing);
        List<TimeTable> second = subjectRows();
        assertEquals(8, second.size());
        for (TimeTable row : second) {
            assertTrue(row.getSubjectDate(), row.getSubjectDate().endsWith("/01/2027"));
        }
        User user = Var.getUser(activity);
        assertEquals("Nguyễn Minh Anh", user.getName());
        assertEquals("Xác suất thống kê", ((Subject) com.alverio.ictusocial.tkb.day.DayHelper
                .getListWork(second.get(0).getSubjectDate(), false).get(0).getModel()).getSubjectName());

        final String[] result = new String[2];
        ActivityLogin reload = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        TKBLoader.init(reload, user.getTokenLogin(), user.getIdSchool())
                .setListener((error, message) -> { result[0] = error; result[1] = message; })
                .getTkb(null);
        pickSemester(waitForDialog(picker), 0);
        waitFor(() -> result[1] != null);
        assertNull(result[0]);
        assertEquals(Var.getString(activity, R.string.save_success), result[1]);
        List<TimeTable> first = subjectRows();
        assertEquals(24, first.size());
        for (TimeTable row : first) {
            assertTrue(row.getSubjectDate(), row.getSubjectDate().endsWith("/12/2026"));
        }
    }

    @Test
    public void wrongTokenReportsTheServersMessage() throws Exception {
        final ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        final String[] result = new String[2];
        TKBLoader.init(activity, "not-a-token", "DTC")
                .setListener((error, message) -> { result[0] = error; result[1] = message; })
                .getTkb(null);
        waitFor(() -> result[0] != null);
        assertEquals("Phiên đăng nhập hết hạn, vui lòng đăng nhập lại", result[0]);
        assertEquals(0, subjectRows().size());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        final ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        waitFor(() -> ((Spinner) activity.findViewById(R.id.spinnerSchool)).getAdapter().getCount() == 2);
        ((EditText) activity.findViewById(R.id.editId)).setText("DTC1654801030001");
        ((EditText) activity.findViewById(R.id.editPassword)).setText("sai");
        activity.findViewById(R.id.btnLogin).performClick();
        final android.widget.TextView notify = (android.widget.TextView) activity.findViewById(R.id.tvNotify);
        waitFor(() -> notify.getText().length() > 0);
        assertEquals("Sai tài khoản hoặc mật khẩu", notify.getText().toString());
        assertNull(Var.getUser(activity));
    }
}
