/*
 * Binds the activity_calendar_editor layout, whose root is a plain LinearLayout, to ten typed
 * child views: seven ImageButtons, an AppCompatEditText, a LinearLayoutCompat and a TextView.
 * Inflation passes the new root to bind, which resolves the ten ids in sequence and constructs the
 * object only when all of them resolve. The first id that fails ends the search with a
 * NullPointerException that names it. The references are final, so one binding stays tied to one
 * inflated tree.
 */
package com.zalnenix.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class ActivityCalendarEditorBinding implements ViewBinding {
  /**
   * Unlike the roots of the other bindings here, this root is a LinearLayout, which matches the
   * cast in bind; getRoot exposes it with the same type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton mBkgndColor;

  @NonNull
  public final ImageButton mEditorClose;

  @NonNull
  public final AppCompatEditText mEditorContent;

  /**
   * This container is found inside the root rather than being the root, so it is looked up by id
   * like the other children.
   */
  @NonNull
  public final LinearLayoutCompat mEditorContentContainer;

  @NonNull
  public final TextView mEditorTitleText;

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

  private ActivityCalendarEditorBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton mBkgndColor, @NonNull ImageButton mEditorClose,
      @NonNull AppCompatEditText mEditorContent,
      @NonNull LinearLayoutCompat mEditorContentContainer, @NonNull TextView mEditorTitleText,
      @NonNull ImageButton mHideKeyboard, @NonNull ImageButton mHistory,
      @NonNull ImageButton mRepeatTask, @NonNull ImageButton mTaskComplete,
      @NonNull ImageButton mTextColor) {
    this.rootView = rootView;
    this.mBkgndColor = mBkgndColor;
    this.mEditorClose = mEditorClose;
    this.mEditorContent = mEditorContent;
    this.mEditorContentContainer = mEditorContentContainer;
    this.mEditorTitleText = mEditorTitleText;
    this.mHideKeyboard = mHideKeyboard;
    this.mHistory = mHistory;
    this.mRepeatTask = mRepeatTask;
    this.mTaskComplete = mTaskComplete;
    this.mTextColor = mTextColor;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCalendarEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCalendarEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the layout's root instead of parent; the parent
    // only shapes the layout params.
    View root = inflater.inflate(R.layout.activity_calendar_editor, parent, false);
    // The root is added before bind runs, so if bind then throws, the parent still holds the view.
    // A null parent with a true flag throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCalendarEditorBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // The ten lookups follow the order of the fields, and a null result breaks to the throw below.
    // For instance, with mHistory missing, six lookups pass, the seventh sets id to R.id.mHistory,
    // and the last three are skipped.
    missingId: {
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
      // The result is cast to the variable's type, so a view with this id of another class throws
      // ClassCastException instead of yielding null.
      AppCompatEditText mEditorContent = ViewBindings.findChildViewById(rootView, id);
      if (mEditorContent == null) {
        break missingId;
      }

      id = R.id.mEditorContentContainer;
      LinearLayoutCompat mEditorContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (mEditorContentContainer == null) {
        break missingId;
      }

      id = R.id.mEditorTitleText;
      TextView mEditorTitleText = ViewBindings.findChildViewById(rootView, id);
      if (mEditorTitleText == null) {
        break missingId;
      }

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

      // Reached only when all ten lookups returned views; the cast matches the LinearLayout type
      // of the root.
      return new ActivityCalendarEditorBinding((LinearLayout) rootView, mBkgndColor, mEditorClose,
          mEditorContent, mEditorContentContainer, mEditorTitleText, mHideKeyboard, mHistory,
          mRepeatTask, mTaskComplete, mTextColor);
    }
    // Only a break lands here. getResourceName turns the last id tried into its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
