/*
 * Base for the app's activities: onCreate stores the activity as the public context field, then
 * starts a Mint session.
 */
package com.alverio.ictusocial.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.splunk.mint.Mint;

public class BaseActivity extends AppCompatActivity {
    public Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
    }
}
