/*
 * Contract for objects drawn on a Canvas, with a visibility flag and an alpha value.
 */
package com.jp.kakisoft.listener;

import android.graphics.Canvas;

public interface DrawListener {
	public abstract boolean isVisible();
	public abstract void setVisible(boolean fFlag);
	public void draw(Canvas g);
	public void setAlpha(double alpha);
	public int getAlpha();
}
