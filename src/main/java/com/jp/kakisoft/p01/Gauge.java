/*
 * Gauge whose fill fraction is count over MAX, with a colour picked by state. addValue moves count
 * and clamps it to 0..MAX, and getValueDouble turns it into a value from 0.0 to 1.0. draw uses
 * that fraction to place the left edge of the painted part at alpha 0xbf, while CENTER mode fills
 * the whole rectangle.
 */
package com.jp.kakisoft.p01;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.jp.kakisoft.game.DrawRect;
import com.jp.kakisoft.game.MyPaint;

/**
 * Horizontal gauge. In TOP_LEFT mode it paints from the filled length to the right end, covering the
 * empty part.
 */
public class Gauge extends DrawRect {

	
	//ゲージの長さ
	private static int MAX = 2000;
	private int state;
	private int count;

	public Gauge() {
		super.setDrawMode(TOP_LEFT);
	}

	public void setMaxValue(int max) {
		// MAX is static, so this changes the maximum for every Gauge.
		MAX = max;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public void setSize(int width, int height) {
		super.setSize(width, height);
	}

	public double getValueDouble() {

		// Example: count 500 with MAX 2000 gives 0.25.
		double x = (double) (count) / (double) MAX;

		if (x > 1.0) {
			x = 1.0;
		} else if (x < 0) {
			x = 0.0;
		}
		return x;
	}

	public void reset() {
		count = 0;
		state = 0;
	}

	public void resetCount() {
		count = 0;
	}

	public void addValue(int value) {
		count = count + value;
		if (count > MAX) {
			count = MAX;
		} else if (count < 0) {
			count = 0;
		}
	}

	private int getGaugeColor() {

		int color;
		// States 0 to 5 have fixed colours; any other state gets the default one.
		switch (state) {
		case 0:
			color = Color.WHITE;
			break;

		case 1:
			color = 0xffe7e3b2;
			break;

		case 2:
			color = Color.YELLOW;
			break;

		case 3:
			color = 0xffff820f;
			break;

		case 4:
			color = Color.RED;
			break;

		case 5:
			color = 0xffb52ab0;
			break;
		default:
			color = 0xff807f80;
		}
		return color;
	}

	@Override
	public void draw(Canvas g) {

		// x,yの位置に。
		int color = getGaugeColor();
		Paint paint = MyPaint.getPaint();
		paint.setColor(color);
		paint.setAlpha(0xbf);
		paint.setStyle(Paint.Style.FILL);

		float f = getWidth();
		double dt = getValueDouble();
		float w = (float) (getWidth() * dt);

		switch (super.mode) {
		case CENTER:
			g.drawRect(getLeft(), getTop(), getRight(), getBottom(), paint);
			break;
		case TOP_LEFT:
			// Example: x 10, width 200 and value 0.25 paint from 60 to 210.
			float x = getX() + (w);
			float y = getY();
			f = getWidth() + getX();
			g.drawRect(x, y, f, getHeight() + y, paint);
			break;
		}
		paint.setColor(Color.BLACK);
	}

}
