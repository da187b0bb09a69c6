// Stand-in for the HeyTap (OPPO) push SDK (not to be had here): told the results of
// HeytapPushManager's calls; response code 0 is success.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int responseCode, String registerID, String packageName, String content);

    void onUnRegister(int responseCode, String packageName, String content);

    void onError(int responseCode, String message, String packageName, String content);

    void onSetPushTime(int code, String content);

    void onGetNotificationStatus(int code, int status);

    void onGetPushStatus(int code, int pushStatus);
}
