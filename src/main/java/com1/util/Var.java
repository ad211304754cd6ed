/*
 * Static helpers shared across the app: they read and write the default SharedPreferences, keep
 * the logged-in user there as JSON, broadcast update actions to receivers and the month widget,
 * and do small string, color, image and input-check work for views. Login state goes through save
 * and get: saveUserLogin serializes a User under one preference key, getUser parses it back, and
 * isLogin only tests that result for null. logout clears the user and, if a preference flag is
 * set, deletes stored notes and some timetable rows, resets the flag and broadcasts updates so
 * screens, widget and alarms refresh.
 */
package com1.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.android.volley.toolbox.NetworkImageView;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.alarm.AlarmManagerSetup;
import com.alverio.ictusocial.note.Note;
import com.alverio.ictusocial.object.User;
import com.alverio.ictusocial.school.SpinnerNetworkImageView;
import com.alverio.ictusocial.tkb.TimeTable;
import com.alverio.ictusocial.volley.AppController;
import com.alverio.ictusocial.volley.Json;
import com.alverio.ictusocial.widget.WidgetMonth;

import java.util.Calendar;

public class Var {


    public static final String KEY_LIST_KYHOC = "KEY_LIST_KYHOC";
    public static final String KEY_ID_SCHOOL = "id_school";
    public static final String KEY_OLD_VERSION_CODE = "KEY_OLD_VERSION_CODE";
    public static final String KEY_CURRENT_PAGE = "KEY_CURRENT_PAGE";
    public static final String KEY_IS_SHARE = "KEY_IS_SHARE";
    public static final String KEY_IS_VOTE = "KEY_IS_VOTE";
    public static final String KEY_IS_USE_FIREBSE_FOR_NOTE = "KEY_IS_USE_FIREBSE_FOR_NOTE";

    /**
     * The stored key string is "KEY_IS_VOTE_SHARE", not the constant's name, so saved values live
     * under that string.
     */
    public static final String KEY_COUNT_BACK_NOT_VOTE_SHARE = "KEY_IS_VOTE_SHARE";
    public static final String KEY_IS_ADD_TKB = "KEY_IS_ADD_TKB";
    public static final String KEY_JSON_TIME = "KEY_JSON_TIME";
    public static final String KEY_LIST_USER = "KEY_LIST_USER";
    public static final String KEY_POSITION_LANTHI = "KEY_POSITION_LANTHI";
    public static final String KEY_POSITION_KYTHI = "KEY_POSITION_KYTHI";
    public static final String KEY_POSITION_DOTTHI = "KEY_POSITION_DOTTHI";
    public static final String KEY_POSITION_KHOA = "KEY_POSITION_KHOA";
    public static final String KEY_POSITION_BOMON = "KEY_POSITION_BOMON";


    public static final String ACTION_HOME = "ACTION_HOME";
    public static final String ACTION_TODAY = "ACTION_TODAY";
    public static final String ACTION_NEXT = "ACTION_NEXT";
    public static final String ACTION_PRE = "ACTION_PRE";
    public static final String ACTION_UPDATE_WIDGET = "ACTION_UPDATE_WIDGET";
    public static final String ACTION_ADAY = "ACTION_ADAY";
    public static final String ACTION_ADD_NOTE = "ACTION_ADD_NOTE";

    public static final String UPDATE_NOTE = "UPDATE_NOTE";
    public static final String UPDATE_TKB = "UPDATE_TKB";
    public static final String UPDATE_NOTIFY = "UPDATE_NOTIFY";
    public static final String UPDATE_NEWS = "UPDATE_NEWS";
    public static final String TAG = Var.class.getName();


