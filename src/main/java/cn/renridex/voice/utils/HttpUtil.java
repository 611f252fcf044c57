package cn.renridex.voice.utils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls; callers run them off the main thread.
 */
public class HttpUtil {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Posts the body and returns the answer's text; a failed request or a non-2xx answer throws.
     */
    public String post(String url, RequestBody body) throws IOException {
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }
}
