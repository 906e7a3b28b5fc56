/*
 * Binds the activity_connect layout, whose root is a DrawerLayout, to typed references. inflate
 * builds the tree and passes its root to bind, which looks up twenty child views by id in a fixed
 * order and stores them, with the root, in final fields. The root is stored twice: as the private
 * root and as the public drawerLayout field. The first absent child stops bind with an exception
 * naming its id, so a returned binding has every field set.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.dormefen.vpn.R;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdView;

public final class ActivityConnectBinding implements ViewBinding {
  /**
   * Same object as drawerLayout; getRoot returns it typed as DrawerLayout.
   */
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Typed fields must match the class of the view with that id in the layout, because bind assigns
   * each lookup straight to the declared type.
   */
  @NonNull
  public final AdView adViewMiddle;

  @NonNull
  public final LottieAnimationView animationView;

  /**
   * Not looked up by id: bind fills it with the root itself, so it is always the same object as
   * rootView.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * Declared as plain View, so any view class under empty_view satisfies bind.
   */
  @NonNull
  public final View emptyView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView iconDown;

  @NonNull
  public final ImageView iconUp;

  @NonNull
  public final ImageView ivLocation;

  @NonNull
  public final ImageView ivMenu;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final LinearLayout llPremiumView;

  @NonNull
  public final LinearLayout llTopView;

  /**
   * Declared as ScrollView, so the view with id ll_view_free must be a ScrollView.
   */
  @NonNull
  public final ScrollView llViewFree;

  @NonNull
  public final RelativeLayout searchCountry;

  @NonNull
  public final RelativeLayout toolbarMain;

  @NonNull
  public final TextView tvDownText;

  @NonNull
  public final TextView tvDownVol;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvUpText;

  @NonNull
  public final TextView tvUpVol;

  @NonNull
  public final TextView tvVersion;

  /**
   * Private, so instances come only from bind after all lookups pass; the long positional list
   * must stay in the same order as the constructor call in bind.
   */
  private ActivityConnectBinding(@NonNull DrawerLayout rootView, @NonNull AdView adViewMiddle,
      @NonNull LottieAnimationView animationView, @NonNull DrawerLayout drawerLayout,
      @NonNull View emptyView, @NonNull Guideline guideline, @NonNull ImageView iconDown,
      @NonNull ImageView iconUp, @NonNull ImageView ivLocation, @NonNull ImageView ivMenu,
      @NonNull LinearLayout linearLayout, @NonNull LinearLayout llPremiumView,
      @NonNull LinearLayout llTopView, @NonNull ScrollView llViewFree,
      @NonNull RelativeLayout searchCountry, @NonNull RelativeLayout toolbarMain,
      @NonNull TextView tvDownText, @NonNull TextView tvDownVol, @NonNull TextView tvLocation,
      @NonNull TextView tvUpText, @NonNull TextView tvUpVol, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.adViewMiddle = adViewMiddle;
    this.animationView = animationView;
    this.drawerLayout = drawerLayout;
    this.emptyView = emptyView;
    this.guideline = guideline;
    this.iconDown = iconDown;
    this.iconUp = iconUp;
    this.ivLocation = ivLocation;
    this.ivMenu = ivMenu;
    this.linearLayout = linearLayout;
    this.llPremiumView = llPremiumView;
    this.llTopView = llTopView;
    this.llViewFree = llViewFree;
    this.searchCountry = searchCountry;
    this.toolbarMain = toolbarMain;
    this.tvDownText = tvDownText;
    this.tvDownVol = tvDownVol;
    this.tvLocation = tvLocation;
    this.tvUpText = tvUpText;
    this.tvUpVol = tvUpVol;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConnectBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent layout params, no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so a non-null parent only supplies layout params and
    // addView below does the attaching.
    View root = inflater.inflate(R.layout.activity_connect, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConnectBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the exception.
    int id;
    // Labeled block: success returns from inside it, so the throw after it runs only when a lookup
    // breaks out.
    missingId: {
      id = R.id.ad_view_middle;
      // findChildViewById is generic, so a view of another class under this id throws
      // ClassCastException here rather than reaching the missing-view message.
      AdView adViewMiddle = ViewBindings.findChildViewById(rootView, id);
      if (adViewMiddle == null) {
        break missingId;
      }

      id = R.id.animationView;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      // Casts the root instead of searching; id is not updated, so a root that is not a
      // DrawerLayout fails here with ClassCastException, and the missing-view message never names
      // it.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.empty_view;
      View emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.icon_down;
      ImageView iconDown = ViewBindings.findChildViewById(rootView, id);
      if (iconDown == null) {
        break missingId;
      }

      id = R.id.icon_up;
      ImageView iconUp = ViewBindings.findChildViewById(rootView, id);
      if (iconUp == null) {
        break missingId;
      }

      id = R.id.ivLocation;
      ImageView ivLocation = ViewBindings.findChildViewById(rootView, id);
      if (ivLocation == null) {
        break missingId;
      }

      id = R.id.iv_menu;
      ImageView ivMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivMenu == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.ll_premium_view;
      LinearLayout llPremiumView = ViewBindings.findChildViewById(rootView, id);
      if (llPremiumView == null) {
        break missingId;
      }

      id = R.id.ll_top_view;
      LinearLayout llTopView = ViewBindings.findChildViewById(rootView, id);
      if (llTopView == null) {
        break missingId;
      }

      id = R.id.ll_view_free;
      ScrollView llViewFree = ViewBindings.findChildViewById(rootView, id);
      if (llViewFree == null) {
        break missingId;
      }

      id = R.id.search_country;
      RelativeLayout searchCountry = ViewBindings.findChildViewById(rootView, id);
      if (searchCountry == null) {
        break missingId;
      }

      id = R.id.toolbar_main;
      RelativeLayout toolbarMain = ViewBindings.findChildViewById(rootView, id);
      if (toolbarMain == null) {
        break missingId;
      }

      id = R.id.tv_down_text;
      TextView tvDownText = ViewBindings.findChildViewById(rootView, id);
      if (tvDownText == null) {
        break missingId;
      }

      id = R.id.tv_down_vol;
      TextView tvDownVol = ViewBindings.findChildViewById(rootView, id);
      if (tvDownVol == null) {
        break missingId;
      }

      id = R.id.tvLocation;
      TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      id = R.id.tv_up_text;
      TextView tvUpText = ViewBindings.findChildViewById(rootView, id);
      if (tvUpText == null) {
        break missingId;
      }

      id = R.id.tv_up_vol;
      TextView tvUpVol = ViewBindings.findChildViewById(rootView, id);
      if (tvUpVol == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // rootView and drawerLayout are passed as the same object, so both fields and getRoot refer
      // to one DrawerLayout.
      return new ActivityConnectBinding((DrawerLayout) rootView, adViewMiddle, animationView,
          drawerLayout, emptyView, guideline, iconDown, iconUp, ivLocation, ivMenu, linearLayout,
          llPremiumView, llTopView, llViewFree, searchCountry, toolbarMain, tvDownText, tvDownVol,
          tvLocation, tvUpText, tvUpVol, tvVersion);
    }
    // For example, if tv_up_vol is absent, the lookups for ad_view_middle through tv_up_text have
    // already passed, id holds R.id.tv_up_vol, and the message ends with its name in
    // package:id/tv_up_vol form; tvVersion is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
