/*
 * Reads the current Wi-Fi name and derives a fixed device id from the build fields.
 */
package com.dorlevo.arhudongbaike.Tools;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.UUID;

//设备信息
public class DeviceUtil {

    /**
     * 当前 Wi-Fi 的名称，去掉系统加上的引号；没有连接时为空串
     */
    public static String getSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        // The system wraps the SSID in quotes, so "Alva_0A1B" becomes Alva_0A1B and isAlvaAp's
        // prefix check can match it.
        return info.getSSID().replace("\"", "");
    }

    /**
     * 是否连着设备自己的 "Alva" 热点
     */
    public static boolean isAlvaAp(Context context) {
        return getSSID(context).startsWith("Alva");
    }

    /**
     * 由 Build 的各字段得出的设备号，每次调用都相同
     */
    public static String getUniquePsuedoID() {
        String info = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        // This is a name-based (version 3) UUID of the joined fields, so the same device always
        // gets the same id.
        return UUID.nameUUIDFromBytes(info.getBytes()).toString();
    }
}
