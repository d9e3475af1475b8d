/*
 * Lifecycle contract for a game: start, pause, restart and release, plus per-frame update, drawing
 * and object setup.
 */
package com.jp.kakisoft.p01;

import android.graphics.Canvas;

public interface GameListener {
	public abstract void release();

	public abstract void start();

	public abstract void onRestart();

	public abstract void onPause();

	public abstract void onDraw(Canvas g);

	public abstract void onUpdate(int dt);

	public void initObjectParams();
}
