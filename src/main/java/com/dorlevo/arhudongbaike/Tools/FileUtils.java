/*
 * Copies an app asset to a file path and deletes directory trees. delFolder empties a folder with
 * delAllFile and then removes it. delAllFile recurses into each subfolder by calling both methods
 * on it.
 */
package com.dorlevo.arhudongbaike.Tools;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * Streams the asset in 1024-byte chunks and overwrites any existing output file.
     * Try-with-resources closes both streams even when a read or write throws, and the IOException
     * reaches the caller.
     */
    public static void copyBigDataToSD(Context context,String strInFileName,String strOutFileName) throws IOException {
        try (OutputStream myOutput = new FileOutputStream(strOutFileName);
             InputStream myInput = context.getAssets().open(strInFileName)) {
            byte[] buffer = new byte[1024];
            int length = myInput.read(buffer);
            // read returns -1 at end of stream, which ends the loop.
            while (length > 0)
            {
                myOutput.write(buffer, 0, length);
                length = myInput.read(buffer);
            }

            myOutput.flush();
        }
    }

    /**
     * 删除指定文件夹及其下所有文件和目录
     */
    public static void delFolder(String folderPath)
    {
        try
        {
            delAllFile(folderPath); // 删除完里面所有内容
            File myFilePath = new File(folderPath);
            // delete only removes an empty directory, which is why the contents go first; its
            // boolean result is ignored.
            myFilePath.delete(); // 删除空文件夹
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * 删除指定文件夹下所有文件及目录
     *
     * @return 是否删除过子目录
     */
    public static boolean delAllFile(String path)
    {
        boolean flag = false;
        File file = new File(path);
        // A missing path or a plain file is left alone and reported as false.
        if (!file.exists())
        {
            return flag;
        }
        if (!file.isDirectory())
        {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++)
        {
            if (path.endsWith(File.separator))
            {
                temp = new File(path + tempList[i]);
            } else
            {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile())
            {
                temp.delete();
            }
            if (temp.isDirectory())
            {
                delAllFile(path + "/" + tempList[i]);// 删除文件夹下所有文件
                // delAllFile has already emptied this subfolder, so delFolder's own pass finds
                // nothing and just removes the directory.
                delFolder(path + "/" + tempList[i]);// 删除文件夹
                // Turns true once any subdirectory is met, whether or not its deletion succeeded.
                flag = true;
            }
        }
        return flag;
    }
}
