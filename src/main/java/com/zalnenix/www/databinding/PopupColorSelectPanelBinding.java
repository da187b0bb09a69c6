/*
 * Looks up the color-picker panel's child views and holds them in final fields, so callers reach
 * each view directly instead of calling findViewById again. Callers get an instance in one of two
 * ways: inflate builds the layout R.layout.popup_color_select_panel and then hands its root to
 * bind, or they call bind themselves on a hierarchy they already have. bind checks the children
 * one at a time, in a fixed order, and fails on the first missing one. Once an instance exists,
 * every field is non-null and holds the same view for the life of the binding.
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
import com.zalnenix.www.ui.editor.ColorSelectItemView;

/**
 * Each instance is fixed at construction, with no setters, and getRoot returns the LinearLayout at
 * the top of the layout.
 */
public final class PopupColorSelectPanelBinding implements ViewBinding {
  /**
   * bind casts the root it is given to LinearLayout, so a layout whose root is some other type
   * throws ClassCastException before any instance is made.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Unlike the other seventeen color cells, this one is typed as plain View, so callers need a
   * cast before they can use any ColorSelectItemView method on it.
   */
  @NonNull
  public final View mColorSelect11;

  /**
   * This field and the remaining cells, with ids from mColorSelect_1_2 to mColorSelect_3_6, are
   * all typed ColorSelectItemView, so bind throws ClassCastException if the layout puts any other
   * view class under one of those ids.
   */
  @NonNull
  public final ColorSelectItemView mColorSelect12;

  @NonNull
  public final ColorSelectItemView mColorSelect13;

  @NonNull
  public final ColorSelectItemView mColorSelect14;

  @NonNull
  public final ColorSelectItemView mColorSelect15;

  @NonNull
  public final ColorSelectItemView mColorSelect16;

  @NonNull
  public final ColorSelectItemView mColorSelect21;

  @NonNull
  public final ColorSelectItemView mColorSelect22;

  @NonNull
  public final ColorSelectItemView mColorSelect23;

  @NonNull
  public final ColorSelectItemView mColorSelect24;

  @NonNull
  public final ColorSelectItemView mColorSelect25;

  @NonNull
  public final ColorSelectItemView mColorSelect26;

  @NonNull
  public final ColorSelectItemView mColorSelect31;

  @NonNull
  public final ColorSelectItemView mColorSelect32;

  @NonNull
  public final ColorSelectItemView mColorSelect33;

  @NonNull
  public final ColorSelectItemView mColorSelect34;

  @NonNull
  public final ColorSelectItemView mColorSelect35;

  @NonNull
  public final ColorSelectItemView mColorSelect36;

  /**
   * The title is the last child that bind looks up, so a layout that lacks only this view still
   * reports it by name.
   */
  @NonNull
  public final TextView mColorSelectTitle;

  /**
   * The constructor is private, so bind is the only way to get an instance, and it passes views
   * only after each one was found to be non-null.
   */
  private PopupColorSelectPanelBinding(@NonNull LinearLayout rootView, @NonNull View mColorSelect11,
      @NonNull ColorSelectItemView mColorSelect12, @NonNull ColorSelectItemView mColorSelect13,
      @NonNull ColorSelectItemView mColorSelect14, @NonNull ColorSelectItemView mColorSelect15,
      @NonNull ColorSelectItemView mColorSelect16, @NonNull ColorSelectItemView mColorSelect21,
      @NonNull ColorSelectItemView mColorSelect22, @NonNull ColorSelectItemView mColorSelect23,
      @NonNull ColorSelectItemView mColorSelect24, @NonNull ColorSelectItemView mColorSelect25,
      @NonNull ColorSelectItemView mColorSelect26, @NonNull ColorSelectItemView mColorSelect31,
      @NonNull ColorSelectItemView mColorSelect32, @NonNull ColorSelectItemView mColorSelect33,
      @NonNull ColorSelectItemView mColorSelect34, @NonNull ColorSelectItemView mColorSelect35,
      @NonNull ColorSelectItemView mColorSelect36, @NonNull TextView mColorSelectTitle) {
    this.rootView = rootView;
    this.mColorSelect11 = mColorSelect11;
    this.mColorSelect12 = mColorSelect12;
    this.mColorSelect13 = mColorSelect13;
    this.mColorSelect14 = mColorSelect14;
    this.mColorSelect15 = mColorSelect15;
    this.mColorSelect16 = mColorSelect16;
    this.mColorSelect21 = mColorSelect21;
    this.mColorSelect22 = mColorSelect22;
    this.mColorSelect23 = mColorSelect23;
    this.mColorSelect24 = mColorSelect24;
    this.mColorSelect25 = mColorSelect25;
    this.mColorSelect26 = mColorSelect26;
    this.mColorSelect31 = mColorSelect31;
    this.mColorSelect32 = mColorSelect32;
    this.mColorSelect33 = mColorSelect33;
    this.mColorSelect34 = mColorSelect34;
    this.mColorSelect35 = mColorSelect35;
    this.mColorSelect36 = mColorSelect36;
    this.mColorSelectTitle = mColorSelectTitle;
  }

