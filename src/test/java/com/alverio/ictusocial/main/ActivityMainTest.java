/*
 * Exercises ActivityMain and ActivityLogin under Robolectric against the local server on port
 * 8765. It covers student and teacher login, drawer items and logout, page switching, the version
 * check, the exit prompts and the upgrade from older stored versions. Most tests start main
 * through startMain, which grants permissions and clears queued launches. Results are checked
 * through views, shadows, toasts and values kept by Var.
 */
package com.alverio.ictusocial.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alverio.ictusocial.R;
import com.alverio.ictusocial.Ui;
import com.alverio.ictusocial.object.User;
import com.alverio.ictusocial.setting.SettingActivity;
import com.alverio.ictusocial.tkb.exam.ActivityExam;
import com.alverio.ictusocial.tkb.time.TimeActivity;
import com.sun.net.httpserver.HttpServer;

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

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import com1.util.AppUtil;
import com1.util.Var;

/** The main screen, login, logout, the version check, the exit prompt and the upgrade path. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActivityMainTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Stored as the last run version. The upgrade test shows start-up writes 40 back after
        // upgrading, so 40 means there is nothing to upgrade.
        Var.save(app, "KEY_OLD_VERSION_CODE", 40);
    }

    private ActivityMain startMain() {
        Shadows.shadowOf(app).grantPermissions(ActivityLogin.permissions);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // One second of looper time lets start-up work run; the queued launches are then dropped
        // so each test sees only what its own taps start.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Shadows.shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static User student() {
        return new User().setId("DTC1654801030001").setName("Nguyễn Minh Anh").setTypeUser(User.VAL_TYPE_STUDENT);
    }

    private static Menu drawerMenu(ActivityMain main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    private static String header(ActivityMain main, int id) {
        TextView view = (TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id);
        // A hidden header field reads as null, which lets the logout check assert that it is gone.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // Reads the whole body as one token, as Ui.state does.
            return scanner.useDelimiter("\\A").next();
        }
    }

    @Test
    public void newUserIsSentToLoginAndWithoutPermissionsMainCloses() {
        // No permissions are granted here, so main sends the user to login and finishes itself.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals(ActivityLogin.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // The login screen asks for the permissions; the second requested entry is compared.
        assertEquals(ActivityLogin.permissions[1], Shadows.shadowOf(login).getLastRequestedPermission().requestedPermissions[1]);
    }

    @Test
    public void studentLoginFromTheDrawerSavesUserTimesAndTimetableThenANewMainShowsThemAndTheNews() throws Exception {
        // The login is built from the intent that the drawer's login item starts.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, Ui.drawer(startMain(), R.id.nav_login)).setup().get();
        login.findViewById(R.id.btnLogin).performClick();
        // Clicking before anything is typed sets an error on the id field instead of sending.
        assertNotNull("an empty field is refused", ((EditText) login.findViewById(R.id.editId)).getError());
        Ui.login(login, 0, false, "DTC1654801030001", "123456");
        // After login a list of two semesters appears; picking the first finishes the login.
        AlertDialog semesters = Ui.waitForDialog(null);
        assertEquals(2, semesters.getListView().getCount());
        semesters.getListView().performItemClick(null, 0, 0);
        Ui.waitFor(login::isFinishing);
        // The times arrive after the login screen closes, so the test waits for them separately.
        Ui.waitFor(() -> Var.get(app).getString(Var.KEY_JSON_TIME, null) != null);
        Intent back = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), back.getComponent().getClassName());
        assertEquals("the login's CLEAR_TOP makes a new main screen", ActivityInfo.LAUNCH_MULTIPLE,
                app.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        // The school id saved with the user is DTC for school position 0.
        assertEquals("DTC", Var.getUser(app).getIdSchool());

        final ActivityMain main = Robolectric.buildActivity(ActivityMain.class, back).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.findViewById(R.id.btn_news).performClick();
        Ui.waitFor(() -> main.findViewById(R.id.rv_news_important) != null
                && ((RecyclerView) main.findViewById(R.id.rv_news_important)).getAdapter().getItemCount() > 0);
        assertFalse(Ui.texts(main).contains(Var.getString(app, R.string.please_login_get_news)));
        assertEquals("DTC1654801030001", header(main, R.id.tv_user_id));
        assertEquals("Nguyễn Minh Anh", header(main, R.id.tv_user_name));
        // Once logged in, the login item hides and the teacher item shows.
        assertFalse(drawerMenu(main).findItem(R.id.nav_login).isVisible());
        assertTrue(drawerMenu(main).findItem(R.id.nav_teacher).isVisible());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("Screenshot: " + Ui.screenshot(main, "main-logged-in"));
    }

    @Test
    public void teacherLoginShowsNameAndNganh() throws Exception {
        Shadows.shadowOf(app).grantPermissions(ActivityLogin.permissions);
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // A teacher id carries _T_ followed by the name. The header then shows that name on the id
        // line and the nganh on the name line.
        Ui.login(login, 0, true, "DTCmath@teacher.example_T_Lê Thu Hà", "gv2024");
        Ui.waitForDialog(null).getListView().performItemClick(null, 0, 0);
        Ui.waitFor(login::isFinishing);
        assertEquals(User.VAL_TYPE_TEACHER, Var.getUser(app).getTypeUser());
        ActivityMain main = startMain();
        assertEquals("Lê Thu Hà", header(main, R.id.tv_user_id));
        assertEquals(Var.getUser(app).getNganh(), header(main, R.id.tv_user_name));
    }

    @Test
    public void bottomButtonsSwitchPagesTitleBarAndMenuOpensDrawer() throws Exception {
        ActivityMain main = startMain();
        main.findViewById(R.id.btn_news).performClick();
        // Page indices follow the bottom buttons: news is 1 and services 3. The action bar shows
        // on the news page and hides on services.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Thông báo", main.getTitle().toString());
        assertTrue(main.getSupportActionBar().isShowing());
        main.findViewById(R.id.btn_dichvu).performClick();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertFalse(main.getSupportActionBar().isShowing());
        // The current page is saved through Var, which the second start at the end relies on.
        assertEquals(3, Var.get(app).getInt(Var.KEY_CURRENT_PAGE, 0));
        main.findViewById(R.id.btn_menu).performClick();
        // Twenty rounds of 20 ms idling plus a full draw let the drawer's opening run before the
        // screenshot and the visibility check.
        for (int frame = 0; frame < 20; frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            main.getWindow().getDecorView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888)));
        }
        System.out.println("Screenshot: " + Ui.screenshot(main, "drawer"));
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerVisible(GravityCompat.START));

        ActivityMain again = startMain();
        assertEquals("the page is remembered", 3, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void drawerItemsNeedLoginWhereTheCodeSaysAndLogoutClearsHeader() throws Exception {
        ActivityMain main = startMain();
        assertFalse(drawerMenu(main).findItem(R.id.nav_teacher).isVisible());
        // Logged out, the exam item starts nothing and toasts please_login. Settings needs no
        // login, and the time item toasts its own message.
        assertNull(Ui.drawer(main, R.id.nav_exam));
        assertEquals(Var.getString(app, R.string.please_login), ShadowToast.getTextOfLatestToast());
        assertEquals(SettingActivity.class.getName(), Ui.drawer(main, R.id.nav_setting).getComponent().getClassName());
        assertNull(Ui.drawer(main, R.id.nav_time));
        assertEquals(Var.getString(app, R.string.please_login_get_time), ShadowToast.getTextOfLatestToast());

        Var.saveUserLogin(app, student());
        main = startMain();
        assertEquals(ActivityExam.class.getName(), Ui.drawer(main, R.id.nav_exam).getComponent().getClassName());
        // Waits for the stored times before tapping the time item.
        Ui.waitFor(() -> Var.get(app).getString(Var.KEY_JSON_TIME, null) != null);
        assertEquals(TimeActivity.class.getName(), Ui.drawer(main, R.id.nav_time).getComponent().getClassName());

        // Logout clears the stored user and the header, and swaps the visibility of the login and
        // logout items.
        Ui.drawer(main, R.id.nav_logout);
        assertNull(Var.getUser(app));
        assertNull(header(main, R.id.tv_user_id));
        assertTrue(drawerMenu(main).findItem(R.id.nav_login).isVisible());
        assertFalse(drawerMenu(main).findItem(R.id.nav_logout).isVisible());
    }

    @Test
    public void newerVersionShowsUpdateDialogAndOnlinePingReachesServer() throws Exception {
        // A fresh ANDROID_ID on each run makes the check below match only this run's ping in the
        // server's recorded state.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
        ActivityMain main = startMain();
        Ui.waitFor(() -> get("http://127.0.0.1:8765/stub/state").contains(AppUtil.getDeviceId(app)));
        assertNull("version 40 is this one", ShadowDialog.getLatestDialog());

        // Port 0 takes a free port. The server answers every path with version code 41, one above
        // the stored 40.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"version_code\":41,\"version_name\":\"4.1\",\"message\":\"<b>Mới</b>\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            Ui.useServer("http://127.0.0.1:" + server.getAddress().getPort());
            // Runs the check directly against the redirected server; the update dialog's title
            // must match update_app.
            ActivityMain.checkOnlineAndVersion(main);
            AlertDialog dialog = Ui.waitForDialog(null);
            assertEquals(Var.getString(app, R.string.update_app),
                    ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        } finally {
            server.stop(0);
            // Restores the default server so later tests are not sent to the stopped one.
            Ui.useServer("http://127.0.0.1:8765");
        }
    }

    @Test
    public void everyTwentiethExitAsksToShareThenToRate() {
        ActivityMain main = startMain();
        // With the counter at 0, the first exit shows the share prompt and main stays open.
        // Pressing the negative button finishes it and raises the count to 1.
        main.onBackPressed();
        assertEquals(Var.getString(app, R.string.share_app), dialogTitle());
        assertFalse(main.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        assertEquals(1, Var.get(app).getInt(Var.KEY_COUNT_BACK_NOT_VOTE_SHARE, 0));

        main = startMain();
        // At count 1 the exit closes without a prompt.
        main.onBackPressed();
        assertTrue("other exits just close", main.isFinishing());

        Var.save(app, "KEY_IS_SHARE", true);
        // Already shared and at count 40, a multiple of twenty, the exit asks for a rating
        // instead.
        Var.save(app, Var.KEY_COUNT_BACK_NOT_VOTE_SHARE, 40);
        main = startMain();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(Var.getString(app, R.string.rate), dialogTitle());
    }

    private static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    @Test
    public void upgradeFromOldVersionsLogsOutOrRewritesTeacherId() {
        Var.saveUserLogin(app, student());
        // A stored version of 29 makes start-up log the student out.
        Var.save(app, "KEY_OLD_VERSION_CODE", 29);
        startMain();
        assertNull(Var.getUser(app));

        Var.saveUserLogin(app, new User().setId("DTCha@teacher.example").setName("Lê Thu Hà").setTypeUser(User.VAL_TYPE_TEACHER));
        // From 35, a teacher's stored id gains _T_ and the name, and the stored version becomes
        // 40.
        Var.save(app, "KEY_OLD_VERSION_CODE", 35);
        startMain();
        assertEquals("DTCha@teacher.example_T_Lê Thu Hà", Var.getUser(app).getId());
        assertEquals(40, Var.get(app).getInt("KEY_OLD_VERSION_CODE", 0));
    }
}
