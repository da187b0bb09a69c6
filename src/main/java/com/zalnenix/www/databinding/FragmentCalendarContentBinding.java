/*
 * Binds the fragment_calendar_content layout, whose root is a ScrollView with two XUIGridLayout
 * views below it, mCalendarContent and mWeekName. bind looks up both grids by id and throws a
 * NullPointerException naming the first one not found. The root is stored twice, as rootView and
 * as mContentScrollView.
 */
package com.zalnenix.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnenix.www.R;
import com.zalnenix.www.ui.calendar.layout.XUIGridLayout;

public final class FragmentCalendarContentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final XUIGridLayout mCalendarContent;

  /**
   * This is always the same object as rootView and getRoot(), because bind assigns it from the
   * root rather than by lookup.
   */
  @NonNull
  public final ScrollView mContentScrollView;

  @NonNull
  public final XUIGridLayout mWeekName;

  private FragmentCalendarContentBinding(@NonNull ScrollView rootView,
      @NonNull XUIGridLayout mCalendarContent, @NonNull ScrollView mContentScrollView,
      @NonNull XUIGridLayout mWeekName) {
    this.rootView = rootView;
    this.mCalendarContent = mCalendarContent;
    this.mContentScrollView = mContentScrollView;
    this.mWeekName = mWeekName;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCalendarContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCalendarContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_calendar_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCalendarContentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.mCalendarContent;
      XUIGridLayout mCalendarContent = ViewBindings.findChildViewById(rootView, id);
      if (mCalendarContent == null) {
        break missingId;
      }

      // There is no lookup here: findChildViewById searches only below the root, so a view that is
      // the root itself could not be found that way and is taken by casting rootView.
      ScrollView mContentScrollView = (ScrollView) rootView;

      id = R.id.mWeekName;
      XUIGridLayout mWeekName = ViewBindings.findChildViewById(rootView, id);
      if (mWeekName == null) {
        break missingId;
      }

      return new FragmentCalendarContentBinding((ScrollView) rootView, mCalendarContent,
          mContentScrollView, mWeekName);
    }
    // id here is R.id.mCalendarContent or R.id.mWeekName, whichever lookup failed first; the root
    // never leads to this branch.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
