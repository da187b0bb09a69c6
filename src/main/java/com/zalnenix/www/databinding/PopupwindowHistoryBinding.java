/*
 * Gives callers typed access to the history popup's root LinearLayout and eight child views. Both
 * inflate overloads build the tree from R.layout.popupwindow_history and then pass it to bind.
 * bind is also the entry point for a tree that already exists. It looks up every child by id and
 * throws before any object is built if one is missing. All fields are final, so a binding is a
 * fixed set of references into one view tree and holds no other state.
 */
package com.zalnenix.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnenix.www.R;

public final class PopupwindowHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton mBack;

  @NonNull
  public final ImageButton mDeleteHistory;

  @NonNull
  public final ImageView mHistoryImageTip;

  @NonNull
  public final LinearLayoutCompat mHistoryInfo;

  @NonNull
  public final ListView mHistoryList;

  @NonNull
  public final TextView mHistoryTip;

  @NonNull
  public final ImageView mLoading;

  @NonNull
  public final Button mUpgradeButton;

  private PopupwindowHistoryBinding(@NonNull LinearLayout rootView, @NonNull ImageButton mBack,
      @NonNull ImageButton mDeleteHistory, @NonNull ImageView mHistoryImageTip,
      @NonNull LinearLayoutCompat mHistoryInfo, @NonNull ListView mHistoryList,
      @NonNull TextView mHistoryTip, @NonNull ImageView mLoading, @NonNull Button mUpgradeButton) {
    this.rootView = rootView;
    this.mBack = mBack;
    this.mDeleteHistory = mDeleteHistory;
    this.mHistoryImageTip = mHistoryImageTip;
    this.mHistoryInfo = mHistoryInfo;
    this.mHistoryList = mHistoryList;
    this.mHistoryTip = mHistoryTip;
    this.mLoading = mLoading;
    this.mUpgradeButton = mUpgradeButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupwindowHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupwindowHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the view below makes inflate return the inflated root rather than
    // the parent, while a non-null parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.popupwindow_history, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupwindowHistoryBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. When a lookup fails, the break leaves id set to that
    // lookup, so the exception names the first missing view.
    int id;
    missingId: {
      id = R.id.mBack;
      // findChildViewById searches only below rootView, not rootView itself. A null result is the
      // signal to break.
      ImageButton mBack = ViewBindings.findChildViewById(rootView, id);
      if (mBack == null) {
        break missingId;
      }

      id = R.id.mDeleteHistory;
      ImageButton mDeleteHistory = ViewBindings.findChildViewById(rootView, id);
      if (mDeleteHistory == null) {
        break missingId;
      }

      id = R.id.mHistoryImageTip;
      ImageView mHistoryImageTip = ViewBindings.findChildViewById(rootView, id);
      if (mHistoryImageTip == null) {
        break missingId;
      }

      id = R.id.mHistoryInfo;
      LinearLayoutCompat mHistoryInfo = ViewBindings.findChildViewById(rootView, id);
      if (mHistoryInfo == null) {
        break missingId;
      }

      id = R.id.mHistoryList;
      ListView mHistoryList = ViewBindings.findChildViewById(rootView, id);
      if (mHistoryList == null) {
        break missingId;
      }

      id = R.id.mHistoryTip;
      TextView mHistoryTip = ViewBindings.findChildViewById(rootView, id);
      if (mHistoryTip == null) {
        break missingId;
      }

      id = R.id.mLoading;
      ImageView mLoading = ViewBindings.findChildViewById(rootView, id);
      if (mLoading == null) {
        break missingId;
      }

      id = R.id.mUpgradeButton;
      Button mUpgradeButton = ViewBindings.findChildViewById(rootView, id);
      if (mUpgradeButton == null) {
        break missingId;
      }

      return new PopupwindowHistoryBinding((LinearLayout) rootView, mBack, mDeleteHistory,
          mHistoryImageTip, mHistoryInfo, mHistoryList, mHistoryTip, mLoading, mUpgradeButton);
    }
    // Reached only through a break. For example, if only mHistoryList is absent, id equals
    // R.id.mHistoryList and the message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
