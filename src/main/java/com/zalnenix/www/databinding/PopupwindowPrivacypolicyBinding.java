/*
 * Gives callers typed access to the privacy-policy popup's root, two buttons and two text views.
 * Both inflate overloads build the tree from R.layout.popupwindow_privacypolicy and pass it to
 * bind. bind resolves each child by id in field order and reuses the root as mFrameLayout. If any
 * required child is absent, bind throws, naming that child's resource.
 */
package com.zalnenix.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnenix.www.R;

public final class PopupwindowPrivacypolicyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button mCancel;

  @NonNull
  public final TextView mContentText;

  @NonNull
  public final TextView mEditorTitleText;

  @NonNull
  public final LinearLayout mFrameLayout;

  @NonNull
  public final Button mOk;

  private PopupwindowPrivacypolicyBinding(@NonNull LinearLayout rootView, @NonNull Button mCancel,
      @NonNull TextView mContentText, @NonNull TextView mEditorTitleText,
      @NonNull LinearLayout mFrameLayout, @NonNull Button mOk) {
    this.rootView = rootView;
    this.mCancel = mCancel;
    this.mContentText = mContentText;
    this.mEditorTitleText = mEditorTitleText;
    this.mFrameLayout = mFrameLayout;
    this.mOk = mOk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupwindowPrivacypolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupwindowPrivacypolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding afterwards keeps the returned view as the inflated
    // root, so bind receives the layout's own top view rather than parent.
    View root = inflater.inflate(R.layout.popupwindow_privacypolicy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupwindowPrivacypolicyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.mCancel;
      Button mCancel = ViewBindings.findChildViewById(rootView, id);
      if (mCancel == null) {
        break missingId;
      }

      id = R.id.mContentText;
      TextView mContentText = ViewBindings.findChildViewById(rootView, id);
      if (mContentText == null) {
        break missingId;
      }

      id = R.id.mEditorTitleText;
      TextView mEditorTitleText = ViewBindings.findChildViewById(rootView, id);
      if (mEditorTitleText == null) {
        break missingId;
      }

      // The root itself serves as mFrameLayout, so this step needs no lookup and leaves id
      // untouched. A failed mOk lookup below still reports R.id.mOk.
      LinearLayout mFrameLayout = (LinearLayout) rootView;

      id = R.id.mOk;
      Button mOk = ViewBindings.findChildViewById(rootView, id);
      if (mOk == null) {
        break missingId;
      }

      // rootView and mFrameLayout are the same object here. A root that is not a LinearLayout has
      // already thrown ClassCastException at the earlier cast.
      return new PopupwindowPrivacypolicyBinding((LinearLayout) rootView, mCancel, mContentText,
          mEditorTitleText, mFrameLayout, mOk);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
