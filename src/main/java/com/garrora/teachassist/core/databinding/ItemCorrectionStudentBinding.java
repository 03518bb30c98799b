/*
 * Holds typed references to a student row's status ImageView and name TextView under a FrameLayout
 * root. inflate inflates the row layout and passes its root to bind. bind looks up ivStatus, then
 * tvStudentName. It throws a NullPointerException naming the first id not found.
 */
package com.garrora.teachassist.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrora.teachassist.core.R;

/** ViewBinding for {@code item_correction_student.xml} */
public final class ItemCorrectionStudentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivStatus;

  @NonNull
  public final TextView tvStudentName;

  private ItemCorrectionStudentBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivStatus,
      @NonNull TextView tvStudentName) {
    this.rootView = rootView;
    this.ivStatus = ivStatus;
    this.tvStudentName = tvStudentName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCorrectionStudentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCorrectionStudentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so root is the row's own root. When a parent is given, the row
    // still gets layout params from that parent.
    View root = inflater.inflate(R.layout.item_correction_student, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCorrectionStudentBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks here to the throw, with id left on that view.
    missingId: {
      id = R.id.ivStatus;
      ImageView ivStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivStatus == null) {
        break missingId;
      }

      id = R.id.tvStudentName;
      TextView tvStudentName = ViewBindings.findChildViewById(rootView, id);
      if (tvStudentName == null) {
        break missingId;
      }

      // Both views were found. The root must be a FrameLayout, or the cast throws.
      return new ItemCorrectionStudentBinding((FrameLayout) rootView, ivStatus, tvStudentName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
