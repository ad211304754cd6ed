/*
 * Robolectric tests for the directory screens: the services tab and its category activities,
 * adding a contact, the more-apps list, films by day, the job tab and the teacher directory. Each
 * test waits with Ui.waitFor for background loads, counts the items of the RecyclerView that
 * Ui.shownList finds in the window, checks the texts shown, and follows the intents that taps
 * start.
 */
package com.alverio.ictusocial.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.ListView;

import com.alverio.ictusocial.R;
import com.alverio.ictusocial.Ui;
import com.alverio.ictusocial.main.ActivityLogin;
import com.alverio.ictusocial.main.ActivityMain;
import com.alverio.ictusocial.main.WebActivity;
import com.alverio.ictusocial.service.filmbeta.AdapterFilm;
import com.alverio.ictusocial.service.filmbeta.DetailFilmActivity;
import com.alverio.ictusocial.service.filmbeta.Film;
import com.alverio.ictusocial.service.filmbeta.FilmActivity;
import com.alverio.ictusocial.teacher.Teacher2Activity;
import com.alverio.ictusocial.teacher.TeacherSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import com1.util.Var;

/** Services tab, adding a contact, more apps, films, the job board and the teacher directory. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServicesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Var.save(app, "KEY_OLD_VERSION_CODE", 40);
        Shadows.shadowOf(app).grantPermissions(ActivityLogin.permissions);
    }

    /**
     * When no list is shown the count is 0, so waitFor can poll before a page has appeared.
     */
    private static int items(android.app.Activity activity) {
        RecyclerView rv = Ui.shownList(activity.getWindow().getDecorView());
        return rv == null ? 0 : rv.getAdapter().getItemCount();
    }

    @Test
    public void servicesTabListsEachServiceSearchesAndCalls() throws Exception {
        final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The services tab must fill with 2 entries, including a named one, and must have three
        // tabs, the first labelled R.string.xeom.
        main.findViewById(R.id.btn_dichvu).performClick();
        Ui.waitFor(() -> items(main) == 2 && Ui.texts(main).contains("Anh Hùng xe ôm"));
        TabLayout tabs = (TabLayout) Ui.page(main, FragmentPagerService.class).getView().findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(Var.getString(app, R.string.xeom), tabs.getTabAt(0).getText().toString());
        System.out.println("Screenshot: " + Ui.screenshot(main, "services"));
        ((EditText) main.findViewById(R.id.editSearch)).setText("ký túc");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, items(main));
        // The call button must start ACTION_DIAL with a tel: URI holding that entry's number;
        // other started intents are skipped until the dial one is found.
        Ui.shownList(main.getWindow().getDecorView()).getChildAt(0).findViewById(R.id.btnCallPhone).performClick();
        Intent dial = Shadows.shadowOf(main).getNextStartedActivity();
        while (!Intent.ACTION_DIAL.equals(dial.getAction())) {
            dial = Shadows.shadowOf(main).getNextStartedActivity();
        }
        assertEquals("tel:0977333444", dial.getDataString());

        // Opened on its own with "service" set to 1, ServiceActivity loads a separate list of 2
        // entries.
        final ServiceActivity taxis = Robolectric.buildActivity(ServiceActivity.class,
                new Intent(app, ServiceActivity.class).putExtra("service", 1)).setup().get();
        Ui.waitFor(() -> items(taxis) == 2);
        assertTrue(Ui.texts(taxis).contains("Taxi Mai Linh"));
    }

    @Test
    public void addContactNeedsNameAndPhoneAndIsKeptPending() throws Exception {
        // The first press with an empty name must set an error on editName; once name, phone and
        // description are filled, the contact is sent and the pending-success toast is shown.
        AddServiceActivity activity = Robolectric.buildActivity(AddServiceActivity.class,
                new Intent(app, AddServiceActivity.class).putExtra("service", 2)).setup().get();
        activity.findViewById(R.id.fab).performClick();
        assertNotNull(((EditText) activity.findViewById(R.id.editName)).getError());
        ((EditText) activity.findViewById(R.id.editName)).setText("Chị Mai xe ôm");
        ((EditText) activity.findViewById(R.id.editPhone)).setText("0966555444");
        ((EditText) activity.findViewById(R.id.editDecription)).setText("Cổng sau");
        activity.findViewById(R.id.fab).performClick();
        Ui.waitFor(() -> Var.getString(app, R.string.upload_success_pending).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Ui.state().contains("Chị Mai xe ôm"));
    }

    @Test
    public void moreAppsListsAppsAndOpensTheStorePage() throws Exception {
        // The list must hold 2 apps, and tapping the first must start an intent whose data is a
        // market details URI.
        final MyAppActivity activity = Robolectric.buildActivity(MyAppActivity.class).setup().get();
        Ui.waitFor(() -> items(activity) == 2);
        Ui.shownList(activity.getWindow().getDecorView()).getChildAt(0).performClick();
        Intent open = Ui.next(activity, null);
        assertEquals("market://details?id=com.example.dictionary", open.getDataString());
    }

    @Test
    public void filmsFromTheDrawerShowOneTabPerDayOpenADetailAndSearch() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // visible() shows the activity's window, so the toolbar's search item can be found and
        // clicked as a view; one tab per day is expected, two here, with 2 films on the first day.
        final FilmActivity activity = Robolectric.buildActivity(FilmActivity.class, Ui.drawer(main, R.id.nav_film)).setup().visible().get();
        Ui.waitFor(() -> ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount() == 2 && items(activity) == 2);
        System.out.println("Screenshot: " + Ui.screenshot(activity, "films"));
        assertTrue(Ui.texts(activity).contains("09:00"));
        RecyclerView rv = Ui.shownList(activity.getWindow().getDecorView());
        activity.findViewById(R.id.menu_search).performClick();
        ShadowLooper.idleMainLooper();
        // Four parent hops lead from the query text field up to the SearchView holding it;
        // setQuery without submitting filters the shown list down to one film.
        SearchView search = (SearchView) activity.findViewById(R.id.search_src_text).getParent().getParent().getParent().getParent();
        search.setQuery("Phượng", false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, rv.getAdapter().getItemCount());
        // Tapping the filtered film must start DetailFilmActivity, whose texts include the film's
        // credited person.
        rv.getChildAt(0).performClick();
        Intent detail = Ui.next(activity, DetailFilmActivity.class);
        DetailFilmActivity film = Robolectric.buildActivity(DetailFilmActivity.class, detail).setup().get();
        assertTrue(Ui.texts(film).contains("Lê Văn Kiệt"));
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("an empty day says so", Ui.texts(activity).contains(Var.getString(app, R.string.not_film)));

        // a film with more showtimes than the row's twelve slots shows the first twelve
        AdapterFilm adapter = new AdapterFilm(activity, java.util.Collections.singletonList(
                new Film().setName("Dài").setTime("08:00;09:00;10:00;11:00;12:00;13:00;14:00;15:00;16:00;17:00;18:00;19:00;20:00")));
        AdapterFilm.RecyclerViewHolder row = adapter.onCreateViewHolder(rv, 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("19:00", row.tvTimes[11].getText().toString());
    }

    @Test
    public void jobBoardHasATabPerCategoryAndOpensAJob() throws Exception {
        final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The job tab must list a known job under two category tabs.
        main.findViewById(R.id.btn_work).performClick();
        Ui.waitFor(() -> Ui.texts(main).contains("Lập trình viên Android"));
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        System.out.println("Screenshot: " + Ui.screenshot(main, "jobs"));
        RecyclerView rv = Ui.shownList(main.getWindow().getDecorView());
        // As on the message list, a tap while the adapter update is still pending must open
        // nothing, and after idling the same tap must pass the job's page address to WebActivity
        // in the LINK extra.
        rv.getAdapter().notifyDataSetChanged();
        rv.getChildAt(0).performClick();
        assertNull("a tap while the list updates opens nothing", Ui.next(main, WebActivity.class));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        rv.getChildAt(0).performClick();
        Intent web = Ui.next(main, WebActivity.class);
        assertEquals("http://api.example/jobs/1.html", web.getStringExtra(WebActivity.LINK));
    }

    @Test
    public void teacherDirectoryShowsDepartmentsAndSearchesAllFaculties() throws Exception {
        // Two department entries in lvKhoa and a non-empty list of teachers must load, with two
        // tabs.
        final Teacher2Activity activity = Robolectric.buildActivity(Teacher2Activity.class).setup().visible().get();
        Ui.waitFor(() -> ((ListView) activity.findViewById(R.id.lvKhoa)).getCount() == 2 && items(activity) > 0);
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        System.out.println("Screenshot: " + Ui.screenshot(activity, "teachers"));
        assertTrue(Ui.texts(activity).contains("Lê Thu Hà"));
        // The search menu item must start TeacherSearchActivity; typing "Minh" leaves one result,
        // whose row shows its faculty and department names.
        Shadows.shadowOf(activity).clickMenuItem(R.id.menu_search);
        Intent search = Ui.next(activity, TeacherSearchActivity.class);
        final TeacherSearchActivity found = Robolectric.buildActivity(TeacherSearchActivity.class, search).setup().get();
        ((EditText) found.findViewById(R.id.editSearch)).setText("Minh");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, items(found));
        assertTrue(Ui.texts(found).contains("Khoa Điện tử"));
        assertTrue(Ui.texts(found).contains("Bộ môn Điện tử viễn thông"));
    }
}
