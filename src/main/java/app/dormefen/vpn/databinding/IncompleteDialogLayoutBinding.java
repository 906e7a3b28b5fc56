/*
 * Binds the incomplete_dialog_layout layout, whose only required child is one AppCompatButton
 * under a RelativeLayout root. inflate creates the tree and hands it to bind, which returns an
 * instance only if the button is found and otherwise throws with the button's resource name.
 */
package app.dormefen.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.dormefen.vpn.R;

public final class IncompleteDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton okBtn;

  private IncompleteDialogLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton okBtn) {
    this.rootView = rootView;
    this.okBtn = okBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncompleteDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // The tree is inflated with no parent and not attached, so the caller decides where to place
    // getRoot().
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncompleteDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps root as this layout's top view. The parent, if given, only shapes
    // its LayoutParams, and attaching is left to addView below, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.incomplete_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncompleteDialogLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.ok_btn;
      AppCompatButton okBtn = ViewBindings.findChildViewById(rootView, id);
      if (okBtn == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a RelativeLayout, since getRoot declares
      // that type.
      return new IncompleteDialogLayoutBinding((RelativeLayout) rootView, okBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Fails as a NullPointerException naming the id, e.g. "app.dormefen.vpn:id/ok_btn", not as a
    // resource exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
