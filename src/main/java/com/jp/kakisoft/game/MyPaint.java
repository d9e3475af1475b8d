/*
 * Shares one Paint among all callers, reset on each getPaint so earlier settings are cleared.
 */
package com.jp.kakisoft.game;

import android.graphics.Paint;

public class MyPaint {

	private static MyPaint mp = new MyPaint();

	private Paint paint;

	private MyPaint() {
		paint = new Paint();
	}

	public static Paint getPaint() {
		mp.paint.reset();
		return mp.paint;
	}
}
