// Stand-in for the HeyTap (OPPO) push SDK (not to be had here). Push is supported on devices made
// by OPPO, OnePlus or realme. Without a server, register reports a registration id that is a hash
// of the app key and secret; a missing key or secret, an unsupported device or a register before
// init reports onError with a code. Nothing goes over the network.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HeytapPushManager {
    private static final int ERROR_NOT_INITIALIZED = 1;
    private static final int ERROR_UNSUPPORTED_DEVICE = 2;
    private static final int ERROR_MISSING_APP_KEY_OR_SECRET = 3;

    private static boolean initialized;

    public static void init(Context context, boolean debug) {
        initialized = true;
    }

    public static boolean isSupportPush(Context context) {
        String maker = Build.MANUFACTURER;
        return "OPPO".equalsIgnoreCase(maker) || "OnePlus".equalsIgnoreCase(maker) || "realme".equalsIgnoreCase(maker);
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        String packageName = context.getPackageName();
        if (!initialized) {
            callback.onError(ERROR_NOT_INITIALIZED, "init was not called", packageName, null);
        } else if (!isSupportPush(context)) {
            callback.onError(ERROR_UNSUPPORTED_DEVICE, "push is not supported on this device", packageName, null);
        } else if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            callback.onError(ERROR_MISSING_APP_KEY_OR_SECRET, "missing app key or app secret", packageName, null);
        } else {
            String registerId = UUID.nameUUIDFromBytes((appKey + "\n" + appSecret).getBytes(StandardCharsets.UTF_8)).toString();
            callback.onRegister(0, registerId, packageName, null);
        }
    }
}
