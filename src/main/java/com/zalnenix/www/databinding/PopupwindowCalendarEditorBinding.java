/*
 * Binds the views of the calendar editor layout, R.layout.popupwindow_calendar_editor, to typed
 * final fields. inflate builds that layout, and bind then finds thirteen children by id in a fixed
 * order and throws on the first one it cannot find. One field, mFrameLayout, is not looked up at
 * all: bind sets it from the root itself. A returned binding always holds non-null views that stay
 * the same for its lifetime.
 */
package com.zalnenix.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnenix.www.R;

public final class PopupwindowCalendarEditorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton mBkgndColor;

  @NonNull
  public final ImageButton mEditorClose;

  @NonNull
  public final AppCompatEditText mEditorContent;

  @NonNull
  public final LinearLayoutCompat mEditorContentContainer;

  @NonNull
  public final LinearLayoutCompat mEditorEventContainer;

  @NonNull
  public final View mEditorEventSpliter;

  @NonNull
  public final Button mEditorOk;

  @NonNull
  public final TextView mEditorTitleText;

  /**
   * Holds the same object as rootView, so getRoot() and mFrameLayout are interchangeable and both
   * refer to the top LinearLayout.
   */
  @NonNull
  public final LinearLayout mFrameLayout;

  @NonNull
  public final ImageButton mHideKeyboard;

  @NonNull
  public final ImageButton mHistory;

  @NonNull
  public final ImageButton mRepeatTask;

  @NonNull
  public final ImageButton mTaskComplete;

  @NonNull
  public final ImageButton mTextColor;

  /**
   * Private, so instances come only from bind, which passes rootView into both rootView and
   * mFrameLayout.
   */
  private PopupwindowCalendarEditorBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton mBkgndColor, @NonNull ImageButton mEditorClose,
      @NonNull AppCompatEditText mEditorContent, @NonNull LinearLayoutCompat mEditorContentContainer,
      @NonNull LinearLayoutCompat mEditorEventContainer, @NonNull View mEditorEventSpliter,
      @NonNull Button mEditorOk, @NonNull TextView mEditorTitleText,
      @NonNull LinearLayout mFrameLayout, @NonNull ImageButton mHideKeyboard,
      @NonNull ImageButton mHistory, @NonNull ImageButton mRepeatTask,
      @NonNull ImageButton mTaskComplete, @NonNull ImageButton mTextColor) {
    this.rootView = rootView;
    this.mBkgndColor = mBkgndColor;
    this.mEditorClose = mEditorClose;
    this.mEditorContent = mEditorContent;
    this.mEditorContentContainer = mEditorContentContainer;
    this.mEditorEventContainer = mEditorEventContainer;
    this.mEditorEventSpliter = mEditorEventSpliter;
    this.mEditorOk = mEditorOk;
    this.mEditorTitleText = mEditorTitleText;
    this.mFrameLayout = mFrameLayout;
    this.mHideKeyboard = mHideKeyboard;
    this.mHistory = mHistory;
    this.mRepeatTask = mRepeatTask;
    this.mTaskComplete = mTaskComplete;
    this.mTextColor = mTextColor;
  }

  /**
   * Returns the LinearLayout root that bind received, which is also the view held in mFrameLayout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false for attach, so the caller must add the root to a container
   * itself.
   */
  @NonNull
  public static PopupwindowCalendarEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupwindowCalendarEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root itself; if true were passed, the
    // result would be parent, and bind would search the wrong view.
    View root = inflater.inflate(R.layout.popupwindow_calendar_editor, parent, false);
    // parent must be non-null whenever attachToParent is true, since it is used directly here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order below, so when several ids are missing, the exception names the first
   * one in that order.
   */
  @NonNull
  public static PopupwindowCalendarEditorBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out to the error below.
    int id;
    missingId: {
      // Each lookup's result is cast to the declared field type, so an id bound to another view
      // class throws ClassCastException rather than the missing-view error.
      id = R.id.mBkgndColor;
      ImageButton mBkgndColor = ViewBindings.findChildViewById(rootView, id);
      if (mBkgndColor == null) {
        break missingId;
      }

      id = R.id.mEditorClose;
      ImageButton mEditorClose = ViewBindings.findChildViewById(rootView, id);
      if (mEditorClose == null) {
        break missingId;
      }

      id = R.id.mEditorContent;
      AppCompatEditText mEditorContent = ViewBindings.findChildViewById(rootView, id);
      if (mEditorContent == null) {
        break missingId;
      }

      id = R.id.mEditorContentContainer;
      LinearLayoutCompat mEditorContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (mEditorContentContainer == null) {
        break missingId;
      }

      id = R.id.mEditorEventContainer;
      LinearLayoutCompat mEditorEventContainer = ViewBindings.findChildViewById(rootView, id);
      if (mEditorEventContainer == null) {
        break missingId;
      }

      id = R.id.mEditorEventSpliter;
      View mEditorEventSpliter = ViewBindings.findChildViewById(rootView, id);
      if (mEditorEventSpliter == null) {
        break missingId;
      }

      id = R.id.mEditorOk;
      Button mEditorOk = ViewBindings.findChildViewById(rootView, id);
      if (mEditorOk == null) {
        break missingId;
      }

      id = R.id.mEditorTitleText;
      TextView mEditorTitleText = ViewBindings.findChildViewById(rootView, id);
      if (mEditorTitleText == null) {
        break missingId;
      }

      // Not looked up: the root itself is cast to LinearLayout, so a root of any other type throws
      // ClassCastException here, after the eight lookups above have succeeded.
      LinearLayout mFrameLayout = (LinearLayout) rootView;

      id = R.id.mHideKeyboard;
      ImageButton mHideKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (mHideKeyboard == null) {
        break missingId;
      }

      id = R.id.mHistory;
      ImageButton mHistory = ViewBindings.findChildViewById(rootView, id);
      if (mHistory == null) {
        break missingId;
      }

      id = R.id.mRepeatTask;
      ImageButton mRepeatTask = ViewBindings.findChildViewById(rootView, id);
      if (mRepeatTask == null) {
        break missingId;
      }

      id = R.id.mTaskComplete;
      ImageButton mTaskComplete = ViewBindings.findChildViewById(rootView, id);
      if (mTaskComplete == null) {
        break missingId;
      }

      id = R.id.mTextColor;
      ImageButton mTextColor = ViewBindings.findChildViewById(rootView, id);
      if (mTextColor == null) {
        break missingId;
      }

      // rootView is passed here a second time, already cast, so both fields end up pointing to one
      // view.
      return new PopupwindowCalendarEditorBinding((LinearLayout) rootView, mBkgndColor,
          mEditorClose, mEditorContent, mEditorContentContainer, mEditorEventContainer,
          mEditorEventSpliter, mEditorOk, mEditorTitleText, mFrameLayout, mHideKeyboard, mHistory,
          mRepeatTask, mTaskComplete, mTextColor);
    }
    // id still holds the lookup that failed, so getResourceName turns it into the full name used
    // in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
