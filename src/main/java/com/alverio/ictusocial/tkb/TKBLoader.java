/*
 * Downloads a student's timetable with a POST request, has the user pick a semester when none is
 * chosen yet, and saves the subjects and timetable entries it gets. getTkb sends the token and
 * school id, plus the semester once one is set. getListSemesterOrSaveTkb reads the reply and
 * either shows a semester picker or passes the "current" object to getInfoTkb. getInfoTkb parses
 * and links both lists, and writeTkbIntoDatabase saves them using the delete flags set through the
 * chained setters. The semester field carries the user's choice into the next request, and the
 * listener hears of request and parse errors here and of save results after the write.
 */
package com.alverio.ictusocial.tkb;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.WindowManager;

import com.google.gson.reflect.TypeToken;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.alarm.AlarmManagerSetup;
import com.alverio.ictusocial.calendar.DateAdapter;
import com.alverio.ictusocial.customview.DialogBuilderBottom;
import com.alverio.ictusocial.database.WriteDatabase;
import com.alverio.ictusocial.volley.Json;

import com1.util.Var;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TKBLoader {
    private Context context;
    /**
     * url is kept so that picking another semester can send the request again to the same
     * endpoint.
     */
    private String token, idSchool, url;
    /**
     * Stays null until the user picks a semester, and while it is empty every reply opens the
     * picker.
     */
    private String semester = null;
    private OnFinishLoadTKBListener listener;
    /**
     * These flags are only passed on to WriteDatabase when saving.
     */
    private boolean isDelNote, isDelSubject, isDelExam;

    /**
     * Filled by getInfoTkb and read by writeTkbIntoDatabase, so they only hold data after a reply
     * has been parsed.
     */
    private ArrayList<Subject> listSubject;
    private ArrayList<TimeTable> listTimeTable;

    public TKBLoader(Context context, String token, String idSchool) {
        this.context = context;
        this.token = token;
        this.idSchool = idSchool;
    }

    public static TKBLoader init(Context context, String token, String idSchool) {
        return new TKBLoader(context, token, idSchool);
    }

    public TKBLoader setIsDelNote(boolean isDeleteNote){
        this.isDelNote = isDeleteNote;
        return this;
    }
    public TKBLoader setIsDelSubject(boolean isDeleteSubject){
        this.isDelSubject = isDeleteSubject;
        return this;
    }
    public TKBLoader setIsDelExam(boolean isDeleteExam){
        this.isDelExam = isDeleteExam;
        return this;
    }

    /**
     * A null _url falls back to the built-in endpoint, and the request skips the cache and waits
     * up to 60000 ms.
     */
    public void getTkb(String _url) {
        url = _url;
        Json json = Json.init(context).put("access-token", token)
                .put("from", idSchool)
                .setIsCache(false)
                .setUrl(url == null ? "https://api.example/api/school/api.php?api=get&path=student-time-table" : url)
                .setDebug(false)
                .setTimeout(60000)
                .setListener(new Json.JsonListener() {
                    public void onFinishLoadJson(String errorS, String data, String fromCache) {
                        // A reply is only parsed when there is no transport error, and the error
                        // returned by parsing replaces errorS.
                        if (errorS == null && data != null) {
                            errorS = getListSemesterOrSaveTkb(data);
                        }
                        // Only failures are reported here, with the same text in both arguments,
                        // while success reaches the listener from the database callback.
                        if (errorS != null && listener != null) {
                            listener.onFinish(errorS, errorS);
                        }
                    }
                });
        // The first request has no semester, so the server's reply carries the semester list used
        // to build the picker.
        if (!TextUtils.isEmpty(semester)) {
            json.put("semester", semester);
        }
        json.runPost();
    }

    /**
     * Returns null when the reply was handled, the server's "msg" when status is false, or the
     * generic error_system text when a JSON key is missing or malformed.
     */
    private String getListSemesterOrSaveTkb(String data) {
        String error = null;
        try {
            JSONObject allObj = new JSONObject(data);
                if (allObj.getBoolean("status")) {
                final JSONObject tkbObj = allObj.getJSONObject("data");
                final JSONObject schoolObj = tkbObj.getJSONObject("current");
                final String currentSemesterId = schoolObj.getString("semester");
                // No semester chosen yet, so names and ids are copied into two arrays of the same
                // order, and the picked index selects from both.
                if (TextUtils.isEmpty(semester)) {
                    JSONArray arrSemester = tkbObj.getJSONArray("semester");
                    String[] arrSemesterName = new String[arrSemester.length()];
                    final String[] arrSemesterId = new String[arrSemester.length()];
                    for (int i = 0; i < arrSemester.length(); i++) {
                        arrSemesterName[i] = arrSemester.getJSONObject(i).getString("name");
                        arrSemesterId[i] = arrSemester.getJSONObject(i).getString("value");
                    }

                    DialogBuilderBottom builder = new DialogBuilderBottom(context, R.style.MyAppDialog);
                    builder.setTitle(R.string.select_semester)
                            .setItems(arrSemesterName, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    semester = arrSemesterId[which];
                                    // Picking the current semester reuses the schoolObj already
                                    // loaded, while any other choice calls getTkb again, which now
                                    // sends the semester.
                                    if (!semester.equals(currentSemesterId)) {
                                        getTkb(url);
                                    } else {
                                        getInfoTkb(schoolObj);
                                    }
                                }
                            })
                            .setCancelable(false);
                    // context must be an Activity, because it is cast here, and the dialog is only
                    // shown while that Activity is not finishing.
                    if (!((Activity) context).isFinishing()) {
                        try {
                            // BadTokenException means the window is no longer valid, so the user
                            // gets a retry toast instead of a crash.
                            builder.create().show();
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                            Var.toast(context, R.string.have_some_error_please_try_again);
                        }
                    } else if(context != null){
                        Var.toast(context, R.string.have_some_error_please_try_again);
                    }
                } else {
                    getInfoTkb(schoolObj);
                }
            } else {
                error = allObj.getString("msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            error = Var.getString(context, R.string.error_system);
        }
        return error;
    }

    /**
     * Converts the "subject" and "table" arrays to JSON text and lets Gson build typed lists from
     * them, then hands both to writeTkbIntoDatabase.
     */
    public void getInfoTkb(JSONObject inforObj) {
        try {
            String arraySubject = inforObj.getJSONArray("subject").toString();
            String arrayTimeTable = inforObj.getJSONArray("table").toString();
            // The anonymous TypeToken subclasses keep the generic list types that Gson needs to
            // build Subject and TimeTable objects.
            Type typeS = new TypeToken<ArrayList<Subject>>() {
            }.getType();
            Type typeT = new TypeToken<ArrayList<TimeTable>>() {
            }.getType();
            // If either list is null, the loop below is skipped.
            listSubject = Json.fromJson(Json.init(context), arraySubject, typeS);
            listTimeTable = Json.fromJson(Json.init(context), arrayTimeTable, typeT);
            if (listSubject != null && listTimeTable != null) {
                for (TimeTable table : listTimeTable) {
                    // Every imported entry starts with its alarm off, timed at its subject date.
                    table.setType(TimeTable.SUBJECT_SCHOOL);
                    table.setTimeAlarm(DateAdapter.init().toDate(table.getSubjectDate())).setAlarmOn(false);
                    // replace the server subject id with the subject's index in listSubject
                    for (int i = 0; i < listSubject.size(); i++) {
                        // Example: an entry whose server subject id matches listSubject.get(2)
                        // gets "2", and an entry with no match keeps the server id.
                        if (table.getSubjectId().equals(listSubject.get(i).getSubjectId())) {
                            table.setSubjectId(String.valueOf(i));
                            break;
                        }
                        System.out.println(listSubject.get(i).toString());
                    }
                }
            }
            // This also runs when either list is null, and a missing "subject" or "table" array
            // throws before this point, so nothing is saved and the listener is not called.
            writeTkbIntoDatabase();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void writeTkbIntoDatabase() {
        // isAddTKB comes from the stored preferences and is passed to writeIntoDataBase together
        // with both lists.
        boolean isAddTKB = Var.get(context).getBoolean(Var.KEY_IS_ADD_TKB, false);
        WriteDatabase.init().setDatabaseListener(new WriteDatabase.DatabaseListener() {
            public void onStart() {
            }

            public void onFinish(String error) {
                // The update broadcast is sent even when the write failed, so DayFragment and the
                // widget reload in either case.
                Var.sendActionUpdate(context, Var.UPDATE_TKB, Var.ACTION_UPDATE_WIDGET);
                if (listener != null) {
                    String message = error;
                    // A null error means the write worked, so the listener gets the save_success
                    // text as its message.
                    if (error == null) {
                        message = context.getResources().getString(R.string.save_success);
                    }
                    listener.onFinish(error, message);
                    // Alarms are only rechecked from the current time when a listener is set.
                    AlarmManagerSetup alarm = new AlarmManagerSetup(context);
                    alarm.alarmCheckWork(Calendar.getInstance());
                }
            }
        })
                .setIsDelExam(isDelExam)
                .setIsDelNote(isDelNote)
                .setIsDelSubject(isDelSubject)
                .writeIntoDataBase(listSubject, listTimeTable, isAddTKB);
    }

    public TKBLoader setListener(OnFinishLoadTKBListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnFinishLoadTKBListener {
        /**
         * error is null on success, and userlizedError is the text meant for the user.
         */
        void onFinish(String error, String userlizedError);
    }
}
