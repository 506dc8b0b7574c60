// Stands in for the shadowsocks engine's DeviceStorageApp: the app's context over device-protected storage.
package com.github.shadowsocks.utils;

import android.content.Context;
import android.content.ContextWrapper;

public class DeviceStorageApp extends ContextWrapper {
    public DeviceStorageApp(Context context) {
        super(context.createDeviceProtectedStorageContext());
    }
}
