/*
 * Looks up eleven views of the activity_upgrade_vip layout and keeps them in public final fields
 * next to the RelativeLayout root: three title and three value TextViews, three RadioButtons, a
 * RadioGroup and a Button. inflate builds the tree and passes it to bind. bind resolves each id in
 * a fixed order and either returns a fully filled binding or throws with the first id it could not
 * find, so a caller never holds a binding with a null field. The object keeps no other state.
 */
package com.zalnenix.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnenix.www.R;

public final class ActivityUpgradeVipBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field is set once in the constructor and points at a view inside rootView's tree.
   */
  @NonNull
  public final TextView mPriceTitle1;

  @NonNull
  public final TextView mPriceTitle2;

  @NonNull
  public final TextView mPriceTitle3;

  @NonNull
  public final TextView mPriceValue1;

  @NonNull
  public final TextView mPriceValue2;

  @NonNull
  public final TextView mPriceValue3;

  @NonNull
  public final RadioButton mRadioPrice1;

  @NonNull
  public final RadioButton mRadioPrice2;

  @NonNull
  public final RadioButton mRadioPrice3;

  @NonNull
  public final RadioGroup mRadioPriceGroup;

  @NonNull
  public final Button mUpgradeVip;

  private ActivityUpgradeVipBinding(@NonNull RelativeLayout rootView, @NonNull TextView mPriceTitle1,
      @NonNull TextView mPriceTitle2, @NonNull TextView mPriceTitle3,
      @NonNull TextView mPriceValue1, @NonNull TextView mPriceValue2,
      @NonNull TextView mPriceValue3, @NonNull RadioButton mRadioPrice1,
      @NonNull RadioButton mRadioPrice2, @NonNull RadioButton mRadioPrice3,
      @NonNull RadioGroup mRadioPriceGroup, @NonNull Button mUpgradeVip) {
    this.rootView = rootView;
    this.mPriceTitle1 = mPriceTitle1;
    this.mPriceTitle2 = mPriceTitle2;
    this.mPriceTitle3 = mPriceTitle3;
    this.mPriceValue1 = mPriceValue1;
    this.mPriceValue2 = mPriceValue2;
    this.mPriceValue3 = mPriceValue3;
    this.mRadioPrice1 = mRadioPrice1;
    this.mRadioPrice2 = mRadioPrice2;
    this.mRadioPrice3 = mRadioPrice3;
    this.mRadioPriceGroup = mRadioPriceGroup;
    this.mUpgradeVip = mUpgradeVip;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUpgradeVipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUpgradeVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the new root itself, and parent still supplies
    // its layout params; attaching through the inflater would return parent instead, which bind
    // cannot use. attachToParent true needs a non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.activity_upgrade_vip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUpgradeVipBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before every lookup, so when a lookup returns null the break leaves id holding
    // that view's id for the message below. Example: if mPriceTitle1 and mPriceTitle2 are found
    // but mPriceTitle3 is not, the block exits with id = R.id.mPriceTitle3, and the eight later
    // ids are never searched.
    missingId: {
      id = R.id.mPriceTitle1;
      TextView mPriceTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (mPriceTitle1 == null) {
        break missingId;
      }

      id = R.id.mPriceTitle2;
      TextView mPriceTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (mPriceTitle2 == null) {
        break missingId;
      }

      id = R.id.mPriceTitle3;
      TextView mPriceTitle3 = ViewBindings.findChildViewById(rootView, id);
      if (mPriceTitle3 == null) {
        break missingId;
      }

      id = R.id.mPriceValue1;
      TextView mPriceValue1 = ViewBindings.findChildViewById(rootView, id);
      if (mPriceValue1 == null) {
        break missingId;
      }

      id = R.id.mPriceValue2;
      TextView mPriceValue2 = ViewBindings.findChildViewById(rootView, id);
      if (mPriceValue2 == null) {
        break missingId;
      }

      id = R.id.mPriceValue3;
      TextView mPriceValue3 = ViewBindings.findChildViewById(rootView, id);
      if (mPriceValue3 == null) {
        break missingId;
      }

      id = R.id.mRadioPrice1;
      RadioButton mRadioPrice1 = ViewBindings.findChildViewById(rootView, id);
      if (mRadioPrice1 == null) {
        break missingId;
      }

      id = R.id.mRadioPrice2;
      RadioButton mRadioPrice2 = ViewBindings.findChildViewById(rootView, id);
      if (mRadioPrice2 == null) {
        break missingId;
      }

      id = R.id.mRadioPrice3;
      RadioButton mRadioPrice3 = ViewBindings.findChildViewById(rootView, id);
      if (mRadioPrice3 == null) {
        break missingId;
      }

      id = R.id.mRadioPriceGroup;
      RadioGroup mRadioPriceGroup = ViewBindings.findChildViewById(rootView, id);
      if (mRadioPriceGroup == null) {
        break missingId;
      }

      id = R.id.mUpgradeVip;
      Button mUpgradeVip = ViewBindings.findChildViewById(rootView, id);
      if (mUpgradeVip == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the root is not a RelativeLayout, and each
      // typed assignment from findChildViewById above also casts, so a view of the wrong class
      // fails there.
      return new ActivityUpgradeVipBinding((RelativeLayout) rootView, mPriceTitle1, mPriceTitle2,
          mPriceTitle3, mPriceValue1, mPriceValue2, mPriceValue3, mRadioPrice1, mRadioPrice2,
          mRadioPrice3, mRadioPriceGroup, mUpgradeVip);
    }
    // getResourceName gives the id in package:type/entry form, so the message names the layout id
    // that has no matching view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
