/*
 * Reads and writes a token, shelf cache text, and int and boolean values under any key, all in one
 * SharedPreferences file named after the app's package. That file is opened with
 * MODE_MULTI_PROCESS on every call. Each writer uses commit(), which writes before returning and
 * reports success as a boolean. deleteShelfCache clears the whole file, not just the shelf cache.
 * Since all methods share one file, an int or boolean key equal to "token" or "shelfCache" would
 * make the typed getter throw ClassCastException.
 */
package com.dorlevo.arhudongbaike.Tools;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * 全局文件存储工具类，数据存放在以包名命名的SharedPreferences中
 */

public class SharedPreferencesTool {

    /*
     *
     * 读取token
     * */
    public static String getToken(Context context, String getDefaultMessage) {
        //getPackageName() 为项目包名，使用MODE_MULTI_PROCESS支持多进程操作
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS);
        // Returns the given default when no token has been saved or after deleteShelfCache has
        // cleared the file.
        return sharedPreferences.getString("token", getDefaultMessage);
    }

    /*
     *
     * 写入token
     * */
    public static boolean saveToken(Context context, String Value) {
        //getPackageName() 为项目包名，使用MODE_MULTI_PROCESS支持多进程操作
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS).edit();
        editor.putString("token", Value);
        // commit() blocks the calling thread until the value is written, and returns false if the
        // write failed.
        return editor.commit();
    }

    /*
     * 读取shelfCache 的数据
     * */
    public static String getShelfCache(Context context, String getDefaultMessage) {
        //getPackageName() 为项目包名，使用MODE_MULTI_PROCESS支持多进程操作
        SharedPreferences shelfCache = context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS);
        return shelfCache.getString("shelfCache", getDefaultMessage);
    }

    /*
     * 写入 shelfCache 的数据
     * */
    public static boolean saveShelfCache(Context context, String Value) {
        //getPackageName() 为项目包名，使用MODE_MULTI_PROCESS支持多进程操作
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS).edit();
        editor.putString("shelfCache", Value);
        return editor.commit();
    }


    /*
     * 写入key对应的整数值
     * */
    public static boolean saveShare(Context context, String key, int Value) {
        //getPackageName() 为项目包名，使用MODE_MULTI_PROCESS支持多进程操作
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS).edit();
        editor.putInt(key, Value);
        return editor.commit();
    }


    /*
     * 读取key对应的整数值
     * */
    public static Integer getShare(Context context, String key, int getDefaultValue) {
        //getPackageName() 为项目包名，使用MODE_MULTI_PROCESS支持多进程操作
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS);
        // getInt yields a primitive that is boxed into the Integer result, so the result is never
        // null: a missing key gives the default.
        return sharedPreferences.getInt(key, getDefaultValue);
    }

    /*
     * 写入key对应的布尔值
     * */
    public static boolean saveCode(Context context, String key, boolean Value) {
        //getPackageName() 为项目包名，使用MODE_MULTI_PROCESS支持多进程操作
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS).edit();
        editor.putBoolean(key, Value);
        return editor.commit();
    }


    /*
     * 读取key对应的布尔值
     * */
    public static boolean getCode(Context context, String key, boolean getDefaultValue) {
        //getPackageName() 为项目包名，使用MODE_MULTI_PROCESS支持多进程操作
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS);
        // A missing key returns getDefaultValue; a key that holds a non-boolean value throws
        // ClassCastException.
        return sharedPreferences.getBoolean(key, getDefaultValue);
    }

    /*
     *
     * 清空全部存储的数据（key参数未使用）
     * */
    public static boolean deleteShelfCache(Context context, String key) {
        //getPackageName() 为项目包名，使用MODE_MULTI_PROCESS支持多进程操作
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS).edit();
        // clear() removes every entry in the file, including the token, shelfCache and all int and
        // boolean keys, whatever key was passed.
        editor.clear();
        return editor.commit();
    }
}
