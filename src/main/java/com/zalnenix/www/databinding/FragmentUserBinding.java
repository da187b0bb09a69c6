/*
 * Binds the fragment_user layout to typed view fields, so callers reach its ten child views
 * without doing their own ID lookups. Either inflate overload builds the view tree and hands its
 * root to bind. bind looks up each child by ID and stops at the first one it cannot find. If every
 * child is found, bind passes the root and all the children to the private constructor. The
 * binding holds only these references, and getRoot returns the same root that was bound.
 */
package com.zalnenix.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.zalnenix.www.R;
import com.zalnenix.www.base.control.SettingGroupButton;

public final class FragmentUserBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, whose return type narrows ViewBinding's View to
   * FrameLayout so callers need no cast.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SettingGroupButton mAboutUS;

  @NonNull
  public final SettingGroupButton mExitAccount;

  @NonNull
  public final TextView mExpirationTime;

  @NonNull
  public final ImageView mLoginType;

  @NonNull
  public final SettingGroupButton mMutilLogin;

  @NonNull
  public final Button mUpgrade;

  @NonNull
  public final SettingGroupButton mUserAccount;

  @NonNull
  public final ShapeableImageView mUserHeader;

  @NonNull
  public final TextView mUserName;

  @NonNull
  public final ImageView mVipUser;

  /**
   * Private, so only bind creates instances, and every argument has already passed bind's null
   * check.
   */
  private FragmentUserBinding(@NonNull FrameLayout rootView, @NonNull SettingGroupButton mAboutUS,
      @NonNull SettingGroupButton mExitAccount, @NonNull TextView mExpirationTime,
      @NonNull ImageView mLoginType, @NonNull SettingGroupButton mMutilLogin,
      @NonNull Button mUpgrade, @NonNull SettingGroupButton mUserAccount,
      @NonNull ShapeableImageView mUserHeader, @NonNull TextView mUserName,
      @NonNull ImageView mVipUser) {
    this.rootView = rootView;
    this.mAboutUS = mAboutUS;
    this.mExitAccount = mExitAccount;
    this.mExpirationTime = mExpirationTime;
    this.mLoginType = mLoginType;
    this.mMutilLogin = mMutilLogin;
    this.mUpgrade = mUpgrade;
    this.mUserAccount = mUserAccount;
    this.mUserHeader = mUserHeader;
    this.mUserName = mUserName;
    this.mVipUser = mVipUser;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root comes back unattached and the caller decides where it
    // goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and attaching is done by hand below; passing
    // parent still lets the root's layout parameters be generated for that parent.
    View root = inflater.inflate(R.layout.fragment_user, parent, false);
    // Whenever attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so if it throws, the root stays added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentUserBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and report its ID.
    int id;
    // Lookups go in alphabetical ID order, and id holds the ID of the lookup in progress. For
    // example, if both mUpgrade and mVipUser are absent, the block breaks at mUpgrade and never
    // searches for mVipUser.
    missingId: {
      id = R.id.mAboutUS;
      // If a child has this ID but a different type, the generic assignment throws
      // ClassCastException instead of returning null.
      SettingGroupButton mAboutUS = ViewBindings.findChildViewById(rootView, id);
      if (mAboutUS == null) {
        break missingId;
      }

      id = R.id.mExitAccount;
      SettingGroupButton mExitAccount = ViewBindings.findChildViewById(rootView, id);
      if (mExitAccount == null) {
        break missingId;
      }

      id = R.id.mExpirationTime;
      TextView mExpirationTime = ViewBindings.findChildViewById(rootView, id);
      if (mExpirationTime == null) {
        break missingId;
      }

      id = R.id.mLoginType;
      ImageView mLoginType = ViewBindings.findChildViewById(rootView, id);
      if (mLoginType == null) {
        break missingId;
      }

      id = R.id.mMutilLogin;
      SettingGroupButton mMutilLogin = ViewBindings.findChildViewById(rootView, id);
      if (mMutilLogin == null) {
        break missingId;
      }

      id = R.id.mUpgrade;
      Button mUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (mUpgrade == null) {
        break missingId;
      }

      id = R.id.mUserAccount;
      SettingGroupButton mUserAccount = ViewBindings.findChildViewById(rootView, id);
      if (mUserAccount == null) {
        break missingId;
      }

      id = R.id.mUserHeader;
      ShapeableImageView mUserHeader = ViewBindings.findChildViewById(rootView, id);
      if (mUserHeader == null) {
        break missingId;
      }

      id = R.id.mUserName;
      TextView mUserName = ViewBindings.findChildViewById(rootView, id);
      if (mUserName == null) {
        break missingId;
      }

      id = R.id.mVipUser;
      ImageView mVipUser = ViewBindings.findChildViewById(rootView, id);
      if (mVipUser == null) {
        break missingId;
      }

      // This cast requires the layout root to be a FrameLayout or a subclass of it.
      return new FragmentUserBinding((FrameLayout) rootView, mAboutUS, mExitAccount,
          mExpirationTime, mLoginType, mMutilLogin, mUpgrade, mUserAccount, mUserHeader, mUserName,
          mVipUser);
    }
    // getResourceName turns the numeric ID into its package:id/name form, so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
