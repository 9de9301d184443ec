package com.dorlevo.arhudongbaike.Model;

import android.content.Context;

import com.dorlevo.arhudongbaike.Model.JsonBean.SearchData.SearchResult;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 查询识别出的图书详情
 */
public class SearchModelDetail {

    private static final OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * Asks the server for the book with this id; runs on the caller's background thread.
     *
     * @return the server's answer, or null when the request fails
     */
    public static SearchResult startSearch(int id, String url, String token, Context context) {
        try {
            // A malformed url throws here, inside the try, so it yields null. Values are
            // percent-encoded. For example, id 42 adds "?id=42&token=…".
            HttpUrl httpUrl = HttpUrl.get(url).newBuilder()
                    .addQueryParameter("id", "" + id)
                    .addQueryParameter("token", token)
                    .build();
            Request request = new Request.Builder().url(httpUrl).build();
            // Closing the response returns the connection to the client's pool.
            try (Response response = okHttpClient.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    return null;
                }
                return new Gson().fromJson(response.body().string(), SearchResult.class);
            }
        } catch (Exception e) {
            Logger.i("-----> search error: " + e.getMessage());
            return null;
        }
    }
}
