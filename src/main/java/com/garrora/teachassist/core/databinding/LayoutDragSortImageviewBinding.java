/*
 * Binds layout_drag_sort_imageview, whose LinearLayout root holds one RecyclerView exposed as
 * imageRecycler. inflate creates the view tree and hands it to bind, which looks up the recycler
 * beneath the root and either returns the binding or throws naming the missing ID.
 */
package com.garrora.teachassist.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrora.teachassist.core.R;

/** ViewBinding for {@code layout_drag_sort_imageview.xml} */
public final class LayoutDragSortImageviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView imageRecycler;

  private LayoutDragSortImageviewBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView imageRecycler) {
    this.rootView = rootView;
    this.imageRecycler = imageRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDragSortImageviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDragSortImageviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets its layout params apply to the root. Attachment happens separately
    // below, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_drag_sort_imageview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDragSortImageviewBinding bind(@NonNull View rootView) {
    int id;
    // Even with a single lookup, the labelled block keeps one shared failure path. A null result
    // breaks out with id still set to imageRecycler, and the code after the block turns that ID
    // into a resource name for the exception.
    missingId: {
      id = R.id.imageRecycler;
      RecyclerView imageRecycler = ViewBindings.findChildViewById(rootView, id);
      if (imageRecycler == null) {
        break missingId;
      }

      return new LayoutDragSortImageviewBinding((LinearLayout) rootView, imageRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
