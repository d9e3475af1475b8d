/*
 * Reveals a text one character at a time, driven by elapsed milliseconds. load reads the text and
 * the millisecond threshold for each character from a Config asset. start resets the clock, and
 * each update advances it. getText then returns the prefix whose thresholds have passed.
 */
package com.jp.kakisoft.audio;

import android.content.Context;

import com.jp.kakisoft.util.Config;

import java.io.InputStream;

public class TextVoice {
	private String text;
	private int sp;
	private int keyLength;
	private int[] times;
	private int count;
	private int ms;
	private boolean fvisible;

	public void setVisible(boolean b) {
		this.fvisible = b;
	}

	public boolean isVisible() {
		return fvisible;
	}

	/**
	 * The first update after start only advances count. Later updates compute the shown length
	 * from ms before adding dt, so the text lags one frame behind.
	 */
	public void update(int dt) {
		if (count == 1) {
			count++;
		} else if (count == 2) {
			int t = getTime();
			sp = getStackPoint(t, 0);
		}
		ms += dt;
	}

	public String getText() {
		return text.substring(0, sp);
	}

	/**
	 * Counts leading thresholds that ms exceeds and stops at the first one it does not, so times
	 * must rise. For times {100,200,300} and ms=250 it returns 2.
	 */
	private int getStackPoint(int ms, int i) {
		if (i < keyLength) {
			if (ms > times[i]) {
				i = getStackPoint(ms, i + 1);
			}
		} else {
			i = keyLength;
		}
		return i;
	}

	private int getTime() {
		return ms;
	}

	/**
	 * Keys "0" up to length-1 hold the thresholds. A failure is swallowed and leaves text unset.
	 */
	public void load(String xml, Context context) {
		try {
			InputStream is = context.getAssets().open(xml);
			Config c = new Config(is, false, true);
			text = c.getProperty("text");
			keyLength = c.getPropertyInt("length");
			times = new int[keyLength];
			for (int i = 0; i < keyLength; i++) {
				times[i] = c.getPropertyInt(String.valueOf(i));
			}
		} catch (Exception e) {
		}
	}

	public void reset() {
		ms = 0;
		sp = 0;
	}

	public void start() {
		count = 1;
		reset();
	}
}
