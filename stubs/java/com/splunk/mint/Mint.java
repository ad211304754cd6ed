// Plain stand-in for Splunk Mint's crash-report service (not served by any registry): it records
// that a session was started and reports nothing.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {
    public static void initAndStartSession(Context context, String apiKey) {
        Log.d("Mint", "crash-report session (stand-in) for " + context.getPackageName());
    }
}
