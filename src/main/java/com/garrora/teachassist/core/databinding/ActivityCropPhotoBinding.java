/*
 * Gives typed access to the views of the photo-cropping screen, including the CropImageView that
 * shows the image. inflate creates R.layout.activity_crop_photo and hands the root to bind. bind
 * checks the seven children in a fixed order and builds the binding only when every one is
 * present. Otherwise it throws a NullPointerException naming the first id that could not be found.
 * All fields are final and set once, so a binding always reflects the view tree it was built from.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrora.teachassist.core.R;
import com.garrora.teachassist.core.widget.CropImageView;

public final class ActivityCropPhotoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final ImageView confirm;

  @NonNull
  public final FrameLayout framelayout;

  @NonNull
  public final CropImageView imageView;

  @NonNull
  public final ImageView rotate;

  @NonNull
  public final TextView tvTips;

  private ActivityCropPhotoBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView back,
      @NonNull ConstraintLayout bottomLayout, @NonNull ImageView confirm,
      @NonNull FrameLayout framelayout, @NonNull CropImageView imageView, @NonNull ImageView rotate,
      @NonNull TextView tvTips) {
    this.rootView = rootView;
    this.back = back;
    this.bottomLayout = bottomLayout;
    this.confirm = confirm;
    this.framelayout = framelayout;
    this.imageView = imageView;
    this.rotate = rotate;
    this.tvTips = tvTips;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCropPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attach; the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCropPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never delegated to the inflater; when attachToParent is true, parent must be
    // non-null because addView is called on it.
    View root = inflater.inflate(R.layout.activity_crop_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCropPhotoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup first stores its id, so a break leaves id pointing at the child that failed.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.confirm;
      ImageView confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.framelayout;
      FrameLayout framelayout = ViewBindings.findChildViewById(rootView, id);
      if (framelayout == null) {
        break missingId;
      }

      id = R.id.imageView;
      // The lookup result is assigned as a CropImageView, so a view with this id of another class
      // fails with ClassCastException rather than a null check.
      CropImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.rotate;
      ImageView rotate = ViewBindings.findChildViewById(rootView, id);
      if (rotate == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      // The root is cast without a check and must be a ConstraintLayout.
      return new ActivityCropPhotoBinding((ConstraintLayout) rootView, back, bottomLayout, confirm,
          framelayout, imageView, rotate, tvTips);
    }
    // For example, if rotate is missing, back through imageView were found but are discarded, id
    // is R.id.rotate, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
