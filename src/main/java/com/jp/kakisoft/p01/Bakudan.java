/*
 * Sprite that grows through scale steps as its state rises, then plays its image frames once. next
 * adds combo to state and, on reaching MAX, sets fBakuhatu and arms the counter. update is called
 * once per frame and walks that counter, so index steps through the frames up to the last one;
 * after that fBakuhatu clears and fBakuhatuEnd is set. reset returns the sprite to state 0,
 * visible, at 0.6 scale.
 */
package com.jp.kakisoft.p01;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.jp.kakisoft.game.ImageRect;

public class Bakudan extends ImageRect {
	
	private boolean fBakuhatu;
	private boolean fBakuhatuEnd;
	private static final int MAX = 6;
	private int count;
	private int index;
	private int state;

	public Bakudan() {
		super(16);
	}

	public void reset() {
		fBakuhatu = false;
		fBakuhatuEnd = false;
		setVisible(true);
		count = 0;
		state = 0;
		index = 0;
		changeScale(state);
	}

	/**
	 * 強制爆破
	 */
	public void doBakuhatu() {
		fBakuhatu = true;
		count = 1;
	}

	public void next(int combo) {
		
		int state = this.state;
		state = state + combo;
		// Example: state 4 with combo 3 gives 7, which is clamped to MAX 6 and also arms the frame
		// sequence.
		if (state >= MAX) {
			state = MAX;
			fBakuhatu = true;
			count = 1;
		}
		
		this.state = state;
		changeScale(state);
	}
	
	public int getImageIndex() {
		return index;
	}

	public int update(int dt) {
		int ret = 0;
		if (count == 1) {
			fBakuhatu = true;
			count++;
		} else if (count == 2) {
			index++;
			if (index == size()-1) {
				count = 3;
			}
		} else if (count == 3) {
			fBakuhatu = false;
			fBakuhatuEnd = true;
			count = 0;
		}
		
		return ret;
	}

	private void changeScale(int state) {
		switch (state) {
		case 0:
			super.setScale(0.6f, 0.6f);
			break;
		case 1:
			super.setScale(0.7f, 0.7f);
			break;
		case 2:
			super.setScale(0.8f, 0.8f);
			break;
		case 3:
			super.setScale(0.9f, 0.9f);
			break;
		case 4:
			super.setScale(0.95f, 0.95f);
			break;
		default:
			super.setScale(1.0f, 1.0f);
			break;
		}
	}

	public boolean isBakuhatuEND() {
		return fBakuhatuEnd;
	}

	public boolean isBakuhatu() {
		return fBakuhatu;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
		changeScale(state);
	}
	
	@Override
	public void draw(Canvas g) {
		Bitmap img = getImage(index);
		super.drawImage(img, g);
	}
}
