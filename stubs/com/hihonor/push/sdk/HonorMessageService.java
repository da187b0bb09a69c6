// Stand-in for the Honor push SDK (not to be had here): the service an app subclasses to get data
// messages and new tokens. This stand-in sends it none: HonorPushClient answers directly.
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(HonorPushDataMsg msg) {
    }

    public void onNewToken(String token) {
    }
}
