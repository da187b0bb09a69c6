/*
 * Binds the history_result_item layout, a LinearLayout root holding two TextViews and a
 * LinearLayoutCompat, into one object with typed fields. inflate creates the view tree and passes
 * its root to bind. bind finds the three children by ID in turn and builds the binding only when
 * all of them are present. Otherwise it throws with the name of the first missing ID.
 */
package com.zalnenix.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnenix.www.R;

public final class HistoryResultItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mDateTitle;

  @NonNull
  public final LinearLayoutCompat mItemContainer;

  @NonNull
  public final TextView mItemContent;

  private HistoryResultItemBinding(@NonNull LinearLayout rootView, @NonNull TextView mDateTitle,
      @NonNull LinearLayoutCompat mItemContainer, @NonNull TextView mItemContent) {
    this.rootView = rootView;
    this.mDateTitle = mDateTitle;
    this.mItemContainer = mItemContainer;
    this.mItemContent = mItemContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryResultItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryResultItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only shapes the root's layout parameters; attaching happens in the next step,
    // which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.history_result_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryResultItemBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and report its ID.
    int id;
    // Checks run in the order mDateTitle, mItemContainer, mItemContent. If mDateTitle is found but
    // mItemContainer is not, id still holds R.id.mItemContainer at the break, and that name is
    // reported.
    missingId: {
      id = R.id.mDateTitle;
      TextView mDateTitle = ViewBindings.findChildViewById(rootView, id);
      if (mDateTitle == null) {
        break missingId;
      }

      id = R.id.mItemContainer;
      LinearLayoutCompat mItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (mItemContainer == null) {
        break missingId;
      }

      id = R.id.mItemContent;
      TextView mItemContent = ViewBindings.findChildViewById(rootView, id);
      if (mItemContent == null) {
        break missingId;
      }

      // The root must be a LinearLayout or a subclass of it, or this cast throws
      // ClassCastException.
      return new HistoryResultItemBinding((LinearLayout) rootView, mDateTitle, mItemContainer,
          mItemContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
