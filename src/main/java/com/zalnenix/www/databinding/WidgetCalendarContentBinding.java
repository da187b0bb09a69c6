/*
 * Gives callers typed access to the widget_calendar_content layout: four text views under a root
 * LinearLayout. The root is also exposed as mWidgetContent. inflate builds the tree and delegates
 * to bind. bind looks up the four text views in a fixed order and throws on the first one missing.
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

public final class WidgetCalendarContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mHolidayDay;

  @NonNull
  public final TextView mLunarDay;

  @NonNull
  public final TextView mSolarDay;

  @NonNull
  public final TextView mTextContent;

  @NonNull
  public final LinearLayout mWidgetContent;

  private WidgetCalendarContentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView mHolidayDay, @NonNull TextView mLunarDay, @NonNull TextView mSolarDay,
      @NonNull TextView mTextContent, @NonNull LinearLayout mWidgetContent) {
    this.rootView = rootView;
    this.mHolidayDay = mHolidayDay;
    this.mLunarDay = mLunarDay;
    this.mSolarDay = mSolarDay;
    this.mTextContent = mTextContent;
    this.mWidgetContent = mWidgetContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetCalendarContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCalendarContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When parent is null, as in the one-argument inflate, the root's layout_ attributes are not
    // applied because there is no container to generate params from.
    View root = inflater.inflate(R.layout.widget_calendar_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetCalendarContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The four TextViews are looked up in this fixed order. The first missing one stops the
      // block and leaves its id for the exception.
      id = R.id.mHolidayDay;
      TextView mHolidayDay = ViewBindings.findChildViewById(rootView, id);
      if (mHolidayDay == null) {
        break missingId;
      }

      id = R.id.mLunarDay;
      TextView mLunarDay = ViewBindings.findChildViewById(rootView, id);
      if (mLunarDay == null) {
        break missingId;
      }

      id = R.id.mSolarDay;
      TextView mSolarDay = ViewBindings.findChildViewById(rootView, id);
      if (mSolarDay == null) {
        break missingId;
      }

      id = R.id.mTextContent;
      TextView mTextContent = ViewBindings.findChildViewById(rootView, id);
      if (mTextContent == null) {
        break missingId;
      }

      // mWidgetContent is the root itself, so it is cast rather than searched for. In the
      // constructor call below it is the same object as rootView.
      LinearLayout mWidgetContent = (LinearLayout) rootView;

      return new WidgetCalendarContentBinding((LinearLayout) rootView, mHolidayDay, mLunarDay,
          mSolarDay, mTextContent, mWidgetContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
