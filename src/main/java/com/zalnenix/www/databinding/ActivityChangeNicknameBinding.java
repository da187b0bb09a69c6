/*
 * Binds the activity_change_nickname layout into an object that holds its LinearLayoutCompat root,
 * an EditText and a Button as final fields. inflate creates the tree and passes its root to bind.
 * bind looks up the EditText first and the Button second, and throws a NullPointerException naming
 * whichever is missing first.
 */
package com.zalnenix.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnenix.www.R;

public final class ActivityChangeNicknameBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final EditText inputNickname;

  @NonNull
  public final Button mChangeNickname;

  private ActivityChangeNicknameBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull EditText inputNickname, @NonNull Button mChangeNickname) {
    this.rootView = rootView;
    this.inputNickname = inputNickname;
    this.mChangeNickname = mChangeNickname;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangeNicknameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangeNicknameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the layout's own root comes back. Attaching with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_change_nickname, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangeNicknameBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // With both views absent, the first lookup already breaks, so inputNickname is reported and
    // the Button is never looked up.
    missingId: {
      id = R.id.inputNickname;
      EditText inputNickname = ViewBindings.findChildViewById(rootView, id);
      if (inputNickname == null) {
        break missingId;
      }

      id = R.id.mChangeNickname;
      Button mChangeNickname = ViewBindings.findChildViewById(rootView, id);
      if (mChangeNickname == null) {
        break missingId;
      }

      return new ActivityChangeNicknameBinding((LinearLayoutCompat) rootView, inputNickname,
          mChangeNickname);
    }
    // getResourceName yields the package:type/entry name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
