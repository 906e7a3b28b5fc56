/*
 * Binds the activity_redeem layout to typed references. inflate builds the tree and passes its
 * root to bind, which looks up eight child views by id in a fixed order and stores them, with the
 * root, in final fields. The three text inputs are typed as AppCompatEditText, and the layout must
 * use that class for them. The first absent child stops bind with an exception naming its id, so a
 * returned binding has every field set.
 */
package app.dormefen.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.dormefen.vpn.R;

public final class ActivityRedeemBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; bind casts the root to RelativeLayout, so the
   * layout's root must be one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatEditText etCoupon;

  @NonNull
  public final AppCompatEditText etEmail;

  @NonNull
  public final AppCompatEditText etName;

  @NonNull
  public final ImageView ivBack;

  /**
   * Declared as RelativeLayout, so the view with id layoutProgress must be a RelativeLayout or
   * bind fails at its assignment.
   */
  @NonNull
  public final RelativeLayout layoutProgress;

  @NonNull
  public final LinearLayout llFreeAccount;

  @NonNull
  public final RelativeLayout toolbarAccount;

  @NonNull
  public final TextView tvFreeText;

  /**
   * Private, so instances come only from bind once all eight lookups pass; the arguments are
   * positional and must match the call in bind.
   */
  private ActivityRedeemBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatEditText etCoupon, @NonNull AppCompatEditText etEmail,
      @NonNull AppCompatEditText etName, @NonNull ImageView ivBack,
      @NonNull RelativeLayout layoutProgress, @NonNull LinearLayout llFreeAccount,
      @NonNull RelativeLayout toolbarAccount, @NonNull TextView tvFreeText) {
    this.rootView = rootView;
    this.etCoupon = etCoupon;
    this.etEmail = etEmail;
    this.etName = etName;
    this.ivBack = ivBack;
    this.layoutProgress = layoutProgress;
    this.llFreeAccount = llFreeAccount;
    this.toolbarAccount = toolbarAccount;
    this.tvFreeText = tvFreeText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRedeemBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRedeemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so a non-null parent only supplies layout params and
    // addView below attaches.
    View root = inflater.inflate(R.layout.activity_redeem, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRedeemBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the exception.
    int id;
    // Success returns inside this labeled block, so the throw after it runs only when a lookup
    // breaks out.
    missingId: {
      id = R.id.et_coupon;
      // findChildViewById is generic, so a view of another class under et_coupon throws
      // ClassCastException at this assignment.
      AppCompatEditText etCoupon = ViewBindings.findChildViewById(rootView, id);
      if (etCoupon == null) {
        break missingId;
      }

      id = R.id.et_email;
      AppCompatEditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.et_name;
      AppCompatEditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.layoutProgress;
      RelativeLayout layoutProgress = ViewBindings.findChildViewById(rootView, id);
      if (layoutProgress == null) {
        break missingId;
      }

      id = R.id.ll_free_account;
      LinearLayout llFreeAccount = ViewBindings.findChildViewById(rootView, id);
      if (llFreeAccount == null) {
        break missingId;
      }

      id = R.id.toolbar_account;
      RelativeLayout toolbarAccount = ViewBindings.findChildViewById(rootView, id);
      if (toolbarAccount == null) {
        break missingId;
      }

      id = R.id.tv_free_text;
      TextView tvFreeText = ViewBindings.findChildViewById(rootView, id);
      if (tvFreeText == null) {
        break missingId;
      }

      // The cast runs only after every lookup succeeds; a non-RelativeLayout root throws
      // ClassCastException here.
      return new ActivityRedeemBinding((RelativeLayout) rootView, etCoupon, etEmail, etName, ivBack,
          layoutProgress, llFreeAccount, toolbarAccount, tvFreeText);
    }
    // For example, if et_email is absent, et_coupon has passed, id holds R.id.et_email, et_name
    // onward are never looked up, and the message ends in package:id/et_email form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
