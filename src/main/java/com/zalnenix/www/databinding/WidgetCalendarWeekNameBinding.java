/*
 * Wraps a layout whose root is a single TextView. inflate builds the layout, and bind casts the
 * root, so the same TextView serves as both rootView and mWeekNameText.
 */
package com.zalnenix.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalnenix.www.R;

import java.util.Objects;

@SuppressWarnings("unused")
public final class WidgetCalendarWeekNameBinding implements ViewBinding {
  /** The root view which is always returned. */
  @NonNull private final TextView rootView;

  public final TextView mWeekNameText;

  private WidgetCalendarWeekNameBinding(@NonNull TextView rootView,
      @NonNull TextView mWeekNameText) {
    this.rootView = rootView;
    this.mWeekNameText = mWeekNameText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetCalendarWeekNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCalendarWeekNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attaching happens below and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.widget_calendar_week_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetCalendarWeekNameBinding bind(@NonNull View rootView) {
    // Fails fast with a NullPointerException labelled rootView before the cast is tried.
    Objects.requireNonNull(rootView, "rootView");

    // No child lookup is needed because the root is the text view. A root of any other type throws
    // ClassCastException here.
    TextView mWeekNameText = (TextView) rootView;

    return new WidgetCalendarWeekNameBinding(mWeekNameText, mWeekNameText);
  }
}
