/*
 * Binds the fragment_calendar_content_cell layout, which has a LinearLayoutCompat root and three
 * views below it: a CalendarTitleTextViewControl and two TextViews. inflate builds the tree and
 * passes it to bind, which looks up mDayNumber, mLunarDay and mTextContent in that order. bind
 * returns the binding only when all three exist, and otherwise throws a NullPointerException
 * naming the first missing id.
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

import com.zalnenix.www.R;
import com.zalnenix.www.ui.calendar.CalendarTitleTextViewControl;

public final class FragmentCalendarContentCellBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Declared as CalendarTitleTextViewControl, so the view found under id mDayNumber must be an
   * instance of that class, or bind throws ClassCastException at the assignment.
   */
  @NonNull
  public final CalendarTitleTextViewControl mDayNumber;

  @NonNull
  public final TextView mLunarDay;

  @NonNull
  public final TextView mTextContent;

  private FragmentCalendarContentCellBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull CalendarTitleTextViewControl mDayNumber, @NonNull TextView mLunarDay,
      @NonNull TextView mTextContent) {
    this.rootView = rootView;
    this.mDayNumber = mDayNumber;
    this.mLunarDay = mLunarDay;
    this.mTextContent = mTextContent;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCalendarContentCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCalendarContentCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the cell's own root, which bind requires. parent
    // is used only for layout params, and attachToParent true needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_calendar_content_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCalendarContentCellBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Example: a cell with mDayNumber and mLunarDay but no mTextContent breaks with id =
    // R.id.mTextContent after two successful lookups, and the message names mTextContent.
    missingId: {
      id = R.id.mDayNumber;
      CalendarTitleTextViewControl mDayNumber = ViewBindings.findChildViewById(rootView, id);
      if (mDayNumber == null) {
        break missingId;
      }

      id = R.id.mLunarDay;
      TextView mLunarDay = ViewBindings.findChildViewById(rootView, id);
      if (mLunarDay == null) {
        break missingId;
      }

      id = R.id.mTextContent;
      TextView mTextContent = ViewBindings.findChildViewById(rootView, id);
      if (mTextContent == null) {
        break missingId;
      }

      return new FragmentCalendarContentCellBinding((LinearLayoutCompat) rootView, mDayNumber,
          mLunarDay, mTextContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
