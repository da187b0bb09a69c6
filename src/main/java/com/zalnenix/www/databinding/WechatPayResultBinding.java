/*
 * Wraps the wechat_pay_result layout, whose binding holds only its root LinearLayout. inflate
 * builds the tree, and bind checks the root for null and casts it.
 */
package com.zalnenix.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalnenix.www.R;

public final class WechatPayResultBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private WechatPayResultBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WechatPayResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WechatPayResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.wechat_pay_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WechatPayResultBinding bind(@NonNull View rootView) {
    // With no child views to look up, this check is the only validation. Casting null does not
    // throw, so without it a binding with a null root could be created.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new WechatPayResultBinding((LinearLayout) rootView);
  }
}
