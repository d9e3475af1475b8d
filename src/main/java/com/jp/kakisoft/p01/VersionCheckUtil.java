/*
 * Detects a version change since the previous call. check compares the versionCode saved in the
 * default shared preferences (1 if none) with the installed one, saves the installed code and
 * name, and returns true when they differ. When they match, or the package info can't be read, it
 * queries the server and returns false. getVerSionCodeOnServer behaves like the method of the same
 * name in VersionCheckAsynctask.
 */
package com.jp.kakisoft.p01;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionCheckUtil {
	/**
	 * Does blocking network I/O, so it must not be called on the main thread. Example: stored 3
	 * and installed 4 saves 4 and returns true; the next call finds 4 and returns false.
	 */
	public static boolean check(Activity activity,String url,int timeoutMillis){
		LogUtil.log(activity.getClass(),"check()");
		boolean ret = false;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = sp.edit();
		int vCode = sp.getInt("VersionCode", 1);
		String vName = sp.getString("VersionName","1.0");
		LogUtil.log(activity.getClass(),"vCode = " + vCode);
		LogUtil.log(activity.getClass(),"vName = " + vName);

		PackageInfo pi = null;
		try {
		  pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
		  e.printStackTrace();
		}
		if(pi != null) {
		   editor.putInt("VersionCode", pi.versionCode);
		   editor.putString("VersionName", pi.versionName);
		   // commit writes synchronously, so the new code is saved before the comparison below.
		   editor.commit();
           LogUtil.log(activity.getClass(),"pi.versionCode = " + pi.versionCode);
           LogUtil.log(activity.getClass(),"pi.versionName = " + pi.versionName);
           if(vCode != pi.versionCode){
        	   return true;
           }
		}else {
			LogUtil.log(activity.getClass(),"pi = null");
		}


		getVerSionCodeOnServer(url,timeoutMillis);

		return  ret;
	}


	/**
	 * The last parsed line wins; any failure leaves the last value parsed, or 0.
	 */
	public static int getVerSionCodeOnServer(String url,int timeoutMillis){
		BufferedReader br = null;
		int version = 0;
		try {
		    HttpURLConnection h = (HttpURLConnection)new URL(url).openConnection();
		    h.setReadTimeout(timeoutMillis);
		    InputStream is = h.getInputStream();
		    br = new BufferedReader(new InputStreamReader(is));
		    String line;
		    while ((line = br.readLine()) != null) {
		        version = Integer.parseInt(line);
		    }
		} catch (Exception ex) {

		} finally {
		    if (br != null) try { br.close(); } catch (Exception ex) {}
		}


		return version;
	}
}
