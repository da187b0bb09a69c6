/*
 * Gives callers typed access to the widget_calendar_month2 layout. It has the same fields, lookup
 * order and root handling as WidgetCalendarMonth1Binding, but reads
 * R.layout.widget_calendar_month2 and R.id values found in that tree. inflate builds the tree, and
 * bind checks seven children and then wraps them. Because the two classes are separate types, code
 * written against one cannot be handed the other, even though their members match.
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

public final class WidgetCalendarMonth2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView mAddHeight;

  @NonNull
  public final GridView mContentGrid;

  @NonNull
  public final TextView mCurMonthText;

  @NonNull
  public final ImageView mDecHeight;

  @NonNull
  public final LinearLayout mGridCell;

  @NonNull
  public final ImageView mLastMonth;

  @NonNull
  public final ImageView mNextMonth;

  @NonNull
  public final GridLayout mWeekNameGrid;

  /**
   * Reached only from bind, which guarantees every argument was found under rootView. mGridCell
   * arrives as the same object as rootView.
   */
  private WidgetCalendarMonth2Binding(@NonNull LinearLayout rootView, @NonNull ImageView mAddHeight,
      @NonNull GridView mContentGrid, @NonNull TextView mCurMonthText,
      @NonNull ImageView mDecHeight, @NonNull LinearLayout mGridCell,
      @NonNull ImageView mLastMonth, @NonNull ImageView mNextMonth,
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
  public static WidgetCalendarMonth2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCalendarMonth2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params at this point. The tree is attached afterwards, and only
    // when attachToParent is true, which then requires parent to be non-null.
    View root = inflater.inflate(R.layout.widget_calendar_month2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetCalendarMonth2Binding bind(@NonNull View rootView) {
    // Tracks the lookup in progress so the exception after the block can name whichever required
    // child was absent.
    int id;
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

      // No lookup is needed here because the root is mGridCell. A root that is not a LinearLayout
      // throws ClassCastException at this cast, before mLastMonth is searched.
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

      return new WidgetCalendarMonth2Binding((LinearLayout) rootView, mAddHeight, mContentGrid,
          mCurMonthText, mDecHeight, mGridCell, mLastMonth, mNextMonth, mWeekNameGrid);
    }
    // Only a break reaches this line. If mAddHeight is the one missing, id is still
    // R.id.mAddHeight from the first lookup, and no later lookup has run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
