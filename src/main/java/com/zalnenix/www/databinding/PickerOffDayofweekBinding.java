/*
 * Binds the picker_off_dayofweek layout, a LinearLayout holding seven pairs of a SwitchButton and
 * a TextView, to fourteen typed fields. In each pair the two IDs share a day-name prefix, and the
 * TextView's ID adds a Text suffix. inflate creates the tree and passes its root to bind. bind
 * looks up the fourteen children by ID one after another and builds the binding only if none of
 * them is missing. The class holds no state besides these view references.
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

import com.kyleduo.switchbutton.SwitchButton;
import com.zalnenix.www.R;

public final class PickerOffDayofweekBinding implements ViewBinding {
  /**
   * Only reachable through getRoot, which returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchButton mFriDay;

  @NonNull
  public final TextView mFriDayText;

  @NonNull
  public final SwitchButton mMonDay;

  @NonNull
  public final TextView mMonDayText;

  @NonNull
  public final SwitchButton mSaturDay;

  @NonNull
  public final TextView mSaturDayText;

  @NonNull
  public final SwitchButton mSunDay;

  @NonNull
  public final TextView mSunDayText;

  @NonNull
  public final SwitchButton mThursDay;

  @NonNull
  public final TextView mThursDayText;

  @NonNull
  public final SwitchButton mTuesDay;

  @NonNull
  public final TextView mTuesDayText;

  @NonNull
  public final SwitchButton mWednesDay;

  @NonNull
  public final TextView mWednesDayText;

  /**
   * Takes fifteen parameters in the same order as bind's lookups: the root first, then each switch
   * followed by its text view. Because the constructor is private, every value has already been
   * null-checked by bind.
   */
  private PickerOffDayofweekBinding(@NonNull LinearLayout rootView, @NonNull SwitchButton mFriDay,
      @NonNull TextView mFriDayText, @NonNull SwitchButton mMonDay, @NonNull TextView mMonDayText,
      @NonNull SwitchButton mSaturDay, @NonNull TextView mSaturDayText,
      @NonNull SwitchButton mSunDay, @NonNull TextView mSunDayText,
      @NonNull SwitchButton mThursDay, @NonNull TextView mThursDayText,
      @NonNull SwitchButton mTuesDay, @NonNull TextView mTuesDayText,
      @NonNull SwitchButton mWednesDay, @NonNull TextView mWednesDayText) {
    this.rootView = rootView;
    this.mFriDay = mFriDay;
    this.mFriDayText = mFriDayText;
    this.mMonDay = mMonDay;
    this.mMonDayText = mMonDayText;
    this.mSaturDay = mSaturDay;
    this.mSaturDayText = mSaturDayText;
    this.mSunDay = mSunDay;
    this.mSunDayText = mSunDayText;
    this.mThursDay = mThursDay;
    this.mThursDayText = mThursDayText;
    this.mTuesDay = mTuesDay;
    this.mTuesDayText = mTuesDayText;
    this.mWednesDay = mWednesDay;
    this.mWednesDayText = mWednesDayText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PickerOffDayofweekBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PickerOffDayofweekBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent but is told not to attach; the root is added by hand below, which
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.picker_off_dayofweek, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind throws, a root that was already added to parent stays in it.
    return bind(root);
  }

  @NonNull
  public static PickerOffDayofweekBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and report its ID.
    int id;
    // Lookups follow alphabetical ID order, so Fri comes before Mon and Mon before Sat, and each
    // switch is checked before its text view. For example, if both mMonDayText and mSunDay are
    // absent, the block breaks at mMonDayText, the fourth lookup, and never searches for mSunDay.
    missingId: {
      id = R.id.mFriDay;
      // If a child with this ID is not a SwitchButton, this assignment throws ClassCastException
      // instead of breaking out of the block.
      SwitchButton mFriDay = ViewBindings.findChildViewById(rootView, id);
      if (mFriDay == null) {
        break missingId;
      }

      id = R.id.mFriDayText;
      TextView mFriDayText = ViewBindings.findChildViewById(rootView, id);
      if (mFriDayText == null) {
        break missingId;
      }

      id = R.id.mMonDay;
      SwitchButton mMonDay = ViewBindings.findChildViewById(rootView, id);
      if (mMonDay == null) {
        break missingId;
      }

      id = R.id.mMonDayText;
      TextView mMonDayText = ViewBindings.findChildViewById(rootView, id);
      if (mMonDayText == null) {
        break missingId;
      }

      id = R.id.mSaturDay;
      SwitchButton mSaturDay = ViewBindings.findChildViewById(rootView, id);
      if (mSaturDay == null) {
        break missingId;
      }

      id = R.id.mSaturDayText;
      TextView mSaturDayText = ViewBindings.findChildViewById(rootView, id);
      if (mSaturDayText == null) {
        break missingId;
      }

      id = R.id.mSunDay;
      SwitchButton mSunDay = ViewBindings.findChildViewById(rootView, id);
      if (mSunDay == null) {
        break missingId;
      }

      id = R.id.mSunDayText;
      TextView mSunDayText = ViewBindings.findChildViewById(rootView, id);
      if (mSunDayText == null) {
        break missingId;
      }

      id = R.id.mThursDay;
      SwitchButton mThursDay = ViewBindings.findChildViewById(rootView, id);
      if (mThursDay == null) {
        break missingId;
      }

      id = R.id.mThursDayText;
      TextView mThursDayText = ViewBindings.findChildViewById(rootView, id);
      if (mThursDayText == null) {
        break missingId;
      }

      id = R.id.mTuesDay;
      SwitchButton mTuesDay = ViewBindings.findChildViewById(rootView, id);
      if (mTuesDay == null) {
        break missingId;
      }

      id = R.id.mTuesDayText;
      TextView mTuesDayText = ViewBindings.findChildViewById(rootView, id);
      if (mTuesDayText == null) {
        break missingId;
      }

      id = R.id.mWednesDay;
      SwitchButton mWednesDay = ViewBindings.findChildViewById(rootView, id);
      if (mWednesDay == null) {
        break missingId;
      }

      id = R.id.mWednesDayText;
      TextView mWednesDayText = ViewBindings.findChildViewById(rootView, id);
      if (mWednesDayText == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout or a subclass of it. The arguments are passed in the
      // constructor's parameter order, which is also the lookup order.
      return new PickerOffDayofweekBinding((LinearLayout) rootView, mFriDay, mFriDayText, mMonDay,
          mMonDayText, mSaturDay, mSaturDayText, mSunDay, mSunDayText, mThursDay, mThursDayText,
          mTuesDay, mTuesDayText, mWednesDay, mWednesDayText);
    }
    // Reached only by a break, so id names the first child that was not found, in package:id/name
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
