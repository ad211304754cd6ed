package com.alverio.ictusocial.object;

import android.content.Context;
import android.os.Build;

import com1.util.AppUtil;

/**
 * What the server is told about this device.
 */
public class DeviceInfo {
    public static final String KEY_GCM_TOKEN = "KEY_GCM_TOKEN";
    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getDeviceId() {
        return AppUtil.getDeviceId(context);
    }

    /** The push token, or the device id until the push service has given one. */
    public String getGcmToken() {
        return com1.util.Var.get(context).getString(KEY_GCM_TOKEN, getDeviceId());
    }
}
