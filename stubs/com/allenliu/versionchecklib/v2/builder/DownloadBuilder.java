// Stand-in for the version-check library (see AllenVersionChecker): one mission. executeMission
// asks the request URL off the main thread; on the main thread the listener reads the answer and
// returns the version to offer (or null); that version's dialog is shown, and its commit button
// (or, for a silent download, the answer itself) starts Android's DownloadManager on its URL.
package com.allenliu.versionchecklib.v2.builder;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadBuilder {
    private final String requestUrl;
    private final RequestVersionListener listener;
    private boolean silentDownload = false;
    private boolean showNotification = true;
    private int newestVersionCode = 0;
    private CustomVersionDialogListener customVersionDialogListener;
    private Call call;
    private Dialog dialog;
    private long downloadId = -1;

    DownloadBuilder(String requestUrl, RequestVersionListener listener) {
        this.requestUrl = requestUrl;
        this.listener = listener;
    }

    public DownloadBuilder setSilentDownload(boolean silentDownload) {
        this.silentDownload = silentDownload;
        return this;
    }

    /** Names the downloaded file. */
    public DownloadBuilder setNewestVersionCode(int newestVersionCode) {
        this.newestVersionCode = newestVersionCode;
        return this;
    }

    /** Off: the download's notification shows only once it is done. */
    public DownloadBuilder setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener listener) {
        this.customVersionDialogListener = listener;
        return this;
    }

    public void executeMission(final Context context) {
        AllenVersionChecker.getInstance().addMission(this);
        final Handler main = new Handler(Looper.getMainLooper());
        call = new OkHttpClient().newCall(new Request.Builder().url(requestUrl).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                main.post(() -> listener.onRequestVersionFailure(e.getMessage()));
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        main.post(() -> listener.onRequestVersionFailure("HTTP " + r.code()));
                        return;
                    }
                    final String body = r.body().string();
                    main.post(() -> offer(context, listener.onRequestVersionSuccess(DownloadBuilder.this, body)));
                }
            }
        });
    }

    private void offer(final Context context, final UIData version) {
        if (version == null) return;
        if (silentDownload) download(context, version);
        // With no custom dialog listener this stub shows nothing, unlike the library, which then
        // shows its own default version dialog.
        if (customVersionDialogListener == null) return;
        dialog = customVersionDialogListener.getCustomVersionDialog(context, version);
        int commitId = context.getResources().getIdentifier("versionchecklib_version_dialog_commit", "id", context.getPackageName());
        View commit = dialog.findViewById(commitId);
        if (commit != null) {
            commit.setOnClickListener(v -> {
                dialog.dismiss();
                download(context, version);
            });
        }
        dialog.show();
    }

    private void download(Context context, UIData version) {
        if (downloadId != -1 || version.getDownloadUrl() == null) return;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(version.getDownloadUrl()))
                .setTitle(version.getTitle())
                .setNotificationVisibility(showNotification ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                        : DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION)
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "update-" + newestVersionCode + ".apk");
        // The download is only handed to DownloadManager; unlike the library, which installs the
        // APK once it is downloaded, nothing here installs it.
        downloadId = context.getSystemService(DownloadManager.class).enqueue(request);
    }

    /** Called by AllenVersionChecker.cancelAllMission. */
    public void cancel(Context context) {
        if (call != null) call.cancel();
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        if (downloadId != -1) context.getSystemService(DownloadManager.class).remove(downloadId);
        downloadId = -1;
    }
}