    public static void toast(Context con, String noiDung) {
        Toast.makeText(con, noiDung, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context con, int noiDung) {
        Toast.makeText(con, noiDung, Toast.LENGTH_SHORT).show();
    }


    /**
     * ACTION_UPDATE_WIDGET goes out as an explicit broadcast to WidgetMonth, carrying the ids of
     * every placed widget in EXTRA_APPWIDGET_IDS. Any other action is sent as an implicit
     * broadcast that carries only the action string.
     */
    public static void sendActionUpdate(Context context, String action) {
        Log.d(TAG, "Var.sendActionUpdate:" + action + "___" + context.toString());
        if (action.equals(ACTION_UPDATE_WIDGET)) {
            Intent intent = new Intent(context, WidgetMonth.class);
            intent.setAction(action);
            int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetMonth.class));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent(action);
            context.sendBroadcast(intent);
        }
    }

    /**
     * UPDATE_NOTIFY is never broadcast; it reschedules alarms from the current time through
     * AlarmManagerSetup. Every other action goes to the single-action overload, in the order
     * given. A call with exactly one String resolves to that overload, not to this varargs one.
     */
    public static void sendActionUpdate(Context context, String... action) {
        for (String s : action) {
            if (s.equals(UPDATE_NOTIFY)) {
                new AlarmManagerSetup(context).alarmCheckWork(Calendar.getInstance());
            } else {
                sendActionUpdate(context, s);
            }

        }

    }

    /**
     * Parses the stored JSON on every call, because getUser keeps no cached User.
     */
    public static boolean isLogin(Context context) {
        return getUser(context) != null;
    }

    /**
     * Returns null when the KEY_USER_INFO entry is absent or null; otherwise it builds a User from
     * the stored JSON.
     */
    public static User getUser(Context context) {
        System.out.println("context is null " + (context == null));
        String userStr = Var.get(context).getString("KEY_USER_INFO", null);
        if (userStr != null) {
            User user = Json.fromJson(null, userStr, User.class);
            return user;
        }
        return null;
    }

    public static void saveUserLogin(Context context, User user) {
        Var.save(context, "KEY_USER_INFO", Json.toJson(user));
    }

    /**
     * The user is cleared first, so isLogin is already false while the cleanup below runs.
     */
    public static void logout(Context context) {
        saveUserLogin(context, null);
        //nếu đang sử dụng firebase cho note thì xóa hết đi
        if (Var.get(context).getBoolean(KEY_IS_USE_FIREBSE_FOR_NOTE, false)) {
            // Deletes every Note row, but only TimeTable rows whose type column is 2.
            new Delete().from(Note.class).execute();
            new Delete().from(TimeTable.class).where("type = 2").execute();
            // Resetting the flag makes a second logout skip the deletes and broadcasts.
            save(context, KEY_IS_USE_FIREBSE_FOR_NOTE, false);
            // Refreshes notes, timetable and widget by broadcast, then reschedules alarms through
            // UPDATE_NOTIFY.
            sendActionUpdate(context, UPDATE_NOTE, UPDATE_TKB, ACTION_UPDATE_WIDGET, UPDATE_NOTIFY);
        }
    }


    /**
     * Replaces each "{i}" with the i-th argument, in index order and at every occurrence;
     * placeholders with no matching argument stay as they are. Example: ("{0} of {1}", "3", "10")
     * gives "3 of 10".
     */
    public static String completeString(String str, String... com) {
        for (int i = 0; i < com.length; i++) {
            str = str.replace("{" + i + "}", com[i]);
        }
        return str;
    }

    public static String getString(Context context, int str) {
        return context.getResources().getString(str);
    }

    /**
     * Joins the resource strings with single spaces, and no arguments give "". A space is added
     * only when the text built so far is non-empty, so an empty first resource adds no leading
     * space.
     */
    public static String getString(Context context, int... strid) {
        String str = "";
        for (int s : strid) {
            if (str.length() > 0) {
                str += " ";
            }
            str += Var.getString(context, s);
        }
        return str;
    }

    /**
     * Example: before "A", after "B", separator "-" gives "A-<resource>-B". The two shorter
     * overloads pass "" for one side and a space as separator, so their result starts or ends with
     * a space.
     */
    public static String addString(Context context, int strID, String stringBefoce, String stringAfter, String khoang) {
        return stringBefoce + khoang + Var.getString(context, strID) + khoang + stringAfter;
    }


    public static String addString(Context context, int strID, String stringAfter) {
        return addString(context, strID, "", stringAfter, " ");
    }

    public static String addString(Context context, String stringBefoce, int strID) {
        return addString(context, strID, stringBefoce, "", " ");
    }

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    /**
     * getCompoundDrawables gives four slots, and empty slots are null, so they are skipped.
     * mutate() lets the tint change this view's drawable without changing others that share its
     * state.
     */
    public static void setColorIcon(Context context, int colorID, TextView... textViews) {
        for (TextView s : textViews) {
            for (Drawable d : s.getCompoundDrawables()) {
                if (d != null) {
                    d.mutate().setColorFilter(Var.getColor(context, colorID), PorterDuff.Mode.SRC_IN);
                }
            }

        }
    }

    public static void setColorImageView(Context context, int colorID, ImageView imageView) {
        imageView.setColorFilter(getColor(context, colorID), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Pairs colors and views by index, so the view array must be at least as long as the color
     * array or the loop throws.
     */
    public static void setColorImageView(Context context, int[] colorID, ImageView[] imageView) {
        for (int i = 0; i < colorID.length; i++) {
            setColorImageView(context, colorID[i], imageView[i]);
        }
    }

    public static void setColorImageView(Context context, int colorID, ImageView... imageView) {
        for (int i = 0; i < imageView.length; i++) {
            setColorImageView(context, colorID, imageView[i]);
        }
    }

    public static void setImage(NetworkImageView networkImageView, String urlImage, int idIconLoading, int errorLoad) {
        networkImageView.setImageUrl(urlImage, AppController.getInstance().getImageLoader());
        networkImageView.setDefaultImageResId(idIconLoading);
        networkImageView.setErrorImageResId(errorLoad);
    }

    public static void setSpinerImage(SpinnerNetworkImageView networkImageView, String urlImage, int idIconLoading, int errorLoad) {
        networkImageView.setImageUrl(urlImage, AppController.getInstance().getImageLoader());
        networkImageView.setDefaultImageResId(idIconLoading);
        networkImageView.setErrorImageResId(errorLoad);
    }

    /**
     * Uses ic_default both while the image loads and when loading fails.
     */
    public static void setImage(NetworkImageView networkImageView, String urlImage) {
        setImage(networkImageView, urlImage, R.drawable.ic_default, R.drawable.ic_default);
    }

    public static SharedPreferences get(Context context) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs;
    }

    /**
     * Picks the editor method by the runtime class of value. A value of any other type, such as a
     * Double, writes nothing, but commit still runs. A null value goes through putString(key,
     * null), which SharedPreferences treats as removing the key.
     */
    public static void save(Context context, String key, Object value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.putString(key, null);
        } else {
            Class cl = value.getClass();

            if (cl.equals(Integer.class) || cl.equals(int.class)) {
                editor.putInt(key, (Integer) value);
            } else if (cl.equals(Long.class) || cl.equals(long.class)) {
                editor.putLong(key, (Long) value);
            } else if (cl.equals(Float.class) || cl.equals(float.class)) {
                editor.putFloat(key, (Float) value);
            } else if (cl.equals(Boolean.class) || cl.equals(boolean.class)) {
                editor.putBoolean(key, (Boolean) value);
            } else if (cl.equals(String.class)) {
                editor.putString(key, (String) value);
            }
        }

        // commit writes synchronously, so a get right after this call sees the new value.
        editor.commit();
    }

    public static void remove(Context context, String key) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);

        editor.commit();
    }

    /**
     * Only spaces are encoded: "a b" becomes "a%20b". Other characters pass through unchanged.
     */
    public static String getUrl(String url) {
        return url.replaceAll(" ", "%20");
    }


    /**
     * Checks fields in argument order and stops at the first whose trimmed text is empty, so
     * whitespace-only counts as empty. That field gets focus and the error, and later fields are
     * not checked. Returns null when every field has text.
     */
    public static EditText checkInput(Context context, EditText... editTexts) {
        for (EditText et : editTexts) {
            if (TextUtils.isEmpty(et.getText().toString().trim())) {
                et.requestFocus();
                et.setError(context.getResources().getString(R.string.requite));
                return et;
            }
        }
        return null;
    }
}
