/*
 * Binds layout_error_page, a FrameLayout holding a retry button, an error image and a title text.
 * inflate builds the tree from the layout resource and passes it to bind, which requires all three
 * children. The first one not found, checked in the order retry, image, title, is named in a
 * NullPointerException and no binding is returned.
 */
package com.garrora.teachassist.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrora.teachassist.core.R;

/** ViewBinding for {@code layout_error_page.xml} */
public final class LayoutErrorPageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final ImageView ivError;

  @NonNull
  public final TextView tvErrorTitle;

  private LayoutErrorPageBinding(@NonNull FrameLayout rootView, @NonNull Button btnRetry,
      @NonNull ImageView ivError, @NonNull TextView tvErrorTitle) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.ivError = ivError;
    this.tvErrorTitle = tvErrorTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutErrorPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutErrorPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout root rather than the parent, which is
    // what bind expects. When attaching is requested it happens afterwards and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.layout_error_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutErrorPageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_retry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.iv_error;
      ImageView ivError = ViewBindings.findChildViewById(rootView, id);
      if (ivError == null) {
        break missingId;
      }

      id = R.id.tv_error_title;
      TextView tvErrorTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorTitle == null) {
        break missingId;
      }

      // Reaching this line means all three lookups succeeded; the cast assumes the layout root is
      // a FrameLayout.
      return new LayoutErrorPageBinding((FrameLayout) rootView, btnRetry, ivError, tvErrorTitle);
    }
    // getResourceName turns the integer ID into its qualified name, ending in id/btn_retry for
    // example, so the message shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
