/*
 * Runs the app's main screen: four pages in a ViewPager, switched by four tab buttons, plus a
 * navigation drawer whose items open other screens. onCreate first migrates data saved by older
 * version codes. If the permissions are held, it sets the layout, and 100 ms later doMain builds
 * the pages, wires the views, fills the user header, schedules an alarm and sends the online,
 * version and school-time requests. While the activity is started, a Firebase value listener
 * rewrites the local note database from each snapshot and, for migrated teachers, imports old
 * notes from a server. setContentPage keeps the pager, tab selection, title, action bar and saved
 * page in step.
 */
package com.alverio.ictusocial.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.FirebaseException;
import com.firebase.client.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.alarm.AlarmManagerSetup;
import com.alverio.ictusocial.customview.DialogBuilderBottom;
import com.alverio.ictusocial.database.DataFirebase;
import com.alverio.ictusocial.database.WriteDatabase;
import com.alverio.ictusocial.news.FragmentPagerNews;
import com.alverio.ictusocial.note.ListNoteActivity;
import com.alverio.ictusocial.note.NoteTimeToFireBase;
import com.alverio.ictusocial.object.User;
import com.alverio.ictusocial.score.ActivityScore;
import com.alverio.ictusocial.service.FragmentPagerService;
import com.alverio.ictusocial.service.ServiceActivity;
import com.alverio.ictusocial.service.filmbeta.FilmActivity;
import com.alverio.ictusocial.setting.SettingActivity;
import com.alverio.ictusocial.support.QuestionsActivity;
import com.alverio.ictusocial.support.SupportActivity;
import com.alverio.ictusocial.teacher.Teacher2Activity;
import com.alverio.ictusocial.tkb.FragmentMonth;
import com.alverio.ictusocial.tkb.exam.ActivityExam;
import com.alverio.ictusocial.tkb.readExcel.ActivityReadExcel;
import com.alverio.ictusocial.tkb.time.TimeActivity;
import com.alverio.ictusocial.tkb.time.TimeConvert;
import com.alverio.ictusocial.vieclam.FragmentPagerViecLam;
import com.alverio.ictusocial.volley.Json;

import com1.util.AppUtil;
import com1.util.ThemeUtil;
import com1.util.Var;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives network errors from its fragments through
 * BaseFragment.OnFragmentInteractionListener, which it shows in a banner.
 */
