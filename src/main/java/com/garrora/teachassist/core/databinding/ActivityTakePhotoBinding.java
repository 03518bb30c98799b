/*
 * Holds typed references to the eleven child views of the camera screen layout, plus its
 * FrameLayout root. Callers either inflate, which inflates the layout and then binds it, or call
 * bind on a view already inflated. bind looks each id up in a fixed order. The first id not found
 * ends the lookup with a NullPointerException naming its resource, so a caller gets every view or
 * none.
 */
package com.garrora.teachassist.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrora.teachassist.core.R;
import com.garrora.teachassist.core.widget.FocusView;
import com.garrora.teachassist.core.widget.ReferenceLine;

/** ViewBinding for {@code activity_take_photo.xml} */
public final class ActivityTakePhotoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Bound from R.id.iv_album. Several fields are camel-case forms of snake-case ids, such as
   * iv_light, iv_shutter, preview_view and view_focus.
   */
  @NonNull
  public final ImageView ivAlbum;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivLight;

  @NonNull
  public final ImageView ivShutter;

  @NonNull
  public final LinearLayout permissionsLayout;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final ReferenceLine referenceLine;

  @NonNull
  public final TextView requestPermission;

  @NonNull
  public final TextView share;

  @NonNull
  public final TextView tvLeanText;

  @NonNull
  public final FocusView viewFocus;

  private ActivityTakePhotoBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivAlbum,
      @NonNull ImageView ivBack, @NonNull ImageView ivLight, @NonNull ImageView ivShutter,
      @NonNull LinearLayout permissionsLayout, @NonNull PreviewView previewView,
      @NonNull ReferenceLine referenceLine, @NonNull TextView requestPermission,
      @NonNull TextView share, @NonNull TextView tvLeanText, @NonNull FocusView viewFocus) {
    this.rootView = rootView;
    this.ivAlbum = ivAlbum;
    this.ivBack = ivBack;
    this.ivLight = ivLight;
    this.ivShutter = ivShutter;
    this.permissionsLayout = permissionsLayout;
    this.previewView = previewView;
    this.referenceLine = referenceLine;
    this.requestPermission = requestPermission;
    this.share = share;
    this.tvLeanText = tvLeanText;
    this.viewFocus = viewFocus;
  }

  /**
   * Returns the root typed as FrameLayout, narrower than the View that ViewBinding declares.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes are not turned into layout params.
   */
  @NonNull
  public static ActivityTakePhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTakePhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // the parent. Attaching is done by hand afterwards, so bind still receives that root.
    View root = inflater.inflate(R.layout.activity_take_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTakePhotoBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the first view not found.
    int id;
    // Each lookup either continues or breaks out of this labeled block. Falling out of the block
    // means a view was not found.
    missingId: {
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

      id = R.id.share;
      TextView share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.tvLeanText;
      TextView tvLeanText = ViewBindings.findChildViewById(rootView, id);
      if (tvLeanText == null) {
        break missingId;
      }

      id = R.id.view_focus;
      FocusView viewFocus = ViewBindings.findChildViewById(rootView, id);
      if (viewFocus == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded. The root is cast to FrameLayout, so a
      // layout with another root type throws ClassCastException.
      return new ActivityTakePhotoBinding((FrameLayout) rootView, ivAlbum, ivBack, ivLight,
          ivShutter, permissionsLayout, previewView, referenceLine, requestPermission, share,
          tvLeanText, viewFocus);
    }
    // getResourceName gives the package:type/entry form of the id for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
