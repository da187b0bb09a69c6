/*
 * Gives callers typed access to the root LinearLayout and two image buttons of the
 * popupwindow_newphone_user layout. inflate builds the tree and hands it to bind, which checks
 * that both buttons exist. The root is exposed twice, as getRoot() and as mFrameLayout.
 */
package com.zalnenix.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnenix.www.R;

public final class PopupwindowNewphoneUserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout mFrameLayout;

  @NonNull
  public final ImageButton mNewPhoneUserClose;

  @NonNull
  public final ImageButton mNewPhoneUserOk;

  private PopupwindowNewphoneUserBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout mFrameLayout, @NonNull ImageButton mNewPhoneUserClose,
      @NonNull ImageButton mNewPhoneUserOk) {
    this.rootView = rootView;
    this.mFrameLayout = mFrameLayout;
    this.mNewPhoneUserClose = mNewPhoneUserClose;
    this.mNewPhoneUserOk = mNewPhoneUserOk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupwindowNewphoneUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupwindowNewphoneUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popupwindow_newphone_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupwindowNewphoneUserBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root view doubles as the frame layout
      LinearLayout mFrameLayout = (LinearLayout) rootView;

      // Only the two buttons are searched. findChildViewById never matches the root, so the frame
      // layout cannot be found by id and is taken from the earlier cast.
      id = R.id.mNewPhoneUserClose;
      ImageButton mNewPhoneUserClose = ViewBindings.findChildViewById(rootView, id);
      if (mNewPhoneUserClose == null) {
        break missingId;
      }

      id = R.id.mNewPhoneUserOk;
      ImageButton mNewPhoneUserOk = ViewBindings.findChildViewById(rootView, id);
      if (mNewPhoneUserOk == null) {
        break missingId;
      }

      // The same LinearLayout is passed twice, so getRoot() and mFrameLayout return one identical
      // reference.
      return new PopupwindowNewphoneUserBinding(mFrameLayout, mFrameLayout,
          mNewPhoneUserClose, mNewPhoneUserOk);
    }
    // Runs only after a break, when id still holds the failed lookup: either
    // R.id.mNewPhoneUserClose or R.id.mNewPhoneUserOk.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
