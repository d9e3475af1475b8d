/*
 * Reads device identifiers and display facts from Android system services and returns them either
 * as single values or by filling an array the caller supplies. getInfo writes Android ID, IMEI,
 * IMSI and Wi-Fi MAC into dst[0..3] in that order. getAndroidInfo writes width, height, SDK level
 * and brand into dest[0..3], so both arrays need at least four slots. The methods share no state
 * and can be called in any order.
 */
package com.jp.kakisoft.p01.ranking;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

public class DeviceInfo {

    //IMEI（DEVICE ID, UNIQUE IDを取得）の取得
    public static String getDeviceID(Context context) {
        TelephonyManager telMgr =
            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telMgr.getDeviceId();
    }

    //USIMカードがある場合Serial Numberを取得
    public static String getSerialNumber(Context context) {
        TelephonyManager telMgr =
            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telMgr.getSimSerialNumber();
    }

    //ANDROID IDの取得
    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                                         Settings.Secure.ANDROID_ID);
    }

    public static void getInfo(Context context, String[] dst)
    {
        //## ANDROID ID
        String udid =
            Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        //## IMEI: DEVIVE ID (GET "android.permission.READ_PHONE_STATE")
        String imei = tm.getDeviceId();
        //## IMSI: SUBSCRIBERID
        String imsi = tm.getSubscriberId();
        //## MAC-ADDRESS Get "android.permission.ACCESS_WIFI_STATE"
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String mac = wifi.getConnectionInfo().getMacAddress();

        dst[0] = udid;
        dst[1] = imei;
        dst[2] = imsi;
        dst[3] = mac;
    }

    public static void getAndroidInfo(Context context, String[] dest) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Width and height are the default display's size in pixels and are stored below as
        // decimal text; for example, a 1080x1920 screen yields "1080" and "1920".
        int width = display.getWidth();
        int height = display.getHeight();


        dest[0] = String.valueOf(width);
        dest[1] = String.valueOf(height);
        // SDK_INT is the integer API level, converted to text so that all four slots hold strings.
        dest[2] = String.valueOf(android.os.Build.VERSION.SDK_INT);

        dest[3] = String.valueOf(android.os.Build.BRAND);
    }
}
