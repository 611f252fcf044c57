/*
 * Inflates or wraps the streamer layout and keeps direct references to twenty of its views:
 * capture, mute and settings buttons, status texts and images, an audio level meter, a preview
 * surface and two fragment containers. Both inflate overloads end in bind, which looks up nineteen
 * views by id in a fixed order. It then either builds the binding from all of them or throws a
 * NullPointerException naming the first id it could not find. The instance holds no other state,
 * and every field is final and set only by the private constructor.
 */
package cn.renridex.voice.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.voice.R;
import cn.renridex.voice.talkback.AspectFrameLayout;
import cn.renridex.voice.talkback.ui.AudioLevelMeter;

public final class StreamerBinding implements ViewBinding {
  /**
   * The layout root returned by getRoot, and the same object that is stored in mainFrame.
   */
  private final LinearLayout rootView;

  public final AudioLevelMeter audioLevelMeter;

  public final AppCompatTextView broadcastTime;

  public final AppCompatImageButton btnCapture;

  public final LinearLayout btnCaptureWrap;

  public final AppCompatImageButton btnMute;

  public final AppCompatImageButton btnSettings;

  public final AppCompatTextView connectionStatus;

  public final TextView liveStatus;

  /**
   * Not a child view: bind fills it with the root itself cast to LinearLayout, so it and getRoot
   * refer to the same view.
   */
  public final LinearLayout mainFrame;

  public final TextView orgName;

  public final AspectFrameLayout previewAfl;

  /**
   * Fragment containers; bind only checks that they exist and places nothing in them.
   */
  public final FragmentContainerView settingFragment;

  public final ConstraintLayout settingsVersion;

  public final SurfaceView surfaceView;

  public final TextView tips;

  public final FragmentContainerView tvuFragment;

  public final TextView version;

  public final AppCompatImageView voiceStatus;

  public final AppCompatImageView voiceStatusRedPoint;

