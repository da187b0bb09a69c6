/*
 * Gives callers typed access to one search_result_item tree: a root LinearLayout holding two text
 * views and a LinearLayoutCompat container. inflate builds the tree and passes it to bind. bind
 * finds the three children by id, then wraps them with the root. Each inflate call produces a new
 * tree and a new binding, and nothing is shared between instances.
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

public final class SearchResultItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mDateTitle;

  @NonNull
  public final LinearLayoutCompat mItemContainer;

  @NonNull
  public final TextView mItemContent;

  private SearchResultItemBinding(@NonNull LinearLayout rootView, @NonNull TextView mDateTitle,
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
  public static SearchResultItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchResultItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_result_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchResultItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in field order and stop at the first null. If both mDateTitle and mItemContent
      // were absent, only mDateTitle would be reported.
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

      return new SearchResultItemBinding((LinearLayout) rootView, mDateTitle, mItemContainer,
          mItemContent);
    }
    // getResourceName turns the integer id into its full package:type/entry name for the message.
    // It throws Resources.NotFoundException if the id has no entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
