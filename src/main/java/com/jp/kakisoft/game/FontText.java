/*
 * Draws text on a Canvas one character at a time with a typewriter reveal: read advances a
 * fractional seek position each frame, and draw renders only the characters before it. Each
 * character is measured with the shared Paint and placed individually, wrapping when it would pass
 * lineWidth or on a backslash followed by n. setText restarts the reveal from zero, while print
 * shows the whole string at once.
 */
package com.jp.kakisoft.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;

/**
 *
 * 文字描画クラス
 *
 *
 */
public class FontText {
	private Typeface font_type;
	private String text;
	private int lineWidth, color, size;
	private int length;

	private Point pos = new Point();
	private double seek;

	public FontText() {
		// 改行しない
		setLineWidth(Integer.MAX_VALUE);

		// リセットを呼ぶ
		reset();
	}

	public void setFontName(String fname, Context context) {
		if(fname == null) {
			font_type = null;
		} else {
			font_type = Typeface.createFromAsset(context.getAssets(), fname);
		}
	}

	public void setLineWidth(int width) {
		lineWidth = width;
	}

	public void reset() {
		setText("");
		seek = 0;
	}

	/**
	 *
	 * 文字列の表示
	 *
	 * 呼び出すとリセット
	 *
	 */
	public void setText(String text) {
		setText(text, true);
	}

	/**
	 *
	 * 文字列の追加表示
	 *
	 */
	public void print(String text) {
		setText(text, false);
	}

	/**
	 *
	 * 文字列を設定する
	 *
	 */
	public void setText(String text, boolean fclear) {

		this.text = text;
		// text must not be null, since its length is read here.
		length = text.length();

		if(fclear) {
			seek = 0;
		} else {
			// 開始位置 = 最終位置
			seek = length;
		}
	}

	/**
	 *
	 * 色指定を行う。
	 *
	 * @param r 赤
	 *
	 * @param g 緑
	 *
	 * @param b 青
	 *
	 */
	public void setColor(int r, int g, int b) {

		// Alpha is forced opaque; with r, g, b in 0 to 255, (255, 128, 0) gives 0xFFFF8000.
		color = 0xFF000000;
		color |= (r << 16);
		color |= (g << 8);
		color |= b;
	}

	public void setPosition(int x, int y) {
		pos.set(x, y);
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 *
	 * フレーム呼び出し
	 *
	 * @param speed 1フレームで進む文字数
	 *
	 * @return 終了フラグ
	 *
	 * true 文字の読み取りが終了した
	 *
	 * false 文字の読み取りが終了していない。
	 *
	 *
	 */
	public boolean read(double speed) {
		// Example: length 10, seek 9.5, speed 1 makes seek 10.5, clamped to 10, and returns true;
		// when seek already equals length it returns true without advancing.
		boolean fFin = true;
		if(seek < length) {
			seek += speed;
			if(seek >= length) {
				seek = length;
			} else {
				fFin = false;
			}
		}

		return fFin;
	}

	/**
	 *
	 * 文字列の描画を行う。
	 *
	 * @param canvas {@link Canvas}
	 *
	 */
	public void draw(Canvas canvas) {
		Paint paint = MyPaint.getPaint();

		if(font_type != null) {
			paint.setTypeface(font_type);
			paint.setAntiAlias(true);			// 画像のアンチエイリアス
		}

		paint.setColor(color);				// 文字色
		paint.setTextSize(size);				// 文字サイズ

		char[] chs = text.toCharArray();
		float[] widths = new float[chs.length];
		paint.getTextWidths(text, widths);

		int i;
		float total = pos.x;
		// drawText takes a baseline, so the first line sits size pixels below pos.y.
		float y = pos.y + size;
		// seek is truncated, so 2.7 draws two characters.
		int last = (int)seek;

		for(i = 0; i < last ; i++) {

			// 0x5Cは\
			if(chs[i] == 0x5C && i + 1 < chs.length && chs[i + 1] == 'n') {
				total = pos.x;
				y += paint.getTextSize();
				// Skips the n so the two-character sequence counts as one line break.
				i++;
			} else {
				String str = String.valueOf(chs[i]);

				// A character that would end past lineWidth starts a new line at pos.x.
				if(widths[i] + total > lineWidth) {
					total = pos.x;
					y += paint.getTextSize();
				}

				canvas.drawText(str, total, y, paint);
				total += widths[i];
			}
		}
	}
}