  public final AppCompatTextView voiceStatusText;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no argument is null when
   * it runs.
   */
  private StreamerBinding(LinearLayout rootView, AudioLevelMeter audioLevelMeter,
      AppCompatTextView broadcastTime, AppCompatImageButton btnCapture,
      LinearLayout btnCaptureWrap, AppCompatImageButton btnMute, AppCompatImageButton btnSettings,
      AppCompatTextView connectionStatus, TextView liveStatus, LinearLayout mainFrame,
      TextView orgName, AspectFrameLayout previewAfl, FragmentContainerView settingFragment,
      ConstraintLayout settingsVersion, SurfaceView surfaceView, TextView tips,
      FragmentContainerView tvuFragment, TextView version, AppCompatImageView voiceStatus,
      AppCompatImageView voiceStatusRedPoint, AppCompatTextView voiceStatusText) {
    this.rootView = rootView;
    this.audioLevelMeter = audioLevelMeter;
    this.broadcastTime = broadcastTime;
    this.btnCapture = btnCapture;
    this.btnCaptureWrap = btnCaptureWrap;
    this.btnMute = btnMute;
    this.btnSettings = btnSettings;
    this.connectionStatus = connectionStatus;
    this.liveStatus = liveStatus;
    this.mainFrame = mainFrame;
    this.orgName = orgName;
    this.previewAfl = previewAfl;
    this.settingFragment = settingFragment;
    this.settingsVersion = settingsVersion;
    this.surfaceView = surfaceView;
    this.tips = tips;
    this.tvuFragment = tvuFragment;
    this.version = version;
    this.voiceStatus = voiceStatus;
    this.voiceStatusRedPoint = voiceStatusRedPoint;
    this.voiceStatusText = voiceStatusText;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static StreamerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only supplies layout parameters during inflation; the view is attached afterward by
   * addView, so attachToParent true with a null parent fails with a NullPointerException.
   */
  public static StreamerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.streamer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks run in a fixed order and stop at the first miss, so only one id is ever reported; for
   * example, if btn_mute and tips are both absent, id is R.id.btn_mute at the break and the
   * message names it.
   */
  public static StreamerBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.audio_level_meter;
      // findChildViewById searches below the root rather than the root itself, and returns null
      // when no view carries the id.
      AudioLevelMeter audioLevelMeter = ViewBindings.findChildViewById(rootView, id);
      if (audioLevelMeter == null) {
        break missingId;
      }

      id = R.id.broadcast_time;
      AppCompatTextView broadcastTime = ViewBindings.findChildViewById(rootView, id);
      if (broadcastTime == null) {
        break missingId;
      }

      id = R.id.btn_capture;
      AppCompatImageButton btnCapture = ViewBindings.findChildViewById(rootView, id);
      if (btnCapture == null) {
        break missingId;
      }

      id = R.id.btn_capture_wrap;
      LinearLayout btnCaptureWrap = ViewBindings.findChildViewById(rootView, id);
      if (btnCaptureWrap == null) {
        break missingId;
      }

      id = R.id.btn_mute;
      AppCompatImageButton btnMute = ViewBindings.findChildViewById(rootView, id);
      if (btnMute == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      AppCompatImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.connection_status;
      AppCompatTextView connectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (connectionStatus == null) {
        break missingId;
      }

      id = R.id.live_status;
      TextView liveStatus = ViewBindings.findChildViewById(rootView, id);
      if (liveStatus == null) {
        break missingId;
      }

      // The root is cast here instead of being looked up, so a root that is not a LinearLayout
      // throws ClassCastException only after the first eight lookups succeed.
      LinearLayout mainFrame = (LinearLayout) rootView;

      id = R.id.org_name;
      TextView orgName = ViewBindings.findChildViewById(rootView, id);
      if (orgName == null) {
        break missingId;
      }

      id = R.id.preview_afl;
      AspectFrameLayout previewAfl = ViewBindings.findChildViewById(rootView, id);
      if (previewAfl == null) {
        break missingId;
      }

      id = R.id.setting_fragment;
      FragmentContainerView settingFragment = ViewBindings.findChildViewById(rootView, id);
      if (settingFragment == null) {
        break missingId;
      }

      id = R.id.settings_version;
      ConstraintLayout settingsVersion = ViewBindings.findChildViewById(rootView, id);
      if (settingsVersion == null) {
        break missingId;
      }

      id = R.id.surface_view;
      SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.tips;
      TextView tips = ViewBindings.findChildViewById(rootView, id);
      if (tips == null) {
        break missingId;
      }

      id = R.id.tvu_fragment;
      FragmentContainerView tvuFragment = ViewBindings.findChildViewById(rootView, id);
      if (tvuFragment == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      id = R.id.voice_status;
      AppCompatImageView voiceStatus = ViewBindings.findChildViewById(rootView, id);
      if (voiceStatus == null) {
        break missingId;
      }

      id = R.id.voice_status_red_point;
      AppCompatImageView voiceStatusRedPoint = ViewBindings.findChildViewById(rootView, id);
      if (voiceStatusRedPoint == null) {
        break missingId;
      }

      id = R.id.voice_status_text;
      AppCompatTextView voiceStatusText = ViewBindings.findChildViewById(rootView, id);
      // The last lookup; getting past it means all nineteen ids were found.
      if (voiceStatusText == null) {
        break missingId;
      }

      // rootView is cast again for the root field; it is the same object as mainFrame.
      return new StreamerBinding((LinearLayout) rootView, audioLevelMeter, broadcastTime,
          btnCapture, btnCaptureWrap, btnMute, btnSettings, connectionStatus, liveStatus,
          mainFrame, orgName, previewAfl, settingFragment, settingsVersion, surfaceView, tips,
          tvuFragment, version, voiceStatus, voiceStatusRedPoint, voiceStatusText);
    }
    // getResourceName turns the numeric id into its full resource name, so the exception names the
    // missing view instead of giving a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
