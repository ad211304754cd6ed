/*
 * Parses the message from the intent and closes at once when it cannot be parsed. Otherwise it
 * fills in the title, send time, description and an optional network image. The first opening of
 * an unread message stamps the current time as timeRead and stores the row. The floating button
 * shares the title and description as plain text.
 */
package com.alverio.ictusocial.news;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.calendar.DateAdapter;
import com.alverio.ictusocial.fcm.MyFirebaseMessagingService;
import com.alverio.ictusocial.main.BaseActivity;
import com.alverio.ictusocial.volley.Json;

import java.util.Date;

import com1.util.AppUtil;
import com1.util.ThemeUtil;
import com1.util.Var;

/**
 * Shows one app message (extra "sms", its JSON) and keeps it as read until the server is told.
 */
public class SmsIsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_is);
        ThemeUtil.setUpToolbar(this, (Toolbar) findViewById(R.id.toolbar), true);
        final SmsIS sms = Json.fromJson(Json.init(context), getIntent().getStringExtra(MyFirebaseMessagingService.SMS), SmsIS.class);
        // Without this return, the code below would use a null message after finish.
        if (sms == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tvTitle)).setText(sms.getTitle());
        ((TextView) findViewById(R.id.tvTime)).setText(sms.getTimeSend());
        ((TextView) findViewById(R.id.tvDescription)).setText(sms.getDescription());
        NetworkImageView image = (NetworkImageView) findViewById(R.id.image);
        // An empty or missing image URL hides the image view instead of leaving a blank space.
        if (TextUtils.isEmpty(sms.getImageUrl())) {
            image.setVisibility(View.GONE);
        } else {
            Var.setImage(image, sms.getImageUrl());
        }
        // A message that already has a read time is neither stamped nor saved again.
        if (TextUtils.isEmpty(sms.getTimeRead())) {
            sms.setTimeRead(DateAdapter.init().format(new Date(), "yyyy-MM-dd HH:mm:ss")).save();
        }
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title and description are joined by a newline into one text.
                share(context, sms.getTitle() + "\n" + sms.getDescription());
            }
        });
    }

    public static void share(Context context, String text) {
        AppUtil.share(context, "text/plain", Var.getString(context, R.string.share), Var.getString(context, R.string.app_name), text, true);
    }
}
