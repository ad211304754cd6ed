package com.alverio.ictusocial.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alverio.ictusocial.R;
import com.alverio.ictusocial.Ui;
import com.alverio.ictusocial.ads.AdsView;
import com.alverio.ictusocial.main.ActivityLogin;
import com.alverio.ictusocial.main.WebActivity;
import com.alverio.ictusocial.object.User;
import com.alverio.ictusocial.service.MyAppActivity;
import com.alverio.ictusocial.tkb.day.DayActivity;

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

import java.util.concurrent.TimeUnit;

import com1.util.Var;

/** Support, the FAQ, the in-app web page and the in-house ads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SupportTest {
    /**
     * Application shared by the tests; setUp assigns it again before each one.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granting the permissions up front lets the activities' permission checks succeed under
        // Robolectric.
        Shadows.shadowOf(app).grantPermissions(ActivityLogin.permissions);
    }

    @Test
    public void supportSendsFeedbackShowsChangeLogRatesSharesAndVersion() {
        // setup() drives the activity through create, start and resume, so its views exist before
        // they are found and clicked.
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        assertEquals("4.0", ((TextView) activity.findViewById(R.id.tvAppVersion)).getText().toString());
        activity.findViewById(R.id.btnFeedback).performClick();
        // The feedback button starts a wrapper intent; the mail intent is the one stored under
        // EXTRA_INTENT, so its data and recipients are read from there.
        Intent mail = Ui.next(activity, null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        activity.findViewById(R.id.btnChangeLog).performClick();
        // The change log opens in a dialog whose WebView loads a bundled asset page by URL.
        WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.web);
        assertEquals("file:///android_asset/changelog.html", Shadows.shadowOf(web).getLastLoadedUrl());
        activity.findViewById(R.id.btnRateApp).performClick();
        // Rating goes to the store page for this package.
        assertEquals("market://details?id=com.alverio.ictusocial", Ui.next(activity, null).getDataString());
        activity.findViewById(R.id.btnShareApp).performClick();
        // Sharing goes through a chooser, so only its action is checked.
        assertEquals(Intent.ACTION_CHOOSER, Ui.next(activity, null).getAction());
        activity.findViewById(R.id.btnMoreApp).performClick();
        assertNotNull(Ui.next(activity, MyAppActivity.class));
    }

    @Test
    public void faqListsQuestionsOpensAnAnswerAndKeepsTheLastListWhenTheServerFails() throws Exception {
        final QuestionsActivity activity = Robolectric.buildActivity(QuestionsActivity.class).setup().get();
        final RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        // Both the item count and the child count must reach 2, since the click below needs a
        // bound child view and not just adapter data.
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 2 && rv.getChildCount() == 2);
        System.out.println("Screenshot: " + Ui.screenshot(activity, "faq"));
        rv.getChildAt(0).performClick();
        // Running the main looper shows the dialog that the click posts, before the latest dialog
        // is read.
        ShadowLooper.idleMainLooper();
        WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.web);
        // The answer is passed to the WebView as HTML data with a base URL, not as a URL, so the
        // loaded data is searched for the expected text.
        assertTrue(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Đăng nhập bằng mã sinh viên"));
        activity.findViewById(R.id.fab).performClick();
        assertNotNull(Ui.next(activity, null));

        // Port 9 on localhost gets no answer from a server, so the offline activity's request
        // fails.
        Ui.useServer("http://127.0.0.1:9");
        try {
            // without the request's cached answer, the failure falls back to the saved questions
            for (String key : new java.util.ArrayList<>(Var.get(app).getAll().keySet())) {
                // Only keys with the JSON_CACHE_ prefix are removed. The loop runs over a copy of
                // the key set, so removing entries does not change the collection it iterates.
                if (key.startsWith("JSON_CACHE_")) {
                    Var.remove(app, key);
                }
            }
            final QuestionsActivity offline = Robolectric.buildActivity(QuestionsActivity.class).setup().get();
            final RecyclerView list = (RecyclerView) offline.findViewById(R.id.rv);
            // Two items appear even though the request failed, because the earlier list was saved.
            Ui.waitFor(() -> list.getAdapter().getItemCount() == 2);
        } finally {
            // Restoring the address in finally keeps a failed assertion from leaving later tests
            // on the failing port.
            Ui.useServer("http://127.0.0.1:8765");
        }
    }

    @Test
    public void webPageOpensTheLinkWithProgress() {
        // showWeb starts WebActivity from the application; the started intent is read back and
        // used to build the activity, so its extras are the ones showWeb set.
        WebActivity.showWeb(app, "http://api.example/jobs/1.html");
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.web);
        assertEquals("http://api.example/jobs/1.html", Shadows.shadowOf(web).getLastLoadedUrl());
        // The chrome client is called directly to report 40% progress, and the bar must then show
        // 40.
        Shadows.shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.progress)).getProgress());
        // At 100% the bar is hidden entirely, not only filled.
        Shadows.shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void adsShowAsBannerOrTextAreReportedAndOpenTheirLink() throws Exception {
        // A logged-in user is saved before the day view is built, so the view starts with that
        // login stored.
        Var.saveUserLogin(app, new User().setId("DTC1654801030001").setName("Nguyễn Minh Anh"));
        final DayActivity day = Robolectric.buildActivity(DayActivity.class).setup().get();
        // Waits for the text ad's title to appear among the activity's texts.
        Ui.waitFor(() -> Ui.texts(day).contains("Nhà sách sinh viên"));
        // The ads area is the title view's grandparent; its visibility shows whether any ad is on
        // screen.
        final ViewGroup ads = (ViewGroup) ((View) day.findViewById(R.id.tvTitleAds).getParent()).getParent();
        assertEquals("a text ad shows", View.VISIBLE, ads.getVisibility());
        System.out.println("Screenshot: " + Ui.screenshot(day, "ads-text"));
        ((View) day.findViewById(R.id.tvTitleAds).getParent()).performClick();
        // Clicking the ad row opens WebActivity with the ad's page under the LINK extra.
        Intent open = Ui.next(day, WebActivity.class);
        assertEquals("http://ads-api.example/ads/2.html", open.getStringExtra(WebActivity.LINK));
        // The backslashes match quotes escaped inside a JSON string. The test waits until the
        // recorded state has a report with click_or_view "0", then requires one with "1" as well.
        Ui.waitFor(() -> Ui.state().contains("\\\"click_or_view\\\":\\\"0\\\""));
        assertTrue(Ui.state().contains("\\\"click_or_view\\\":\\\"1\\\""));

        final LinearLayout none = new LinearLayout(day);
        // Model 5 with a fresh, empty layout is used to check the case where no ad is shown.
        new AdsView(day).setArrModel(5).load(none);
        // The sleep gives the load time to finish off the main thread. Idling the main looper for
        // one second then runs the callbacks it posted, before visibility and children are
        // checked.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("no ad leaves the space empty", View.GONE, none.getVisibility());
        assertEquals(0, none.getChildCount());
    }
}
