/*
 * Lets the user choose cameras, shown as checkboxes grouped by lens facing, and stores the choice
 * in shared preferences as a JSON array of objects, each holding an "id". onResume rebuilds the
 * screen from the camera service and the saved array. onPause collects the checked boxes back into
 * an array, then writes it or removes the key. Each box's key is its own JSON object string, which
 * lets putCameras turn a checked box straight back into an array entry. The category fields live
 * only from one resume to the next pause.
 */
package cn.renridex.voice.talkback.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import cn.renridex.voice.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PreferenceFragmentCameraSelect extends PreferenceFragmentBase {
    private PreferenceCategory mFrontCameras, mBackCameras;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.pref_dummy);
    }

    @Override
    public void onResume() {
        super.onResume();
        Context ctx = getCtx();
        if (ctx == null) {
            return;
        }
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // Clearing first keeps repeated resumes from stacking duplicate categories.
        preferenceScreen.removeAll();
        // Categories join the screen before their boxes are added.
        mBackCameras = new PreferenceCategory(ctx);
        mBackCameras.setTitle(R.string.back_cameras);
        preferenceScreen.addPreference(mBackCameras);
        mFrontCameras = new PreferenceCategory(ctx);
        mFrontCameras.setTitle(R.string.front_cameras);
        preferenceScreen.addPreference(mFrontCameras);

        // When no list is saved, the "[]" default parses to an empty array, so every box starts
        // unchecked.
        String saved = PreferenceManager.getDefaultSharedPreferences(ctx)
                .getString(getString(R.string.sub_cameras_list_key), "[]");
        CameraManager cameraManager = (CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE);
        try {
            JSONArray selectedCameras = new JSONArray(saved);
            for (String cameraId : cameraManager.getCameraIdList()) {
                // LENS_FACING can be null, and such cameras fall through to the back category
                // below.
                Integer facing = cameraManager.getCameraCharacteristics(cameraId)
                        .get(CameraCharacteristics.LENS_FACING);
                boolean selected = false;
                for (int i = 0; i < selectedCameras.length(); ++i) {
                    // optString does not throw when "id" is absent, so a malformed saved entry
                    // simply matches nothing.
                    if (cameraId.equals(selectedCameras.getJSONObject(i).optString("id"))) {
                        selected = true;
                    }
                }
                CheckBoxPreference camera = new CheckBoxPreference(ctx);
                camera.setKey(new JSONObject().put("id", cameraId).toString());
                camera.setTitle(cameraId);
                // Not persisted on its own; the checked state is kept only through the JSON list
                // written in onPause.
                camera.setPersistent(false);
                camera.setChecked(selected);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    mFrontCameras.addPreference(camera);
                } else {
                    mBackCameras.addPreference(camera);
                }
            }
        } catch (CameraAccessException | JSONException e) {
            Log.e("Settings", "Cameras not listed", e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Context ctx = getCtx();
        if (ctx == null) {
            return;
        }
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(ctx);

        try {
            JSONArray selectedCameras = new JSONArray();
            putCameras(mBackCameras, selectedCameras);
            putCameras(mFrontCameras, selectedCameras);
            // An empty selection removes the key instead of storing "[]", so the next load falls
            // back to the default.
            if (selectedCameras.length() > 0) {
                sharedPreferences
                        .edit()
                        .putString(getString(R.string.sub_cameras_list_key), selectedCameras.toString())
                        .apply();
                Log.d("Settings", selectedCameras.toString());
            } else {
                sharedPreferences
                        .edit()
                        .remove(getString(R.string.sub_cameras_list_key))
                        .apply();
                Log.d("Settings", "Don't flip between physical sub-cameras");
            }
        } catch (JSONException e){
            // On a JSON failure, the saved selection is dropped entirely rather than partly
            // written.
            sharedPreferences.edit().remove(getString(R.string.sub_cameras_list_key)).apply();
        } finally {
            // Cleared so that a pause without a fully built screen, such as when onResume returned
            // early, reaches putCameras with null and adds nothing.
            mFrontCameras = null;
            mBackCameras = null;
        }
    }

    private void putCameras(PreferenceCategory pCameras, JSONArray selectedCameras)
            throws JSONException{

        if (pCameras == null){
            return;
        }
        for (int i = 0; i < pCameras.getPreferenceCount(); ++i){
            // The cast holds because onResume adds only CheckBoxPreference children to the
            // categories.
            CheckBoxPreference cs = (CheckBoxPreference) pCameras.getPreference(i);
            if (cs.isChecked()) {
                selectedCameras.put(new JSONObject(cs.getKey()));
            }
        }
    }

    @Override
    protected int getTitleRes(){
        return R.string.pref_activity_header_select_cameras;
    }
}
