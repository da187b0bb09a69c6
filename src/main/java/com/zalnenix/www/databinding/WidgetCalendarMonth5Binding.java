/*
 * Binds the views of one month-calendar layout to typed fields. inflate creates the layout and
 * delegates to bind. bind resolves each required child by ID and either constructs an instance or
 * throws, naming the first ID it failed to find. The root LinearLayout is kept both as rootView
 * and as mGridCell.
 */
package com.zalnenix.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnenix.www.R;

@SuppressWarnings("unused")
public final class WidgetCalendarMonth5Binding implements ViewBinding {
  /** The root view which is always returned. */
  @NonNull private final LinearLayout rootView;

  public final ImageView mAddHeight;

  public final GridView mContentGrid;

  public final TextView mCurMonthText;

  public final ImageView mDecHeight;

  /**
   * Identical to rootView, since bind casts the root directly.
   */
  public final LinearLayout mGridCell;

  public final ImageView mLastMonth;

  public final ImageView mNextMonth;

  public final GridLayout mWeekNameGrid;

  private WidgetCalendarMonth5Binding(
      @NonNull LinearLayout rootView,
      @NonNull ImageView mAddHeight,
      @NonNull GridView mContentGrid,
      @NonNull TextView mCurMonthText,
      @NonNull ImageView mDecHeight,
      @NonNull LinearLayout mGridCell,
      @NonNull ImageView mLastMonth,
      @NonNull ImageView mNextMonth,
      @NonNull GridLayout mWeekNameGrid) {
    this.rootView = rootView;
    this.mAddHeight = mAddHeight;
    this.mContentGrid = mContentGrid;
    this.mCurMonthText = mCurMonthText;
    this.mDecHeight = mDecHeight;
    this.mGridCell = mGridCell;
    this.mLastMonth = mLastMonth;
    this.mNextMonth = mNextMonth;
    this.mWeekNameGrid = mWeekNameGrid;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetCalendarMonth5Binding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated without parent layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCalendarMonth5Binding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the root pick up layout params from the
    // parent. The actual add happens next.
    View root = inflater.inflate(R.layout.widget_calendar_month5, parent, false);
    // Setting attachToParent to true needs a non-null parent, or addView fails.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetCalendarMonth5Binding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so on a break it holds the ID that could not be found.
    // Because lookups are sequential, a failure names only the first missing view.
    missingId: {
      id = R.id.mAddHeight;
      ImageView mAddHeight = ViewBindings.findChildViewById(rootView, id);
      if (mAddHeight == null) {
        break missingId;
      }

      id = R.id.mContentGrid;
      GridView mContentGrid = ViewBindings.findChildViewById(rootView, id);
      if (mContentGrid == null) {
        break missingId;
      }

      id = R.id.mCurMonthText;
      TextView mCurMonthText = ViewBindings.findChildViewById(rootView, id);
      if (mCurMonthText == null) {
        break missingId;
      }

      id = R.id.mDecHeight;
      ImageView mDecHeight = ViewBindings.findChildViewById(rootView, id);
      if (mDecHeight == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout. Otherwise this cast throws ClassCastException
      // instead of the missing-view exception.
      LinearLayout mGridCell = (LinearLayout) rootView;

      id = R.id.mLastMonth;
      ImageView mLastMonth = ViewBindings.findChildViewById(rootView, id);
      if (mLastMonth == null) {
        break missingId;
      }

      id = R.id.mNextMonth;
      ImageView mNextMonth = ViewBindings.findChildViewById(rootView, id);
      if (mNextMonth == null) {
        break missingId;
      }

      id = R.id.mWeekNameGrid;
      GridLayout mWeekNameGrid = ViewBindings.findChildViewById(rootView, id);
      if (mWeekNameGrid == null) {
        break missingId;
      }

      // The same mGridCell object fills the rootView parameter and the mGridCell parameter.
      return new WidgetCalendarMonth5Binding(mGridCell, mAddHeight, mContentGrid, mCurMonthText,
          mDecHeight, mGridCell, mLastMonth, mNextMonth, mWeekNameGrid);
    }
    // Entered only through break. getResourceName converts the int ID to a package:type/entry name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
