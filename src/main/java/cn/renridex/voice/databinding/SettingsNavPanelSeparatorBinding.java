/*
 * Wraps the root view of the settings_nav_panel_separator layout, which has no child views to look
 * up, so bind only rejects a null root and both inflate overloads end in bind.
 */
package cn.renridex.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import cn.renridex.voice.R;

public final class SettingsNavPanelSeparatorBinding implements ViewBinding {
  private final View rootView;

  private SettingsNavPanelSeparatorBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static SettingsNavPanelSeparatorBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is always inflated unattached, with parent used only for layout parameters, and then
   * attached by addView, so attachToParent true needs a non-null parent.
   */
  public static SettingsNavPanelSeparatorBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_nav_panel_separator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SettingsNavPanelSeparatorBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SettingsNavPanelSeparatorBinding(rootView);
  }
}
