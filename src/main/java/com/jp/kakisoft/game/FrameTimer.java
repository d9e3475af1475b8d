/*
 * Tracks elapsed milliseconds against a limit: set starts it, execute adds time only while active,
 * isFinish deactivates once reached, and getValue returns unclamped count/max.
 */
package com.jp.kakisoft.game;

/**
 *
 * 時間管理クラス
 *
 *
 */
public class FrameTimer {

	// 経過時間と最大時間
	private int count, max;
	private boolean fActive;

	public void execute(int ms) {
		if(fActive) {
			count += ms;
		}
	}

	public boolean isFinish() {

		boolean ffin = (count >= max) ? true: false;
		if(ffin) {
			fActive = false;
		}

		return ffin;
	}

	public double getValue() {
		return (double)count / max;
	}

	/**
	 *
	 * 最大時間を指定し、カウントを開始する。
	 *
	 * @param ms 最大時間
	 *
	 *
	 */
	public void set(int ms) {
		count = 0;
		max = ms;
		fActive = true;
	}
}
