/*
 * Wraps the views of the about_us layout so callers avoid repeated ID lookups. inflate creates the
 * view tree and hands it to bind. bind resolves the company, promo and version text views and
 * stores them, with the LinearLayout root, in final fields. getRoot gives the view to display, and
 * the public fields reach the text views.
 */
package cn.renridex.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.voice.R;

/**
 * A view binding class for the layout {@code about_us.xml}.
 * It simplifies the access to the view elements without relying on {@code findViewById()}.
 */
public final class AboutUsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView company;

  @NonNull
  public final AppCompatTextView promo;

  @NonNull
  public final AppCompatTextView version;

  private AboutUsBinding(@NonNull LinearLayout rootView, @NonNull AppCompatTextView company,
      @NonNull AppCompatTextView promo, @NonNull AppCompatTextView version) {
    this.rootView = rootView;
    this.company = company;
    this.promo = promo;
    this.version = version;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutUsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutUsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false lets parent supply layout parameters without attaching the view; it is added
    // afterwards only when asked, so attachToParent true needs a non-null parent.
    @NonNull View root = inflater.inflate(R.layout.about_us, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutUsBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so a break out of this labelled block leaves it holding
    // the first missing view's ID. For example, it holds R.id.promo when company exists but promo
    // does not.
    missingId: {
      id = R.id.company;
      AppCompatTextView company = ViewBindings.findChildViewById(rootView, id);
      if (company == null) {
        break missingId;
      }

      id = R.id.promo;
      AppCompatTextView promo = ViewBindings.findChildViewById(rootView, id);
      if (promo == null) {
        break missingId;
      }

      id = R.id.version;
      AppCompatTextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      return new AboutUsBinding((LinearLayout) rootView, company, promo, version);
    }
    // Converts the numeric ID into its resource name so the exception says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
