/*
 * Robolectric tests that run the timetable screens end to end. Excel files are written with jxl
 * into the emulated Download folder, then imported through ActivityReadExcel's file list or
 * through the system picker, and the stored timetable is read back day by day with
 * DayHelper.getListWork. The exam, score, lesson-time and settings tests first log in through
 * ActivityLogin and then check lists, toasts and stored settings. setUp seeds a stored version
 * code and grants the login permissions before any activity is built. Steps inside a test share
 * state through the app's stored values and the ORM database, so they must run in their written
 * order.
 */
package com.alverio.ictusocial.tkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.Ui;
import com.alverio.ictusocial.alarm.AlarmServiceWork;
import com.alverio.ictusocial.main.ActivityLogin;
import com.alverio.ictusocial.note.Note;
import com.alverio.ictusocial.object.User;
import com.alverio.ictusocial.score.ActivityScore;
import com.alverio.ictusocial.setting.SettingActivity;
import com.alverio.ictusocial.tkb.day.DayHelper;
import com.alverio.ictusocial.tkb.exam.ActivityExam;
import com.alverio.ictusocial.tkb.readExcel.ActivityReadExcel;
import com.alverio.ictusocial.tkb.time.TimeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import com1.util.Var;

/** Excel import, exams, scores, lesson times and settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TimetableSourcesTest {
    /**
     * Weekday labels in the order the student file uses, T2 first. studentByWeekday takes WEEK[i %
     * 7], so i = 7 wraps back to T2, and Monday then holds both subject 1 and subject 8.
     */
    private static final String[] WEEK = {"T2", "T3", "T4", "T5", "T6", "T7", "CN"};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Seeds KEY_OLD_VERSION_CODE with 40 before any activity is built, so every test starts
        // from the same stored version code.
        Var.save(app, "KEY_OLD_VERSION_CODE", 40);
        // Grants all of ActivityLogin.permissions up front, so no screen in these tests waits on a
        // permission request.
        Shadows.shadowOf(app).grantPermissions(ActivityLogin.permissions);
    }

    /**
     * jxl's Label takes the column before the row, both counted from zero, so cell(sheet, 3, 3,
     * ...) fills D4.
     */
    private static void cell(WritableSheet sheet, int col, int row, String text) throws Exception {
        sheet.addCell(new Label(col, row, text));
    }

    private static File download(String name) {
        // Import files go into Download under the external storage root, and importFile finds them
        // there by name in ActivityReadExcel's file list.
        File folder = new File(Environment.getExternalStorageDirectory() + "/Download");
        // The result of mkdirs is ignored: it is false when the folder already exists, and only
        // the folder's presence matters.
        folder.mkdirs();
        return new File(folder, name);
    }

    /** A student file by weekday: 12 subjects, subject i on weekday i % 7 of December 2026. */
    private static void studentByWeekday(File file) throws Exception {
        WritableWorkbook book = Workbook.createWorkbook(file);
        WritableSheet sheet = book.createSheet("TKB", 0);
        // The student name goes in D4 and the student id in O4. After this file is read, the test
        // expects that id as the stored user's id.
        cell(sheet, 3, 3, "Nguyễn Minh Anh");
        cell(sheet, 14, 3, "DTC1654801030001");
        // Row 6 is the header with Thứ and Tiết, and the data rows follow from row 7.
        cell(sheet, 0, 5, "Thứ");
        cell(sheet, 1, 5, "Tiết");
        for (int i = 0; i < 12; i++) {
            int row = 6 + i;
            cell(sheet, 0, row, WEEK[i % 7]);
            // The first seven subjects take lessons 1-3 and the rest take 7-9. Two subjects on the
            // same weekday, such as i = 0 and i = 7 on T2, therefore never share lessons.
            cell(sheet, 1, row, i < 7 ? "1-3" : "7-9");
            // Every subject runs through all of December 2026, so each weekday label covers four
            // or five dates.
            cell(sheet, 3, row, "01/12/2026 - 31/12/2026");
            cell(sheet, 8, row, "Môn " + (i + 1) + " (K15A)");
            cell(sheet, 17, row, "LT");
            // Rooms run from P101 to P112 and are all different, which lets subjectOn pick out one
            // subject on a day by its room.
            cell(sheet, 18, row, "P" + (101 + i));
            cell(sheet, 24, row, "GV " + (i + 1));
        }
        // The sheet reaches the file only on write(); close() then releases the workbook.
        book.write();
        book.close();
    }

    /** A student file by date: one subject on Mondays ("2") of December 2026. */
    private static void studentByDate(File file) throws Exception {
        WritableWorkbook book = Workbook.createWorkbook(file);
        WritableSheet sheet = book.createSheet("TKB", 0);
        // This layout differs from the weekday file. The Sinh viên and Mã SV labels sit on row 6
        // with their values to the right, and the only lesson row is row 11.
        cell(sheet, 0, 5, "Sinh viên");
        cell(sheet, 2, 5, "Trần Quốc Bảo");
        cell(sheet, 4, 5, "Mã SV");
        cell(sheet, 5, 5, "DTE1754801030002");
        // Weekday 2 matches the test's lookup on 07/12/2026, a Monday, which is also the first day
        // of the date range.
        cell(sheet, 0, 10, "2");
        // Columns D to K of row 11 hold the subject name, class code, teacher, lessons 4-6, room
        // B203 and the date range.
        cell(sheet, 3, 10, "Kinh tế vi mô");
        cell(sheet, 4, 10, "KTVM.TH.1");
        cell(sheet, 7, 10, "Phạm Văn Tuấn");
        cell(sheet, 8, 10, "4-6");
        cell(sheet, 9, 10, "B203");
        cell(sheet, 10, 10, "07/12/2026 - 31/12/2026");
        book.write();
        book.close();
    }

    /** A teacher file: one sheet per teacher, 11 classes of teacher 2 on Tuesdays (3). */
    private static void teachers(File file) throws Exception {
        WritableWorkbook book = Workbook.createWorkbook(file);
        // There are two sheets, GV0 and GV1, with one teacher each. The test expects the import to
        // list the teachers in sheet order, so entry 1 is the GV1 teacher.
        for (int t = 0; t < 2; t++) {
            WritableSheet sheet = book.createSheet("GV" + t, t);
            cell(sheet, 2, 5, t == 0 ? "Lê Thu Hà" : "Phan Văn Minh");
            // Both sheets carry the same faculty text in C7, and the test expects it at the front
            // of the teacher's user id.
            cell(sheet, 2, 6, "DTC Khoa Điện tử");
            cell(sheet, 0, 7, "Lịch giảng dạy");
            cell(sheet, 0, 9, "STT");
            // Row 11 has an empty first cell and the period in column B, and the class rows follow
            // from row 12.
            cell(sheet, 0, 10, "");
            cell(sheet, 1, 10, "Từ 01/12/2026 đến 31/12/2026");
            for (int i = 0; i < 11; i++) {
                int row = 11 + i;
                cell(sheet, 0, row, String.valueOf(i + 1));
                // Each class name carries its sheet index, as in Lớp 11 (ĐT1), so the test can
                // tell which teacher's sheet was imported.
                cell(sheet, 1, row, "Lớp " + (i + 1) + " (ĐT" + t + ")");
                // Columns C and D both hold 3, and the test finds these classes on 01/12/2026, a
                // Tuesday.
                cell(sheet, 2, row, "3");
                cell(sheet, 3, row, "3");
                // Class i + 1 is alone in lesson i + 1 and room C(i + 1), so class 11 is lesson
                // 11-11 in room C11.
                cell(sheet, 4, row, (i + 1) + "-" + (i + 1));
                cell(sheet, 5, row, "C" + (i + 1));
            }
        }
        book.write();
        book.close();
    }

    /**
     * Opens a fresh ActivityReadExcel and ticks radAdd when add is true; left unticked, an import
     * replaces the stored timetable, as the first test shows. It then presses the given import
     * button and clicks the file-list entry equal to name. When no entry matches, nothing is
     * clicked and the returned activity stays open.
     */
    private ActivityReadExcel importFile(int button, String name, boolean add) throws Exception {
        final ActivityReadExcel activity = Robolectric.buildActivity(ActivityReadExcel.class).setup().get();
        if (add) {
            activity.findViewById(R.id.radAdd).performClick();
        }
        activity.findViewById(button).performClick();
        // The file list is taken to be the latest dialog, so the button must already have opened
        // it by this line.
        AlertDialog files = (AlertDialog) ShadowDialog.getLatestDialog();
        // Every entry is checked, so a name listed twice would be clicked twice.
        for (int i = 0; i < files.getListView().getCount(); i++) {
            if (name.equals(files.getListView().getItemAtPosition(i))) {
                files.getListView().performItemClick(null, i, i);
            }
        }
        return activity;
    }

    /**
     * Returns the trimmed subject name of the first entry on date whose room equals place, or null
     * when there is none. The tests use null to show that a timetable was dropped. The model is
     * cast to Subject, so place should match only subject rows.
     */
    private static String subjectOn(String date, String place) {
        for (SubjectTime item : DayHelper.getListWork(date, false)) {
            if (place.equals(item.getTimeTable().getSubjectPlace())) {
                return ((Subject) item.getModel()).getSubjectName().trim();
            }
        }
        return null;
    }

    @Test
    public void excelStudentAndTeacherFilesAreReadReplacedOrAdded() throws Exception {
        // There are four files: two student layouts, one teacher file, and khac.xls, which holds a
        // single unrelated cell and must be refused.
        studentByWeekday(download("tkb-thu.xls"));
        studentByDate(download("tkb-ngay.xls"));
        teachers(download("giang-vien.xls"));
        WritableWorkbook other = Workbook.createWorkbook(download("khac.xls"));
        cell(other.createSheet("A", 0), 0, 0, "Danh sách lớp");
        other.write();
        other.close();

        // Replace import. ActivityReadExcel finishes once the file has been read.
        final ActivityReadExcel byWeekday = importFile(R.id.btn_choose_file_student, "tkb-thu.xls", false);
        Ui.waitFor(byWeekday::isFinishing);
        assertEquals("DTC1654801030001", Var.getUser(app).getId());
        // P111 is i = 10, labelled WEEK[10 % 7] = T5, and 03/12/2026 is a Thursday, so the weekday
        // labels were turned into real dates.
        assertEquals("Môn 11", subjectOn("03/12/2026", "P111"));
        assertEquals("Môn 1", subjectOn("07/12/2026", "P101"));

        // Add mode puts the date-based file on top of the weekday timetable, and the stored user
        // takes this file's name.
        final ActivityReadExcel byDate = importFile(R.id.btn_choose_file_student, "tkb-ngay.xls", true);
        Ui.waitFor(byDate::isFinishing);
        assertEquals("Trần Quốc Bảo", Var.getUser(app).getName());
        assertEquals("Kinh tế vi mô", subjectOn("07/12/2026", "B203"));
        assertEquals("the earlier timetable stays when adding", "Môn 1", subjectOn("07/12/2026", "P101"));

        final ActivityReadExcel teacher = importFile(R.id.btn_choose_file_teacher, "giang-vien.xls", false);
        // A teacher file opens a second dialog that lists the teachers. The wait holds until entry
        // 1 is the second sheet's teacher, and then that entry is clicked.
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null
                && "Phan Văn Minh".equals(((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getItemAtPosition(1)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Ui.waitFor(teacher::isFinishing);
        assertEquals(User.VAL_TYPE_TEACHER, Var.getUser(app).getTypeUser());
        // The teacher id is the faculty text, then _T_, then the teacher's name.
        assertEquals("DTC Khoa Điện tử_T_Phan Văn Minh", Var.getUser(app).getId());
        // Class 11 of sheet GV1 falls on Tuesdays, and 01/12/2026 is a Tuesday.
        assertEquals("Lớp 11 (ĐT1)", subjectOn("01/12/2026", "C11"));
        assertNull("replacing drops the student timetable", subjectOn("07/12/2026", "P101"));

        // With an unknown layout, the file-format error appears as a toast and the activity stays
        // open.
        final ActivityReadExcel wrong = importFile(R.id.btn_choose_file_student, "khac.xls", false);
        Ui.waitFor(() -> Var.getString(app, R.string.error_file_format).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());

        // two files picked together in the system picker, as content addresses, replace the
        // teacher's timetable and are both read
        final ActivityReadExcel picked = Robolectric.buildActivity(ActivityReadExcel.class).setup().get();
        // The positive button leaves the in-app list for the system picker, whose answer is
        // delivered by hand below.
        picked.findViewById(R.id.btn_choose_file_student).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        android.content.Intent picker = Ui.next(picked, null);
        // These two document addresses name the Download files as content URIs, as a picker
        // returns them.
        android.net.Uri weekday = android.net.Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Ftkb-thu.xls");
        android.net.Uri byDay = android.net.Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Ftkb-ngay.xls");
        // Each address is backed by a stream over the file written earlier, so the import reads
        // the same bytes it read through the in-app list.
        Shadows.shadowOf(picked.getContentResolver()).registerInputStream(weekday, new java.io.FileInputStream(download("tkb-thu.xls")));
        Shadows.shadowOf(picked.getContentResolver()).registerInputStream(byDay, new java.io.FileInputStream(download("tkb-ngay.xls")));
        // A multi-select result carries its files as ClipData items, one per file, and the clip's
        // label is left empty.
        android.content.ClipData clip = android.content.ClipData.newRawUri("", weekday);
        clip.addItem(new android.content.ClipData.Item(byDay));
        android.content.Intent result = new android.content.Intent();
        result.setClipData(clip);
        // Delivers RESULT_OK with both files as the answer to the picker request.
        Shadows.shadowOf(picked).receiveResult(picker, android.app.Activity.RESULT_OK, result);
        Ui.waitFor(picked::isFinishing);
        // Both files were read, and since radAdd was not ticked, the teacher's class in C11 is
        // gone.
        assertEquals("Môn 1", subjectOn("07/12/2026", "P101"));
        assertEquals("Kinh tế vi mô", subjectOn("07/12/2026", "B203"));
        assertNull(subjectOn("01/12/2026", "C11"));
    }

    @Test
    public void examScheduleFollowsTheSelectorsAndSavesExamsOnTheirDays() throws Exception {
        // Logs in and stores that user before the exam screen opens.
        Var.saveUserLogin(app, loginUser());
        final ActivityExam exam = Robolectric.buildActivity(ActivityExam.class).setup().get();
        final RecyclerView rv = (RecyclerView) exam.findViewById(R.id.rv);
        // With the selectors at their defaults, two exams are listed and semester 1 is selected.
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        System.out.println("Screenshot: " + Ui.screenshot(exam, "exams"));
        assertEquals("Học kỳ 1", ((TextView) exam.findViewById(R.id.tvKyThi)).getText().toString());
        // The floating button saves the listed exams into the timetable, and a toast confirms it.
        exam.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Var.getString(app, R.string.save_exam_success), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts ensures the next check sees the second save's own toast.
        ShadowToast.reset();
        exam.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("a second save stores them again", Var.getString(app, R.string.save_exam_success), ShadowToast.getTextOfLatestToast());
        // After two saves, Giải tích 1 must still be the first entry of 05/01/2027, and its
        // alarm's time must format back to that date.
        List<SubjectTime> day = DayHelper.getListWork("05/01/2027", false);
        assertEquals("Giải tích 1", ((Subject) day.get(0).getModel()).getSubjectName());
        assertEquals("the alarm starts on the exam's day", "05/01/2027",
                com.alverio.ictusocial.calendar.DateAdapter.init().format(day.get(0).getTimeTable().getTimeAlarm().getTime()));

        // a choice of a selector's popup menu goes to changeSelect(selector, position)
        java.lang.reflect.Method choose = ActivityExam.class.getDeclaredMethod("changeSelect", android.view.View.class, int.class);
        // changeSelect is private, so reflection calls it the way a popup choice would. Position 1
        // is the second entry of that selector's menu.
        choose.setAccessible(true);
        // Choosing the second exam session leaves one exam.
        choose.invoke(exam, exam.findViewById(R.id.tvDotThi), 1);
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 1 && Ui.texts(exam).contains("Tiếng Anh 1"));
        // Choosing the second attempt within that session leaves no exams, and tvNotify is shown
        // instead of the list.
        choose.invoke(exam, exam.findViewById(R.id.tvLanThi), 1);
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 0 && exam.findViewById(R.id.tvNotify).isShown());
        choose.invoke(exam, exam.findViewById(R.id.tvKyThi), 1);
        // a new semester starts again at the first session and exam number
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 1 && Ui.texts(exam).contains("Xác suất thống kê"));
        assertEquals("Học kỳ 2", ((TextView) exam.findViewById(R.id.tvKyThi)).getText().toString());
    }

    /**
     * Drives ActivityLogin with the same student id as the weekday file and picks entry 0 of the
     * list dialog that follows. It waits for the activity to finish and returns the user stored by
     * then.
     */
    private User loginUser() throws Exception {
        final ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        Ui.login(login, 0, false, "DTC1654801030001", "123456");
        Ui.waitForDialog(null).getListView().performItemClick(null, 0, 0);
        Ui.waitFor(login::isFinishing);
        return Var.getUser(app);
    }

    @Test
    public void scoresListTheStudentsMarksOrShowTheError() throws Exception {
        Var.saveUserLogin(app, loginUser());
        final ActivityScore score = Robolectric.buildActivity(ActivityScore.class).setup().get();
        final RecyclerView rv = (RecyclerView) score.findViewById(R.id.rv);
        // Six mark rows are expected for the logged-in student.
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 6);
        // Runs main-thread tasks due within the next second before the screenshot is taken.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("Screenshot: " + Ui.screenshot(score, "scores"));
        assertTrue(Ui.texts(score).contains("Giải tích 1 (3 TC)"));

        // Only the token is replaced, with expired, and the user is stored again. A new score
        // screen must then show the refusal text in tvNotify instead of a list.
        Var.saveUserLogin(app, Var.getUser(app).setTokenLogin("expired"));
        final ActivityScore refused = Robolectric.buildActivity(ActivityScore.class).setup().get();
        final TextView error = (TextView) refused.findViewById(R.id.tvNotify);
        Ui.waitFor(() -> error.getText().length() > 0);
        assertEquals("Phiên đăng nhập hết hạn, vui lòng đăng nhập lại", error.getText().toString());
    }

    @Test
    public void lessonTimesShowAndTheClockSettingChangesTheDayView() throws Exception {
        loginUser();
        // Waits until lesson times are stored under KEY_JSON_TIME before the time screen is
        // opened.
        Ui.waitFor(() -> Var.get(app).getString(Var.KEY_JSON_TIME, null) != null);
        TimeActivity times = Robolectric.buildActivity(TimeActivity.class).setup().get();
        assertTrue(Ui.texts(times).contains("06:45 - 07:35"));
        // One row per lesson, twelve in all.
        assertEquals(12, ((RecyclerView) times.findViewById(R.id.rv)).getAdapter().getItemCount());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Picks the second clock display option, and the subtitle then shows that option's text
        // from list_time_display.
        setting.findViewById(R.id.layoutTimeDisplay).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(app.getResources().getStringArray(R.array.list_time_display)[1],
                ((TextView) setting.findViewById(R.id.settingTimewDisplaySub)).getText().toString());
        // This row for lessons 1-3 on 01/12/2026 is already in the database once the login has
        // finished. With the stored display setting, its time reads as start -> end.
        TimeTable row = new Select().from(TimeTable.class).where("subjectDate = ? AND subjectTime = ?", "01/12/2026", "1-3").executeSingle();
        assertTrue(DayHelper.getTimeSubject(app, row, Var.get(app).getInt(SettingActivity.SETTING_TIME_DISPLAY, 0)).matches("\\d\\d:\\d\\d -> \\d\\d:\\d\\d"));
        // Only the object's date changes, and the row is not saved. A May date in the next year
        // gives the summer times: lesson 1 starts at 06:45 and lesson 3 ends at 09:25.
        row.setSubjectDate("21/05/" + (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1));
        assertEquals("next May has summer times", "06:45 -> 09:25", DayHelper.getTimeSubject(app, row, 1));
    }

    @Test
    public void settingsChangeTheNotificationReloadAndDelete() throws Exception {
        loginUser();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Notification option 2 is stored under SETTING_TYPE_NOTIFY_WORK, and the change stops
        // AlarmServiceWork.
        setting.findViewById(R.id.layoutNotify).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertEquals(2, Var.get(app).getInt(SettingActivity.SETTING_TYPE_NOTIFY_WORK, 1));
        assertEquals(AlarmServiceWork.class.getName(), Shadows.shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Reload asks for confirmation and then offers a list. Entry 1 loads a timetable with Xác
        // suất thống kê in room P101-A1 on 01/01/2027.
        setting.findViewById(R.id.layoutReloadTKB).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitForDialog(confirm).getListView().performItemClick(null, 1, 1);
        Ui.waitFor(() -> "Xác suất thống kê".equals(subjectOn("01/01/2027", "P101-A1")));

        // A note is saved so that the note delete has a row to remove.
        new Note().setTitle("x").save();
        // Each delete option asks for confirmation, and the positive button leads to the
        // delete_success toast.
        for (int layout : new int[]{R.id.layoutDelSubject, R.id.layoutDelExam, R.id.layoutDelNote}) {
            setting.findViewById(layout).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(Var.getString(app, R.string.delete_success), ShadowToast.getTextOfLatestToast());
        }
        // After the three deletes, no TimeTable row of any type is left.
        assertEquals(0, new Select().from(TimeTable.class).execute().size());
    }
}