public class ActivityMain extends BaseActivity
        implements
        NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener,
        BaseFragment.OnFragmentInteractionListener {
    public static final String TAG = ActivityMain.class.getName();
    /**
     * Preference flag set by the migration for teachers. It is cleared only after the old-note
     * response parses, and getOldNoteTeacherFromServer returns at once while it is false.
     */
    public static final String KEY_IS_TEACHER_NEED_GET_OLD_NOTE = "KEY_IS_TEACHER_NEED_GET_OLD_NOTE";
    // Delay to launch nav drawer item, to allow close animation to play
    private static final long DRAWER_CLOSE_DELAY_MS = 250;
    /**
     * Delays navigate until the drawer has had time to close.
     */
    private final Handler mDrawerActionHandler = new Handler();
    private DrawerLayout drawer;
    private NavigationView navigationView;
    /**
     * These stay null until connectView runs inside doMain, so showInfoUser must tolerate being
     * called before that.
     */
    private TextView tvUserId, tvUserName;
    //khai bao main tab
    private int[] idsBtnMain;
    /**
     * Parallel to idsBtnMain: index i is both the tab button and pager page i, and onClick and
     * setContentPage rely on that match.
     */
    private TextView[] arrBtnMain;
    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    /**
     * Error banner that onNetworkError shows with the error text or hides when the error is null.
     */
    private TextView tvErrorNetWork;
    /**
     * Last page passed to setContentPage; changeTitleMonth reads it to know whether the month page
     * is showing.
     */
    private int positionFragmentSelect = 0;
    private FragmentChildListener fragmentChildListener;
    private boolean isChangeIdTeacherVersionCode40 = false;
    /**
     * Reference and listener registered in onStart and kept so onStop can remove exactly that
     * listener; a null noteFirebase means nothing is registered.
     */
    private Firebase noteFirebase;
    private ValueEventListener noteListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run first because BaseActivity assigns the context field that every Var and AppUtil
        // call below uses.
        super.onCreate(savedInstanceState);
        // The migration runs before the login check, so a logout it performs for very old data is
        // already seen by Var.isLogin.
        changeDataFromOldVersionToNewVersion();
        if (Var.isLogin(context) == false) {
            // The login screen is opened on top, but this activity keeps going through the rest of
            // onCreate.
            startActivity(new Intent(context, ActivityLogin.class));
        }
        if (AppUtil.checkPermissions(context, ActivityLogin.permissions) == false) {
            // Without the permissions listed by ActivityLogin, no layout is set and doMain never
            // runs.
            finish();
        } else {
            setContentView(R.layout.activity_main);
            // doMain is posted 100 ms after the layout is set. Until it runs, views such as pager
            // and the header text views are still null.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doMain();
                }
            }, 100);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "firebase onstart");
        // A new listener is registered on every start and paired with the removal in onStop.
        getNoteFromFirebase();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // the listener added in onStart is removed here, so only one runs while the screen is
        // started
        if (noteFirebase != null) {
            noteFirebase.removeEventListener(noteListener);
            noteFirebase = null;
        }
    }

    private void changeDataFromOldVersionToNewVersion() {
        // Reads the version code stored by the previous run, which is 0 on a fresh install or
        // before this key existed.
        int oldVersion = Var.get(context).getInt(Var.KEY_OLD_VERSION_CODE, 0);
        Log.d(TAG, "old version:" + oldVersion + " --- new version:40");
        // Stored before any branch so the migration runs only on the first launch after an update.
        // Stored 25 logs out; stored 35 with a teacher rewrites the id; stored 40 or more does
        // nothing.
        Var.save(context, Var.KEY_OLD_VERSION_CODE, 40);
        // neu phien ban khac cap nhat gi do
        if (oldVersion < 40) {
            if (oldVersion < 30) { // phien ban < 30
                // Data from version codes below 30 is not carried over: the user is logged out.
                Var.logout(context);
            } else if (oldVersion < 40) {
                //thay doi id giao vien
                User user = Var.getUser(context);
                if (user != null && user.getTypeUser() == User.VAL_TYPE_TEACHER) {
                    //set bien check 1 lan
                    Var.save(context, KEY_IS_TEACHER_NEED_GET_OLD_NOTE, true);
                    // The new id is built from the old id and the name, then saved back so later
                    // Var.getUser calls return the updated user.
                    String newId = User.updateIdTeacherVersionCode40(user.getId(), user.getName());
                    user.setId(newId);
                    Var.saveUserLogin(context, user);
                    Log.d(TAG, "user:" + Json.toJson(user));
                }
            }
        }
    }

    private void doMain() {
        // Order matters: the pages and button ids must exist before connectView reads them, and
        // the header views must exist before showInfoUser fills them.
        initMainTabOnBootonWithFragment();
        connectView();
        showInfoUser();
        setupAlarmToNotifyWork();
        checkOnlineAndVersion(context);
        getTimeSchool();
    }

    private void getNoteFromFirebase() {
        final Firebase firebase = DataFirebase.init(context).getFirebase();
        // With no reference from DataFirebase nothing is registered, and noteFirebase stays null
        // for onStop.
        if (firebase == null)
            return;
        noteFirebase = firebase;
        // The listener fires once with the current value and again on every change, each time
        // rebuilding the whole note list.
        noteListener = firebase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(TAG, "onDataChange");
                final ArrayList<NoteTimeToFireBase> listNote = new ArrayList<NoteTimeToFireBase>();
                for (DataSnapshot noteSnapshot : dataSnapshot.getChildren()) {
                    try {
                        // A child that fails to convert is logged and skipped, so the list holds
                        // only the notes that parsed.
                        listNote.add(noteSnapshot.getValue(NoteTimeToFireBase.class));
                    } catch (FirebaseException e) {
                        e.printStackTrace();
                        Log.e("Main Activity Firebase", e.getMessage());
                    }
                }
                // The full list is handed to WriteDatabase. When it finishes, update broadcasts
                // for notes, timetable, widget and notification are sent whatever the error string
                // is.
                WriteDatabase.init().setDatabaseListener(new WriteDatabase.DatabaseListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish(String error) {
                        Log.d(TAG, "firebase error rewrite note:" + error);
                        Var.sendActionUpdate(context, Var.UPDATE_NOTE, Var.UPDATE_TKB, Var.ACTION_UPDATE_WIDGET, Var.UPDATE_NOTIFY);
                    }
                }).wirteNoteIntoData(context, listNote);
                // Called on every snapshot, but it returns early unless the migration flag is
                // still set.
                getOldNoteTeacherFromServer();
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                Log.d(TAG, "firebaseError:" + firebaseError.toString());
            }
        });
    }

    /**
     * Posts the stored user to a server and saves any old notes it returns through DataFirebase.
     * The flag is cleared only when the response parses, so a failed attempt is retried on the
     * next snapshot.
     */
    private void getOldNoteTeacherFromServer() {
        if (Var.get(context).getBoolean(KEY_IS_TEACHER_NEED_GET_OLD_NOTE, false) == false) {
            Log.d(TAG, "check teacher need get old note is false");
            return;
        }
        User user = Var.getUser(context);
        if (user == null) {
            Log.d(TAG, "user null");
            return;
        }
        final String URL_FIREBASE = "https://app.example/noteold/getFirebase.php";
        Json json = Json.init(context)
                .setIsCache(false)
                .setDebug(false)
                .setUrl(URL_FIREBASE)
                .put("user", Json.toJson(user.setNganh(user.getNganh())))
                .setListener(new Json.JsonListener() {
                    @Override
                    public void onFinishLoadJson(String errorMessage, String content, String url) {
                        if (errorMessage != null) {
                            Log.d(TAG, errorMessage);
                        }
                        if (content != null) {
                            // Calendar fields arrive as epoch milliseconds, so a custom
                            // deserializer builds them. Final, transient and static fields are
                            // skipped, and nulls are kept on output.
                            GsonBuilder builder = new GsonBuilder();
                            builder.registerTypeAdapter(Calendar.class, new JsonDeserializer<Calendar>() {
                                @Override
                                public Calendar deserialize(
                                        final JsonElement json, final Type type,
                                        final JsonDeserializationContext context) {
                                    final Calendar calendar = Calendar.getInstance();
                                    // For example, a JSON value of 86400000 becomes a Calendar one
                                    // day after the epoch, in the default time zone.
                                    calendar.setTimeInMillis(json.getAsJsonPrimitive().getAsLong());
                                    return calendar;
                                }
                            })
                                    .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                                    .serializeNulls();
                            final Gson gson = builder.create();
                            try {
                                ArrayList<NoteTimeToFireBase> listNote = gson.fromJson(content, new TypeToken<ArrayList<NoteTimeToFireBase>>() {
                                }.getType());
                                // A null or empty list saves nothing, but the flag is still
                                // cleared below, so an empty answer also ends the retries.
                                if (listNote != null && listNote.size() > 0) {
                                    DataFirebase.init(context).saveListNoteTimeToFirebase(listNote);
                                }
                                // Reached only when fromJson did not throw. A parse error or a
                                // null content leaves the flag set.
                                Var.save(context, KEY_IS_TEACHER_NEED_GET_OLD_NOTE, false);
                                Log.d(TAG, "teacher get success old note and not need get in next time");
                            } catch (Exception e) {
                                Log.d(TAG, "pare json old note error");
                                e.printStackTrace();
                            }
                        }
                    }
                });
        json.runPost();
    }

    private void initMainTabOnBootonWithFragment() {
        // Tab order: month timetable, news, work, service. The pages added below must follow the
        // same order so that tab i shows page i.
        idsBtnMain = new int[]{R.id.btn_tkb_month, R.id.btn_news, R.id.btn_work, R.id.btn_dichvu};
        arrBtnMain = new TextView[idsBtnMain.length];
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        // The month page starts at today's date.
        pagerAdapter.add(FragmentMonth.newInstance(Calendar.getInstance()),Var.getString(context,R.string.lich));
        pagerAdapter.add(FragmentPagerNews.newInstance(),Var.getString(context,R.string.notify));
        pagerAdapter.add(FragmentPagerViecLam.newInstance(),Var.getString(context,R.string.work));
        pagerAdapter.add(FragmentPagerService.newInstance(),Var.getString(context,R.string.service));
    }

    private void connectView() {
        //toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ThemeUtil.setUpToolbar(this, toolbar, false);
        //cau hinh drawer
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Matches the toolbar's drawer indicator to whether the drawer is currently open.
        toggle.syncState();
        //navigation
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        //click header layout
        View headerLayout = navigationView.getHeaderView(0);
        // Clicks on the drawer header are taken but do nothing.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tvUserId = (TextView) headerLayout.findViewById(R.id.tv_user_id);
        tvUserName = (TextView) headerLayout.findViewById(R.id.tv_user_name);
        //cac btn main
        for (int i = 0; i < idsBtnMain.length; i++) {
            arrBtnMain[i] = (TextView) findViewById(idsBtnMain[i]);
            // Each tab button shares the activity's onClick, which finds the page by looking up
            // the view id in idsBtnMain.
            arrBtnMain[i].setOnClickListener(this);
        }
        //main item menu
        findViewById(R.id.btn_menu).setOnClickListener(this);
        //View Pager
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // A swipe comes back through onPageSelected into setContentPage, so swipes and tab clicks
        // update the tabs, title and saved page the same way.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setContentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Reopens the page saved by the last setContentPage call, or the month page if none was
        // saved.
        int currentPage = Var.get(context).getInt(Var.KEY_CURRENT_PAGE, 0);
        setContentPage(currentPage);
        BaseFragment baseFragment = (BaseFragment) pagerAdapter.getItem(currentPage);
        baseFragment.onFragmentSelect();
        tvErrorNetWork = (TextView) findViewById(R.id.tv_error_network);
        // The start layout is hidden only once everything above is wired.
        findViewById(R.id.layoutStart).setVisibility(View.GONE);
    }

    private void setupAlarmToNotifyWork() {
        AlarmManagerSetup managerSetup = new AlarmManagerSetup(context);
        // The alarm is scheduled from the current time on every launch that reaches doMain.
        managerSetup.alarmCheckWork(Calendar.getInstance());
    }

    /**
     * Static and takes a Context so it can be called from other screens. It sends two independent
     * requests: a POST of the device id whose reply is only logged, and a version request that may
     * show an update dialog.
     */
    public static void checkOnlineAndVersion(final Context context) {
        final String deviceId = AppUtil.getDeviceId(context);
        Json json = Json.init(context)
                .setIsCache(false)
                .setDebug(false)
                .setUrl("http://app.example/api/social/v5/index.php/api/user/online")
                .put("device_id", deviceId)
                .setListener(new Json.JsonListener() {
                    @Override
                    public void onFinishLoadJson(String errorMessage, String content, String url) {
                        if (errorMessage != null) {
                            Log.d(TAG, errorMessage);
                        }
                        if (content != null) {
                            Log.d(TAG, content);
                        }
                    }
                });
        json.runPost();
        //version
        json = Json.init(context)
                .setIsCache(false)
                .setDebug(false)
                .setUrl("http://app.example/api/social/version.php")
                .setListener(new Json.JsonListener() {
                    @Override
                    public void onFinishLoadJson(String errorMessage, String content, String url) {
                        if (content != null) {
                            int versionCode = -1;
                            String versionName = null;
                            String message = null;
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                versionCode = jsonObject.getInt("version_code");
                                // Compared with 40, the code this build stores in
                                // changeDataFromOldVersionToNewVersion. A server value of 41 shows
                                // the dialog; 40 or less does nothing.
                                if (versionCode > 40) {
                                    versionName = jsonObject.getString("version_name");
                                    message = jsonObject.getString("message");
                                    View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_change_log, null);
                                    ((TextView) dialogView.findViewById(R.id.tvTitle)).setText(R.string.update_app);
                                    final WebView webView = (WebView) dialogView.findViewById(R.id.web);
                                    // The message field is HTML and is rendered in the dialog's
                                    // WebView.
                                    webView.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
                                    DialogBuilderBottom dialogBuilderBottom = new DialogBuilderBottom(context, R.style.MyAppDialog);
                                    dialogBuilderBottom.setView(dialogView)
                                            .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    AppUtil.rateApp(context, context.getResources().getString(R.string.no_app_to_exe));
                                                }
                                            })
                                            .setNegativeButton(R.string.later, null);
                                    dialogBuilderBottom.create().show();
                                }
                            } catch (NumberFormatException | JSONException e) {

                                e.printStackTrace();
                            }
                        }
                        if (errorMessage != null) {
                            System.out.println(errorMessage);
                        }
                    }
                });
        // Uses run() rather than the runPost() used for the online request.
        json.run();
    }

    private void getTimeSchool() {
        User user = Var.getUser(context);
        // The school time is fetched only for a stored user, keyed by that user's school id.
        if (user != null)
            ActivityLogin.getTimeOfSchool(context, user.getIdSchool());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the header and menu after returning from other screens such as login. Right
        // after onCreate the views are still null, and showInfoUser returns early.
        showInfoUser();
    }

    /**
     * Students show their id and name; other users show their name and nganh. With no user, both
     * lines are hidden and only the login item shows. The teacher item shows only when the school
     * id equals "DTC", ignoring case.
     */
    private void showInfoUser() {
        if (tvUserId == null || tvUserName == null || navigationView == null)
            return;
        User user = Var.getUser(context);
        boolean isUserSelect = (user != null);
        if (isUserSelect) {
            if (user.getTypeUser() == User.VAL_TYPE_STUDENT) {
                tvUserId.setText(user.getId());
                tvUserName.setText(user.getName());
            } else {
                tvUserId.setText(user.getName());
                tvUserName.setText(user.getNganh());
            }
        }
        tvUserId.setVisibility(isUserSelect ? View.VISIBLE : View.GONE);
        tvUserName.setVisibility(isUserSelect ? View.VISIBLE : View.GONE);
        navigationView.getMenu().findItem(R.id.nav_login).setVisible(!isUserSelect);
        navigationView.getMenu().findItem(R.id.nav_logout).setVisible(isUserSelect);
        if (isUserSelect && user.getIdSchool() != null && user.getIdSchool().equalsIgnoreCase("DTC")) {
            navigationView.getMenu().findItem(R.id.nav_teacher).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.nav_teacher).setVisible(false);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; only a back press with the drawer closed starts the exit
        // flow.
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            finishWithCheckRateAndShareApp(true);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull final MenuItem item) {
        // Handle navigation view item clicks here.
        mDrawerActionHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityMain.this.navigate(item.getItemId());
            }
        }, DRAWER_CLOSE_DELAY_MS);
        return true;
    }

    /**
     * Every branch, including unknown ids, ends by closing the drawer, which is looked up again by
     * id.
     */
    private void navigate(int id) {
        switch (id) {
            case R.id.nav_login:
                startActivity(new Intent(context, ActivityLogin.class));
                break;
            case R.id.nav_excel:
                startActivity(new Intent(context, ActivityReadExcel.class));
                break;
            case R.id.nav_teacher:
                startActivity(new Intent(context, Teacher2Activity.class));
                break;
            case R.id.nav_exam:
                showActivityNeedLogin(ActivityExam.class);
                break;
            case R.id.nav_score:
                showActivityNeedLogin(ActivityScore.class);
                break;
            case R.id.nav_time:
                // The time screen needs both a login and a non-null TimeConvert; otherwise a toast
                // asks the user to log in.
                if (Var.isLogin(context) && TimeConvert.init(context) != null)
                    startActivity(new Intent(context, TimeActivity.class));
                else
                    Var.toast(context, R.string.please_login_get_time);
                break;
            case R.id.nav_note:
                startActivity(new Intent(context, ListNoteActivity.class));
                break;
            case R.id.nav_film:
                startActivity(new Intent(context, FilmActivity.class));
                break;
            case R.id.nav_setting:
                startActivity(new Intent(context, SettingActivity.class));
                break;
            case R.id.nav_support:
                startActivity(new Intent(context, SupportActivity.class));
                break;
            case R.id.nav_questions:
                startActivity(new Intent(context, QuestionsActivity.class));
                break;
            case R.id.nav_update_app:
                String rateApp = context.getResources().getString(R.string.no_app_to_exe);
                AppUtil.rateApp(context, rateApp);
                break;
            case R.id.nav_share_app:
                String stringShare = context.getResources().getString(R.string.share);
                String stringAppName = context.getResources().getString(R.string.app_name);
                AppUtil.share(context, "text/plain", stringShare, stringAppName, "", true);
                break;
            case R.id.nav_logout:
                Var.logout(context);
                // Refreshes the header and the login and logout items at once so the menu matches
                // the logged-out state.
                showInfoUser();
                break;
            default:

                break;
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Opens the given screen only for a logged-in user; otherwise it shows the please_login toast.
     */
    private <T> void showActivityNeedLogin(Class<T> classNextView) {
        if (Var.isLogin(context))
            startActivity(new Intent(context, classNextView));
        else
            Var.toast(context, R.string.please_login);
    }

    private void startSerViceList(int service) {
        Intent intent = new Intent(context, ServiceActivity.class);
        // The screen to open is chosen by the SERVICE_ID extra.
        intent.putExtra(ServiceActivity.SERVICE_ID, service);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The menu button opens the drawer. Any other id is matched against idsBtnMain, and its
        // index becomes the page; ids not found are ignored.
        int id = v.getId();
        if (id != R.id.btn_menu) {
            for (int i = 0; i < idsBtnMain.length; i++) {
                if (id == idsBtnMain[i]) {
                    setContentPage(i);
                    break;
                }
            }
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Shared by tab clicks, swipes and startup. setCurrentItem can report a page change to the
     * listener added in connectView, which calls back into this method for the same position.
     */
    private void setContentPage(int position) {
        positionFragmentSelect = position;
        pager.setCurrentItem(position);
        for (TextView textView : arrBtnMain) {
            textView.setSelected(false);
        }
        // Position must lie between 0 and 3, the range of arrBtnMain; the loop above clears the
        // tab selected earlier.
        arrBtnMain[position].setSelected(true);
        setTitle(pagerAdapter.getTitle(position));
        // Saved so the next launch reopens this page in connectView.
        Var.save(context, Var.KEY_CURRENT_PAGE, position);
        if (getSupportActionBar() != null) {
            // The work and service pages (2 and 3) hide the action bar; the month and news pages
            // show it.
            if (position >= 2) {
                getSupportActionBar().hide();
            } else {
                getSupportActionBar().show();
            }
        }
        final BaseFragment baseFragment = (BaseFragment) pagerAdapter.getItem(position);
        // Tells the chosen page's fragment that it is now selected.
        baseFragment.onFragmentSelect();
    }

    @Override
    public void onNetworkError(String error) {
        if (error != null) {
            // tvErrorNetWork is assigned in connectView, so this assumes doMain has already run.
            tvErrorNetWork.setVisibility(View.VISIBLE);
            tvErrorNetWork.setText(error);
        } else {
            tvErrorNetWork.setVisibility(View.GONE);
        }
    }

    /**
     * Passing false finishes at once. Otherwise, when the stored exit count is a multiple of 20, a
     * share dialog shows if the app was never shared, or else a rate dialog if it was never rated.
     * For example, count 0 shows a dialog, "later" makes it 1 and finishes, and counts 1 to 19
     * finish silently until 20.
     */
    public void finishWithCheckRateAndShareApp(boolean show) {
        if (show == false) {
            finish();
            return;
        }
        boolean isShared = Var.get(context).getBoolean(Var.KEY_IS_SHARE, false);
        boolean isVoted = Var.get(context).getBoolean(Var.KEY_IS_VOTE, false);
        final int countUseFinish = Var.get(context).getInt(Var.KEY_COUNT_BACK_NOT_VOTE_SHARE, 0);
        if (isShared == false && (countUseFinish % 20) == 0) {
            DialogBuilderBottom dialogBuilderBottom = new DialogBuilderBottom(this, R.style.MyAppDialog);
            Drawable iconShare = ContextCompat.getDrawable(context, R.drawable.ic_share);
            iconShare.mutate().setColorFilter(Var.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            dialogBuilderBottom.setTitle(R.string.share_app).setIcon(iconShare).setMessage(R.string.share_app_content)
                    .setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtil.share(context, "text/plain", context.getResources().getString(R.string.share), context.getResources().getString(R.string.app_name), "", true);
                            Var.save(context, Var.KEY_IS_SHARE, true);
                            // The count jumps past the next multiple of 20. From 0 it becomes 0 +
                            // 20 + 1 = 21, and from 20 it becomes 41, so the rate dialog cannot
                            // follow until the count reaches the next multiple.
                            Var.save(context, Var.KEY_COUNT_BACK_NOT_VOTE_SHARE, (countUseFinish + (20 - countUseFinish % 20) + 1));
                        }
                    })
                    .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // "Later" counts this exit and finishes. The positive buttons do not
                            // finish, so the user stays on the main screen.
                            doFinishActivity();
                        }
                    })
                    .create().show();
        } else if (isVoted == false && (countUseFinish % 20) == 0) {
            DialogBuilderBottom dialogBuilderBottom = new DialogBuilderBottom(this, R.style.MyAppDialog);
            Drawable iconVote = ContextCompat.getDrawable(context, R.drawable.ic_star);
            iconVote.mutate().setColorFilter(Var.getColor(context, R.color.md_yellow_500), PorterDuff.Mode.SRC_IN);
            dialogBuilderBottom.setTitle(R.string.rate).setIcon(iconVote).setMessage(R.string.vote_app_content)
                    .setPositiveButton(R.string.vote, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtil.rateApp(context, context.getResources().getString(R.string.no_app_to_exe));
                            // Only the vote flag is set here; the exit count is not changed.
                            Var.save(context, Var.KEY_IS_VOTE, true);
                        }
                    })
                    .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            doFinishActivity();
                        }
                    })
                    .create().show();
        } else {
            doFinishActivity();
        }
    }

    /**
     * The only place an exit is counted: the count goes up by one and the activity finishes.
     */
    private void doFinishActivity() {
        int countUseFinish = Var.get(context).getInt(Var.KEY_COUNT_BACK_NOT_VOTE_SHARE, 0);
        Var.save(context, Var.KEY_COUNT_BACK_NOT_VOTE_SHARE, (countUseFinish + 1));
        finish();
    }

    /**
     * Returns this so calls can be chained.
     */
    public ActivityMain setFragmentChildListener(FragmentChildListener fragmentChildListener) {
        this.fragmentChildListener = fragmentChildListener;
        return this;
    }

    public void changeTitleMonth(String title) {
        // Only the month page may change the title, so a month fragment that is not showing cannot
        // overwrite another page's title.
        if (positionFragmentSelect == 0)
            setTitle(title);

    }
}
