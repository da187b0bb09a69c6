// Stand-in for the Honor push SDK (not to be had here): the answer to an HonorPushClient request.
package com.hihonor.push.sdk;

public interface HonorPushCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorString);
}
