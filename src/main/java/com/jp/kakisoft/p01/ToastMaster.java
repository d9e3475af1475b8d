package com.jp.kakisoft.p01;

import android.content.Context;
import android.widget.Toast;

/**
 * Makes the toasts of the game. A new toast cancels the one shown before it, so messages do not
 * queue up.
 */
public class ToastMaster {

	private static Toast toast;

	public static Toast makeText(Context context, String text, int duration) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, text, duration);
		return toast;
	}
}
