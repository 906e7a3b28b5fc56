/*
 * Binds the verify_dialog_layout layout, which has a LinearLayout root with six AppCompatEditText
 * fields, an AppCompatButton and a TextView. All eight are required. inflate builds the tree and
 * passes it to bind. bind looks each view up by id and either returns an instance holding all of
 * them or throws a NullPointerException naming the first id it could not find. After construction
 * the references never change, so each instance serves one inflated tree.
 */
package app.dormefen.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.dormefen.vpn.R;

public final class VerifyDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The six digit fields are separate views that are declared and looked up in alphabetical order
   * of their names (five, four, one, six, three, two), not in numeric order. Code that needs them
   * in digit order must arrange them itself.
   */
  @NonNull
  public final AppCompatEditText etDigitFive;

  @NonNull
  public final AppCompatEditText etDigitFour;

  @NonNull
  public final AppCompatEditText etDigitOne;

  @NonNull
  public final AppCompatEditText etDigitSix;

  @NonNull
  public final AppCompatEditText etDigitThree;

  @NonNull
  public final AppCompatEditText etDigitTwo;

  @NonNull
  public final AppCompatButton okBtn;

  @NonNull
  public final TextView tvSentMail;

  /**
   * The parameters follow the same alphabetical order as the fields, so bind has to pass its
   * locals in exactly this sequence.
   */
  private VerifyDialogLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatEditText etDigitFive, @NonNull AppCompatEditText etDigitFour,
      @NonNull AppCompatEditText etDigitOne, @NonNull AppCompatEditText etDigitSix,
      @NonNull AppCompatEditText etDigitThree, @NonNull AppCompatEditText etDigitTwo,
      @NonNull AppCompatButton okBtn, @NonNull TextView tvSentMail) {
    this.rootView = rootView;
    this.etDigitFive = etDigitFive;
    this.etDigitFour = etDigitFour;
    this.etDigitOne = etDigitOne;
    this.etDigitSix = etDigitSix;
    this.etDigitThree = etDigitThree;
    this.etDigitTwo = etDigitTwo;
    this.okBtn = okBtn;
    this.tvSentMail = tvSentMail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VerifyDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload passes a null parent and false, so the tree is neither sized by a parent's
    // LayoutParams nor attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VerifyDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is always inflated unattached, so root is this layout's own top view. Any parent
    // only chooses the LayoutParams type.
    View root = inflater.inflate(R.layout.verify_dialog_layout, parent, false);
    if (attachToParent) {
      // Attaching is done here instead of through inflate, and it throws NullPointerException if
      // attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VerifyDialogLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Because the lookups follow name order, a tree missing both et_digit_one and et_digit_two
    // reports et_digit_one. A tree missing only et_digit_six passes the five, four and one checks
    // first and reports et_digit_six.
    missingId: {
      id = R.id.et_digit_five;
      AppCompatEditText etDigitFive = ViewBindings.findChildViewById(rootView, id);
      if (etDigitFive == null) {
        break missingId;
      }

      id = R.id.et_digit_four;
      AppCompatEditText etDigitFour = ViewBindings.findChildViewById(rootView, id);
      if (etDigitFour == null) {
        break missingId;
      }

      id = R.id.et_digit_one;
      AppCompatEditText etDigitOne = ViewBindings.findChildViewById(rootView, id);
      if (etDigitOne == null) {
        break missingId;
      }

      id = R.id.et_digit_six;
      AppCompatEditText etDigitSix = ViewBindings.findChildViewById(rootView, id);
      if (etDigitSix == null) {
        break missingId;
      }

      id = R.id.et_digit_three;
      AppCompatEditText etDigitThree = ViewBindings.findChildViewById(rootView, id);
      if (etDigitThree == null) {
        break missingId;
      }

      id = R.id.et_digit_two;
      AppCompatEditText etDigitTwo = ViewBindings.findChildViewById(rootView, id);
      if (etDigitTwo == null) {
        break missingId;
      }

      // IncompleteDialogLayoutBinding uses this same R.id.ok_btn constant. The lookup only
      // searches under this rootView, so the two layouts do not interfere.
      id = R.id.ok_btn;
      AppCompatButton okBtn = ViewBindings.findChildViewById(rootView, id);
      if (okBtn == null) {
        break missingId;
      }

      id = R.id.tv_sent_mail;
      TextView tvSentMail = ViewBindings.findChildViewById(rootView, id);
      if (tvSentMail == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a LinearLayout; any other type throws
      // ClassCastException even after every child view has been found.
      return new VerifyDialogLayoutBinding((LinearLayout) rootView, etDigitFive, etDigitFour,
          etDigitOne, etDigitSix, etDigitThree, etDigitTwo, okBtn, tvSentMail);
    }
    // Gives e.g. "Missing required view with ID: app.dormefen.vpn:id/tv_sent_mail" when only that
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
