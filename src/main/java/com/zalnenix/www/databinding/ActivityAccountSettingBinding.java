/*
 * Wraps the activity_account_setting layout in an object whose root and nine child views are typed
 * final fields, mixing SettingGroupButton, TextView and ShapeableImageView children. inflate
 * builds the view tree and hands its root to bind. bind resolves the nine ids one after another
 * and reaches the private constructor only if none is missing. A missing view ends the lookups at
 * that point with a NullPointerException carrying its resource name, so any binding that exists
 * holds a non-null reference in every field.
 */
package com.zalnenix.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.zalnenix.www.R;
import com.zalnenix.www.base.control.SettingGroupButton;

public final class ActivityAccountSettingBinding implements ViewBinding {
  /**
   * bind casts the layout root to LinearLayoutCompat before storing it here, so the layout's root
   * element must be of that class or bind fails with ClassCastException.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final SettingGroupButton mChangePassWord;

  @NonNull
  public final SettingGroupButton mDeleteAccount;

  @NonNull
  public final TextView mLoginType;

  @NonNull
  public final SettingGroupButton mNickName;

  @NonNull
  public final TextView mNickNameText;

  @NonNull
  public final TextView mUserAccount;

  @NonNull
  public final SettingGroupButton mUserAvatar;

  @NonNull
  public final ShapeableImageView mUserAvatarImage;

  @NonNull
  public final SettingGroupButton mUserID;

  private ActivityAccountSettingBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull SettingGroupButton mChangePassWord, @NonNull SettingGroupButton mDeleteAccount,
      @NonNull TextView mLoginType, @NonNull SettingGroupButton mNickName,
      @NonNull TextView mNickNameText, @NonNull TextView mUserAccount,
      @NonNull SettingGroupButton mUserAvatar, @NonNull ShapeableImageView mUserAvatarImage,
      @NonNull SettingGroupButton mUserID) {
    this.rootView = rootView;
    this.mChangePassWord = mChangePassWord;
    this.mDeleteAccount = mDeleteAccount;
    this.mLoginType = mLoginType;
    this.mNickName = mNickName;
    this.mNickNameText = mNickNameText;
    this.mUserAccount = mUserAccount;
    this.mUserAvatar = mUserAvatar;
    this.mUserAvatarImage = mUserAvatarImage;
    this.mUserID = mUserID;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, lends its layout params while attachment is deferred, which keeps
    // root as the layout's own top view for bind.
    View root = inflater.inflate(R.layout.activity_account_setting, parent, false);
    // The root is added before bind runs, so a missing child leaves it attached to parent even
    // though no binding is returned.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountSettingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // The nine lookups run in the order below, and a null result breaks out of the block past the
    // return. If mNickName were absent, the first three lookups succeed, the fourth sets id to
    // R.id.mNickName, and the remaining five are never tried.
    missingId: {
      id = R.id.mChangePassWord;
      SettingGroupButton mChangePassWord = ViewBindings.findChildViewById(rootView, id);
      if (mChangePassWord == null) {
        break missingId;
      }

      id = R.id.mDeleteAccount;
      SettingGroupButton mDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (mDeleteAccount == null) {
        break missingId;
      }

      id = R.id.mLoginType;
      TextView mLoginType = ViewBindings.findChildViewById(rootView, id);
      if (mLoginType == null) {
        break missingId;
      }

      id = R.id.mNickName;
      SettingGroupButton mNickName = ViewBindings.findChildViewById(rootView, id);
      if (mNickName == null) {
        break missingId;
      }

      id = R.id.mNickNameText;
      TextView mNickNameText = ViewBindings.findChildViewById(rootView, id);
      if (mNickNameText == null) {
        break missingId;
      }

      id = R.id.mUserAccount;
      TextView mUserAccount = ViewBindings.findChildViewById(rootView, id);
      if (mUserAccount == null) {
        break missingId;
      }

      id = R.id.mUserAvatar;
      SettingGroupButton mUserAvatar = ViewBindings.findChildViewById(rootView, id);
      if (mUserAvatar == null) {
        break missingId;
      }

      id = R.id.mUserAvatarImage;
      // The generic lookup is cast to the variable's declared type, so a view with this id that is
      // not a ShapeableImageView fails with ClassCastException rather than yielding null.
      ShapeableImageView mUserAvatarImage = ViewBindings.findChildViewById(rootView, id);
      if (mUserAvatarImage == null) {
        break missingId;
      }

      id = R.id.mUserID;
      SettingGroupButton mUserID = ViewBindings.findChildViewById(rootView, id);
      if (mUserID == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, which lists the views alphabetically
      // by field name. Swapping two of the same type, such as two TextViews, would still compile
      // but store the wrong view.
      return new ActivityAccountSettingBinding((LinearLayoutCompat) rootView, mChangePassWord,
          mDeleteAccount, mLoginType, mNickName, mNickNameText, mUserAccount, mUserAvatar,
          mUserAvatarImage, mUserID);
    }
    // Reached only through a break. getResourceName gives the package:type/entry form of the id
    // left by the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
