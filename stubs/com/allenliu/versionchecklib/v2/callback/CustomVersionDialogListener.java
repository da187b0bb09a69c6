// Stand-in for the version-check library (see AllenVersionChecker): makes the app's own version
// dialog; a view in it with the id "versionchecklib_version_dialog_commit" starts the download.
package com.allenliu.versionchecklib.v2.callback;

import android.app.Dialog;
import android.content.Context;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface CustomVersionDialogListener {
    Dialog getCustomVersionDialog(Context context, UIData versionBundle);
}
