/*
 * Gives typed access to the views of the homework capture screen: the camera preview with focus,
 * frame and reference overlays, an album thumbnail, the image sort area, and inline permission
 * views. The inflate overloads create R.layout.activity_homework and pass the root to bind. bind
 * fetches the children one at a time in the order listed and fills the private constructor with
 * them. Construction happens only when all of them are present; otherwise a NullPointerException
 * names the first absent id. takePhotoLayout is the root view itself rather than a looked-up
 * child.
 */
package com.garrora.teachassist.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrora.teachassist.core.R;
import com.garrora.teachassist.core.widget.DragSortImageView;
import com.garrora.teachassist.core.widget.FocusView;
import com.garrora.teachassist.core.widget.FrameBoxView;
import com.garrora.teachassist.core.widget.ReferenceLine;

/**
 * Every field is final and non-null once built, so callers can use any view without null checks
 * for as long as they hold this binding.
 */
public final class ActivityHomeworkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView badgeText;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final TextView correctionTextview;

  @NonNull
  public final FrameBoxView frameBox;

  @NonNull
  public final ConstraintLayout imageListLayout;

  @NonNull
  public final DragSortImageView imageSortLayout;

  @NonNull
  public final ImageView ivAlbum;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivGalleryImage;

  @NonNull
  public final ImageView ivLight;

  @NonNull
  public final ImageView ivLightAbove;

  @NonNull
  public final ImageView ivShutter;

  /**
   * A plain LinearLayout that is always present in the tree, unlike the ViewStub used on the essay
   * screen, so it is available without inflating anything first.
   */
  @NonNull
  public final LinearLayout permissionsLayout;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final ReferenceLine referenceLine;

  @NonNull
  public final TextView requestPermission;

  @NonNull
  public final TextView selectStu;

  /**
   * Set in bind to the root itself, so this field, rootView and getRoot() are the same instance.
   */
  @NonNull
  public final ConstraintLayout takePhotoLayout;

  @NonNull
  public final ImageView thumb;

  @NonNull
  public final TextView tvHistory;

  @NonNull
  public final TextView tvLeanText;

  @NonNull
  public final TextView typeName;

  @NonNull
  public final FocusView viewFocus;

  /**
   * Twenty-four views plus the root, in the exact order bind collects them; several share a type
   * such as TextView or ImageView, so a reordered argument would compile yet bind the wrong view.
   */
  private ActivityHomeworkBinding(@NonNull ConstraintLayout rootView, @NonNull TextView badgeText,
      @NonNull Button btnNext, @NonNull FrameLayout container, @NonNull TextView correctionTextview,
      @NonNull FrameBoxView frameBox, @NonNull ConstraintLayout imageListLayout,
      @NonNull DragSortImageView imageSortLayout, @NonNull ImageView ivAlbum,
      @NonNull ImageView ivBack, @NonNull ImageView ivGalleryImage, @NonNull ImageView ivLight,
      @NonNull ImageView ivLightAbove, @NonNull ImageView ivShutter,
      @NonNull LinearLayout permissionsLayout, @NonNull PreviewView previewView,
      @NonNull ReferenceLine referenceLine, @NonNull TextView requestPermission,
      @NonNull TextView selectStu, @NonNull ConstraintLayout takePhotoLayout,
      @NonNull ImageView thumb, @NonNull TextView tvHistory, @NonNull TextView tvLeanText,
      @NonNull TextView typeName, @NonNull FocusView viewFocus) {
    this.rootView = rootView;
    this.badgeText = badgeText;
    this.btnNext = btnNext;
    this.container = container;
    this.correctionTextview = correctionTextview;
    this.frameBox = frameBox;
    this.imageListLayout = imageListLayout;
    this.imageSortLayout = imageSortLayout;
    this.ivAlbum = ivAlbum;
    this.ivBack = ivBack;
    this.ivGalleryImage = ivGalleryImage;
    this.ivLight = ivLight;
    this.ivLightAbove = ivLightAbove;
    this.ivShutter = ivShutter;
    this.permissionsLayout = permissionsLayout;
    this.previewView = previewView;
    this.referenceLine = referenceLine;
    this.requestPermission = requestPermission;
    this.selectStu = selectStu;
    this.takePhotoLayout = takePhotoLayout;
    this.thumb = thumb;
    this.tvHistory = tvHistory;
    this.tvLeanText = tvLeanText;
    this.typeName = typeName;
    this.viewFocus = viewFocus;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeworkBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root has no layout params from a container, and attaching is left to the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params; attaching is done with addView below, which requires
    // a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_homework, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeworkBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labeled block is the single exit for failures: a break here leaves id set to whichever
    // lookup returned null.
    missingId: {
      id = R.id.badgeText;
      TextView badgeText = ViewBindings.findChildViewById(rootView, id);
      if (badgeText == null) {
        break missingId;
      }

      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      // Each of these lookups searches the root's children, so the ids are resolved only within
      // this layout's tree.
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.correction_textview;
      TextView correctionTextview = ViewBindings.findChildViewById(rootView, id);
      if (correctionTextview == null) {
        break missingId;
      }

      id = R.id.frameBox;
      FrameBoxView frameBox = ViewBindings.findChildViewById(rootView, id);
      if (frameBox == null) {
        break missingId;
      }

      id = R.id.imageListLayout;
      ConstraintLayout imageListLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageListLayout == null) {
        break missingId;
      }

      id = R.id.imageSortLayout;
      DragSortImageView imageSortLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageSortLayout == null) {
        break missingId;
      }

      id = R.id.iv_album;
      ImageView ivAlbum = ViewBindings.findChildViewById(rootView, id);
      if (ivAlbum == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivGalleryImage;
      ImageView ivGalleryImage = ViewBindings.findChildViewById(rootView, id);
      if (ivGalleryImage == null) {
        break missingId;
      }

      id = R.id.iv_light;
      ImageView ivLight = ViewBindings.findChildViewById(rootView, id);
      if (ivLight == null) {
        break missingId;
      }

      id = R.id.iv_light_above;
      ImageView ivLightAbove = ViewBindings.findChildViewById(rootView, id);
      if (ivLightAbove == null) {
        break missingId;
      }

      id = R.id.iv_shutter;
      ImageView ivShutter = ViewBindings.findChildViewById(rootView, id);
      if (ivShutter == null) {
        break missingId;
      }

      id = R.id.permissionsLayout;
      LinearLayout permissionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (permissionsLayout == null) {
        break missingId;
      }

      id = R.id.preview_view;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.referenceLine;
      ReferenceLine referenceLine = ViewBindings.findChildViewById(rootView, id);
      if (referenceLine == null) {
        break missingId;
      }

      id = R.id.requestPermission;
      TextView requestPermission = ViewBindings.findChildViewById(rootView, id);
      if (requestPermission == null) {
        break missingId;
      }

      id = R.id.selectStu;
      TextView selectStu = ViewBindings.findChildViewById(rootView, id);
      if (selectStu == null) {
        break missingId;
      }

      // The root is taken as the photo layout without a lookup and without changing id, so a later
      // failure still reports its own id.
      ConstraintLayout takePhotoLayout = (ConstraintLayout) rootView;

      id = R.id.thumb;
      ImageView thumb = ViewBindings.findChildViewById(rootView, id);
      if (thumb == null) {
        break missingId;
      }

      id = R.id.tvHistory;
      TextView tvHistory = ViewBindings.findChildViewById(rootView, id);
      if (tvHistory == null) {
        break missingId;
      }

      id = R.id.tvLeanText;
      TextView tvLeanText = ViewBindings.findChildViewById(rootView, id);
      if (tvLeanText == null) {
        break missingId;
      }

      id = R.id.typeName;
      TextView typeName = ViewBindings.findChildViewById(rootView, id);
      if (typeName == null) {
        break missingId;
      }

      id = R.id.view_focus;
      FocusView viewFocus = ViewBindings.findChildViewById(rootView, id);
      if (viewFocus == null) {
        break missingId;
      }

      // The root is cast unchecked; a root of another class throws ClassCastException instead of
      // producing a binding.
      return new ActivityHomeworkBinding((ConstraintLayout) rootView, badgeText, btnNext, container,
          correctionTextview, frameBox, imageListLayout, imageSortLayout, ivAlbum, ivBack,
          ivGalleryImage, ivLight, ivLightAbove, ivShutter, permissionsLayout, previewView,
          referenceLine, requestPermission, selectStu, takePhotoLayout, thumb, tvHistory,
          tvLeanText, typeName, viewFocus);
    }
    // For example, if tvHistory is missing, lookups up to thumb have already succeeded and are
    // discarded, id is R.id.tvHistory, and the resource name of that id is appended to the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
