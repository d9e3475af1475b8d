/*
 * Reads device identifiers and screen and build details from Android system services and returns
 * them as strings, either singly or by filling a caller-supplied array in a fixed slot order.
 */
package com.jp.kakisoft.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

public class DeviceInfo {
    public static String getDeviceID(Context context) {
        TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return telMgr.getDeviceId();
    }

    public static String getSerialNumber(Context context) {
        TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return telMgr.getSimSerialNumber();
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Fills dst with Android ID, IMEI, IMSI and Wi-Fi MAC in slots 0 to 3, so dst needs at least
     * four elements.
     */
    public static void getInfo(Context context, String[] dst) {
        // AndroidID(UDID):
        final String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // IMEI:
        final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Telephony identifiers require the phone-state permission on Android.
        final String imei = tm.getDeviceId();
        // IMSI:
        final String imsi = tm.getSubscriberId();
        // MACアドレス:
        final WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // Reading the Wi-Fi MAC address needs the Wi-Fi-state permission.
        final String mac = wifi.getConnectionInfo().getMacAddress();

        dst[0] = udid;
        dst[1] = imei;
        dst[2] = imsi;
        dst[3] = mac;
    }

    /**
     * Fills dest with width, height, density DPI, model, brand and SDK level as strings in slots 0
     * to 5, so dest needs at least six elements.
     */
    public static void getAndroidInfo(Context context, String[] dest) {
        // 画面サイズ:
        final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        // Width and height are the default display's size in pixels.
        final int width = display.getWidth();
        final int height = display.getHeight();
        final int dpi = context.getResources().getDisplayMetrics().densityDpi;

        dest[0] = String.valueOf(width);
        dest[1] = String.valueOf(height);
        dest[2] = String.valueOf(dpi);
        dest[3] = String.valueOf(android.os.Build.MODEL);
        dest[4] = String.valueOf(android.os.Build.BRAND);
        dest[5] = String.valueOf(android.os.Build.VERSION.SDK_INT);
    }
}