  /**
   * Returns the root exactly as bind received it; the inflate methods do not wrap or replace it.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach, so the root has no layout params from any container
   * until the caller adds it to one.
   */
  @NonNull
  public static PopupColorSelectPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the root is added with
   * parent.addView.
   */
  @NonNull
  public static PopupColorSelectPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToRoot as false makes the inflater return the new layout root rather than
    // parent, which is what bind needs, while parent still supplies the layout params for that
    // root.
    View root = inflater.inflate(R.layout.popup_color_select_panel, parent, false);
    // The root is added by hand after inflation, so the returned binding always wraps the inflated
    // root and never the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds the children under rootView without inflating anything, so it also works on a hierarchy
   * inflated somewhere else, as long as every id below is present.
   */
  @NonNull
  public static PopupColorSelectPanelBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out to the error below.
    int id;
    // The labeled block lets each failed lookup jump straight to the error path with one break
    // while id still holds the failing lookup; for example, if mColorSelect_1_3 is missing, 1_1
    // and 1_2 pass, id is left at R.id.mColorSelect_1_3, and only that id is named in the
    // exception.
    missingId: {
      // id is assigned before each lookup so that the value the error path reads is always the id
      // of the lookup that just failed.
      id = R.id.mColorSelect_1_1;
      View mColorSelect11 = ViewBindings.findChildViewById(rootView, id);
      if (mColorSelect11 == null) {
        break missingId;
      }

      id = R.id.mColorSelect_1_2;
      ColorSelectItemView mColorSelect12 = ViewBindings.findChildViewById(rootView, id);
      if (mColorSelect12 == null) {
        break missingId;
      }

      id = R.id.mColorSelect_1_3;
      ColorSelectItemView mColorSelect13 = ViewBindings.findChildViewById(rootView, id);
      if (mColorSelect13 == null) {
        break missingId;
      }

      id = R.id.mColorSelect_1_4;
      ColorSelectItemView mColorSelect14 = ViewBindings.findChildViewById(rootView, id);
      if (mColorSelect14 == null) {
        break missingId;
      }

      id = R.id.mColorSelect_1_5;
      ColorSelectItemView mColorSelect15 = ViewBindings.findChildViewById(rootView, id);
      if (mColorSelect15 == null) {
        break missingId;
      }

      id = R.id.mColorSelect_1_6;
      ColorSelectItemView mColorSelect16 = ViewBindings.findChildViewById(rootView, id);
      if (mColorSelect16 == null) {
        break missingId;
      }

      id = R.id.mColorSelect_2_1;
      ColorSelectItemView mColorSelect21 = ViewBindings.findChildViewById(rootView, id);
      if (mColorSelect21 == null) {
        break missingId;
      }

      id = R.id.mColorSelect_2_2;
      ColorSelectItemView mColorSelect22 = ViewBindings.findChildViewById(rootView, id);
      if (mColorSelect22 == null) {
        break missingId;
      }

      id = R.id.mColorSelect_2_3;
      ColorSelectItemView mColorSelect23 = ViewBindings.findChildViewById(rootView, id);
      if (mColorSelect23 == null) {
        break missingId;
      }

      id = R.id.mColorSelect_2_4;
      ColorSelectItemView mColorSelect24 = ViewBindings.findChildViewById(rootView, id);
      if (mColorSelect24 == null) {
        break missingId;
      }

      id = R.id.mColorSelect_2_5;
      ColorSelectItemView mColorSelect25 = ViewBindings.findChildViewById(rootView, id);
      if (mColorSelect25 == null) {
        break missingId;
      }

      id = R.id.mColorSelect_2_6;
      ColorSelectItemView mColorSelect26 = ViewBindings.findChildViewById(rootView, id);
      if (mColorSelect26 == null) {
        break missingId;
      }

      id = R.id.mColorSelect_3_1;
      ColorSelectItemView mColorSelect31 = ViewBindings.findChildViewById(rootView, id);
      if (mColorSelect31 == null) {
        break missingId;
      }

      id = R.id.mColorSelect_3_2;
      ColorSelectItemView mColorSelect32 = ViewBindings.findChildViewById(rootView, id);
      if (mColorSelect32 == null) {
        break missingId;
      }

      id = R.id.mColorSelect_3_3;
      ColorSelectItemView mColorSelect33 = ViewBindings.findChildViewById(rootView, id);
      if (mColorSelect33 == null) {
        break missingId;
      }

      id = R.id.mColorSelect_3_4;
      ColorSelectItemView mColorSelect34 = ViewBindings.findChildViewById(rootView, id);
      if (mColorSelect34 == null) {
        break missingId;
      }

      id = R.id.mColorSelect_3_5;
      ColorSelectItemView mColorSelect35 = ViewBindings.findChildViewById(rootView, id);
      if (mColorSelect35 == null) {
        break missingId;
      }

      id = R.id.mColorSelect_3_6;
      ColorSelectItemView mColorSelect36 = ViewBindings.findChildViewById(rootView, id);
      if (mColorSelect36 == null) {
        break missingId;
      }

      // Once this lookup succeeds, all nineteen children have been found, so the return below is
      // reached only with a complete set.
      id = R.id.mColorSelectTitle;
      TextView mColorSelectTitle = ViewBindings.findChildViewById(rootView, id);
      if (mColorSelectTitle == null) {
        break missingId;
      }

      // The cast checks the root's type only after all children are found, so a missing child is
      // reported before a wrong root type.
      return new PopupColorSelectPanelBinding((LinearLayout) rootView, mColorSelect11,
          mColorSelect12, mColorSelect13, mColorSelect14, mColorSelect15, mColorSelect16,
          mColorSelect21, mColorSelect22, mColorSelect23, mColorSelect24, mColorSelect25,
          mColorSelect26, mColorSelect31, mColorSelect32, mColorSelect33, mColorSelect34,
          mColorSelect35, mColorSelect36, mColorSelectTitle);
    }
    // getResourceName gives the full "package:type/entry" form, e.g.
    // com.zalnenix.www:id/mColorSelectTitle.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view becomes a NullPointerException whose message carries the full resource name,
    // so a layout that is out of sync fails as soon as it is bound, not later at first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
