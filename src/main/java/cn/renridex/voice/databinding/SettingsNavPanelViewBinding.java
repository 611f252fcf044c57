/*
 * Inflates or wraps the settings_nav_panel_view layout, whose root is expected to be a ScrollView,
 * and holds its navigation_list LinearLayout. Both inflate overloads end in bind, which looks the
 * child up by id and, if it is absent, throws a NullPointerException naming the missing resource.
 */
package cn.renridex.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.voice.R;

public final class SettingsNavPanelViewBinding implements ViewBinding {
  private final ScrollView rootView;

  public final LinearLayout navigationList;

  private SettingsNavPanelViewBinding(ScrollView rootView, LinearLayout navigationList) {
    this.rootView = rootView;
    this.navigationList = navigationList;
  }

  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  public static SettingsNavPanelViewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SettingsNavPanelViewBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_nav_panel_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SettingsNavPanelViewBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is set just before each lookup so that, after a break, it still holds the view that was
    // absent; the block can only be left normally by a break, because its last statement returns.
    missingId: {
      id = R.id.navigation_list;
      LinearLayout navigationList = ViewBindings.findChildViewById(rootView, id);
      if (navigationList == null) {
        break missingId;
      }

      // The root is cast, not checked, so a root of another type raises ClassCastException here,
      // after the child lookup has succeeded.
      return new SettingsNavPanelViewBinding((ScrollView) rootView, navigationList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
