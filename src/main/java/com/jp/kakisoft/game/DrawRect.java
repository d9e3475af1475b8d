package com.jp.kakisoft.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.jp.kakisoft.listener.DrawListener;
import com.jp.kakisoft.listener.ReleaseListener;

/**
 *
 * 矩形を扱うクラス。
 *
 *
 */
public class DrawRect extends Rect implements DrawListener, ReleaseListener {

	// 描画モート定義
	//
	// 0 = 中心位置
	// 1 = 左上位置
	public final static int CENTER = 0;
	/**
	 * CENTER treats the position as the center and applies the scale; TOP_LEFT treats it as the
	 * top-left corner and fills at unscaled size.
	 */
	public final static int TOP_LEFT = 1;

	// マトリクス
	protected Matrix mat = new Matrix();

	// 描画モード
	protected int mode;

	/**
	 *
	 * コンストラクタ
	 *
	 */
	public DrawRect() {
		// サイズの設定
		sx = 1;
		sy = 1;

		// デフォルトの描画モード
		mode = CENTER;
	}

	@Override
	public void release() {

	}

	/**
	 *
	 * 描画モードを設定する。
	 *
	 */
	public void setDrawMode(int mode) {
		this.mode = mode;
	}

	@Override
	public void draw(Canvas canvas) {

		// The shared Paint is reset on every fetch, so all settings must be applied after this
		// call.
		Paint paint = MyPaint.getPaint();

		// 表示色の設定
		paint.setColor(getColor());
		// setColor also sets alpha, so the rect's own alpha is applied afterwards to take effect.
		paint.setAlpha(getAlpha());

		// 塗りつぶし
		paint.setStyle(Paint.Style.FILL);

		// 描画
		switch (mode) {
		case CENTER:
			canvas.drawRect(getLeft(), getTop(), getRight(), getBottom(), paint);
			break;
		case TOP_LEFT:
				canvas.drawRect(getX(), getY(), getX() + getWidth(), getY() + getHeight(), paint);
			break;
		}

		// 設定文字列があるなら。
		String text = getText();
		if(text != null) {
			paint.setColor(Color.BLACK);

			// Text is drawn in black at the scaled top-left corner, even in TOP_LEFT mode.
			canvas.drawText(text, getLeft(), getTop(), paint);
		}
	}

	/**
	 *
	 * 文字列を表示する。
	 *
	 * @param text 表示文字
	 *
	 * @param color 表示色
	 *
	 * @param canvas {@link Canvas}
	 *
	 */
	public void drawString(String text, int color, Canvas canvas) {

		Paint paint = MyPaint.getPaint();

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawText(text, getLeft(), getTop(), paint);
	}

	/**
	 *
	 * 画像を描画する。
	 * 個別に画像を差し替えることが出来る。
	 *
	 * @param img 表示画像
	 *
	 * @param canvas {@link Canvas}
	 *
	 */
	public void drawImage(Bitmap img, Canvas canvas) {
		drawImage(img, canvas, getAlpha());
	}

	/**
	 *
	 * 画像を描画する。
	 * 透過度合いを無視する。
	 *
	 * @param img 表示画像
	 *
	 * @param canvas {@link Canvas}
	 *
	 * @param alpha 透過値
	 *
	 */
	public void drawImage(Bitmap img, Canvas canvas, int alpha) {

		Paint paint = MyPaint.getPaint();

		paint.setAlpha(alpha);

		mat.reset();

		// スケールを設定する。
		mat.postScale(sx, sy);

		// 回転を設定する。
		mat.postRotate(getAngle(), getWidth() / 2, getHeight() / 2);

		switch (mode) {
		case CENTER:
			// 位置を設定する。
			mat.postTranslate(getLeft(), getTop());
			break;
		case TOP_LEFT:
			// 位置を設定する。
			mat.postTranslate(getX(), getY());
			break;
		}

		// 描画処理を行う。
		canvas.drawBitmap(img, mat, paint);
	}
}
