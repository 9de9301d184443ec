/*
 * Saves bitmaps as JPEG files in a fixed camera folder and asks the system media scanner to index
 * a saved file. saveBitmap passes that folder to saveCatchBitmap, whose returned path a caller can
 * wrap in a File and hand to updatePhotoMedia.
 */
package org.quavivo.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.orhanobut.logger.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * FileUtil provide a interface to save image
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    private static final String DST_FOLDER_NAME = "PlayCamera";

    private static final  String CameraDir = "/sdcard/DCIM/Camera";

    private static String storagePath = "";
    private static final File parentPath = Environment.getExternalStorageDirectory();

    public static String saveBitmap(android.graphics.Bitmap bitmap)
    {
        return saveCatchBitmap(bitmap, CameraDir);
    }

    /**
     * Saves the bitmap as a JPEG in path; returns the file's path, or "" when the save failed.
     */
    public static String saveCatchBitmap(android.graphics.Bitmap bitmap, String path)
    {
        long timeStamp = System.currentTimeMillis();
        // The name is the millisecond timestamp, so "/sdcard/DCIM/Camera" with time 1234 gives
        // "/sdcard/DCIM/Camera/1234.jpg"; two saves in one millisecond write the same file.
        String jpegName =  path + File.separator + timeStamp + ".jpg";

        Logger.i(TAG, "saveBitmap:jpegName = " + jpegName);

        // Try-with-resources closes the stream on every return. A folder that cannot be opened
        // throws an IOException and yields "".
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(jpegName))) {
            // Quality 100 is the highest JPEG setting.
            if (!bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, bos)) {
                Logger.i(TAG, "saveBitmap error!");
                return "";
            }
            bos.flush();
            Logger.i(TAG, "saveBitmap");
            return jpegName;
        } catch (IOException e)
        {
            Logger.i(TAG, "saveBitmap error!");
            return "";
        }
    }

    public static void updatePhotoMedia(File currentFile, Context context){
        //Notify the system mediascanner: only for picture and video
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // A null file makes the scan target the external storage root instead.
        intent.setData(Uri.parse("file://" + (currentFile != null ? currentFile.getAbsolutePath() : Environment.getExternalStorageDirectory())));
        context.sendBroadcast(intent);
    }

    private static String initPath(){
        return CameraDir;
    }
}
