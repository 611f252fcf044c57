package cn.renridex.tencent_vpn;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.SPStaticUtils;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Registers this device with the organisation's server.
 */
public class OkHttpUtils {

    public interface OnRegisterResultListener {
        void onSuccess(String text);

        void onFailed(String error);
    }

    public static class Companion {

        /**
         * Posts org_name and this device's id asynchronously. The listener is called on an OkHttp
         * thread: the answer's text on a 2xx answer, otherwise the HTTP error or the exception's
         * message.
         */
        public static void request(Context context, String orgName, OnRegisterResultListener listener) {
            // The device id is generated once and kept, so the server sees the same device each time.
            String device = SPStaticUtils.getString("device_id");
            if (TextUtils.isEmpty(device)) {
                device = UUID.randomUUID().toString();
                SPStaticUtils.put("device_id", device);
            }
            Request request = new Request.Builder()
                    .url("https://media.voicecast.example/api/device/register")
                    .post(new FormBody.Builder()
                            .add("org_name", orgName)
                            .add("device", device)
                            .build())
                    .build();
            new OkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    listener.onFailed(e.getMessage());
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    try (Response r = response) {
                        String text = r.body().string();
                        if (r.isSuccessful()) {
                            listener.onSuccess(text);
                        } else {
                            listener.onFailed("HTTP " + r.code() + " " + text);
                        }
                    }
                }
            });
        }
    }
}
