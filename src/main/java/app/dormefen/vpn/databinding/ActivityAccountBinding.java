/*
 * Binds the activity_account layout to typed references. inflate builds the view tree from that
 * layout and passes its root to bind, which looks up ten child views by id and stores them, with
 * the root, in final fields. Callers either inflate a new tree or hand an existing root to bind,
 * and both paths end in the same lookups. If any child is absent, bind throws before an instance
 * exists, so a returned binding has every field set.
 */
package app.dormefen.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.dormefen.vpn.R;

import com.google.android.gms.ads.AdView;
import com.google.android.material.textview.MaterialTextView;

public final class ActivityAccountBinding implements ViewBinding {
  /**
   * Root of the bound tree: getRoot returns this same object, and every public field holds a view
   * found beneath it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AdView adViewMiddle;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout llFreeAccount;

  @NonNull
  public final LinearLayout llPremiumAccount;

  /**
   * Declared as ScrollView, so the view with id ll_view_free must be a ScrollView or bind fails at
   * its assignment.
   */
  @NonNull
  public final ScrollView llViewFree;

  @NonNull
  public final MaterialTextView textViewExpiry;

  @NonNull
  public final RelativeLayout toolbarAccount;

  @NonNull
  public final TextView tvFreeText;

  @NonNull
  public final TextView tvId;

  @NonNull
  public final TextView tvPremiumText;

  /**
   * Private, so instances come only from bind, which has already null-checked every argument;
   * arguments are positional, so reordering parameters means reordering the call in bind to match.
   */
  private ActivityAccountBinding(@NonNull RelativeLayout rootView, @NonNull AdView adViewMiddle,
      @NonNull ImageView ivBack, @NonNull LinearLayout llFreeAccount,
      @NonNull LinearLayout llPremiumAccount, @NonNull ScrollView llViewFree,
      @NonNull MaterialTextView textViewExpiry, @NonNull RelativeLayout toolbarAccount,
      @NonNull TextView tvFreeText, @NonNull TextView tvId, @NonNull TextView tvPremiumText) {
    this.rootView = rootView;
    this.adViewMiddle = adViewMiddle;
    this.ivBack = ivBack;
    this.llFreeAccount = llFreeAccount;
    this.llPremiumAccount = llPremiumAccount;
    this.llViewFree = llViewFree;
    this.textViewExpiry = textViewExpiry;
    this.toolbarAccount = toolbarAccount;
    this.tvFreeText = tvFreeText;
    this.tvId = tvId;
    this.tvPremiumText = tvPremiumText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): with no parent the root gets no parent-derived
    // layout params and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false, even when attaching, so a non-null parent only supplies layout params
    // here and the explicit addView below does the attaching.
    View root = inflater.inflate(R.layout.activity_account, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the exception.
    int id;
    // Labeled block: a full run returns from inside it, so the code after the block runs only when
    // a lookup breaks out.
    missingId: {
      id = R.id.ad_view_middle;
      // findChildViewById is generic, so if the view with this id has another class the assignment
      // throws ClassCastException instead of taking the missing-view path.
      AdView adViewMiddle = ViewBindings.findChildViewById(rootView, id);
      if (adViewMiddle == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ll_free_account;
      LinearLayout llFreeAccount = ViewBindings.findChildViewById(rootView, id);
      if (llFreeAccount == null) {
        break missingId;
      }

      id = R.id.ll_premium_account;
      LinearLayout llPremiumAccount = ViewBindings.findChildViewById(rootView, id);
      if (llPremiumAccount == null) {
        break missingId;
      }

      id = R.id.ll_view_free;
      ScrollView llViewFree = ViewBindings.findChildViewById(rootView, id);
      if (llViewFree == null) {
        break missingId;
      }

      id = R.id.textViewExpiry;
      MaterialTextView textViewExpiry = ViewBindings.findChildViewById(rootView, id);
      if (textViewExpiry == null) {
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

      id = R.id.tv_id;
      TextView tvId = ViewBindings.findChildViewById(rootView, id);
      if (tvId == null) {
        break missingId;
      }

      id = R.id.tv_premium_text;
      TextView tvPremiumText = ViewBindings.findChildViewById(rootView, id);
      if (tvPremiumText == null) {
        break missingId;
      }

      // The cast needs the root to be a RelativeLayout; any other root class throws
      // ClassCastException here, after every lookup has succeeded.
      return new ActivityAccountBinding((RelativeLayout) rootView, adViewMiddle, ivBack,
          llFreeAccount, llPremiumAccount, llViewFree, textViewExpiry, toolbarAccount, tvFreeText,
          tvId, tvPremiumText);
    }
    // For example, if tv_id is absent, id still holds R.id.tv_id, the name comes back in
    // package:id/tv_id form, and tv_premium_text is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
