/*
 * Binds the fragment_calendar layout: a RelativeLayout root and nine child views. These are a
 * ViewPager2, four ImageViews, a MovableFloatingActionButton, two TextViews and a
 * LinearLayoutCompat. inflate builds the tree and hands it to bind, which finds each view by id in
 * field order. It returns a binding only when all nine are present, and otherwise throws a
 * NullPointerException naming the first missing id. Callers then reach the views through the
 * public final fields and the root through getRoot.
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
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.zalnenix.www.R;
import com.zalnenix.www.ui.calendar.MovableFloatingActionButton;

public final class FragmentCalendarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ViewPager2 mCalendarViewPager;

  @NonNull
  public final ImageView mCloud;

  @NonNull
  public final ImageView mCloudSyncing;

  /**
   * The field is typed as MovableFloatingActionButton, so the view with id mFloatHome must be that
   * class or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final MovableFloatingActionButton mFloatHome;

  @NonNull
  public final TextView mNotifyTips;

  @NonNull
  public final ImageView mSearch;

  @NonNull
  public final ImageView mSetting;

  @NonNull
  public final LinearLayoutCompat mTitleBar;

  @NonNull
  public final TextView mTitleText;

  private FragmentCalendarBinding(@NonNull RelativeLayout rootView,
      @NonNull ViewPager2 mCalendarViewPager, @NonNull ImageView mCloud,
      @NonNull ImageView mCloudSyncing, @NonNull MovableFloatingActionButton mFloatHome,
      @NonNull TextView mNotifyTips, @NonNull ImageView mSearch, @NonNull ImageView mSetting,
      @NonNull LinearLayoutCompat mTitleBar, @NonNull TextView mTitleText) {
    this.rootView = rootView;
    this.mCalendarViewPager = mCalendarViewPager;
    this.mCloud = mCloud;
    this.mCloudSyncing = mCloudSyncing;
    this.mFloatHome = mFloatHome;
    this.mNotifyTips = mNotifyTips;
    this.mSearch = mSearch;
    this.mSetting = mSetting;
    this.mTitleBar = mTitleBar;
    this.mTitleText = mTitleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the new RelativeLayout root, not
    // parent. parent, when given, only supplies layout params, and attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCalendarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups search below rootView and stop at the first id not found. Example: with
    // mCalendarViewPager and mCloud present but mCloudSyncing absent, the break leaves id =
    // R.id.mCloudSyncing, and the remaining six ids are never looked up.
    missingId: {
      id = R.id.mCalendarViewPager;
      ViewPager2 mCalendarViewPager = ViewBindings.findChildViewById(rootView, id);
      if (mCalendarViewPager == null) {
        break missingId;
      }

      id = R.id.mCloud;
      ImageView mCloud = ViewBindings.findChildViewById(rootView, id);
      if (mCloud == null) {
        break missingId;
      }

      id = R.id.mCloudSyncing;
      ImageView mCloudSyncing = ViewBindings.findChildViewById(rootView, id);
      if (mCloudSyncing == null) {
        break missingId;
      }

      id = R.id.mFloatHome;
      MovableFloatingActionButton mFloatHome = ViewBindings.findChildViewById(rootView, id);
      if (mFloatHome == null) {
        break missingId;
      }

      id = R.id.mNotifyTips;
      TextView mNotifyTips = ViewBindings.findChildViewById(rootView, id);
      if (mNotifyTips == null) {
        break missingId;
      }

      id = R.id.mSearch;
      ImageView mSearch = ViewBindings.findChildViewById(rootView, id);
      if (mSearch == null) {
        break missingId;
      }

      id = R.id.mSetting;
      ImageView mSetting = ViewBindings.findChildViewById(rootView, id);
      if (mSetting == null) {
        break missingId;
      }

      id = R.id.mTitleBar;
      LinearLayoutCompat mTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (mTitleBar == null) {
        break missingId;
      }

      id = R.id.mTitleText;
      TextView mTitleText = ViewBindings.findChildViewById(rootView, id);
      if (mTitleText == null) {
        break missingId;
      }

      return new FragmentCalendarBinding((RelativeLayout) rootView, mCalendarViewPager, mCloud,
          mCloudSyncing, mFloatHome, mNotifyTips, mSearch, mSetting, mTitleBar, mTitleText);
    }
    // The resource name of the id left by the break forms the message, as package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
