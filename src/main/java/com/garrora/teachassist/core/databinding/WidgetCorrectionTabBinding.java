/*
 * Binds widget_correction_tab, exposing its ConstraintLayout root and nine child views as final
 * fields: two ImageViews, three LinearLayouts, two TextViews, a RecyclerView and a Button. inflate
 * builds the tree from the layout and hands it to bind. bind looks up each child in the same order
 * as the fields and constructs the binding only after all nine are found. A missing child stops
 * the lookups and raises a NullPointerException naming that ID, so no partly bound object is ever
 * returned.
 */
package com.garrora.teachassist.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrora.teachassist.core.R;

/** ViewBinding for {@code widget_correction_tab.xml} */
public final class WidgetCorrectionTabBinding implements ViewBinding {
  /**
   * Held privately and exposed only through getRoot, typed as ConstraintLayout so callers need no
   * cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView indicatorReviewed;

  @NonNull
  public final ImageView indicatorUnreviewed;

  @NonNull
  public final LinearLayout llReviewed;

  @NonNull
  public final LinearLayout llUnreviewed;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Button submit;

  @NonNull
  public final LinearLayout tabContainer;

  @NonNull
  public final TextView tvReviewed;

  @NonNull
  public final TextView tvUnreviewed;

  private WidgetCorrectionTabBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView indicatorReviewed, @NonNull ImageView indicatorUnreviewed,
      @NonNull LinearLayout llReviewed, @NonNull LinearLayout llUnreviewed,
      @NonNull RecyclerView recyclerView, @NonNull Button submit,
      @NonNull LinearLayout tabContainer, @NonNull TextView tvReviewed,
      @NonNull TextView tvUnreviewed) {
    this.rootView = rootView;
    this.indicatorReviewed = indicatorReviewed;
    this.indicatorUnreviewed = indicatorUnreviewed;
    this.llReviewed = llReviewed;
    this.llUnreviewed = llUnreviewed;
    this.recyclerView = recyclerView;
    this.submit = submit;
    this.tabContainer = tabContainer;
    this.tvReviewed = tvReviewed;
    this.tvUnreviewed = tvUnreviewed;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetCorrectionTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCorrectionTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // At this point parent only supplies layout params for the root. The root is added afterwards
    // when attachToParent is true, so that case needs a non-null parent.
    View root = inflater.inflate(R.layout.widget_correction_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetCorrectionTabBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes id before searching, so a break leaves id pointing at the first absent
    // view. If the first four views are present but recyclerView is not, the remaining four
    // lookups are skipped and the message names recyclerView.
    missingId: {
      id = R.id.indicatorReviewed;
      ImageView indicatorReviewed = ViewBindings.findChildViewById(rootView, id);
      if (indicatorReviewed == null) {
        break missingId;
      }

      id = R.id.indicatorUnreviewed;
      ImageView indicatorUnreviewed = ViewBindings.findChildViewById(rootView, id);
      if (indicatorUnreviewed == null) {
        break missingId;
      }

      id = R.id.llReviewed;
      LinearLayout llReviewed = ViewBindings.findChildViewById(rootView, id);
      if (llReviewed == null) {
        break missingId;
      }

      id = R.id.llUnreviewed;
      LinearLayout llUnreviewed = ViewBindings.findChildViewById(rootView, id);
      if (llUnreviewed == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.submit;
      Button submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      id = R.id.tabContainer;
      LinearLayout tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      id = R.id.tvReviewed;
      TextView tvReviewed = ViewBindings.findChildViewById(rootView, id);
      if (tvReviewed == null) {
        break missingId;
      }

      id = R.id.tvUnreviewed;
      TextView tvUnreviewed = ViewBindings.findChildViewById(rootView, id);
      if (tvUnreviewed == null) {
        break missingId;
      }

      // All nine lookups succeeded. The cast requires the layout root to be a ConstraintLayout;
      // otherwise ClassCastException is thrown instead of the missing-ID error.
      return new WidgetCorrectionTabBinding((ConstraintLayout) rootView, indicatorReviewed,
          indicatorUnreviewed, llReviewed, llUnreviewed, recyclerView, submit, tabContainer,
          tvReviewed, tvUnreviewed);
    }
    // Only reached by a break: the numeric ID is resolved to its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
