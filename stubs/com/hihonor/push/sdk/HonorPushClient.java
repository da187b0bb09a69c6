// Stand-in for the Honor push SDK (not to be had here). Push is supported on devices made by
// Honor. The app id comes from the app's manifest meta-data (com.hihonor.push.app_id); without a
// server the push token is a hash of it. getPushToken before init or without an app id reports
// onFailure with a code. Nothing goes over the network.
package com.hihonor.push.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HonorPushClient {
    private static final int ERROR_NOT_INITIALIZED = 1;
    private static final int ERROR_MISSING_APP_ID = 2;

    private static final HonorPushClient instance = new HonorPushClient();

    private Context context;

    public static HonorPushClient getInstance() {
        return instance;
    }

    public boolean checkSupportHonorPush(Context context) {
        return "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void init(Context context, boolean autoInitEnabled) {
        this.context = context.getApplicationContext();
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        if (context == null) {
            callback.onFailure(ERROR_NOT_INITIALIZED, "init was not called");
            return;
        }
        String appId = appId();
        if (TextUtils.isEmpty(appId)) {
            callback.onFailure(ERROR_MISSING_APP_ID, "com.hihonor.push.app_id missing in the manifest");
            return;
        }
        callback.onSuccess(UUID.nameUUIDFromBytes(appId.getBytes(StandardCharsets.UTF_8)).toString());
    }

    private String appId() {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get("com.hihonor.push.app_id");
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
