/*
 * Binds the fragment_calendar_week_name layout, which has a FrameLayout root and one TextView,
 * mWeekNameText. inflate builds the tree and passes it to bind. bind returns the binding when that
 * TextView is found among the root's descendants, and otherwise throws a NullPointerException
 * naming the id.
 */
package com.zalnenix.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnenix.www.R;

public final class FragmentCalendarWeekNameBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView mWeekNameText;

  private FragmentCalendarWeekNameBinding(@NonNull FrameLayout rootView,
      @NonNull TextView mWeekNameText) {
    this.rootView = rootView;
    this.mWeekNameText = mWeekNameText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCalendarWeekNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCalendarWeekNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the new root rather than parent, so bind
    // receives the FrameLayout. attachToParent true then adds it, and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_calendar_week_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCalendarWeekNameBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.mWeekNameText;
      TextView mWeekNameText = ViewBindings.findChildViewById(rootView, id);
      if (mWeekNameText == null) {
        break missingId;
      }

      return new FragmentCalendarWeekNameBinding((FrameLayout) rootView, mWeekNameText);
    }
    // There is only one lookup, so id here is always R.id.mWeekNameText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
