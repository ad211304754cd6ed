/*
 * Drives a cold start end to end under Robolectric, with native graphics on a 360 by 640 dp
 * screen. It checks the main screen's state, follows the login screen that main launches, and
 * writes both screens as screenshots.
 */
package com.alverio.ictusocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.alverio.ictusocial.main.ActivityLogin;
import com.alverio.ictusocial.main.ActivityMain;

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

/**
 * The app's start: ActivityMain launched as the launcher does, for a new user who grants the
 * permissions; the main screen and the login screen it opens are printed and shot to
 * target/screens/. The README's start command runs this test alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    @Test
    public void launcherShowsMainScreenThenLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so main does not close for missing permissions, as ActivityMainTest
        // shows it does without them.
        Shadows.shadowOf(app).grantPermissions(ActivityLogin.permissions);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, launch).setup().get();
        // Two seconds of main-looper time let posted start-up work finish before the views are
        // checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, main.findViewById(R.id.pager).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layoutStart).getVisibility());
        assertTrue(main.findViewById(R.id.btn_tkb_month).isSelected());
        System.out.println("Main screen texts:" + Ui.texts(main));
        System.out.println("Screenshot: " + Ui.screenshot(main, "main"));

        // Main only queues the login launch without running it; this pulls the intent and builds
        // the login activity from it.
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull("a new user is sent to the login screen", next);
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        final ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, next).setup().get();
        // The school spinner fills from a network reply, so the test polls until it has a row,
        // then idles once more for layout.
        Ui.waitFor(() -> ((Spinner) login.findViewById(R.id.spinnerSchool)).getAdapter().getCount() > 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String texts = Ui.texts(login);
        System.out.println("Login screen texts:" + texts);
        assertTrue("the school list comes from the back end", texts.contains("DTC"));
        System.out.println("Screenshot: " + Ui.screenshot(login, "login"));
    }
}
