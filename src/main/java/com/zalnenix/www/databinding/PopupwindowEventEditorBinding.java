/*
 * Binds the event editor layout, R.layout.popupwindow_event_editor, to typed fields: buttons, text
 * views, a check box, an EditText, containers and three SwitchButton toggles from a third-party
 * library. inflate builds the layout without attaching it to a parent, attaches it by hand if
 * asked, and then calls bind. bind finds each of the twenty children by id in a fixed order, casts
 * the root to LinearLayout, and returns a binding whose fields are all non-null. If any child is
 * missing, bind throws an exception that names the first missing id.
 */
package com.zalnenix.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.kyleduo.switchbutton.SwitchButton;
import com.zalnenix.www.R;

/**
 * Instances are immutable; every public field is final and set only through the private
 * constructor that bind calls.
 */
public final class PopupwindowEventEditorBinding implements ViewBinding {
  /**
   * Typed LinearLayout because bind casts the given root to that type; a layout with a different
   * root type cannot be bound.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton mBack;

  @NonNull
  public final ImageButton mDeleteEvent;

  @NonNull
  public final TextView mEditorTitleText;

  @NonNull
  public final RelativeLayout mEndTime;

  @NonNull
  public final TextView mEndTimeText;

  @NonNull
  public final TextView mEndTimeTitle;

  @NonNull
  public final CheckBox mEventComplete;

  @NonNull
  public final EditText mEventEditor;

  @NonNull
  public final Button mEventOk;

  /**
   * The three SwitchButton fields come from a third-party switch widget, so the layout must
   * declare that exact class under these ids for the casts in bind to succeed.
   */
  @NonNull
  public final SwitchButton mEventReminder;

  @NonNull
  public final ImageButton mEventTextColor;

  @NonNull
  public final SwitchButton mLunarRepeat;

  @NonNull
  public final LinearLayoutCompat mLunarRepeatItem;

  @NonNull
  public final TextView mReminderDay;

  @NonNull
  public final TextView mReminderTime;

  @NonNull
  public final LinearLayoutCompat mReminderView;

  @NonNull
  public final TextView mRepeatText;

  @NonNull
  public final RelativeLayout mRepeatType;

  @NonNull
  public final SwitchButton mWechatReminder;

  @NonNull
  public final LinearLayoutCompat mWechatReminderItem;

