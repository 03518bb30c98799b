/*
 * Wraps the root view inflated from item_style, which is a lone TextView, so callers reach it only
 * through getRoot. Both inflate paths end in bind, which has no child views to look up and only
 * checks for null before casting the root.
 */
package com.garrora.teachassist.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garrora.teachassist.core.R;

/** ViewBinding for {@code item_style.xml} */
public final class ItemStyleBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemStyleBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStyleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStyleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only so the root takes its layout params from it. Attaching happens in
    // the next step, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStyleBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemStyleBinding((TextView) rootView);
  }
}
