/*
 * Holds typed references to the views of the activity_privacy_policy layout. Both inflate
 * overloads inflate that layout and hand the root to bind. bind looks up each required child by id
 * and builds the holder, and getRoot returns the ConstraintLayout root. A binding is created only
 * if every id is found, so its fields are never null.
 */
package com.garrora.teachassist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrora.teachassist.R;

public final class ActivityPrivacyPolicyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button acceptBt;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView privacyPolicyText;

  @NonNull
  public final TextView rejectBt;

  @NonNull
  public final TextView titleTextView;

  private ActivityPrivacyPolicyBinding(@NonNull ConstraintLayout rootView, @NonNull Button acceptBt,
      @NonNull ImageView icon, @NonNull TextView privacyPolicyText, @NonNull TextView rejectBt,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.acceptBt = acceptBt;
    this.icon = icon;
    this.privacyPolicyText = privacyPolicyText;
    this.rejectBt = rejectBt;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached: with no parent, the root receives no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets the parent supply layout params for the
    // root. Attaching is then done by hand, so parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_privacy_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrivacyPolicyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup writes its id first, so when a view is missing the break leaves id holding
    // exactly the one to report. Checks run in field order and stop at the first gap.
    missingId: {
      id = R.id.acceptBt;
      Button acceptBt = ViewBindings.findChildViewById(rootView, id);
      if (acceptBt == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.privacyPolicyText;
      TextView privacyPolicyText = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyText == null) {
        break missingId;
      }

      id = R.id.rejectBt;
      TextView rejectBt = ViewBindings.findChildViewById(rootView, id);
      if (rejectBt == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new ActivityPrivacyPolicyBinding((ConstraintLayout) rootView, acceptBt, icon,
          privacyPolicyText, rejectBt, titleTextView);
    }
    // getResourceName turns the numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
