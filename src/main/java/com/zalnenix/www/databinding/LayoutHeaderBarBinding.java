/*
 * Binds the layout_header_bar layout, a RelativeLayout holding an ImageView and a TextView, to
 * typed fields. inflate builds the tree and hands the root to bind, which looks up both children
 * by ID. The private constructor runs only after both lookups succeed, so neither public field is
 * ever null.
 */
package com.zalnenix.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnenix.www.R;

public final class LayoutHeaderBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView mTitleBarLeftIv;

  @NonNull
  public final TextView mTitleBarTv;

  private LayoutHeaderBarBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView mTitleBarLeftIv, @NonNull TextView mTitleBarTv) {
    this.rootView = rootView;
    this.mTitleBarLeftIv = mTitleBarLeftIv;
    this.mTitleBarTv = mTitleBarTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHeaderBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHeaderBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so bind sees the same root whether or not it later joins
    // parent. parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.layout_header_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHeaderBarBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and report its ID.
    int id;
    // mTitleBarLeftIv is checked first, so if both children are missing, the exception names
    // mTitleBarLeftIv.
    missingId: {
      id = R.id.mTitleBarLeftIv;
      ImageView mTitleBarLeftIv = ViewBindings.findChildViewById(rootView, id);
      if (mTitleBarLeftIv == null) {
        break missingId;
      }

      id = R.id.mTitleBarTv;
      TextView mTitleBarTv = ViewBindings.findChildViewById(rootView, id);
      if (mTitleBarTv == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout or a subclass of it fails this cast with
      // ClassCastException.
      return new LayoutHeaderBarBinding((RelativeLayout) rootView, mTitleBarLeftIv, mTitleBarTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
