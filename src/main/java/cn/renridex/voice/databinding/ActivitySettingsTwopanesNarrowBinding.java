/*
 * Binds the activity_settings_twopanes_narrow layout, which uses the same settings and
 * settingsNavigate IDs as the two-pane binding. inflate builds the tree, and bind finds both
 * FrameLayout containers under the LinearLayout root and stores them in final fields, so callers
 * reach them through the same field names.
 */
package cn.renridex.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.voice.R;

/**
 * A view binding class for the layout {@code activity_settings_twopanes_narrow.xml}.
 * It simplifies the access to the view elements without relying on {@code findViewById()}.
 */
public final class ActivitySettingsTwopanesNarrowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout settings;

  @NonNull
  public final FrameLayout settingsNavigate;

  private ActivitySettingsTwopanesNarrowBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout settings, @NonNull FrameLayout settingsNavigate) {
    this.rootView = rootView;
    this.settings = settings;
    this.settingsNavigate = settingsNavigate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsTwopanesNarrowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, leaving placement of the root to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsTwopanesNarrowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is deferred to addView below, which runs only when attachToParent is true and
    // then needs parent to be non-null.
    @NonNull View root = inflater.inflate(R.layout.activity_settings_twopanes_narrow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsTwopanesNarrowBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first missing container, and id is left pointing at it for the error
    // branch.
    missingId: {
      id = R.id.settings;
      FrameLayout settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.settings_navigate;
      FrameLayout settingsNavigate = ViewBindings.findChildViewById(rootView, id);
      if (settingsNavigate == null) {
        break missingId;
      }

      return new ActivitySettingsTwopanesNarrowBinding((LinearLayout) rootView, settings,
          settingsNavigate);
    }
    // The exception names the missing ID by resource name so the layout lacking it can be
    // identified.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
