/*
 * Shows the settings screen, which has two preference choices stored as int indexes in preferences
 * and four confirm-then-act rows that reload the timetable or delete stored subjects, notes or
 * exams. onCreate binds the views, then initData reads the saved indexes to fill the two
 * summaries. Every row click goes through onClick, which either opens a single-choice dialog or
 * passes the view id to showDialogAction. The static delete and reload helpers run only after the
 * user taps Yes, and each delete ends with Var.sendActionUpdate carrying UPDATE_TKB and
 * ACTION_UPDATE_WIDGET.
 */
package com.alverio.ictusocial.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.alarm.AlarmManagerSetup;
import com.alverio.ictusocial.alarm.AlarmServiceWork;
import com.alverio.ictusocial.customview.DialogBuilderBottom;
import com.alverio.ictusocial.main.BaseActivity;
import com.alverio.ictusocial.note.Note;
import com.alverio.ictusocial.object.User;
import com.alverio.ictusocial.tkb.Subject;
import com.alverio.ictusocial.tkb.TKBLoader;
import com.alverio.ictusocial.tkb.TimeTable;

import com1.util.Var;

import java.util.Calendar;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = SettingActivity.class.getName() + " == ";
    /**
     * Values of SETTING_TIME_DISPLAY are used directly as indexes into the list_time_display
     * string array, so their order must match that array.
     */
    public static final int TIME_DISPLAY_LESSION = 0;
    public static final int TIME_DISPLAY_TIME = 1;


    public static final String SETTING_TIME_DISPLAY = "SETTING_TIME_DISPLAY";
    public static final String SETTING_TYPE_NOTIFY_WORK = "KEY_TYPE_NOTIFY_WORK_NEW";
    /**
     * Values stored under SETTING_TYPE_NOTIFY_WORK are used as indexes into list_nofity_display;
     * VAL_NOTIFY_CAN_CLEAR (1) is the default when nothing is saved.
     */
    public static final int VAL_NOTIFY_WORK_PIN = 0;
    public static final int VAL_NOTIFY_CAN_CLEAR = 1;
    public static final int VAL_NOTIFY_WORK_NONE = 2;


    /**
     * Summary lines under the two choice rows, kept as fields so the dialog callbacks can rewrite
     * them after a new choice.
     */
    private TextView tvTimeDisplaySub, tvNotifySub;
    /**
     * Loaded once in initData and reused both for the summaries and as the dialog items, so a
     * saved index names the same entry in both places.
     */
    private String[] arrTimeDisplay, arrNotifyDisplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // connectView must run before initData, because initData writes into the summary TextViews
        // that connectView looks up.
        connectView();
        initData();
    }

    private void connectView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // All six rows share this activity as their listener, and onClick tells them apart by view
        // id.
        findViewById(R.id.layoutDelSubject).setOnClickListener(this);
        findViewById(R.id.layoutDelNote).setOnClickListener(this);
        findViewById(R.id.layoutDelExam).setOnClickListener(this);
        findViewById(R.id.layoutTimeDisplay).setOnClickListener(this);
        findViewById(R.id.layoutReloadTKB).setOnClickListener(this);
        findViewById(R.id.layoutNotify).setOnClickListener(this);


        // time display
        tvTimeDisplaySub = (TextView) findViewById(R.id.settingTimewDisplaySub);
        tvNotifySub = (TextView) findViewById(R.id.tvNotifySub);


        // Colours are applied by position: the first three icons get the work, note and exam
        // colours and the last three get black, so both arrays must keep the same length and
        // order.
        Var.setColorImageView(context,
                new int[]{R.color.colorWork, R.color.colorNote, R.color.colorExam, R.color.black, R.color.black,R.color.black},

                new ImageView[]{
                        (ImageView) findViewById(R.id.ivDelSubject),
                        (ImageView) findViewById(R.id.ivDelNote),
                        (ImageView) findViewById(R.id.ivDelExam),
                        (ImageView) findViewById(R.id.ivTimewDisplay),
                        (ImageView) findViewById(R.id.ivReloadTKB),
                        (ImageView) findViewById(R.id.ivNotify)
                }
        );
    }

    private void initData() {
        // Time Display
        arrTimeDisplay = context.getResources().getStringArray(R.array.list_time_display);
        // The saved int is used unchecked as an array index. With nothing saved it is 0, so the
        // first label shows; a stored value at or beyond the array length would throw.
        tvTimeDisplaySub.setText(arrTimeDisplay[Var.get(context).getInt(SETTING_TIME_DISPLAY, TIME_DISPLAY_LESSION)]);

        // notify Display
        arrNotifyDisplay = context.getResources().getStringArray(R.array.list_nofity_display);
        System.out.println("notify length = " + arrNotifyDisplay.length);
        // Same lookup for the notification choice, defaulting to index 1 (VAL_NOTIFY_CAN_CLEAR).
        tvNotifySub.setText(arrNotifyDisplay[Var.get(context).getInt(SETTING_TYPE_NOTIFY_WORK, VAL_NOTIFY_CAN_CLEAR)]);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.layoutTimeDisplay:
                chooseTimeDisplay();
                break;
            case R.id.layoutReloadTKB:
                // The clicked view id doubles as the action type that the confirm dialog switches
                // on.
                showDialogAction(context, Var.getString(context, R.string.reloadTKB), Var.getString(context, R.string.reloadTKBSub), id);
                break;
            case R.id.layoutDelSubject:
                showDialogAction(context, Var.getString(context, R.string.delSubject),
                        Var.getString(context, R.string.areYouAgrre, R.string.delAllSubject) + "?", id);
                break;
            case R.id.layoutDelNote:
                showDialogAction(context, Var.getString(context, R.string.delNote),
                        Var.getString(context, R.string.areYouAgrre, R.string.delAllNote) + "?", id);
                break;
            case R.id.layoutDelExam:
                showDialogAction(context, Var.getString(context, R.string.delExam),
                        Var.getString(context, R.string.areYouAgrre, R.string.delAllExam) + "?", id);
                break;
            case R.id.layoutNotify:
                chooseNotifyDisplay();
                break;
        }
    }


    /**
     * Builds a confirm dialog whose Yes button runs the action matching type, which is a row view
     * id. Ids missing from the inner switch, such as layoutNotify, do nothing on Yes, and the No
     * button has an empty handler.
     */
    public static void showDialogAction(final Context context, String title, String message, final int type) {
        new DialogBuilderBottom(context, R.style.MyAppDialog).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (type) {
                            case R.id.layoutReloadTKB:
                                reloadTKB(context);
                                break;
                            case R.id.layoutDelSubject:
                                doDelSubject(context);
                                break;
                            case R.id.layoutDelNote:
                                doDelNote(context);
                                break;
                            case R.id.layoutDelExam:
                                doDelExam(context);
                                break;
                        }

                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }

    /**
     * Subject rows are deleted first because their WHERE clause selects ids from TimeTable rows
     * with type 0. Deleting those TimeTable rows first would leave the subquery empty and the
     * subjects in place.
     */
    private static void doDelSubject(Context context) {
        // delete subject
        new Delete()
                .from(Subject.class)
                .where("subjectId IN ( SELECT subjectId FROM TimeTable WHERE type = 0)")
                .execute();

        // delete time table
        new Delete().from(TimeTable.class).where("type = 0").execute();
        Var.toast(context, R.string.delete_success);
        // Sent only after both deletes, so anything reacting to the update reads the emptied
        // tables.
        Var.sendActionUpdate(context, Var.UPDATE_TKB, Var.ACTION_UPDATE_WIDGET);
    }

    /**
     * Same order as doDelSubject: Note rows whose Id appears as subjectId in TimeTable rows of
     * type 2 go first, and those TimeTable rows go after.
     */
    private static void doDelNote(Context context) {
        // delete note
        new Delete()
                .from(Note.class)
                .where("Id IN ( SELECT subjectId FROM TimeTable WHERE type = 2)")
                .execute();
        // delete time table
        new Delete().from(TimeTable.class).where("type = 2").execute();
        Var.toast(context, R.string.delete_success);
        Var.sendActionUpdate(context, Var.UPDATE_TKB, Var.ACTION_UPDATE_WIDGET);
    }

    /**
     * Removes Subject rows linked from TimeTable rows of type 1, then the type-1 TimeTable rows;
     * rows of types 0 and 2 are left untouched.
     */
    private static void doDelExam(Context context) {
        // delete exam
        new Delete()
                .from(Subject.class)
                .where("subjectId IN ( SELECT subjectId FROM TimeTable WHERE type = 1)")
                .execute();

        new Delete().from(TimeTable.class).where("type = 1").execute();
        Var.toast(context, R.string.delete_success);
        Var.sendActionUpdate(context, Var.UPDATE_TKB, Var.ACTION_UPDATE_WIDGET);
    }

    /**
     * Opens a single-choice list with the saved index preselected. Picking an entry saves it at
     * once, updates the summary and closes the dialog, with no separate confirm step.
     */
    private void chooseTimeDisplay() {
        new DialogBuilderBottom(context, R.style.MyAppDialog).setTitle(R.string.timeDisplay)
                .setSingleChoiceItems(arrTimeDisplay, Var.get(context).getInt(SETTING_TIME_DISPLAY, TIME_DISPLAY_LESSION), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Var.save(context, SETTING_TIME_DISPLAY, which);
                        tvTimeDisplaySub.setText(arrTimeDisplay[which]);
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void chooseNotifyDisplay() {
        new DialogBuilderBottom(context, R.style.MyAppDialog).setTitle(R.string.notifyDisplayInDay)
                .setSingleChoiceItems(arrNotifyDisplay, Var.get(context).getInt(SETTING_TYPE_NOTIFY_WORK, VAL_NOTIFY_CAN_CLEAR), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Var.save(context, SETTING_TYPE_NOTIFY_WORK, which);
                        tvNotifySub.setText(arrNotifyDisplay[which]);
                        dialog.dismiss();

                        // alarm notify; the saved summary is cleared so that the new choice applies now
                        Var.save(context, AlarmServiceWork.CONTENT_NOTIFY, "");
                        // The alarm check starts from the current moment and runs after the new
                        // value and the cleared content are both saved, so it reads both.
                        new AlarmManagerSetup(context).alarmCheckWork(Calendar.getInstance());
                    }
                }).create().show();
    }


    private static void reloadTKB(final Context context) {
        User user = Var.getUser(context);
        // Without a logged-in user there is no token or school id, so the method stops before any
        // progress dialog is shown.
        if (user == null) {
            Var.toast(context, R.string.please_login);
            return;
        }

        final ProgressDialog progress = new ProgressDialog(context);
        // The dialog is not cancelable, so it stays up until onFinish dismisses it; that listener
        // is the only place it closes.
        progress.setCancelable(false);
        progress.setMessage(context.getResources().getString(R.string.reading));
        progress.show();


        TKBLoader.init(context, user.getTokenLogin(), user.getIdSchool())
                .setListener(new TKBLoader.OnFinishLoadTKBListener() {
                    @Override
                    public void onFinish(String msg1, String msg2) {
                        // Either message may be null, and each non-null one gets its own toast, so
                        // a finish can show zero, one or two toasts.
                        progress.dismiss();
                        if (msg1 != null) {
                            Var.toast(context, msg1);
                        }
                        if (msg2 != null) {
                            Var.toast(context, msg2);
                        }
                    }
                })
                .setIsDelSubject(true)
                .getTkb(null);
    }

}
