/*
 * Loads the school list into the spinner as soon as the screen opens. The login button then sends
 * the chosen school, the trimmed id, the password and the student or teacher type. A reply with
 * status true is parsed into a User that gets that type and is saved. That user starts two
 * independent loads, the school's lesson times and the timetable, and only the timetable's finish
 * leads back to the main screen. Each failure is shown in tvNotify, and a null error hides it.
 */
package com.alverio.ictusocial.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.object.User;
import com.alverio.ictusocial.school.AdapterSchool;
import com.alverio.ictusocial.school.School;
import com.alverio.ictusocial.tkb.TKBLoader;
import com.alverio.ictusocial.volley.Json;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import com1.util.AppUtil;
import com1.util.ThemeUtil;
import com1.util.Var;

/**
 * Login of a student or a teacher of a school. On success the user is saved, the timetable and the
 * school's lesson times are loaded, and the main screen shows again.
 */
public class ActivityLogin extends BaseActivity implements View.OnClickListener {
    /**
     * These are requested at start only when AppUtil.checkPermissions says they are not all
     * granted, and the schools load right after the request without waiting for its answer.
     */
    public static String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String URL_API = "https://api.example/api/school/api.php?api=get&path=";
    private static final int REQUEST_PERMISSIONS = 1;
    /**
     * This list is filled in place, so the adapter built over this same list sees the new schools
     * after notifyDataSetChanged.
     */
    private final ArrayList<School> listSchool = new ArrayList<>();
    private AdapterSchool adapterSchool;
    private Spinner spinnerSchool;
    private EditText editId, editPassword;
    private RadioButton radTeacher;
    private TextView tvNotify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ThemeUtil.setUpToolbar(this, (Toolbar) findViewById(R.id.toolbar), true);
        spinnerSchool = (Spinner) findViewById(R.id.spinnerSchool);
        adapterSchool = new AdapterSchool(context, R.layout.item_school, listSchool);
        spinnerSchool.setAdapter(adapterSchool);
        editId = (EditText) findViewById(R.id.editId);
        editPassword = (EditText) findViewById(R.id.editPassword);
        radTeacher = (RadioButton) findViewById(R.id.radTeacher);
        tvNotify = (TextView) findViewById(R.id.tvNotify);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        if (!AppUtil.checkPermissions(context, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
        }
        loadSchools();
    }

    private void loadSchools() {
        // Each request goes to URL_API with its path appended; only the school list is loaded with
        // caching turned on.
        Json.init(context).setIsCache(true).setDebug(false).setUrl(URL_API + "school-list")
                .setListener(new Json.JsonListener() {
                    @Override
                    public void onFinishLoadJson(String error, String content, String url) {
                        // A null content means the load failed, and the loader's error is shown as
                        // it came.
                        if (content != null) {
                            try {
                                ArrayList<School> schools = Json.fromJson(null, new JSONObject(content).getJSONArray("data").toString(),
                                        new TypeToken<ArrayList<School>>() {
                                        }.getType());
                                // A null list keeps the schools shown before.
                                if (schools != null) {
                                    listSchool.clear();
                                    listSchool.addAll(schools);
                                    adapterSchool.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                // Malformed JSON or a missing data array replaces the loader's
                                // error with the generic system message.
                                error = Var.getString(context, R.string.error_system);
                            }
                        }
                        showError(error);
                    }
                }).run();
    }

    @Override
    public void onClick(View v) {
        // Nothing happens until schools have loaded and Var.checkInput returns null for both
        // fields, so the spinner position is read against a loaded list.
        if (listSchool.isEmpty() || Var.checkInput(context, editId, editPassword) != null) {
            return;
        }
        final School school = listSchool.get(spinnerSchool.getSelectedItemPosition());
        final int typeUser = radTeacher.isChecked() ? User.VAL_TYPE_TEACHER : User.VAL_TYPE_STUDENT;
        // The button stays disabled while the request runs, so repeated taps send no more logins;
        // each reply re-enables it first, success or failure.
        v.setEnabled(false);
        final View button = v;
        Json.init(context).setIsCache(false).setDebug(false).setUrl(URL_API + "login")
                .put("from", school.getIdSchool())
                .put("username", editId.getText().toString().trim())
                .put("password", editPassword.getText().toString())
                .put("type", typeUser)
                .setListener(new Json.JsonListener() {
                    @Override
                    public void onFinishLoadJson(String error, String content, String url) {
                        button.setEnabled(true);
                        if (content != null) {
                            try {
                                JSONObject root = new JSONObject(content);
                                // Status true carries the user in data; false carries the reason
                                // in msg, which becomes the shown error.
                                if (root.getBoolean("status")) {
                                    User user = Json.fromJson(null, root.getJSONObject("data").toString(), User.class);
                                    onLogin(user.setTypeUser(typeUser));
                                } else {
                                    error = root.getString("msg");
                                }
                            } catch (JSONException | NullPointerException e) {
                                // A null user from Json.fromJson throws at setTypeUser and lands
                                // here together with JSON errors; both show the system error.
                                error = Var.getString(context, R.string.error_system);
                            }
                        }
                        showError(error);
                    }
                }).runPost();
    }

    private void onLogin(User user) {
        Var.saveUserLogin(context, user);
        // Lesson times load alongside the timetable and nothing waits for them, so the main screen
        // may open before they are saved.
        getTimeOfSchool(context, user.getIdSchool());
        TKBLoader.init(context, user.getTokenLogin(), user.getIdSchool())
                .setListener(new TKBLoader.OnFinishLoadTKBListener() {
                    @Override
                    public void onFinish(String error, String userlizedError) {
                        // Only userlizedError is toasted; error is not used here.
                        if (userlizedError != null) {
                            Var.toast(context, userlizedError);
                        }
                        // The main screen opens whatever the timetable result was. CLEAR_TOP
                        // together with finish removes the login screen from the back stack.
                        startActivity(new Intent(context, ActivityMain.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }
                })
                .getTkb(null);
    }

    private void showError(String error) {
        tvNotify.setText(error);
        // A later call with null hides a message left from before.
        tvNotify.setVisibility(error == null ? View.GONE : View.VISIBLE);
    }

    /** Saves the school's lesson times (the JSON that TimeConvert reads) under KEY_JSON_TIME. */
    public static void getTimeOfSchool(final Context context, String idSchool) {
        Json.init(context).setIsCache(false).setDebug(false).setUrl(URL_API + "school-time")
                .put("from", idSchool)
                .setListener(new Json.JsonListener() {
                    @Override
                    public void onFinishLoadJson(String error, String content, String url) {
                        // Failures are silent: no content, status false or bad JSON leave the
                        // saved lesson times as they were.
                        if (content == null) {
                            return;
                        }
                        try {
                            JSONObject root = new JSONObject(content);
                            if (root.getBoolean("status")) {
                                Var.save(context, Var.KEY_JSON_TIME, root.getJSONObject("data").toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).run();
    }
}
