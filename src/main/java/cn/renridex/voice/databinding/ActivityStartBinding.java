/*
 * Binds the activity_start layout, whose root LinearLayout is itself the cameraPreview view.
 * inflate builds the tree, and bind wraps it without any ID lookup, so both fields hold the same
 * object.
 */
package cn.renridex.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.renridex.voice.R;

/**
 * A view binding class for the layout {@code activity_start.xml}.
 * It simplifies the access to the view elements without relying on {@code findViewById()}.
 */
public final class ActivityStartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout cameraPreview;

  private ActivityStartBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout cameraPreview) {
    this.rootView = rootView;
    this.cameraPreview = cameraPreview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    @NonNull View root = inflater.inflate(R.layout.activity_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStartBinding bind(@NonNull View rootView) {
    // Explicit null check, since no lookup exists here that would fail first; a null root throws
    // with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // cameraPreview is the root itself rather than a descendant, so the layout's top-level view
    // serves as cameraPreview and must be a LinearLayout for this cast.
    LinearLayout cameraPreview = (LinearLayout) rootView;

    return new ActivityStartBinding((LinearLayout) rootView, cameraPreview);
  }
}
