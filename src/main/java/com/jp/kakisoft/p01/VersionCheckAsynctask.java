/*
 * Checks in the background whether the server offers a newer build. doInBackground compares the
 * installed versionCode with an integer read from the URL set by setURL, and onPostExecute stores
 * the outcome. Callers poll isFinished and isUpdate, which both stay false until onPostExecute
 * runs. jumpInstallPage opens the store listing for the calling app's package and reports back
 * under the given request code.
 */
package com.jp.kakisoft.p01;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionCheckAsynctask extends AsyncTask<Void,Object,Boolean>{

	/**
	 * Read timeout, in milliseconds, for the server request.
	 */
	private static final int TIME_OUT = 2500;

	private static final boolean TEST = false;

	private Context context;

	private String url;

	private boolean fFinish;

	private boolean sOK;

	public VersionCheckAsynctask(Context context) {
		this.context = context;
	}

	public void setURL(String url){
		this.url = url;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected void onPostExecute(Boolean result) {
		sOK = result;
		fFinish = true;
	}

	public boolean isFinished() {
		return fFinish;
	}

	public boolean isUpdate() {
		return sOK;
	}

	@Override
	protected Boolean doInBackground(Void... args) {



		PackageInfo packageInfo;

		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		}
		catch (PackageManager.NameNotFoundException e) {
			return false;
		}

		int appvCode = packageInfo.versionCode;
		// Example: the server returns 12 and the installed code is 10, so the result is true; a
		// failed fetch gives 0, so no update is reported.
		return getVerSionCodeOnServer(url, TIME_OUT)  > appvCode ? true : false;
	}

	/**
	 * Each line is parsed and the last one wins; any exception (network, timeout, non-numeric
	 * line) stops the reading and keeps the last value parsed, or 0 if none was. It must run off
	 * the main thread.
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


	public static void jumpInstallPage(Activity activity,int requestCode){
		Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivityForResult(it,requestCode);
	}
}
