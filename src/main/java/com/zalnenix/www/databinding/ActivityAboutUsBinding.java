/*
 * Turns the activity_about_us layout into an object that holds its root and three child views as
 * typed final fields. Either inflate overload inflates the layout and passes the new root to bind.
 * bind looks the children up by id in a fixed order and calls the private constructor only once
 * all three are present. Otherwise it throws a NullPointerException that names the first id it
 * could not find.
 */
package com.zalnenix.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnenix.www.R;

public final class ActivityAboutUsBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final Button mPrivacyPolicy;

  @NonNull
  public final Button mUserAgreement;

  @NonNull
  public final TextView mVersion;

  private ActivityAboutUsBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull Button mPrivacyPolicy, @NonNull Button mUserAgreement, @NonNull TextView mVersion) {
    this.rootView = rootView;
    this.mPrivacyPolicy = mPrivacyPolicy;
    this.mUserAgreement = mUserAgreement;
    this.mVersion = mVersion;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutUsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching through the inflater stays off, so the returned view is the layout's own root
    // rather than the parent. The parent only supplies layout params.
    View root = inflater.inflate(R.layout.activity_about_us, parent, false);
    // A true flag with a null parent throws a NullPointerException here, and the root is added
    // before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutUsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.mPrivacyPolicy;
      Button mPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (mPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.mUserAgreement;
      Button mUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (mUserAgreement == null) {
        break missingId;
      }

      id = R.id.mVersion;
      TextView mVersion = ViewBindings.findChildViewById(rootView, id);
      if (mVersion == null) {
        break missingId;
      }

      return new ActivityAboutUsBinding((LinearLayoutCompat) rootView, mPrivacyPolicy,
          mUserAgreement, mVersion);
    }
    // Reached only through a break, when id holds the lookup that failed. For example, if mVersion
    // alone is absent, the first two checks pass and the message ends with the package:type/entry
    // name of mVersion.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
