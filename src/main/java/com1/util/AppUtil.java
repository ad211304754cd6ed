/*
 * Wraps common platform intents (store page, share, email, dial, opening another app) and a few
 * device lookups. Every launch goes through start, which adds the new-task flag outside an
 * activity and turns a missing handler into an optional toast and a false result.
 */
package com1.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.alverio.ictusocial.main.WebActivity;

public class AppUtil {

    /** True when every permission is granted. */
    public static boolean checkPermissions(Context context, String[] permissions) {
        // An empty array returns true; the loop stops at the first permission that is not granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static String getDeviceId(Context context) {
        // Reads the ANDROID_ID secure setting of this device.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Opens the app's store page, or the web page of the store when no store app is there. */
    public static void rateApp(Context context, String noAppMessage) {
        String packageName = context.getPackageName();
        // The store scheme is tried silently with no message; only the web fallback toasts when
        // nothing handles it either.
        if (!start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)), null)) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)), noAppMessage);
        }
    }

    public static void share(Context context, String type, String title, String subject, String text, boolean isChooser) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // With isChooser the user picks the target app each time; a missing handler is dropped
        // without a message.
        start(context, isChooser ? Intent.createChooser(intent, title) : intent, null);
    }

    public static void sendEmail(Context context, String title, String[] emails, String subject, String noAppMessage) {
        // The mailto data limits the match to email apps; the addresses and subject go in extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, emails);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        start(context, Intent.createChooser(intent, title), noAppMessage);
    }

    public static void call(Context context, String phone) {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)), null);
    }

    /** Opens the installed app, or its store page when it is not installed. */
    public static void openApp(Context context, String packageName, String noAppMessage) {
        // This is null when the package has no launch activity or is not installed, which sends
        // the user to its store page instead.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        start(context, intent, noAppMessage);
    }

    /** The first account's email on the device, or an empty text. */
    public static String getEmail(Context context) {
        try {
            // Picks the first account name that contains @. getAccounts can throw
            // SecurityException without the needed permission, which ends in the empty result.
            for (Account account : AccountManager.get(context).getAccounts()) {
                if (account.name.contains("@")) {
                    return account.name;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAppVersion(Context context) {
        try {
            // Flags 0 asks for no extra package data, only the version name.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void openUrlOnCustomPage(Context context, String url) {
        WebActivity.showWeb(context, url);
    }

    private static boolean start(Context context, Intent intent, String noAppMessage) {
        // Starting an activity from a context that is not an activity, such as a receiver, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            if (noAppMessage != null) {
                Var.toast(context, noAppMessage);
            }
            return false;
        }
    }
}
