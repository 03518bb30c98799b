/*
 * Binds widget_empty_homework, exposing a create Button, an icon ImageView and two TextViews under
 * a ConstraintLayout root. inflate creates the tree and calls bind, which searches beneath the
 * root for each child in the order btnCreate, ivIcon, tvMainText, tvSubText. All four must exist;
 * the first missing one ends the search and is reported by name in a NullPointerException.
 */
package com.garrora.teachassist.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrora.teachassist.core.R;

/** ViewBinding for {@code widget_empty_homework.xml} */
public final class WidgetEmptyHomeworkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCreate;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvMainText;

  @NonNull
  public final TextView tvSubText;

  private WidgetEmptyHomeworkBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnCreate,
      @NonNull ImageView ivIcon, @NonNull TextView tvMainText, @NonNull TextView tvSubText) {
    this.rootView = rootView;
    this.btnCreate = btnCreate;
    this.ivIcon = ivIcon;
    this.tvMainText = tvMainText;
    this.tvSubText = tvSubText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetEmptyHomeworkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetEmptyHomeworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached, so bind receives the layout root itself. When
    // attachToParent is true the root is added to parent afterwards, so parent must then be
    // non-null.
    View root = inflater.inflate(R.layout.widget_empty_homework, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetEmptyHomeworkBinding bind(@NonNull View rootView) {
    int id;
    // A break skips the remaining lookups while id keeps the value of the failed one. For example,
    // a layout lacking only tvSubText passes three checks and then reports tvSubText.
    missingId: {
      id = R.id.btnCreate;
      Button btnCreate = ViewBindings.findChildViewById(rootView, id);
      if (btnCreate == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tvMainText;
      TextView tvMainText = ViewBindings.findChildViewById(rootView, id);
      if (tvMainText == null) {
        break missingId;
      }

      id = R.id.tvSubText;
      TextView tvSubText = ViewBindings.findChildViewById(rootView, id);
      if (tvSubText == null) {
        break missingId;
      }

      // The cast assumes the root element of the layout is a ConstraintLayout; any other root type
      // throws ClassCastException.
      return new WidgetEmptyHomeworkBinding((ConstraintLayout) rootView, btnCreate, ivIcon,
          tvMainText, tvSubText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
