/*
 * Sprite that fades in after start(1): each execute call raises alpha by 0.1 until it reaches 1.0
 * at the tenth call, and the next call returns it to idle state 0. It moves by its speed on every
 * call.
 */
package com.jp.kakisoft.p01;

import android.graphics.Canvas;

import com.jp.kakisoft.game.ImageRect;

public class SisterWord extends ImageRect{

	private int count;

	private int t;

	public SisterWord() {
		super(1);
	}

	public void start(int i){
		count = i;
		t = 0;
	}


	public void execute(int dt) {

	  if(count == 1){
		t++;
		double p = 0.1 * t;
		if(p >= 1.0){
			setAlpha(1.0);
			count = -1;
		}else {
			setAlpha(p);
		}
	  }else if(count == -1){
		 count = 0;
	  }
	  move(getSpeed());
	}

	public int getPoint(){
		return 1;
	}
	@Override
	public void draw(Canvas g) {
		g.drawBitmap(getImage(0), getLeft(), getTop(), null);

	}

}
