package com.dorlevo.arhudongbaike.Model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orhanobut.logger.Logger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 设备登录：把设备号发给服务器，换取 token
 */
public class LoginDevice {

    /**
     * One client shared by every call, so its connections and threads are pooled.
     */
    private static final OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * Posts the device id to the server's login address; runs on the caller's background thread.
     *
     * @return the token that the server returns, or null when the request fails
     */
    public static String postDeviceID(String deviceID, Context context) {
        String url = Contents.getInstance().getServerUrl(context) + "/api/login";
        Request request = new Request.Builder().url(url)
                .post(new FormBody.Builder().add("deviceID", deviceID).build()).build();
        // Closing the response hands the connection back to the pool, also on the early return.
        try (Response response = okHttpClient.newCall(request).execute()) {
            // A non-2xx answer gives null, the same as a network failure.
            if (!response.isSuccessful()) {
                return null;
            }
            // A body that is not a JSON object throws, and the catch turns it into null. On the
            // main thread, Android's NetworkOnMainThreadException ends up there too.
            JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
            return json.has("token") ? json.get("token").getAsString() : null;
        } catch (Exception e) {
            Logger.i("-----> login error: " + e.getMessage());
            return null;
        }
    }
}
