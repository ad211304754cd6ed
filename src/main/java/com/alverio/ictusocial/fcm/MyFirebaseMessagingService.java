/*
 * Receives Firebase push messages, reads a type and an sms text from a nested "data" object, and
 * posts a system notification for each accepted push. A push whose type is smsis is parsed into an
 * SmsIS and opens SmsIsActivity; if it carries an image URL, an ImageDownloadTask fetches the
 * bitmap on a worker thread and then posts a big-picture notification, otherwise a plain one is
 * posted at once. Any other type is handled as news: its newsId opens DetailNewsActivity and is
 * saved through Var. processData writes the textSms, type and sms fields that the notification
 * builders then read, so it must run first for each push. Each posted notification also wakes the
 * screen for fifteen seconds.
 */
package com.alverio.ictusocial.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.news.DetailNewsActivity;
import com.alverio.ictusocial.news.FragmentNews;
import com.alverio.ictusocial.news.SmsIS;
import com.alverio.ictusocial.news.SmsIsActivity;
import com.alverio.ictusocial.volley.Json;

import com1.util.Var;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService  {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Assigned only by the two showNotificationMessage helpers, each of which replaces it with a
     * fresh NotificationUtils.
     */
    private NotificationUtils notificationUtils;
    /**
     * Keys read from the push's data object; SMS also names the intent extra that carries the raw
     * message text to SmsIsActivity.
     */
    public static final String TYPE = "type";
    public static final String SMS = "sms";
    public static final String SMSIS = "smsis";
    public static final String NEWS = "news";
    public static final String NEWSID = "newsId";
    /**
     * Per-push state written by processData and read by the notification builders; the next push
     * overwrites all three.
     */
    private String textSms;
    private String type;
    private SmsIS sms;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        System.out.println("onMessageReceived FCM");
        Log.e(TAG, "From: " + message.getFrom());
        Log.e(TAG, Json.toJson(message));
        // The notification part of the message is only logged; notifications are built from the
        // data payload alone.
        if (message.getNotification() != null) {
            Log.e(TAG, Json.toJson(message.getNotification()));
            Log.e(TAG, "Notification Body: " + message.getNotification().getBody());
        }
        // Check if message contains a data payload.
        if (message.getData().size() > 0) {
            String json = message.getData().toString();
            Log.e(TAG, "Data Payload: " + json);
            // A parse failure or any exception thrown further down is only logged, so that push
            // ends without a notification.
            try {
                JSONObject jsonObject = new JSONObject(json);
                processData(jsonObject);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    private void processData(JSONObject jsonObj) {
        Log.e(TAG, "push json: " + jsonObj.toString());
        try {
            // The fields must sit inside a "data" object; a missing data, type or sms key throws
            // JSONException, which is caught below, and nothing is posted.
            JSONObject data = jsonObj.getJSONObject("data");
            type = data.getString(TYPE);
            textSms = data.getString(SMS);
            // The message is parsed before the empty check, so the sms field is overwritten on
            // every push. The download task keeps its own copy from when it is created.
            sms = Json.fromJson(Json.init(getBaseContext()), textSms, SmsIS.class);
            // An empty sms text skips both branches, so no notification is posted and no news id
            // is saved.
            if (!TextUtils.isEmpty(textSms)) {
                // The match ignores case, so "SMSIS" also counts; every other type value is sent
                // down the news branch.
                if(type.equalsIgnoreCase(SMSIS)) {
                    // If parsing yields null, a smsis push posts nothing.
                    if(sms!=null){
                        if(sms.getTitle() == null) {
                            sms.setTitle(getResources().getString(R.string.app_name));
                        }
                        // The task is executed with no arguments because it reads its own copies
                        // of sms and textSms rather than execute parameters.
                        if(!TextUtils.isEmpty(sms.getImageUrl())){
                            new ImageDownloadTask(getBaseContext()).execute();
                        }else{
                            createNotification();
                        }
                    }
                }else{
                    // A news push must also carry newsId; without it JSONException is thrown and
                    // neither the notification nor the saved id happens.
                    String id = data.getString(NEWSID);
                    createNotificationNews(id);
                    // The id is saved after the notification is posted, under the key that
                    // FragmentNews reads.
                    Var.save(getBaseContext(), FragmentNews.KEY_NEWS_FRIST_ID, id);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads sms without a null check, so it relies on processData having confirmed sms is
     * non-null.
     */
    private void createNotification() {
        Context context = getBaseContext();
        Uri notificationSound=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent intent = new Intent(this, SmsIsActivity.class);
        // The raw JSON text is passed rather than the parsed object, so the activity receives the
        // message as text.
        intent.putExtra(SMS, textSms);
        // The request code is the current time, so each notification keeps its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher_notify)
                .setContentTitle(sms.getTitle())
                .setContentText(sms.getDescription())
                .setSound(notificationSound)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is a random value from 0 to 99, so a new notification usually sits beside earlier
        // ones instead of replacing them.
        notificationmanager.notify((int) (Math.random() * 100), builder.build());

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on; the timed acquire releases the lock by itself
        // after 15000 ms, so no release call follows.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "TAG");
        wl.acquire(15000);
    }

    /**
     * Builds the news notification; sms may be null here because the news branch does not check
     * it.
     */
    private void createNotificationNews(String id) {
        Context context = getBaseContext();
        Uri notificationSound=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent intent = new Intent(this, DetailNewsActivity.class);
        intent.putExtra(DetailNewsActivity.KEY_NEWS_ID, id);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher_notify)
                .setContentTitle(sms != null ? sms.getTitle() : getResources().getString(R.string.app_name))
                .setContentText(sms != null ? sms.getDescription() : textSms)
                .setSound(notificationSound)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationmanager.notify((int) (Math.random() * 100), builder.build());

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "TAG");
        wl.acquire(15000);
    }

    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {
        notificationUtils = new NotificationUtils(context);
        // The caller's intent is changed in place so the target activity starts in a new, cleared
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent);
    }

    private void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Same as the plain helper, but hands the image URL to the NotificationUtils overload that
        // takes one.
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, imageUrl);
    }

    /**
     * Keeps sms and textSms as they were when it was created. The execute params are ignored.
     */
    class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * The base context handed over by processData, used after the download to build and post
         * the notification.
         */
        private Context context;
        private final SmsIS sms = MyFirebaseMessagingService.this.sms;
        private final String textSms = MyFirebaseMessagingService.this.textSms;

        public ImageDownloadTask(Context context) {
            this.context = context;
        }

        /**
         * Runs on a worker thread; an IOException yields null, and BitmapFactory also returns null
         * for data it cannot decode, so onPostExecute may receive no bitmap.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                URL imageURL = new URL(sms.getImageUrl());
                HttpURLConnection connection =(HttpURLConnection)imageURL.openConnection();
                connection.setDoInput(true);
                connection.connect();
                // try-with-resources closes the stream first, then the finally block disconnects
                // the connection.
                try (InputStream input = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(input);
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try{
                Intent intent = new Intent(context, SmsIsActivity.class);
                intent.putExtra(SMS, textSms);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                Uri notificationSound= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Uses the platform Notification.Builder with the launcher mipmap icon, unlike the
                // compat builder used for the plain notifications.
                Notification notification = new Notification.Builder(context)
                        .setContentTitle(sms.getTitle())
                        .setContentText(sms.getDescription())
                        .setSound(notificationSound)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(bitmap)
                        .setStyle(new Notification.BigPictureStyle().bigPicture(bitmap))
                        .build();

                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify((int) (Math.random()*100), notification);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
