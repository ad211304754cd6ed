/*
 * Shows the support screen with the app version and five actions: send feedback, view the bundled
 * change log, rate, share and open the more-apps screen. connectView tints and wires the buttons,
 * and every click is routed through onClick by view id. feedBack is public and static, so
 * QuestionsActivity's button starts the same email.
 */
package com.alverio.ictusocial.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alverio.ictusocial.R;
import com.alverio.ictusocial.customview.DialogBuilderBottom;
import com.alverio.ictusocial.main.BaseActivity;
import com.alverio.ictusocial.service.MyAppActivity;

import com1.util.AppUtil;
import com1.util.Var;

public class SupportActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        connectView();
        setData();
    }

    private void connectView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(context.getResources().getString(R.string.note));
        // The action bar is checked for null before the Up arrow is enabled; the navigation
        // listener below maps that arrow to onBackPressed.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final TextView[] cardArrayList = {
                (TextView) findViewById(R.id.btnFeedback),
                (TextView) findViewById(R.id.btnChangeLog),
                (TextView) findViewById(R.id.btnRateApp),
                (TextView) findViewById(R.id.btnShareApp),
                (TextView) findViewById(R.id.btnMoreApp),
        };
        // All five buttons are tinted black and share this activity as their click listener.
        Var.setColorIcon(context, R.color.black, cardArrayList);

        for (View v : cardArrayList) {
            v.setOnClickListener(this);
        }
    }

    private void setData() {
        String version = AppUtil.getAppVersion(context);
        ((TextView) findViewById(R.id.tvAppVersion)).setText(version);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFeedback:
                feedBack(context);
                break;
            case R.id.btnChangeLog:
                View view = LayoutInflater.from(context).inflate(R.layout.layout_change_log, null);
                ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.change_log);

                final WebView web = (WebView) view.findViewById(R.id.web);
                // The change log is an HTML file packaged in the app's assets, so it loads without
                // a network connection.
                web.loadUrl("file:///android_asset/changelog.html");

                new DialogBuilderBottom(this, R.style.MyAppDialog).setView(view)
                        .setPositiveButton(R.string.ok, null)
                        .create().show();
                break;
            case R.id.btnRateApp:
                AppUtil.rateApp(context, context.getResources().getString(R.string.no_app_to_exe));
                break;
            case R.id.btnShareApp:
                AppUtil.share(context, "text/plain", context.getResources().getString(R.string.share),
                        context.getResources().getString(R.string.app_name), "", true);
                break;
            case R.id.btnMoreApp:
                startActivity(new Intent(context, MyAppActivity.class));
                break;
        }
    }

    /**
     * Starts an email to the fixed feedback address, with a subject built from the feedback label
     * and the app name, and passes no_app_to_exe as the last argument to AppUtil.sendEmail.
     */
    public static void feedBack(Context context) {
        String email = "feedback@mail.example";
        AppUtil.sendEmail(context, context.getResources().getString(R.string.feedback), new String[]{email},
                context.getResources().getString(R.string.feedback) + " " + context.getResources().getString(R.string.app_name),
                context.getResources().getString(R.string.no_app_to_exe));
    }
}
