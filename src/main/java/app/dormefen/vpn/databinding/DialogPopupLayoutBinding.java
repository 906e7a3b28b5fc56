/*
 * Holds typed references to the three required child views of the dialog_popup_layout layout,
 * which has a RelativeLayout root. Both inflate overloads build the view tree and pass it to bind.
 * bind looks up each view by id and builds an instance only when all of them are found; otherwise
 * it throws. The fields are final and set once by the private constructor, so any instance has
 * every view present.
 */
package app.dormefen.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.dormefen.vpn.R;

public final class DialogPopupLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton btnOk;

  @NonNull
  public final ImageView imageViewStatus;

  @NonNull
  public final TextView tvMessage;

  private DialogPopupLayoutBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatButton btnOk,
      @NonNull ImageView imageViewStatus, @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.imageViewStatus = imageViewStatus;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPopupLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no parent LayoutParams are applied and nothing is attached, so the
    // caller must place the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPopupLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated unattached, so the returned root is the layout's own top view
    // and not parent. A parent that is given only supplies LayoutParams. Attaching happens
    // afterwards through addView, and that call needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.dialog_popup_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPopupLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_ok;
      AppCompatButton btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.imageViewStatus;
      ImageView imageViewStatus = ViewBindings.findChildViewById(rootView, id);
      if (imageViewStatus == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      // This cast assumes the layout's top view is a RelativeLayout; any other root type throws
      // ClassCastException here instead of the NullPointerException below.
      return new DialogPopupLayoutBinding((RelativeLayout) rootView, btnOk, imageViewStatus,
          tvMessage);
    }
    // getResourceName returns "package:type/entry", e.g. "app.dormefen.vpn:id/btn_ok" when the
    // button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
