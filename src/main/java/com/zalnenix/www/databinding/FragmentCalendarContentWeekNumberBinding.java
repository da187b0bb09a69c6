/*
 * Binds the fragment_calendar_content_week_number layout, which has a FrameLayout root and one
 * TextView, mWeekNumber. inflate builds the tree and hands it to bind. bind returns the binding
 * when mWeekNumber is found below the root, and otherwise throws a NullPointerException naming
 * that id.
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

public final class FragmentCalendarContentWeekNumberBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView mWeekNumber;

  private FragmentCalendarContentWeekNumberBinding(@NonNull FrameLayout rootView,
      @NonNull TextView mWeekNumber) {
    this.rootView = rootView;
    this.mWeekNumber = mWeekNumber;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCalendarContentWeekNumberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCalendarContentWeekNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view as the FrameLayout root. addView runs
    // only when attachToParent is true, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_calendar_content_week_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCalendarContentWeekNumberBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.mWeekNumber;
      TextView mWeekNumber = ViewBindings.findChildViewById(rootView, id);
      if (mWeekNumber == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other root type makes this cast throw
      // ClassCastException rather than the NullPointerException used for a missing id.
      return new FragmentCalendarContentWeekNumberBinding((FrameLayout) rootView, mWeekNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
