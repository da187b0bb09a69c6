// Stand-in for the HeyTap (OPPO) push SDK (not to be had here): the service an app subclasses to
// get data messages on newer HeyTap services. This stand-in sends it none.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CompatibleDataMessageCallbackService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
