/*
 * Character sprite that shows one image from its list and can cross-fade to another on a
 * background thread; it also runs a frame-counted animation for the KANASHI state. doChenge stops
 * any running fade, stores the target as bgIndex and starts a thread. Every 25 ms that thread sets
 * alphaA to one minus timerA's value and alphaB to timerB's value. When both timers finish or a
 * stop is requested, it commits the target into index and clears bgIndex. draw paints index at
 * alphaA and, while bgIndex is set, paints the target over it at alphaB. setState zeroes the
 * counters, and execute must follow it; isAnimeFihish reports when the sequence is done.
 */
package com.jp.kakisoft.p01;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.jp.kakisoft.game.ImageRect;

public class CharObject extends ImageRect {

	private int bgIndex = -1;
	private volatile double alphaA = 1.0;
	private volatile double alphaB = 0.0;
	private Thread fadeThread;
	private volatile boolean fThreadStop;

	private int state;
	private int count;
	private int index;
	private int time;
	private int animeState;

	public static final int NONE = 0;
	public static final int IMAGE_INDEX_SMAIL = 9;
	private static final int IMAGE_INDEX_END_KANASHI = 7;
	private static final int IMAGE_INDEX_START_KANASHI = 4;
	public static final int KANASHI = 1;

	private static final int ANIME_PLAYING = 1;
	private static final int ANIME_FINISH = 2;

	public static final int IMAGE_INDEX_KOMARI = 3;
	public static final int IMAGE_INDEX_NONE = 8;

	public CharObject() {
		super(16);
	}

	public void init(String... sources) {

		for (String path : sources) {
			super.addImage(path);
		}
	}

	public void setState(int state) {
		this.state = state;
		count = 0;
		animeState = 0;
	}

	public boolean isAnimeFihish() {
		return animeState == ANIME_FINISH;
	}

	/**
	 * 切り替えるけど二重でスレッドを走らせない
	 * 
	 * @param index
	 * @param outms
	 * @param inms
	 */
	public void doChenge(final int index, final int outms, final int inms) {

		if (fadeThread != null) {
			try {
				fThreadStop = true;
				fadeThread.join();
			} catch (Exception e) {
			}
		}

		this.bgIndex = index;
		// The stop flag is cleared only once the previous fade thread has been joined, and before
		// the new one starts, so a stop that comes before it runs still stops it.
		fThreadStop = false;

		fadeThread = new Thread() {
			@Override
			public void run() {
				WaitTimer timerA = new WaitTimer();
				WaitTimer timerB = new WaitTimer();
				timerA.set(outms);
				timerB.set(inms);
				while (true) {
					alphaA = 1.0 - timerA.get();
					alphaB = timerB.get();

					// alphaB never drops below 0.5 during the fade, so the target shows at least
					// half opaque from the first frame.
					if (alphaB < 0.5) {
						alphaB = 0.5;
					}

					if ((timerA.isFinish() && timerB.isFinish())
							|| fThreadStop) {
						alphaA = 1;
						alphaB = 0;
						bgIndex = -1;

						CharObject.this.index = index;
						break;
					}

					puase(25L);
				}
			}
		};
		fadeThread.start();
	}

	protected void puase(long time) {
		try {
			Thread.sleep(time);
		} catch (Exception e) {
		}
	}

	public void execute(int dt) {
		LogUtil.log(getClass(), "CharExecute " + count);
		switch (state) {
		case KANASHI:// 悲しみ

			// KANASHI trace: count 0 sets index 4; count 1 advances index on every second call
			// until it reaches 7; count 2 loads a 10-call hold; count 3 counts the hold down;
			// count -1 marks the animation finished and moves to -2, where nothing more runs.
			if (count == 0) {
				start();
				index = IMAGE_INDEX_START_KANASHI;
				count = 1;
				time = 2;
			} else if (count == 1) {
				time--;
				if (time == 0) {
					time = 2;
					index++;
					if (index == IMAGE_INDEX_END_KANASHI) {
						count++;
					}
				}

			} else if (count == 2) {
				time = 10;
				count++;
			} else if (count == 3) {
				time--;
				if (time == 0) {
					count = -1;
				}
			} else if (count == -1) {
				finish();
				count--;
			}

			break;
		}
	}

	private void start() {
		animeState = ANIME_PLAYING;
	}

	private void finish() {
		animeState = ANIME_FINISH;
	}

	public void reset() {
		index = 0;
	}

	public int getImageIndex() {
		return index;
	}

	public void setImageIndex(int index) {
		if (fadeThread != null) {
			try {
				fThreadStop = true;
				fadeThread.join();
			} catch (Exception e) {
			}
		}
		this.index = index;
	}

	@Override
	public void draw(Canvas g) {
		Bitmap img = getImage(index);
		super.drawImage(img, g, (int) (alphaA * 255));

		if (bgIndex >= 0) {
			img = getImage(bgIndex);
			super.drawImage(img, g, (int) (alphaB * 255));
		}
	}
}
