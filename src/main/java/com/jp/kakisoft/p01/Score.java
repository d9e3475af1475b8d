/*
 * Holds an integer score and draws it as a row of digit images, where image n stands for digit n.
 * The row starts at the sprite's position and is scaled by sx and sy. reset() brings the value
 * back to the default set by setDefaultScoer, not to zero.
 */
package com.jp.kakisoft.p01;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.jp.kakisoft.game.ImageRect;

/**
 * ゲーム中に使用されるスコア表示用の
 * イメージクラスです。
 */
public class Score extends ImageRect {

	private int value = 0;

	private int defaultScore = 0;

	public Score(){
		super(10);

	}

	/**
	 * スコア初期化
	 * @param value 初期値
	 */
	public void setDefaultScoer(int value){
		defaultScore = value;
	}

	/**
	 * 値のリセット
	 */
	public void reset(){
		value = defaultScore;
	}


	/**
	 * 値を加算する
	 * @param n
	 */
	public void add(int n){
		value += n;
	}

	/**
	 * 値を返す
	 * @return
	 */
	public int getValue(){
		return value;
	}



	@Override
	public void draw(Canvas g) {
		drawNumber(getValue(),g);


	}

	private void drawNumber(int n,Canvas g){
		// The digits come from value, which must be non-negative, since a minus sign can't be
		// parsed as a digit.
		char ch[] = getValueString(value).toCharArray();

		float dx = getX();
		float dy = getY();

		for(char c : ch){
			int no = Integer.parseInt(String.valueOf(c));
			Bitmap img = getImage(no);
			mat.reset();
			mat.postScale(sx, sy);
			mat.postTranslate(dx, dy);
			g.drawBitmap(img,mat, null);
			// Each digit moves the pen by its own scaled width, so digit images may differ in
			// width.
			dx += img.getWidth() * sx;
		}
	}

	/**
	 * スコアを設定する
	 * @param value セットするスコア
	 */
	public void setValue(int value){
		this.value = value;
	}

	/**
	 * 該当する数値の整数を文字列にして返す
	 * @param n 数値
	 * @return 該当する数値の整数の文字列
	 */
	private String getValueString(int n){
		// Example: 305 appends 5, 0, 3 and reverses them to "305"; the do-while makes 0 produce
		// "0".
		StringBuffer sb = new StringBuffer();
		do{
			sb.append(String.valueOf((n%10)));
			n /= 10;
		}while(n > 0);

		sb.reverse();

		return sb.toString();
	}


}
