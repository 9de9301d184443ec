/*
 * Downloads a URL into a directory on OkHttp's background threads and reports progress, success or
 * failure to a listener, passing the URL each time. getInstance lazily creates one shared object
 * whose single OkHttpClient serves every call. download enqueues the request and returns at once,
 * so results arrive only through OnDownloadListener. The response callback creates the target
 * directory, names the file after the URL's last path segment and streams the body into it in
 * 2048-byte chunks.
 */
package com.dorlevo.arhudongbaike.Tools;

import androidx.annotation.NonNull;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {

    /**
     * 单例 DownloadUtil
     */
    private static DownloadUtil downloadUtil;
    /**
     * OkHttpClient 对象
     */
    private final OkHttpClient okHttpClient;

    /**
     * The first call creates the instance and later calls return that same object.
     */
    public static DownloadUtil getInstance() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    private DownloadUtil() {
        okHttpClient = new OkHttpClient();
    }

    /**
     * 下载文件
     *
     * @param url           下载链接
     * @param saveDir       保存路径
     * @param listener      下载监听回调
     */
    public void download(final String url, final String saveDir, final OnDownloadListener listener) {
        // FORCE_NETWORK makes OkHttp skip any cached response, so each call fetches from the
        // server.
        Request request = new Request.Builder().url(url).cacheControl(CacheControl.FORCE_NETWORK).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            // Each callback keeps its own URL and passes it to every listener call, so one
            // listener can tell parallel downloads apart.
            String   downloadUrl = url;

            // Connection-level failures land here; HTTP error statuses arrive in onResponse and
            // are turned into failures there.
            @Override public void onFailure(Call call, final IOException e) {
                listener.onDownloadFailed(downloadUrl);
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;

                try {
                    is = response.body().byteStream();
                    // An error status such as 404 is a failed download: its body is not saved.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // 储存下载文件的目录
                    String savePath = isExistDir(saveDir);
                    long total = response.body().contentLength();
                    // Two downloads into the same saveDir whose URLs end in the same file name
                    // write to the same file.
                    File file = new File(savePath, getNameFromUrl(downloadUrl));
                    Logger.i("----->file and url: ", file.getName() + "   murl: " + downloadUrl );
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // 下载中; with no content length (-1) there is no percentage to report
                        if (total > 0) {
                            // Example: 512 of 2048 bytes gives (int)(0.25 * 100) = 25. The cast
                            // truncates, so 100 is reported only when sum equals total.
                            int progress = (int) (sum * 1.0f / total * 100);
                            listener.onDownloading(downloadUrl,progress);
                        }
                    }
                    fos.flush();
                    // 下载完成
                    listener.onDownloadSuccess(downloadUrl);
                } catch (Exception e) {
                    // Any exception after the response arrives ends here, including the error
                    // status thrown above and a failing write.
                    listener.onDownloadFailed(downloadUrl);
                    e.printStackTrace();
                } finally {
                    // Close errors are swallowed so the output stream is still closed when closing
                    // the input stream fails.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }


    /**
     * 创建下载目录并返回其绝对路径
     *
     * @throws IOException
     */
    private String isExistDir(String saveDir) throws IOException {
        // 下载位置
        File downloadFile = new File(saveDir);
        // mkdirs returns false when the directory already exists; createNewFile then finds the
        // path taken and creates nothing, so an existing directory is returned as is.
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        return downloadFile.getAbsolutePath();
    }

    /**
     * @return 从下载连接中解析出文件名
     */
    @NonNull
    private String getNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }


    /**
     * Its methods run on the thread of the OkHttp callback, not the caller's thread, so Android
     * view updates in them must be posted to the main thread.
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(String url);
        /**
         * 下载进度
         */
        void onDownloading(String url,int progress);

        /**
         * 下载失败, with the URL of the failed download
         */
        void onDownloadFailed(String url);
    }
}
