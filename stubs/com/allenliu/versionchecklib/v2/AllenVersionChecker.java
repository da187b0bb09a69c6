// Stand-in for the version-check library (not served here), with the members the app calls: it
// asks the update URL, hands the answer to the listener, shows the app's own dialog for the version
// the listener returns, and its commit button starts the download (Android's DownloadManager).
package com.allenliu.versionchecklib.v2;

import android.content.Context;

import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.RequestVersionBuilder;

import java.util.ArrayList;
import java.util.List;

public class AllenVersionChecker {
    private static final AllenVersionChecker instance = new AllenVersionChecker();
    private final List<DownloadBuilder> missions = new ArrayList<>();

    public static AllenVersionChecker getInstance() {
        return instance;
    }

    public RequestVersionBuilder requestVersion() {
        return new RequestVersionBuilder();
    }

    /** Called by DownloadBuilder.executeMission. */
    public void addMission(DownloadBuilder mission) {
        missions.add(mission);
    }

    /** Stops every mission: its request, its dialog and its download. */
    public void cancelAllMission(Context context) {
        for (DownloadBuilder mission : missions) {
            mission.cancel(context);
        }
        missions.clear();
    }
}
