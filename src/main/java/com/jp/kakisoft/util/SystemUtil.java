package com.jp.kakisoft.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class SystemUtil {

	/**
	 * No title bar and full screen. Call before setContentView.
	 */
	public static void onFullScreen(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
