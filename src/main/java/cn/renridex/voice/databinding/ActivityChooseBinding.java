/*
 * Binds the activity_choose layout: inflate builds the view tree and passes it to bind. bind finds
 * the chooseCamare and txzb text views, the connectionsSpinner spinner and the settingsBtn button,
 * and keeps them with the ConstraintLayout root in final fields. Callers set getRoot as the
 * content view and use the fields directly. Binding stops at the first ID it cannot find.
 */
package cn.renridex.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.voice.R;

/**
 * A view binding class for the layout {@code activity_choose.xml}.
 * It simplifies the access to the view elements without relying on {@code findViewById()}.
 */
public final class ActivityChooseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView chooseCamare;

  @NonNull
  public final Spinner connectionsSpinner;

  @NonNull
  public final Button settingsBtn;

  @NonNull
  public final TextView txzb;

  private ActivityChooseBinding(@NonNull ConstraintLayout rootView, @NonNull TextView chooseCamare,
      @NonNull Spinner connectionsSpinner, @NonNull Button settingsBtn, @NonNull TextView txzb) {
    this.rootView = rootView;
    this.chooseCamare = chooseCamare;
    this.connectionsSpinner = connectionsSpinner;
    this.settingsBtn = settingsBtn;
    this.txzb = txzb;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChooseBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates without a parent and never attaches, so the root gets no
    // layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChooseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    @NonNull View root = inflater.inflate(R.layout.activity_choose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChooseBinding bind(@NonNull View rootView) {
    int id;
    // Lookups search the root's descendants in a fixed order. Each one sets id first, so the error
    // branch after the block reports whichever ID failed first.
    missingId: {
      id = R.id.choose_camare;
      TextView chooseCamare = ViewBindings.findChildViewById(rootView, id);
      if (chooseCamare == null) {
        break missingId;
      }

      id = R.id.connections_spinner;
      Spinner connectionsSpinner = ViewBindings.findChildViewById(rootView, id);
      if (connectionsSpinner == null) {
        break missingId;
      }

      id = R.id.settings_btn;
      Button settingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsBtn == null) {
        break missingId;
      }

      id = R.id.txzb;
      TextView txzb = ViewBindings.findChildViewById(rootView, id);
      if (txzb == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ActivityChooseBinding((ConstraintLayout) rootView, chooseCamare,
          connectionsSpinner, settingsBtn, txzb);
    }
    // A failed lookup ends here with a NullPointerException carrying the resource name of the
    // missing ID rather than its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
