/*
 * Collects the views of the essay capture screen, including the camera preview, focus and
 * reference overlays, the image sort area and a settings list. Either inflate overload creates
 * R.layout.activity_essay_correct and passes its root to bind. bind looks up the children one by
 * one in the order written and feeds them to the private constructor. Only a complete set produces
 * a binding; the first missing id ends the lookup with a NullPointerException that names it.
 * takePhotoLayout is not looked up: it is the root itself, so it is the same object that getRoot()
 * returns.
 */
package com.garrora.teachassist.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrora.teachassist.core.R;
import com.garrora.teachassist.core.widget.DragSortImageView;
import com.garrora.teachassist.core.widget.FocusView;
import com.garrora.teachassist.core.widget.ReferenceLine;

/**
 * Immutable after construction; each public field is fixed to the view found in the tree passed to
 * bind.
 */
public final class ActivityEssayCorrectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView badgeText;

  @NonNull
  public final TextView btnNext;

  @NonNull
  public final RecyclerView essaySetting;

  @NonNull
  public final TextView goSetting;

  @NonNull
  public final ConstraintLayout imageListLayout;

  @NonNull
  public final DragSortImageView imageSortLayout;

  @NonNull
  public final ImageView ivAlbum;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivLight;

  @NonNull
  public final ImageView ivLightAbove;

  @NonNull
  public final ImageView ivShutter;

  /**
   * This is the stub view, not the layout it can inflate. Once ViewStub.inflate() runs, the stub
   * is replaced in the hierarchy, and this reference no longer points at an attached view.
   */
  @NonNull
  public final ViewStub permissionsLayoutStub;

  /**
   * Camera preview surface from the CameraX view library, placed in the layout with the focus and
   * reference-line overlays.
   */
  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final ReferenceLine referenceLine;

  @NonNull
  public final TextView styleDes;

  /**
   * Same object as rootView and getRoot(), as set in bind.
   */
  @NonNull
  public final ConstraintLayout takePhotoLayout;

  @NonNull
  public final ImageView thumb;

  @NonNull
  public final TextView tvLeanText;

  @NonNull
  public final TextView typeName;

  @NonNull
  public final FocusView viewFocus;

  /**
   * Takes twenty views plus the root, in the same order bind collects them; swapping two arguments
   * of the same type would compile but bind the wrong views.
   */
  private ActivityEssayCorrectBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView badgeText, @NonNull TextView btnNext, @NonNull RecyclerView essaySetting,
      @NonNull TextView goSetting, @NonNull ConstraintLayout imageListLayout,
      @NonNull DragSortImageView imageSortLayout, @NonNull ImageView ivAlbum,
      @NonNull ImageView ivBack, @NonNull ImageView ivLight, @NonNull ImageView ivLightAbove,
      @NonNull ImageView ivShutter, @NonNull ViewStub permissionsLayoutStub,
      @NonNull PreviewView previewView, @NonNull ReferenceLine referenceLine,
      @NonNull TextView styleDes, @NonNull ConstraintLayout takePhotoLayout,
      @NonNull ImageView thumb, @NonNull TextView tvLeanText, @NonNull TextView typeName,
      @NonNull FocusView viewFocus) {
    this.rootView = rootView;
    this.badgeText = badgeText;
    this.btnNext = btnNext;
    this.essaySetting = essaySetting;
    this.goSetting = goSetting;
    this.imageListLayout = imageListLayout;
    this.imageSortLayout = imageSortLayout;
    this.ivAlbum = ivAlbum;
    this.ivBack = ivBack;
    this.ivLight = ivLight;
    this.ivLightAbove = ivLightAbove;
    this.ivShutter = ivShutter;
    this.permissionsLayoutStub = permissionsLayoutStub;
    this.previewView = previewView;
    this.referenceLine = referenceLine;
    this.styleDes = styleDes;
    this.takePhotoLayout = takePhotoLayout;
    this.thumb = thumb;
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
  public static ActivityEssayCorrectBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the layout without a parent, so the caller is responsible for adding getRoot() to a
    // window or container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEssayCorrectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that attaching happens through addView below; a true
    // attachToParent with a null parent fails on that call.
    View root = inflater.inflate(R.layout.activity_essay_correct, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEssayCorrectBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Any lookup that returns null breaks out of this block, skipping construction and going to
    // the error path.
    missingId: {
      id = R.id.badgeText;
      TextView badgeText = ViewBindings.findChildViewById(rootView, id);
      if (badgeText == null) {
        break missingId;
      }

      id = R.id.btnNext;
      TextView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.essaySetting;
      RecyclerView essaySetting = ViewBindings.findChildViewById(rootView, id);
      if (essaySetting == null) {
        break missingId;
      }

      id = R.id.goSetting;
      TextView goSetting = ViewBindings.findChildViewById(rootView, id);
      if (goSetting == null) {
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

      id = R.id.permissionsLayoutStub;
      // The stub must still be in the tree when bind runs, because an already inflated stub is no
      // longer found under this id.
      ViewStub permissionsLayoutStub = ViewBindings.findChildViewById(rootView, id);
      if (permissionsLayoutStub == null) {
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

      id = R.id.styleDes;
      TextView styleDes = ViewBindings.findChildViewById(rootView, id);
      if (styleDes == null) {
        break missingId;
      }

      // The root is used directly instead of being looked up. id is not updated here, so if thumb
      // is then missing, the error names thumb rather than the root.
      ConstraintLayout takePhotoLayout = (ConstraintLayout) rootView;

      id = R.id.thumb;
      ImageView thumb = ViewBindings.findChildViewById(rootView, id);
      if (thumb == null) {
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

      // The first cast and takePhotoLayout refer to one instance, so both fields point to the same
      // ConstraintLayout; a non-ConstraintLayout root throws ClassCastException before any lookup.
      return new ActivityEssayCorrectBinding((ConstraintLayout) rootView, badgeText, btnNext,
          essaySetting, goSetting, imageListLayout, imageSortLayout, ivAlbum, ivBack, ivLight,
          ivLightAbove, ivShutter, permissionsLayoutStub, previewView, referenceLine, styleDes,
          takePhotoLayout, thumb, tvLeanText, typeName, viewFocus);
    }
    // Only reached after a break. For example, if viewFocus is the only missing view, id is
    // R.id.view_focus, and the nineteen views found before it are discarded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
