/*
 * Single-image label that stays opaque for five execute calls after start, then fades by a tenth
 * per call and hides itself. execute runs a counter: 1 sets up, 2 waits, 3 fades, -1 hides and 0
 * idles. draw keeps the image's right edge inside the width given to setDrawWindowSize.
 */
package com.jp.kakisoft.p01;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.jp.kakisoft.game.ImageRect;
import com.jp.kakisoft.game.MyPaint;

public class BrotherWord extends ImageRect {

	public int t;
	private int count;
	private int timer;
	private int SCREEN_WIDTH;
	private int SCREEN_HEIGHT;

	public BrotherWord() {
		super(1);
	}

	public void start() {
		setAlpha(255f);
		count = 1;
	}

	public void execute(int dt) {
		if (count == 1) {
			t = 0;
			timer = 5;
			count = 2;

		} else if (count == 2) {
			timer--;
			if (timer == 0) {
				count = 3;
			}
		} else if (count == 3) {
			// After 10 fade calls p reaches 1.0, so alpha is set to 0 and the next call hides the
			// label.
			t++;
			double p = 0.1 * t;
			if (p >= 1.0) {
				setAlpha(0);
				count = -1;
			} else {
				setAlpha((1.0 - p));
			}
		} else if (count == -1) {
			setVisible(false);
			count = 0;
		}
	}

	public void setDrawWindowSize(int width, int height) {
		this.SCREEN_WIDTH = width;
		this.SCREEN_HEIGHT = height;
	}

	/**
	 * 高さは、画像ぴったり。
	 * 
	 * @param g
	 */
	@Override
	public void draw(Canvas g) {
		Bitmap img = getImage();
		Paint paint = MyPaint.getPaint();
		paint.setAlpha(getAlpha());
		if (img != null) {
			float x = getX();
			float y = getY();

			float len = img.getWidth();
			if (x + len > SCREEN_WIDTH) {
				x = SCREEN_WIDTH - len;
			}
			g.drawBitmap(img, x, y, paint);
		}
		paint.setAlpha(255);
	}

	@Override
	public void drawImage(Bitmap img, Canvas g) {
		Paint paint = MyPaint.getPaint();
		paint.setAlpha(getAlpha());
		g.drawBitmap(img, getLeft(), getTop(), paint);
	}
}
