/*
 * Binds widget_homework_selector, exposing seven child views under a ConstraintLayout root: two
 * Buttons, an EditText, an ImageView, a LinearLayout, a TextView and a LoadMoreRecyclerView from
 * the project's widget package. inflate builds the tree from the layout and passes it to bind.
 * bind looks up the seven IDs in field order and returns a binding only if every one is found;
 * otherwise it throws, naming the first missing ID.
 */
package com.garrora.teachassist.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrora.teachassist.core.R;
import com.garrora.teachassist.core.widget.LoadMoreRecyclerView;

/** ViewBinding for {@code widget_homework_selector.xml} */
public final class WidgetHomeworkSelectorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final Button btnCreateNew;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ImageView ivSearchIcon;

  /**
   * Typed as the project's LoadMoreRecyclerView rather than a plain RecyclerView.
   * findChildViewById returns a generic type, so the view in the layout must be of this class or
   * the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LoadMoreRecyclerView recyclerView;

  @NonNull
  public final LinearLayout searchContainer;

  @NonNull
  public final TextView tvTitle;

  private WidgetHomeworkSelectorBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnConfirm, @NonNull Button btnCreateNew, @NonNull EditText etSearch,
      @NonNull ImageView ivSearchIcon, @NonNull LoadMoreRecyclerView recyclerView,
      @NonNull LinearLayout searchContainer, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnCreateNew = btnCreateNew;
    this.etSearch = etSearch;
    this.ivSearchIcon = ivSearchIcon;
    this.recyclerView = recyclerView;
    this.searchContainer = searchContainer;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetHomeworkSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetHomeworkSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only contributes layout params here. The optional attach comes next and requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.widget_homework_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetHomeworkSelectorBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and id is overwritten before each one. A layout missing both
    // etSearch and tvTitle breaks at etSearch, so only that ID appears in the message.
    missingId: {
      id = R.id.btnConfirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btnCreateNew;
      Button btnCreateNew = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateNew == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.ivSearchIcon;
      ImageView ivSearchIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchIcon == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      LoadMoreRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.searchContainer;
      LinearLayout searchContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchContainer == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Every lookup succeeded; the root must be a ConstraintLayout for this cast to pass.
      return new WidgetHomeworkSelectorBinding((ConstraintLayout) rootView, btnConfirm,
          btnCreateNew, etSearch, ivSearchIcon, recyclerView, searchContainer, tvTitle);
    }
    // The numeric ID left by the failed lookup is resolved to its resource name so the exception
    // shows which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