  /**
   * Private, so only bind, after every lookup has returned a non-null view, can create an
   * instance.
   */
  private PopupwindowEventEditorBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton mBack, @NonNull ImageButton mDeleteEvent,
      @NonNull TextView mEditorTitleText, @NonNull RelativeLayout mEndTime,
      @NonNull TextView mEndTimeText, @NonNull TextView mEndTimeTitle,
      @NonNull CheckBox mEventComplete, @NonNull EditText mEventEditor, @NonNull Button mEventOk,
      @NonNull SwitchButton mEventReminder, @NonNull ImageButton mEventTextColor,
      @NonNull SwitchButton mLunarRepeat, @NonNull LinearLayoutCompat mLunarRepeatItem,
      @NonNull TextView mReminderDay, @NonNull TextView mReminderTime,
      @NonNull LinearLayoutCompat mReminderView, @NonNull TextView mRepeatText,
      @NonNull RelativeLayout mRepeatType, @NonNull SwitchButton mWechatReminder,
      @NonNull LinearLayoutCompat mWechatReminderItem) {
    this.rootView = rootView;
    this.mBack = mBack;
    this.mDeleteEvent = mDeleteEvent;
    this.mEditorTitleText = mEditorTitleText;
    this.mEndTime = mEndTime;
    this.mEndTimeText = mEndTimeText;
    this.mEndTimeTitle = mEndTimeTitle;
    this.mEventComplete = mEventComplete;
    this.mEventEditor = mEventEditor;
    this.mEventOk = mEventOk;
    this.mEventReminder = mEventReminder;
    this.mEventTextColor = mEventTextColor;
    this.mLunarRepeat = mLunarRepeat;
    this.mLunarRepeatItem = mLunarRepeatItem;
    this.mReminderDay = mReminderDay;
    this.mReminderTime = mReminderTime;
    this.mReminderView = mReminderView;
    this.mRepeatText = mRepeatText;
    this.mRepeatType = mRepeatType;
    this.mWechatReminder = mWechatReminder;
    this.mWechatReminderItem = mWechatReminderItem;
  }

  /**
   * Returns the root that bind cast, the same view the inflate methods passed to bind.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The root is left without a parent, so the caller must attach it wherever the editor is shown.
   */
  @NonNull
  public static PopupwindowEventEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupwindowEventEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater returns the layout root instead of parent, which is
    // the view bind must search; parent is still used for the root's layout params.
    View root = inflater.inflate(R.layout.popupwindow_event_editor, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; with a null parent this call
      // throws.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches below rootView for each id in the order written, stopping at the first failure;
   * nothing is returned unless all twenty children are found.
   */
  @NonNull
  public static PopupwindowEventEditorBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out to the error below.
    int id;
    missingId: {
      // id is updated before every lookup, so after a break it names exactly the view that was not
      // found.
      id = R.id.mBack;
      ImageButton mBack = ViewBindings.findChildViewById(rootView, id);
      if (mBack == null) {
        break missingId;
      }

      id = R.id.mDeleteEvent;
      ImageButton mDeleteEvent = ViewBindings.findChildViewById(rootView, id);
      if (mDeleteEvent == null) {
        break missingId;
      }

      id = R.id.mEditorTitleText;
      TextView mEditorTitleText = ViewBindings.findChildViewById(rootView, id);
      if (mEditorTitleText == null) {
        break missingId;
      }

      id = R.id.mEndTime;
      RelativeLayout mEndTime = ViewBindings.findChildViewById(rootView, id);
      if (mEndTime == null) {
        break missingId;
      }

      id = R.id.mEndTimeText;
      TextView mEndTimeText = ViewBindings.findChildViewById(rootView, id);
      if (mEndTimeText == null) {
        break missingId;
      }

      id = R.id.mEndTimeTitle;
      TextView mEndTimeTitle = ViewBindings.findChildViewById(rootView, id);
      if (mEndTimeTitle == null) {
        break missingId;
      }

      id = R.id.mEventComplete;
      CheckBox mEventComplete = ViewBindings.findChildViewById(rootView, id);
      if (mEventComplete == null) {
        break missingId;
      }

      id = R.id.mEventEditor;
      EditText mEventEditor = ViewBindings.findChildViewById(rootView, id);
      if (mEventEditor == null) {
        break missingId;
      }

      id = R.id.mEventOk;
      Button mEventOk = ViewBindings.findChildViewById(rootView, id);
      if (mEventOk == null) {
        break missingId;
      }

      // The result is cast to SwitchButton; a view of another class under this id throws
      // ClassCastException instead of the missing-view error.
      id = R.id.mEventReminder;
      SwitchButton mEventReminder = ViewBindings.findChildViewById(rootView, id);
      if (mEventReminder == null) {
        break missingId;
      }

      id = R.id.mEventTextColor;
      ImageButton mEventTextColor = ViewBindings.findChildViewById(rootView, id);
      if (mEventTextColor == null) {
        break missingId;
      }

      id = R.id.mLunarRepeat;
      SwitchButton mLunarRepeat = ViewBindings.findChildViewById(rootView, id);
      if (mLunarRepeat == null) {
        break missingId;
      }

      id = R.id.mLunarRepeatItem;
      LinearLayoutCompat mLunarRepeatItem = ViewBindings.findChildViewById(rootView, id);
      if (mLunarRepeatItem == null) {
        break missingId;
      }

      id = R.id.mReminderDay;
      TextView mReminderDay = ViewBindings.findChildViewById(rootView, id);
      if (mReminderDay == null) {
        break missingId;
      }

      id = R.id.mReminderTime;
      TextView mReminderTime = ViewBindings.findChildViewById(rootView, id);
      if (mReminderTime == null) {
        break missingId;
      }

      id = R.id.mReminderView;
      LinearLayoutCompat mReminderView = ViewBindings.findChildViewById(rootView, id);
      if (mReminderView == null) {
        break missingId;
      }

      id = R.id.mRepeatText;
      TextView mRepeatText = ViewBindings.findChildViewById(rootView, id);
      if (mRepeatText == null) {
        break missingId;
      }

      id = R.id.mRepeatType;
      RelativeLayout mRepeatType = ViewBindings.findChildViewById(rootView, id);
      if (mRepeatType == null) {
        break missingId;
      }

      id = R.id.mWechatReminder;
      SwitchButton mWechatReminder = ViewBindings.findChildViewById(rootView, id);
      if (mWechatReminder == null) {
        break missingId;
      }

      // This is the last lookup; if it succeeds, the cast and constructor call below are the only
      // steps left.
      id = R.id.mWechatReminderItem;
      LinearLayoutCompat mWechatReminderItem = ViewBindings.findChildViewById(rootView, id);
      if (mWechatReminderItem == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all lookups, so a missing child is
      // reported before a wrong root type.
      return new PopupwindowEventEditorBinding((LinearLayout) rootView, mBack, mDeleteEvent,
          mEditorTitleText, mEndTime, mEndTimeText, mEndTimeTitle, mEventComplete, mEventEditor,
          mEventOk, mEventReminder, mEventTextColor, mLunarRepeat, mLunarRepeatItem, mReminderDay,
          mReminderTime, mReminderView, mRepeatText, mRepeatType, mWechatReminder,
          mWechatReminderItem);
    }
    // getResourceName yields the full "package:id/entry" name, e.g. com.zalnenix.www:id/mEventOk.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException with the resource name attached, so a layout that lacks a
    // required id fails at bind time rather than when the view is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
