// Stand-in for the Xiaomi push SDK (not to be had here): registerPush hands the result of the
// register command to the app's PushMessageReceiver subclass declared in its manifest. Without a
// server, the registration id is a hash of the app id and key; a missing id or key is a failed
// command. Nothing goes over the network.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    private static final long ERROR_MISSING_APP_ID_OR_KEY = 1L;

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushCommandMessage message;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            message = new MiPushCommandMessage("register", ERROR_MISSING_APP_ID_OR_KEY,
                    "missing app id or app key", Collections.<String>emptyList());
        } else {
            String regId = UUID.nameUUIDFromBytes((appId + "\n" + appKey).getBytes(StandardCharsets.UTF_8)).toString();
            message = new MiPushCommandMessage("register", 0L, null, Collections.singletonList(regId));
        }
        PushMessageReceiver receiver = findReceiver(context);
        if (receiver != null) {
            receiver.onReceiveRegisterResult(context, message);
            receiver.onCommandResult(context, message);
        }
    }

    /** The app's own PushMessageReceiver subclass, as its manifest declares it; null when none. */
    private static PushMessageReceiver findReceiver(Context context) {
        ActivityInfo[] receivers;
        try {
            receivers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (receivers == null) {
            return null;
        }
        for (ActivityInfo info : receivers) {
            try {
                Class<?> c = Class.forName(info.name, false, context.getClassLoader());
                if (PushMessageReceiver.class.isAssignableFrom(c)) {
                    return (PushMessageReceiver) c.getDeclaredConstructor().newInstance();
                }
            } catch (ReflectiveOperationException e) {
                // Not one of this SDK's receivers (or not loadable): look further.
            }
        }
        return null;
    }
}
