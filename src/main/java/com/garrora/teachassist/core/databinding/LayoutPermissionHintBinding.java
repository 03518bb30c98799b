/*
 * Binds layout_permission_hint, a LinearLayout holding one TextView exposed as requestPermission.
 * Both inflate overloads end in bind, which finds that view beneath the root and throws with its
 * resource name if it is missing.
 */
package com.garrora.teachassist.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrora.teachassist.core.R;

/** ViewBinding for {@code layout_permission_hint.xml} */
public final class LayoutPermissionHintBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView requestPermission;

  private LayoutPermissionHintBinding(@NonNull LinearLayout rootView,
      @NonNull TextView requestPermission) {
    this.rootView = rootView;
    this.requestPermission = requestPermission;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPermissionHintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPermissionHintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching makes the returned view the layout root. When attachToParent is
    // true the root is then added to parent, which must not be null.
    View root = inflater.inflate(R.layout.layout_permission_hint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPermissionHintBinding bind(@NonNull View rootView) {
    // With a single required child there is no labelled block: the null check throws at once.
    // getResourceName makes the message name the ID rather than its number.
    int id = R.id.requestPermission;
    TextView requestPermission = ViewBindings.findChildViewById(rootView, id);
    if (requestPermission == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new LayoutPermissionHintBinding((LinearLayout) rootView, requestPermission);
  }
}
