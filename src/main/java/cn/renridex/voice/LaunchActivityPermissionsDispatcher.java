/*
 * Checks and requests the runtime permissions LaunchActivity needs, choosing between two
 * permission sets, and routes the outcome back to the activity's callbacks. If the check finds
 * every permission in the set already held, the launch callback runs at once. Otherwise a request
 * is made with a code that identifies the set, and onRequestPermissionsResult uses that code to
 * pick the matching callbacks.
 */
package cn.renridex.voice;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class LaunchActivityPermissionsDispatcher {
  private static final int REQUEST_LAUNCHV21 = 0;

  /**
   * Used below Android 10 and requested with code 0.
   */
  private static final String[] PERMISSION_LAUNCHV21 = new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final int REQUEST_LAUNCHV29 = 1;

  /**
   * Used from Android 10 on and requested with code 1; storage is not included.
   */
  private static final String[] PERMISSION_LAUNCHV29 = new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};

  private LaunchActivityPermissionsDispatcher() {
  }

  static void launchV21WithPermissionCheck(@NonNull LaunchActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LAUNCHV21)) {
      target.launchV21();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_LAUNCHV21, REQUEST_LAUNCHV21);
    }
  }

  @RequiresApi(value=29)
  static void launchV29WithPermissionCheck(@NonNull LaunchActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LAUNCHV29)) {
      target.launchV29();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_LAUNCHV29, REQUEST_LAUNCHV29);
    }
  }

  static void onRequestPermissionsResult(@NonNull LaunchActivity target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_LAUNCHV21:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.launchV21();
      } else {
        // After a refusal, a false rationale flag means the system will no longer prompt, so the
        // never-ask-again path is taken; true means the user can still be asked.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LAUNCHV21)) {
          target.onNeverAskAgainV21();
        } else {
          target.onDeniedV21();
        }
      }
      break;
      case REQUEST_LAUNCHV29:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.launchV29();
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LAUNCHV29)) {
          target.onNeverAskAgainV29();
        } else {
          target.onDeniedV29();
        }
      }
      break;
      // Results for any other request code are ignored.
      default:
      break;
    }
  }
}
