/*
 * Binds the activity_location layout to typed references. inflate builds the tree and passes its
 * root to bind, which looks up five child views by id and stores them, with the root, in final
 * fields. The first absent child stops bind with an exception naming its id, so a returned binding
 * has every field set.
 */
package app.dormefen.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.dormefen.vpn.R;

public final class ActivityLocationBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; it must be a RelativeLayout, or the cast in bind
   * fails.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatEditText etSearch;

  @NonNull
  public final ImageView ivMenu;

  @NonNull
  public final RecyclerView rvLocation;

  @NonNull
  public final RelativeLayout searchView;

  @NonNull
  public final RelativeLayout toolbarLocation;

  /**
   * Private, so instances come only from bind after every lookup passes; arguments are positional.
   */
  private ActivityLocationBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatEditText etSearch, @NonNull ImageView ivMenu,
      @NonNull RecyclerView rvLocation, @NonNull RelativeLayout searchView,
      @NonNull RelativeLayout toolbarLocation) {
    this.rootView = rootView;
    this.etSearch = etSearch;
    this.ivMenu = ivMenu;
    this.rvLocation = rvLocation;
    this.searchView = searchView;
    this.toolbarLocation = toolbarLocation;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLocationBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root gets no parent layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so a non-null parent only supplies layout params, and
    // addView below attaches.
    View root = inflater.inflate(R.layout.activity_location, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLocationBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the exception.
    int id;
    // Success returns inside this labeled block, so the throw after it runs only after a break.
    missingId: {
      id = R.id.et_search;
      // A view of another class under this id throws ClassCastException at the assignment, not the
      // missing-view exception.
      AppCompatEditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.iv_menu;
      ImageView ivMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivMenu == null) {
        break missingId;
      }

      id = R.id.rv_location;
      RecyclerView rvLocation = ViewBindings.findChildViewById(rootView, id);
      if (rvLocation == null) {
        break missingId;
      }

      id = R.id.search_view;
      RelativeLayout searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.toolbar_location;
      RelativeLayout toolbarLocation = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLocation == null) {
        break missingId;
      }

      return new ActivityLocationBinding((RelativeLayout) rootView, etSearch, ivMenu, rvLocation,
          searchView, toolbarLocation);
    }
    // For example, if rv_location is absent, id holds R.id.rv_location, search_view and
    // toolbar_location are never looked up, and the message ends in package:id/rv_location form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
