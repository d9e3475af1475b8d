/*
 * Logging helpers that do nothing while Debug is false.
 */
package com.jp.kakisoft.p01;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class LogUtil {

	private static final boolean Debug = false;

	public static void log(Class call, Object message) {
		if (Debug) {
			StackTraceElement[] ste;
			StackTraceElement e = null;
			String str;

			// Throwing and catching captures the stack, where element 1 is the caller of log; that
			// caller's class, method and line, after the thread id, prefix the message, logged
			// under the name of call as tag.
			try {
				throw new Exception();
			} catch (Exception ex) {
				ste = ex.getStackTrace();
				e = ste[1];
			}

			str = message.toString();
			Log.d(call.getName(), "[" + Thread.currentThread().getId() + "]"
					+ e.getClassName() + ":" + e.getMethodName() + "("
					+ e.getLineNumber() + ")" + str);

		}
	}

	public static void ShowMessage(String message, Context context) {
		if (Debug) {
			Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}
