/*
 * Binds the fragment_drawer layout, which has a LinearLayout root and eleven required child views:
 * three LinearLayouts, an ImageView, five RelativeLayouts, a ScrollView and a TextView. inflate
 * builds the tree from the layout and passes it to bind. bind looks up each view by id in a fixed
 * order and either constructs the instance with all of them or throws a NullPointerException
 * naming the first id it could not find. The references are final, so an instance stays tied to
 * the one tree it was bound from.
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

public final class FragmentDrawerBinding implements ViewBinding {
  /**
   * This root is the view given to bind, cast to LinearLayout, and getRoot returns it unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout iconAccount;

  @NonNull
  public final LinearLayout iconExit;

  @NonNull
  public final LinearLayout iconRedeem;

  @NonNull
  public final ImageView ivMenu;

  @NonNull
  public final RelativeLayout rlAccount;

  @NonNull
  public final RelativeLayout rlBotttom;

  @NonNull
  public final RelativeLayout rlExit;

  @NonNull
  public final RelativeLayout rlRedeem;

  @NonNull
  public final RelativeLayout rlTop;

  @NonNull
  public final ScrollView scMiddle;

  @NonNull
  public final TextView tvAppName;

  /**
   * The parameter order must match the argument order in bind. All twelve arguments are already
   * checked non-null there, so this constructor does no checks of its own.
   */
  private FragmentDrawerBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout iconAccount,
      @NonNull LinearLayout iconExit, @NonNull LinearLayout iconRedeem, @NonNull ImageView ivMenu,
      @NonNull RelativeLayout rlAccount, @NonNull RelativeLayout rlBotttom,
      @NonNull RelativeLayout rlExit, @NonNull RelativeLayout rlRedeem,
      @NonNull RelativeLayout rlTop, @NonNull ScrollView scMiddle, @NonNull TextView tvAppName) {
    this.rootView = rootView;
    this.iconAccount = iconAccount;
    this.iconExit = iconExit;
    this.iconRedeem = iconRedeem;
    this.ivMenu = ivMenu;
    this.rlAccount = rlAccount;
    this.rlBotttom = rlBotttom;
    this.rlExit = rlExit;
    this.rlRedeem = rlRedeem;
    this.rlTop = rlTop;
    this.scMiddle = scMiddle;
    this.tvAppName = tvAppName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload passes a null parent and false, so the tree is built without parent
    // LayoutParams and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is fixed at false, so inflate returns the layout's own root even when
    // parent is given. parent then only decides which LayoutParams the root's width and height
    // attributes produce.
    View root = inflater.inflate(R.layout.fragment_drawer, parent, false);
    if (attachToParent) {
      // Attaching manually after inflation gives the same result as inflating attached, but a null
      // parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDrawerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in the alphabetical order of the id names. For example, if both icon_exit and
    // tv_app_name are absent, id still holds R.id.icon_exit when the block is left, so the message
    // names icon_exit.
    missingId: {
      id = R.id.icon_account;
      LinearLayout iconAccount = ViewBindings.findChildViewById(rootView, id);
      if (iconAccount == null) {
        break missingId;
      }

      id = R.id.icon_exit;
      LinearLayout iconExit = ViewBindings.findChildViewById(rootView, id);
      if (iconExit == null) {
        break missingId;
      }

      id = R.id.icon_redeem;
      LinearLayout iconRedeem = ViewBindings.findChildViewById(rootView, id);
      if (iconRedeem == null) {
        break missingId;
      }

      id = R.id.iv_menu;
      ImageView ivMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivMenu == null) {
        break missingId;
      }

      id = R.id.rl_account;
      RelativeLayout rlAccount = ViewBindings.findChildViewById(rootView, id);
      if (rlAccount == null) {
        break missingId;
      }

      id = R.id.rl_botttom;
      RelativeLayout rlBotttom = ViewBindings.findChildViewById(rootView, id);
      if (rlBotttom == null) {
        break missingId;
      }

      id = R.id.rl_exit;
      RelativeLayout rlExit = ViewBindings.findChildViewById(rootView, id);
      if (rlExit == null) {
        break missingId;
      }

      id = R.id.rl_redeem;
      RelativeLayout rlRedeem = ViewBindings.findChildViewById(rootView, id);
      if (rlRedeem == null) {
        break missingId;
      }

      id = R.id.rl_top;
      RelativeLayout rlTop = ViewBindings.findChildViewById(rootView, id);
      if (rlTop == null) {
        break missingId;
      }

      id = R.id.sc_middle;
      ScrollView scMiddle = ViewBindings.findChildViewById(rootView, id);
      if (scMiddle == null) {
        break missingId;
      }

      id = R.id.tv_app_name;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      // This cast assumes the inflated top view is a LinearLayout; another root type fails with
      // ClassCastException.
      return new FragmentDrawerBinding((LinearLayout) rootView, iconAccount, iconExit, iconRedeem,
          ivMenu, rlAccount, rlBotttom, rlExit, rlRedeem, rlTop, scMiddle, tvAppName);
    }
    // Each assignment to id comes just before its lookup, so id here is exactly the view whose
    // lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
