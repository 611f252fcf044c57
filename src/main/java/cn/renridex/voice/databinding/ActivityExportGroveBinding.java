/*
 * Binds the activity_export_grove layout. inflate turns the XML into a view tree and calls bind.
 * bind resolves the btnMark and btnShare buttons, the itemsTable list, the linkText text view and
 * the qrImage image view, then keeps them with the ConstraintLayout root in final fields. Callers
 * display getRoot and work with the widgets through those fields, and each binding instance is
 * tied to the one view tree it was built from.
 */
package cn.renridex.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.voice.R;

/**
 * A view binding class for the layout {@code activity_export_grove.xml}.
 * It simplifies the access to the view elements without relying on {@code findViewById()}.
 */
public final class ActivityExportGroveBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnMark;

  @NonNull
  public final Button btnShare;

  @NonNull
  public final ListView itemsTable;

  @NonNull
  public final TextView linkText;

  @NonNull
  public final ImageView qrImage;

  private ActivityExportGroveBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnMark,
      @NonNull Button btnShare, @NonNull ListView itemsTable, @NonNull TextView linkText,
      @NonNull ImageView qrImage) {
    this.rootView = rootView;
    this.btnMark = btnMark;
    this.btnShare = btnShare;
    this.itemsTable = itemsTable;
    this.linkText = linkText;
    this.qrImage = qrImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExportGroveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExportGroveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; attaching is done by hand below, which
    // fails if attachToParent is true while parent is null.
    @NonNull View root = inflater.inflate(R.layout.activity_export_grove, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExportGroveBinding bind(@NonNull View rootView) {
    int id;
    // Five lookups run in order; whichever returns null first breaks out with id still set to it,
    // and the remaining lookups are skipped.
    missingId: {
      id = R.id.btn_mark;
      Button btnMark = ViewBindings.findChildViewById(rootView, id);
      if (btnMark == null) {
        break missingId;
      }

      id = R.id.btn_share;
      Button btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.items_table;
      ListView itemsTable = ViewBindings.findChildViewById(rootView, id);
      if (itemsTable == null) {
        break missingId;
      }

      id = R.id.link_text;
      TextView linkText = ViewBindings.findChildViewById(rootView, id);
      if (linkText == null) {
        break missingId;
      }

      id = R.id.qr_image;
      ImageView qrImage = ViewBindings.findChildViewById(rootView, id);
      if (qrImage == null) {
        break missingId;
      }

      // Reached only when all five views were found; the root must be a ConstraintLayout for the
      // cast to pass.
      return new ActivityExportGroveBinding((ConstraintLayout) rootView, btnMark, btnShare,
          itemsTable, linkText, qrImage);
    }
    // Builds the message from the resource name, so a missing qr_image appears by name rather than
    // as an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
