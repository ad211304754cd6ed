/*
 * Shared helpers for the Robolectric tests. waitFor polls a condition while pumping the main
 * looper; most other helpers build on it or walk the view tree of an activity's window. Screens
 * are read as bracketed visible texts or drawn into PNG files, and started activities are pulled
 * from the shadow's queue. The server address can be redirected, and the state the local server
 * recorded is fetched over HTTP. login and drawer act as a user would, by clicks and menu actions.
 */
package com.alverio.ictusocial;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alverio.ictusocial.main.ActivityLogin;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Test helpers: waiting for the stand-ins' answers, reading and shooting screens, logging in. */
public final class Ui {

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 15-second deadline. The condition is checked first, so one that is already true
        // returns at once without idling.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs what is due on the main looper, then sleeps 20 ms so replies from other threads
            // can be posted back between checks.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    public static AlertDialog waitForDialog(final Dialog previous) throws Exception {
        // Passing the previously shown dialog skips it, so only a newer, showing AlertDialog ends
        // the wait; null accepts any.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The visible texts of a screen, in order. */
    public static String texts(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView().getRootView(), texts);
        return texts.toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A GONE or INVISIBLE view stops the walk, which hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each non-empty text becomes " [text]" in depth-first order, e.g. " [Login] [OK]".
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        // The window must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the test's working directory; mkdirs creates the folder on first
        // use.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The shown list of a screen: the first visible RecyclerView that has rows. */
    public static android.support.v7.widget.RecyclerView shownList(View view) {
        // A child count above zero means rows are laid out, not just that an adapter is set. The
        // search is depth-first and returns the first match.
        if (view instanceof android.support.v7.widget.RecyclerView && view.isShown()
                && ((android.support.v7.widget.RecyclerView) view).getAdapter() != null
                && ((android.support.v7.widget.RecyclerView) view).getChildCount() > 0) {
            return (android.support.v7.widget.RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.support.v7.widget.RecyclerView found = shownList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The next activity the screen started, of that type (any type when null). */
    public static android.content.Intent next(Activity activity, Class<?> type) {
        android.content.Intent intent;
        // Each call takes intents off the shadow's queue, so non-matching ones skipped here are
        // gone for later calls.
        while ((intent = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
            // An intent without a component never matches a given type.
            if (type == null || (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName()))) {
                return intent;
            }
        }
        return null;
    }

    /** Points the app's request queue at another server (-Dictu.server, read when the queue is made). */
    public static void useServer(String url) throws Exception {
        System.setProperty("ictu.server", url);
        // setAccessible lets the test clear this field on the singleton whatever its declared
        // access.
        java.lang.reflect.Field queue = com.alverio.ictusocial.volley.AppController.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        queue.set(com.alverio.ictusocial.volley.AppController.getInstance(), null);
    }

    /** What the back-end stand-in has kept from clients. */
    public static String state() throws Exception {
        try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:8765/stub/state").openStream();
             java.util.Scanner scanner = new java.util.Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body throws NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        }
    }

    /** The main screen's page of that type. */
    public static <T extends android.support.v4.app.Fragment> T page(com.alverio.ictusocial.main.ActivityMain main, Class<T> type) {
        // Returns the first added fragment of the requested class, or null when there is none.
        for (android.support.v4.app.Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        return null;
    }

    /** Taps an item of the main screen's drawer; returns the screen it starts, if any. */
    public static android.content.Intent drawer(com.alverio.ictusocial.main.ActivityMain main, int item) {
        // Cleared first so the returned intent comes from this tap alone, or is null when the item
        // starts nothing.
        org.robolectric.Shadows.shadowOf(main).clearNextStartedActivities();
        ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
    }

    /** Fills and sends the login form once the school list is there. */
    public static void login(final ActivityLogin activity, int school, boolean teacher, String id, String password) throws Exception {
        // Waits until the list holds exactly two schools; school is a zero-based spinner position.
        waitFor(() -> ((Spinner) activity.findViewById(R.id.spinnerSchool)).getAdapter().getCount() == 2);
        ((Spinner) activity.findViewById(R.id.spinnerSchool)).setSelection(school);
        // teacher picks the teacher radio button, else the student one; the final click runs the
        // form's checks and sending.
        activity.findViewById(teacher ? R.id.radTeacher : R.id.radStudent).performClick();
        ((EditText) activity.findViewById(R.id.editId)).setText(id);
        ((EditText) activity.findViewById(R.id.editPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
    }
}
