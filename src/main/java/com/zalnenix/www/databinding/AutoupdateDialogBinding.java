/*
 * Binds the autoupdate_dialog layout, keeping a LinearLayout root and four TextViews in public
 * final fields. inflate builds the tree and hands it to bind. bind resolves the ids tvBtn1,
 * tv_msg, tv_title and versionchecklib_version_dialog_commit in that order. It either returns a
 * full binding or throws, naming the first id that has no matching view.
 */
package com.zalnenix.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnenix.www.R;

public final class AutoupdateDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The lookups in bind use the ids, not these field names; for example tvMsg holds the view with
   * id tv_msg, and tvTitle holds the one with id tv_title.
   */
  @NonNull
  public final TextView tvBtn1;

  @NonNull
  public final TextView tvMsg;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView versionchecklibVersionDialogCommit;

  private AutoupdateDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView tvBtn1,
      @NonNull TextView tvMsg, @NonNull TextView tvTitle,
      @NonNull TextView versionchecklibVersionDialogCommit) {
    this.rootView = rootView;
    this.tvBtn1 = tvBtn1;
    this.tvMsg = tvMsg;
    this.tvTitle = tvTitle;
    this.versionchecklibVersionDialogCommit = versionchecklibVersionDialogCommit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AutoupdateDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AutoupdateDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater apply parent's layout params while
    // still returning the new root, which bind needs. addView then attaches it only on request.
    View root = inflater.inflate(R.layout.autoupdate_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AutoupdateDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If tv_msg is absent, the break leaves id at R.id.tv_msg, so tv_title and the commit view are
    // not searched and the message names tv_msg.
    missingId: {
      id = R.id.tvBtn1;
      TextView tvBtn1 = ViewBindings.findChildViewById(rootView, id);
      if (tvBtn1 == null) {
        break missingId;
      }

      id = R.id.tv_msg;
      TextView tvMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvMsg == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.versionchecklib_version_dialog_commit;
      TextView versionchecklibVersionDialogCommit = ViewBindings.findChildViewById(rootView, id);
      if (versionchecklibVersionDialogCommit == null) {
        break missingId;
      }

      return new AutoupdateDialogBinding((LinearLayout) rootView, tvBtn1, tvMsg, tvTitle,
          versionchecklibVersionDialogCommit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
