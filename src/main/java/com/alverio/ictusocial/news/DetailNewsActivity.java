/*
 * Shows one news item, fetched from the school API by the id in the intent, as a title plus
 * summary-and-detail HTML in a WebView. Swipe-to-refresh reruns the same load. Each load also
 * posts every locally stored SmsIS row to a "readed" endpoint with the device token, and deletes
 * them all once any response arrives. Attached files in the response become tappable rows. A tap
 * enqueues a download into the public Downloads folder once storage permission is held and the
 * name stays inside that folder. A receiver, registered in onPostResume and unregistered in
 * onPause, toasts the status of the latest download.
 */
package com.alverio.ictusocial.news;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.reflect.TypeToken;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.main.BaseActivity;
import com.alverio.ictusocial.object.DeviceInfo;
import com.alverio.ictusocial.object.User;
import com.alverio.ictusocial.volley.Json;

import com1.util.ThemeUtil;
import com1.util.Var;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailNewsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, Json.JsonListener {
    public static final String KEY_NEWS_ID = "id";
    private static final String TAG = DetailNewsActivity.class.getName();
    private SwipeRefreshLayout swipeRefreshLayout;
    private WebView webDetail;
    private TextView tvTitle;
    /**
     * Assigned only when a download is enqueued. The receiver uses it only after the broadcast id
     * matches downloadReference.
     */
    DownloadManager downloadManager;
    /**
     * Holds only the most recently enqueued id, so completions of earlier downloads started here
     * are not reported.
     */
    private long downloadReference;
    private static final int REQUEST_READWRITE_STORAGE = 1;

    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_news);
        connectView();
        loadData();
        // Runs after loadData, so the permission dialog may appear while the news is still
        // loading.
        getPermision();
    }

    /**
     * Set when both permissions are already granted at check time, or when the first result in the
     * permission callback is a grant.
     */
    private boolean isPermistionReadWrite = false;

    private void getPermision() {
        int readPer = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePer = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (readPer == PackageManager.PERMISSION_GRANTED && writePer == PackageManager.PERMISSION_GRANTED) {
            isPermistionReadWrite = true;
        } else {
            // Write is listed first, and the callback below inspects only grantResults[0], so the
            // flag follows the write permission alone.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READWRITE_STORAGE);

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial or an empty result leaves the flag false, and the next download tap asks again.
        if (requestCode == REQUEST_READWRITE_STORAGE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isPermistionReadWrite = true;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must stay paired with the registration in onPostResume. Unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        unregisterReceiver(downloadReceiver);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Registered on every resume, so download completions are only reported while this screen
        // is in the foreground.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void connectView() {
        setupToolbar();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        ThemeUtil.setWwipeRefresColor(swipeRefreshLayout);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        webDetail = (WebView) findViewById(R.id.webDetail);
        WebSettings webSettings = webDetail.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setBuiltInZoomControls(true); // Bật cho phép zoom
        // Text is rendered at 90 percent of the default size.
        webSettings.setTextZoom(90);
        // setDisplayZoomControls is guarded by an API-level check. Pinch zoom stays enabled while
        // the on-screen buttons are hidden.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false); // Ẩn các nút zoom đi
        }

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the current title, which stays the empty string until a load succeeds.
                SmsIsActivity.share(DetailNewsActivity.this, title);
            }
        });
        // Posted so the spinner is turned on after the view is attached and laid out.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private void loadData() {
        // Without a logged-in user, or without an id extra, the spinner is just stopped with no
        // message, because the error passed is null.
        User user = Var.getUser(context);
        if (user != null) {

            String id = getIntent().getStringExtra(KEY_NEWS_ID);
            if (id != null) {
                String url = "http://social.example/api/school/api.php?api=get&path=news-detail&newsid=" + id;
                // The response is cached and the user's school id is sent as "from". The result
                // arrives in onFinishLoadJson.
                Json.init(context).setIsCache(true).setDebug(false).put("from", user.getIdSchool()).setUrl(url).setListener(this).run();
            } else {
                onFinishLoad(null);
            }

        } else {
            Log.e(TAG, "user not login");
            onFinishLoad(null);
        }

        // update time read sms
       List<SmsIS> smsISList = new Select().from(SmsIS.class).execute();
        if (smsISList.size() > 0) {
            String sms = Json.toJson(smsISList);
            Json.init(DetailNewsActivity.this).setIsCache(false).setUrl("http://social.example/api/social/v5/index.php/api/sms/readed").put("reg_id", new DeviceInfo(context).getGcmToken()).put("sms", sms).setDebug(true).setListener(new Json.JsonListener() {
                @Override
                public void onFinishLoadJson(String error, String response, String extra) {
                    if (response != null) {
                        // Any non-null response, even one reporting failure, clears the whole
                        // SmsIS table.
                        new Delete().from(SmsIS.class).execute(); // clear all sms
                    }
                }
            }).runPost();
        }
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onFinishLoadJson(String errorString, String response, String extra) {
        // Every path ends in onFinishLoad: a false status turns the server's "msg" into the error,
        // and malformed JSON becomes the generic system error.
        if (errorString == null && response != null) {
            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.getBoolean("status")) {
                    JSONObject data = responseObject.getJSONObject("data");

                    title = data.getString("title");
                    String description = data.getString("tomtat");
                    String content = data.getString("detail");
                    // The "tomtat" summary is placed above the "detail" HTML, separated by a line
                    // break.
                    content = description + "<br/>" + content;
                    tvTitle.setText(title);
                    // With a null base URL the content is rendered as an HTML string, so relative
                    // links inside it have no base to resolve against.
                    webDetail.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

                    //Load file attach download.

                    if (data.has("file")) {
                        // The "file" array is re-serialized to text so Gson can parse it into
                        // AttachFile objects through the type token.
                        String jsonFiles = data.getJSONArray("file").toString();
                        // Load json
                        Json json = Json.init(context);
                        Type listType = new TypeToken<ArrayList<AttachFile>>(){}.getType();
                        ArrayList<AttachFile> files = Json.fromJson(json, jsonFiles, listType);
                        if (files != null && files.size() > 0) {
                            addDownloadFile(files);
                        }
                    }
                } else {
                    errorString = responseObject.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorString = Var.getString(context, R.string.error_system);
            }
        }
        onFinishLoad(errorString);
    }

    /**
     * Public, and called with null when there is nothing to report. The spinner stops after a 200
     * ms delay, and only a non-empty error is toasted.
     */
    public void onFinishLoad(String error) {
        if (swipeRefreshLayout != null) {
            System.out.println("finish load");
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 200);
        }
        if (!TextUtils.isEmpty(error)) {
            Var.toast(context, error);
        }

    }

    private void addDownloadFile(ArrayList<AttachFile> files) {
        ViewGroup layoutTools = (ViewGroup) findViewById(R.id.layoutFile);
        // Cleared first so a refresh replaces the attachment rows instead of appending duplicates.
        layoutTools.removeAllViews();
        for (int i = 0; i < files.size(); i++) {
            final AttachFile file = files.get(i);
            // Entries missing a name or a source are skipped and get no row.
            if (!TextUtils.isEmpty(file.name) && !TextUtils.isEmpty(file.src)) {
                TextView textView = new TextView(context);
                textView.setText(file.name);
                // Both the minimum height here and the icon bounds below are in pixels, not dp.
                textView.setMinHeight(48);
                textView.setTextColor(Var.getColor(context, R.color.colorPrimary));
                setBackgroundView(textView);
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_attach_file);
                drawable.setBounds(0, 0, 48, 48);
                textView.setCompoundDrawables(drawable, null, null, null);
                Var.setColorIcon(context, R.color.colorPrimary,textView);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's own name is used as the target file name, and the source goes
                        // through Var.getUrl first.
                        downloadFile(file.name, Var.getUrl(file.src));
                    }
                });

                layoutTools.addView(textView);
            }
        }
    }

    /**
     * Gives the view the theme's selectableItemBackground press feedback; the TypedArray is
     * recycled once the resource id is read.
     */
    private void setBackgroundView(View view) {
        view.setClickable(true);
        int[] attrs = new int[]{R.attr.selectableItemBackground};
        TypedArray typedArray = context.obtainStyledAttributes(attrs);
        int backgroundResource = typedArray.getResourceId(0, 0);
        view.setBackgroundResource(backgroundResource);
        typedArray.recycle();

    }

    private void downloadFile(String fileName, String urlFile) {
        // Without permission the tap only re-requests it, and the user must tap again after
        // granting.
        if (!isPermistionReadWrite) {
            getPermision();
        } else {
            // Rejects names that would resolve outside Downloads, for example "../x.pdf", before
            // anything is enqueued.
            if (!isInsideDownloads(fileName)) {
                Log.e(TAG, "invalid file name: " + fileName);
                return;
            }
            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(urlFile);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Allowed over Wi-Fi or mobile data, but not while roaming.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setTitle(Var.getString(context, R.string.download));
            request.setDescription(fileName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            // Each enqueue overwrites the tracked id.
            downloadReference = downloadManager.enqueue(request);
        }
    }

    /**
     * Canonical paths resolve ".." segments before comparing. For example, with base
     * ".../Download", the name "../a.pdf" becomes ".../a.pdf" and fails. Appending the separator
     * stops a sibling such as ".../DownloadX" from matching as a prefix. It also rejects an empty
     * name, which resolves to the base folder itself.
     */
    private static boolean isInsideDownloads(String fileName) {
        File base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = new File(base, fileName).getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            // If the paths cannot be resolved, the name counts as outside, so the download is
            // skipped.
            return false;
        }
    }

    // Broad cast receiver
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Falls back to -1 when the broadcast carries no id.
            long referen = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            System.out.println("iddownload:" + referen);
            if (referen == downloadReference) {
                System.out.println("ok id");
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(referen);
                Cursor cursor = downloadManager.query(query);
                // The query filters by a single id, so at most the first row matters. If no row
                // exists, only the cursor is closed.
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(columnIndex);
                    int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                    int reason = cursor.getInt(columnReason);
                    int fileNameIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                    cursor.getString(fileNameIndex);
                    String statusSt = "default";
                    // Statuses not listed keep the text "default". Failed and paused downloads
                    // append DownloadManager's numeric reason code.
                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            statusSt = "Download success";
                            break;
                        case DownloadManager.STATUS_FAILED:
                            statusSt = "FAILED!\nreason of " + reason;
                            break;
                        case DownloadManager.STATUS_PAUSED:
                            statusSt = "PAUSED!\nreason of " + reason;
                            break;
                        case DownloadManager.STATUS_PENDING:
                            statusSt = "PENDING!";
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            statusSt = "RUNNING!";
                            break;
                    }
                    if (!TextUtils.isEmpty(statusSt)) {
                        Var.toast(context, statusSt);
                    }

                }
                // Closed whether or not a row was found.
                cursor.close();
            }
        }
    };

    /**
     * Gson fills these fields from the "name" and "src" keys of each "file" entry.
     */
    class AttachFile {
        public String name;
        public String src;
    }
}
