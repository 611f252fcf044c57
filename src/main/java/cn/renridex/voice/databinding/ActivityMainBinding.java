/*
 * Binds the activity_main layout, whose root is a LinearLayout. inflate builds the tree, and bind
 * resolves the connectNo, connectStatus and topErrorMsg text views and the leftLinearLayout and
 * rightLinearLayout containers, storing them in final fields. Callers show getRoot and reach the
 * text views and the two side containers through the fields. A layout that lacks any of these five
 * IDs cannot be bound.
 */
package cn.renridex.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.voice.R;

/**
 * A view binding class for the layout {@code activity_main.xml}.
 * It simplifies the access to the view elements without relying on {@code findViewById()}.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView connectNo;

  @NonNull
  public final TextView connectStatus;

  @NonNull
  public final LinearLayout leftLinearLayout;

  @NonNull
  public final LinearLayout rightLinearLayout;

  @NonNull
  public final TextView topErrorMsg;

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull TextView connectNo,
      @NonNull TextView connectStatus, @NonNull LinearLayout leftLinearLayout,
      @NonNull LinearLayout rightLinearLayout, @NonNull TextView topErrorMsg) {
    this.rootView = rootView;
    this.connectNo = connectNo;
    this.connectStatus = connectStatus;
    this.leftLinearLayout = leftLinearLayout;
    this.rightLinearLayout = rightLinearLayout;
    this.topErrorMsg = topErrorMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attachment; the caller then has to place the
    // returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by the addView call below rather than by the inflater, and when
    // true it needs a non-null parent.
    @NonNull View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // findChildViewById looks among the root's descendants. Because id is assigned before each
    // call, the break leaves the failing ID for the exception below.
    missingId: {
      id = R.id.connect_no;
      TextView connectNo = ViewBindings.findChildViewById(rootView, id);
      if (connectNo == null) {
        break missingId;
      }

      id = R.id.connect_status;
      TextView connectStatus = ViewBindings.findChildViewById(rootView, id);
      if (connectStatus == null) {
        break missingId;
      }

      id = R.id.left_linear_layout;
      LinearLayout leftLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (leftLinearLayout == null) {
        break missingId;
      }

      id = R.id.right_linear_layout;
      LinearLayout rightLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (rightLinearLayout == null) {
        break missingId;
      }

      id = R.id.top_error_msg;
      TextView topErrorMsg = ViewBindings.findChildViewById(rootView, id);
      if (topErrorMsg == null) {
        break missingId;
      }

      // All five views exist at this point; the root itself must be a LinearLayout for the cast to
      // pass.
      return new ActivityMainBinding((LinearLayout) rootView, connectNo, connectStatus,
          leftLinearLayout, rightLinearLayout, topErrorMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
