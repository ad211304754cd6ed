package com.alverio.ictusocial.object;

import android.content.Context;
import android.os.Build;

import com1.util.AppUtil;

/**
 * What the server is told about this device.
 */
public class DeviceInfo {
    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * Manufacturer and model, joined by a single space.
     */
    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getDeviceId() {
        return AppUtil.getDeviceId(context);
    }

    /** What identifies this device to the push service: its id. */
    public String getGcmToken() {
        return getDeviceId();
    }
}
