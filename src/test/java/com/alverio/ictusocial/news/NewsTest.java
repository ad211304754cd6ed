/*
 * Robolectric tests that drive the news pages of the main activity, the news detail and
 * app-message activities, and the push-message service, each against a fresh application. Tests
 * that need data log a student in first, open the news tab through newsTab, and poll with
 * Ui.waitFor until background loads have filled the lists before checking counts, texts and
 * started intents. Ui.state() is searched as text, and counting how often a news title occurs in
 * it shows how many times that news was reported.
 */
package com.alverio.ictusocial.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.Ui;
import com.alverio.ictusocial.fcm.MyFirebaseMessagingService;
import com.alverio.ictusocial.main.ActivityLogin;
import com.alverio.ictusocial.main.ActivityMain;
import com.alverio.ictusocial.object.User;

import org.json.JSONObject;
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

import java.util.concurrent.TimeUnit;

import com1.util.Var;

/** School news, news detail, app messages and push notifications against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewsTest {
    /**
     * Replaced in setUp before every test, so no test sees another's application object.
     */
    private Application app;

    /**
     * Runs before each test, so every activity built afterwards sees the stored version code and
     * finds all ActivityLogin.permissions already granted.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Var.save(app, "KEY_OLD_VERSION_CODE", 40);
        Shadows.shadowOf(app).grantPermissions(ActivityLogin.permissions);
    }

    /**
     * Stores a logged-in student with an id, name, email and token; tests expecting filled lists
     * call it before building any activity, while the logged-out test skips it.
     */
    private void loginStudent() {
        Var.saveUserLogin(app, new User().setId("DTC1654801030001").setName("Nguyễn Minh Anh")
                .setEmail("anh@student.example").setTokenLogin("t"));
    }

    /**
     * Returns 0 while the list has no adapter yet, so a waitFor condition can poll before loading
     * finishes without a null dereference.
     */
    private static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /**
     * setup() takes the activity through create, start and resume, and idling the main looper for
     * one second runs the work posted during start-up before the news button is clicked.
     */
    private ActivityMain newsTab() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.findViewById(R.id.btn_news).performClick();
        return main;
    }

    @Test
    public void newsTabListsTheSchoolsNewsAndReportsOnlyNewOnes() throws Exception {
        loginStudent();
        final ActivityMain main = newsTab();
        // The important list is waited on first because it fills asynchronously; once it holds 2
        // items, the new and old lists are checked directly.
        Ui.waitFor(() -> count((RecyclerView) main.findViewById(R.id.rv_news_important)) == 2);
        assertEquals(1, count((RecyclerView) main.findViewById(R.id.rv_news_new)));
        assertEquals(1, count((RecyclerView) main.findViewById(R.id.rv_news_old)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("Screenshot: " + Ui.screenshot(main, "news"));
        assertTrue(Ui.texts(main).contains("Lịch nghỉ Tết Nguyên Đán"));
        // After the first load the stored newest id is "n3"; reports is the piece count from
        // splitting on the title, which is one more than its occurrences when the state does not
        // end with it, e.g. two occurrences give 3.
        assertEquals("n3", Var.get(app).getString(FragmentNews.KEY_NEWS_FRIST_ID, null));
        int reports = Ui.state().split("Lịch nghỉ Tết").length;

        // A second update with "n3" still stored must add no report, because nothing is newer than
        // the stored id.
        Var.sendActionUpdate(app, Var.UPDATE_NEWS);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("seen news are not reported again", reports, Ui.state().split("Lịch nghỉ Tết").length);

        // Moving the stored id back to "n2" makes "n3" new again, so exactly one more report is
        // expected.
        Var.save(app, FragmentNews.KEY_NEWS_FRIST_ID, "n2");
        Var.sendActionUpdate(app, Var.UPDATE_NEWS);
        Ui.waitFor(() -> Ui.state().split("Lịch nghỉ Tết").length == reports + 1);
        // The first row of the important list is "n3", so clicking it must start the detail
        // activity with that id.
        final View row = ((RecyclerView) main.findViewById(R.id.rv_news_important)).getChildAt(0);
        row.performClick();
        // Earlier starts from the main activity are still queued, so intents are taken and
        // discarded until one targets DetailNewsActivity; if none does, detail ends as null and
        // the final assert throws.
        Intent detail = Shadows.shadowOf(main).getNextStartedActivity();
        while (detail != null && !DetailNewsActivity.class.getName().equals(detail.getComponent().getClassName())) {
            detail = Shadows.shadowOf(main).getNextStartedActivity();
        }
        assertEquals("n3", detail.getStringExtra(DetailNewsActivity.KEY_NEWS_ID));
    }

    @Test
    public void loggedOutTheLoginPromptShowsOnTheNewsPage() throws Exception {
        // With no user logged in, the news page's tvNotify must become visible and show
        // R.string.please_login_get_news.
        final ActivityMain main = newsTab();
        final TextView error = (TextView) Ui.page(main, FragmentPagerNews.class).getView().findViewById(R.id.tvNotify);
        Ui.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(Var.getString(app, R.string.please_login_get_news), error.getText().toString());

        // a pull on the messages tab stops spinning and asks for the login again
        error.setVisibility(View.GONE);
        FragmentPagerNews pager = Ui.page(main, FragmentPagerNews.class);
        ((TabLayout) pager.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        // Selecting the tab creates the messages fragment later, so the test waits until the
        // pager's child manager holds two fragments and takes the one at index 1.
        Ui.waitFor(() -> pager.getChildFragmentManager().getFragments().size() == 2);
        FragmentSmsIS messages = (FragmentSmsIS) pager.getChildFragmentManager().getFragments().get(1);
        SwipeRefreshLayout pull = (SwipeRefreshLayout) messages.getView().findViewById(R.id.swipeRefresh);
        // setRefreshing does not call the refresh listener, so onRefresh is invoked directly; the
        // earlier hiding of error proves that this call shows the prompt again.
        pull.setRefreshing(true);
        messages.onRefresh();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(pull.isRefreshing());
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void detailShowsTheNewsWithAttachmentAndReportsReadMessages() throws Exception {
        loginStudent();
        // The message arrives as a JSON string in the "sms" extra with an empty timeRead; opening
        // it must display its title and store one SmsIS row.
        Intent open = new Intent(app, SmsIsActivity.class).putExtra("sms",
                "{\"id\":\"s1\",\"title\":\"Chào mừng bạn\",\"description\":\"Cảm ơn\",\"timeSend\":\"2026-12-01 08:00:00\",\"timeRead\":\"\"}");
        SmsIsActivity message = Robolectric.buildActivity(SmsIsActivity.class, open).setup().get();
        assertTrue(Ui.texts(message).contains("Chào mừng bạn"));
        assertEquals(1, new Select().from(SmsIS.class).execute().size());

        // The detail is opened by id alone; layoutFile gets one child view per attachment, so
        // waiting for one child also waits for the load.
        final DetailNewsActivity activity = Robolectric.buildActivity(DetailNewsActivity.class,
                new Intent(app, DetailNewsActivity.class).putExtra(DetailNewsActivity.KEY_NEWS_ID, "n3")).setup().get();
        final ViewGroup files = (ViewGroup) activity.findViewById(R.id.layoutFile);
        Ui.waitFor(() -> files.getChildCount() == 1);
        assertEquals("Lịch nghỉ Tết Nguyên Đán", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        System.out.println("Screenshot: " + Ui.screenshot(activity, "news-detail"));
        // The local SmsIS table empties once the read message has been sent. The regex uses (?s)
        // so . spans newlines, and [^}]* keeps the match inside the "s1" object, whose timeRead
        // must now begin with "20".
        Ui.waitFor(() -> new Select().from(SmsIS.class).execute().isEmpty());
        assertTrue("the server has s1 as read", Ui.state().matches("(?s).*\"id\":\"s1\"[^}]*\"timeRead\":\"20.*"));

        // Tapping the attachment row must enqueue exactly one DownloadManager request.
        files.getChildAt(0).performClick();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, Shadows.shadowOf(downloads).getRequestCount());
        // The request is read from index 0, or from index 1 when the shadow returns null there;
        // its destination must end with the news id plus ".pdf".
        DownloadManager.Request request = Shadows.shadowOf(downloads).getRequest(0) != null
                ? Shadows.shadowOf(downloads).getRequest(0) : Shadows.shadowOf(downloads).getRequest(1);
        assertTrue(Shadows.shadowOf(request).getDestination().toString().endsWith("n3.pdf"));
    }

    @Test
    public void appMessagesTabListsTheUsersMessagesAndOpensOne() throws Exception {
        loginStudent();
        ActivityMain host = newsTab();
        final FragmentPagerNews pager = Ui.page(host, FragmentPagerNews.class);
        TabLayout tabs = (TabLayout) pager.getView().findViewById(R.id.tabs);
        assertEquals("Tin nhắn", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        Ui.waitFor(() -> pager.getChildFragmentManager().getFragments().size() == 2);
        final FragmentSmsIS messages = (FragmentSmsIS) pager.getChildFragmentManager().getFragments().get(1);
        // Both the view and the adapter are checked because the fragment's view can still be null
        // when the tab has just been added.
        Ui.waitFor(() -> messages.getView() != null && count((RecyclerView) messages.getView().findViewById(R.id.rv)) == 2);
        RecyclerView rv = (RecyclerView) messages.getView().findViewById(R.id.rv);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // notifyDataSetChanged leaves the rows pending until the next layout, and a tap in that
        // state must start no SmsIsActivity.
        rv.getAdapter().notifyDataSetChanged();
        rv.getChildAt(0).performClick();
        assertNull("a tap while the list updates opens nothing", Ui.next(host, SmsIsActivity.class));
        // Idling lets the layout finish, after which the same tap opens the message; the loop
        // skips intents started earlier by the main activity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        rv.getChildAt(0).performClick();
        Intent open = Shadows.shadowOf(host).getNextStartedActivity();
        while (!SmsIsActivity.class.getName().equals(open.getComponent().getClassName())) {
            open = Shadows.shadowOf(host).getNextStartedActivity();
        }
        // The opened message is passed as JSON in "sms", and its title must be non-empty.
        assertTrue(new JSONObject(open.getStringExtra("sms")).getString("title").length() > 0);
    }

    @Test
    public void pushesPostNotificationsThatOpenTheMessageOrTheNews() throws Exception {
        // The push payload is a JSON object under the intent's "data" extra, with type "smsis" and
        // the message itself as a nested JSON string.
        JSONObject sms = new JSONObject().put("title", "Lịch thi đã có").put("description", "Xem lịch thi").put("imageUrl", "");
        JSONObject data = new JSONObject().put("type", "smsis").put("sms", sms.toString());
        // create() followed by startCommand delivers the MESSAGING_EVENT intent to the service,
        // which must post a notification whose content intent opens SmsIsActivity.
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("data", data.toString())).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 is read because only one notification is active at this point.
        Notification posted = manager.getActiveNotifications()[0].getNotification();
        assertEquals("Lịch thi đã có", Shadows.shadowOf(posted).getContentTitle());
        assertEquals(SmsIsActivity.class.getName(), Shadows.shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // All notifications are cleared so that index 0 below can only be the news notification.
        manager.cancelAll();
        // sms.put changes the same object, so the second payload carries the new title; type
        // "news" with newsId "n4" must produce a content intent for DetailNewsActivity with "n4"
        // in the "id" extra.
        data = new JSONObject().put("type", "news").put("sms", sms.put("title", "Thông báo mới").toString()).put("newsId", "n4");
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("data", data.toString())).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        posted = manager.getActiveNotifications()[0].getNotification();
        Intent news = Shadows.shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(DetailNewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("n4", news.getStringExtra("id"));
        assertNotNull(posted);
    }
}
