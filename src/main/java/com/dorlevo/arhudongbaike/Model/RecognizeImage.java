package com.dorlevo.arhudongbaike.Model;

import com.dorlevo.arhudongbaike.Model.JsonBean.RecognizeBean.RecognizeResultBean;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * AR识别：把一帧 JPEG 发给识别服务器
 */
public class RecognizeImage {

    private static final OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * Sends the image as a multipart file with the token and the device id; runs on the caller's
     * background thread.
     *
     * @return the server's answer, or null when the request fails
     */
    public static RecognizeResultBean startRecognize(byte[] jpeg, String url, String token, String dsn) {
        // This is built outside the try, so a malformed url or a null part throws to the caller
        // instead of returning null. The part names image, token and dsn are what the server
        // reads.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image", "image.jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg))
                .addFormDataPart("token", token)
                .addFormDataPart("dsn", dsn)
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = okHttpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            // An empty body makes Gson return null.
            return new Gson().fromJson(response.body().string(), RecognizeResultBean.class);
        } catch (Exception e) {
            Logger.i("-----> recognize error: " + e.getMessage());
            return null;
        }
    }
}
