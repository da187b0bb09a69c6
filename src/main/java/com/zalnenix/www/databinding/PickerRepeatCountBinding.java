/*
 * Binds the picker_repeat_count layout, a RelativeLayout holding two ImageButtons and an EditText,
 * to typed fields. Either inflate overload builds the tree and calls bind. bind resolves the three
 * children by ID and constructs the binding only when all of them are found. Otherwise it throws
 * with the name of the first absent ID.
 */
package com.zalnenix.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnenix.www.R;

public final class PickerRepeatCountBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton mDecrease;

  @NonNull
  public final ImageButton mIncrease;

  @NonNull
  public final EditText mNunmberEditor;

  private PickerRepeatCountBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton mDecrease, @NonNull ImageButton mIncrease,
      @NonNull EditText mNunmberEditor) {
    this.rootView = rootView;
    this.mDecrease = mDecrease;
    this.mIncrease = mIncrease;
    this.mNunmberEditor = mNunmberEditor;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PickerRepeatCountBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form returns a root with no parent, so the caller is left to place it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PickerRepeatCountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent must be non-null whenever attachToParent is true, since it is dereferenced directly
    // below; with false, parent only informs the root's layout parameters.
    View root = inflater.inflate(R.layout.picker_repeat_count, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PickerRepeatCountBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and report its ID.
    int id;
    // Checked in the order mDecrease, mIncrease, mNunmberEditor. If only the EditText is absent,
    // both buttons are found, and id is R.id.mNunmberEditor at the break.
    missingId: {
      id = R.id.mDecrease;
      ImageButton mDecrease = ViewBindings.findChildViewById(rootView, id);
      if (mDecrease == null) {
        break missingId;
      }

      id = R.id.mIncrease;
      ImageButton mIncrease = ViewBindings.findChildViewById(rootView, id);
      if (mIncrease == null) {
        break missingId;
      }

      id = R.id.mNunmberEditor;
      EditText mNunmberEditor = ViewBindings.findChildViewById(rootView, id);
      if (mNunmberEditor == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout or a subclass of it throws ClassCastException here.
      return new PickerRepeatCountBinding((RelativeLayout) rootView, mDecrease, mIncrease,
          mNunmberEditor);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
