/*
 * Turns a title, message and time stamp into one notification. A pending intent wraps the caller's
 * intent, and the builder sets the text, default sound and auto cancel. Then either a downloaded
 * picture or the full message as expanded text is chosen before the notification manager posts it.
 */
package com.alverio.ictusocial.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.alverio.ictusocial.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Posts a push as a notification that opens the given intent, with a picture when there is one.
 */
public class NotificationUtils {
    private final Context context;

    public NotificationUtils(Context context) {
        this.context = context;
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        // With no image URL nothing is downloaded, and the message shows as expanded text.
        showNotificationMessage(title, message, timeStamp, intent, null);
    }

    /** Loads the picture itself, so call it off the main thread when imageUrl is set. */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        // Using the current time as request code gives each post its own pending intent, so
        // FLAG_UPDATE_CURRENT does not change the extras of an earlier notification's intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher_notify)
                .setContentTitle(title)
                .setContentText(message)
                .setSubText(timeStamp)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // A picture that fails to load or decode leaves null here, which falls back to the big
        // text style.
        Bitmap picture = imageUrl == null ? null : download(imageUrl);
        if (picture != null) {
            builder.setLargeIcon(picture).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The time-based id makes each post a new notification instead of replacing the last one.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    private static Bitmap download(String imageUrl) {
        try (InputStream input = new URL(imageUrl).openStream()) {
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
