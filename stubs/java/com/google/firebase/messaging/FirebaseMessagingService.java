// Plain stand-in for Firebase Cloud Messaging's service (push service): started as the system
// would with action com.google.firebase.MESSAGING_EVENT, it turns the intent's string extras into
// a RemoteMessage ("from" is the sender, "notification" an optional body) and delivers it.
package com.google.firebase.messaging;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class FirebaseMessagingService extends IntentService {

    public FirebaseMessagingService() {
        super("FirebaseMessagingService");
    }

    public abstract void onMessageReceived(RemoteMessage message);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent.getExtras();
        String from = null;
        String body = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if ("from".equals(key)) {
                    from = String.valueOf(value);
                } else if ("notification".equals(key)) {
                    body = String.valueOf(value);
                } else if (value != null) {
                    data.put(key, value.toString());
                }
            }
        }
        onMessageReceived(new RemoteMessage(from, data, body == null ? null : new RemoteMessage.Notification(body)));
    }
}
