/*
 * Sends the check through its own OkHttpClient, whereas the XUpdate library sends it through an
 * IUpdateHttpService registered on XUpdate, which this stub neither asks for nor uses.
 */
package com.xuexiang.xupdate;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IUpdateParser;
import com.xuexiang.xupdate.proxy.IUpdatePrompter;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the XUpdate library (not served): the app registers its parser once; a check
 * built with newBuild(context).updateUrl(url).updatePrompter(prompter).update() GETs the URL with
 * OkHttp, parses the answer with the registered parser and, on the main thread, hands the entity
 * to the prompter only when it has an update whose version code is above the app's. Errors and
 * "no update" show nothing.
 */
public class XUpdate {
    private static final String TAG = "XUpdate";
    private static final XUpdate INSTANCE = new XUpdate();

    private final OkHttpClient client = new OkHttpClient();
    private Application application;
    private IUpdateParser updateParser;

    public static XUpdate get() {
        return INSTANCE;
    }

    public XUpdate setIUpdateParser(IUpdateParser updateParser) {
        this.updateParser = updateParser;
        return this;
    }

    public void init(Application application) {
        this.application = application;
    }

    public static Builder newBuild(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String updateUrl;
        private IUpdatePrompter updatePrompter;

        Builder(Context context) {
            this.context = context;
        }

        public Builder updateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder updatePrompter(IUpdatePrompter updatePrompter) {
            this.updatePrompter = updatePrompter;
            return this;
        }

        public void update() {
            Handler main = new Handler(Looper.getMainLooper());
            Request request = new Request.Builder().url(updateUrl).get().build();
            INSTANCE.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "update check failed: " + e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String json;
                    try {
                        if (!response.isSuccessful()) {
                            Log.e(TAG, "update check failed: HTTP " + response.code());
                            return;
                        }
                        json = response.body().string();
                    } finally {
                        response.close();
                    }
                    IUpdateParser parser = INSTANCE.updateParser;
                    try {
                        if (parser.isAsyncParser()) {
                            parser.parseJson(json, entity -> main.post(() -> prompt(entity)));
                        } else {
                            UpdateEntity entity = parser.parseJson(json);
                            main.post(() -> prompt(entity));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "update answer not understood: " + e);
                    }
                }
            });
        }

        private void prompt(UpdateEntity entity) {
            if (entity == null || !entity.isHasUpdate() || entity.getVersionCode() <= appVersionCode()) {
                return;
            }
            // A screen closed while the answer was on its way cannot hold a dialog any more.
            if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
                return;
            }
            updatePrompter.showPrompt(entity, context);
        }

        private int appVersionCode() {
            Context app = INSTANCE.application != null ? INSTANCE.application : context;
            try {
                return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                return Integer.MAX_VALUE;
            }
        }
    }
}
