package com.dorlevo.arhudongbaike.Model;

import android.content.Context;
import android.net.Uri;

/**
 * Paths on external storage and the server's addresses. The server address is the setting
 * "serverUrl" in the app's shared preferences (the file SharedPreferencesTool uses); the other
 * URLs are that address plus a path.
 */
public class Contents {

    private static Contents contents;

    /**
     * Used until a "serverUrl" setting is stored. Stored addresses should have no trailing slash,
     * or the URLs below get "//".
     */
    public static final String defaultServerUrl = "https://wiki-app.example";

    // 外部存储根目录
    public static final String pulicDirPath = "/sdcard/alva";
    /**
     * Same folder as pulicDirPath.
     */
    public static final String localModelPath = "/sdcard/alva";
    public static final String pulicVarDirPath = "/sdcard/alva/var";
    public static final String pulicZipDirPath = "/sdcard/alva/publicZipFile/";
    // 下载的压缩包、解压后的模型和抽卡
    public static final String modelZipFilePath = "/sdcard/alva/var/zip/";
    public static final String modelFilePath = "/sdcard/alva/var/models/";
    public static final String modelCartoonFilePath = "/sdcard/alva/var/cartoons/";
    // 所有讲解音频放在同一个文件夹
    public static final String butterflyMp3FilePathDir = "/sdcard/alva/var/audio/";
    /**
     * These are aliases of butterflyMp3FilePathDir, so changing that one moves them all.
     */
    public static final String dinosaurMp3FilePathDir = butterflyMp3FilePathDir;
    public static final String fishMp3FilePathDir = butterflyMp3FilePathDir;
    public static final String htMp3FilePathDir = butterflyMp3FilePathDir;
    public static final String cheMp3FilePathDir = butterflyMp3FilePathDir;

    // assets 中的压缩包
    public static final String publicZipFileName = "public.zip";
    public static final String hangtianZipFileName = "web-hangtian.zip";
    public static final String mp3ZipFileName = "mp3.zip";
    public static final String tiangongZipFileName = "15_tiangong1_laya.zip";
    public static final String enzoZipFileName = "16_ENZO_laya.zip";

    /**
     * Whether a web view may open this address with AndroidTool attached: only the app's own files
     * under /sdcard/alva/var (as file:///mnt/sdcard/alva/var/... or file:///sdcard/alva/var/...).
     */
    public static boolean isLocalPage(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        return "file".equals(uri.getScheme()) && path != null && !path.contains("..")
                && (path.startsWith("/mnt" + pulicVarDirPath + "/") || path.startsWith(pulicVarDirPath + "/"));
    }

    public static Contents getInstance() {
        if (contents == null) {
            contents = new Contents();
        }
        return contents;
    }

    /**
     * Read on every call, so a changed setting applies to the next request.
     */
    public String getServerUrl(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS)
                .getString("serverUrl", defaultServerUrl);
    }

    public String getModelUrl(Context context) {
        return getServerUrl(context) + "/var/web/index.html";
    }

    public String getRecognizeUrl(Context context) {
        return getServerUrl(context) + "/api/recognize";
    }

    public String getModuleInfoUrl(Context context) {
        return getServerUrl(context) + "/api/moduleInfo";
    }
}
