// Stand-in for the vivo push SDK (not to be had here). The app id and API key come from the app's
// manifest meta-data (com.vivo.push.app_id, com.vivo.push.api_key); without a server the
// registration id is a hash of them. initialize fails without them or without consent to the
// privacy statement; turnOnPush reports a non-zero state when not initialized or on a device not
// made by vivo; getRegId answers once push is on. Nothing goes over the network.
package com.vivo.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushClient {
    private static final int STATE_OK = 0;
    private static final int STATE_NOT_INITIALIZED = 1;
    private static final int STATE_UNSUPPORTED_DEVICE = 2;
    private static final int ERROR_PUSH_OFF = 3;

    private static PushClient instance;

    private Context context;
    private String regId;
    private boolean initialized;
    private boolean turnedOn;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void initialize(PushConfig config) throws VivoPushException {
        initialized = false;
        turnedOn = false;
        if (!config.agreePrivacyStatement) {
            throw new VivoPushException("privacy statement not agreed");
        }
        String appId = metaData("com.vivo.push.app_id");
        String apiKey = metaData("com.vivo.push.api_key");
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(apiKey)) {
            throw new VivoPushException("com.vivo.push.app_id or com.vivo.push.api_key missing in the manifest");
        }
        regId = UUID.nameUUIDFromBytes((appId + "\n" + apiKey).getBytes(StandardCharsets.UTF_8)).toString();
        initialized = true;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (!initialized) {
            listener.onStateChanged(STATE_NOT_INITIALIZED);
        } else if (!"vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
            listener.onStateChanged(STATE_UNSUPPORTED_DEVICE);
        } else {
            turnedOn = true;
            listener.onStateChanged(STATE_OK);
        }
    }

    public void getRegId(IPushQueryActionListener listener) {
        if (turnedOn) {
            listener.onSuccess(regId);
        } else {
            listener.onFail(ERROR_PUSH_OFF);
        }
    }

    private String metaData(String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
