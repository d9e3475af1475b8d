/*
 * Rectangle state for game objects: a Point2D center with heading, integer size, scale, color,
 * alpha, text and visibility. Edges are computed around the center as half the size times the
 * scale, and move steps along the heading by a given distance. Subclasses build drawing and ad
 * placement on this state.
 */
package com.jp.kakisoft.game;

import android.graphics.Color;

/**
 *
 * 矩形を扱うクラス。
 *
 *
 */
public class Rect {

	// 位置
	protected Point2D pos;
	// 幅と高さ
	private int width, height;
	// 色
	private int color;
	// 表示文字
	private String text;
	// フォント
	private float fontSize;
	// フレーム加速度とaplha
	private double spd, alpha;
	// サイズの設定
	protected float sx, sy;
	// 表示フラグ
	private boolean visible;

	{
		// Position
		pos = new Point2D();

		// 色
		color = Color.BLACK;
		// Kept as a 0 to 1 fraction; getAlpha converts it to 0 to 255.
		alpha = 1;

		// サイズ
		sx = 1;
		sy = 1;

		// Visible
		visible = true;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setFontSize(float size) {
		fontSize = size;
	}

	public float getFontSize() {
		return fontSize;
	}

	/**
	 *
	 * 座標を文字列で表示する。
	 *
	 *
	 */
	@Override
	public String toString() {
		return String.format("%s [%2.2f %2.2f][%2.2f %2.2f]", pos.toString(), getLeft(), getTop(), getRight(), getBottom());
	}

	/**
	 *
	 * 位置を設定する。
	 *
	 * @param x X座標
	 *
	 * @param y Y座標
	 *
	 */
	public void setPosition(double x, double y) {
		pos.set(x, y);
	}

	/**
	 * Returns the live Point2D, so changes through it move this rect.
	 */
	public Point2D getPosition() {
		return pos;
	}

	public void setAngle(int angle) {
		pos.setAngle(angle);
	}

	public int getAngle() {
		return pos.getAngle();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 *
	 * 移動させる。
	 *
	 * @param t 移動時間
	 *
	 */
	public void move(double t) {
		// Moves t units along the heading held by pos.
		pos.move(t);
	}

	/**
	 *
	 * フレーム加速度を設定する。
	 *
	 * @param spd 加速度(px)
	 *
	 */
	public void setSpeed(double spd) {
		this.spd = spd;
	}

	public double getSpeed() {
		return this.spd;
	}

	/**
	 *
	 * サイズを設定する。
	 *
	 * @param width 幅
	 *
	 * @param height 高さ
	 *
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public float getLeft() {
		// width / 2 is integer division before scaling, and pos.getX truncates: x 10.8, width 5,
		// sx 2 gives 10 - 2 * 2 = 6.
		return pos.getX() - (width / 2) * sx;
	}

	public float getRight() {
		return pos.getX() + (width / 2) * sx;
	}

	public float getTop() {
		return pos.getY() - (height / 2) * sy;
	}

	public float getBottom() {
		return pos.getY() + (height / 2) * sy;
	}

	public float getX() {
		return pos.getX();
	}

	public float getY() {
		return pos.getY();
	}

	public boolean isHitPoint(int x, int y) {

		// Edges are inclusive, so points on the border count as hits.
		if(x < getLeft() || x > getRight())
			return false;
		if(y < getTop() || y > getBottom())
			return false;

		return true;
	}

	public void setScale(float sx, float sy) {
		this.sx = sx;
		this.sy = sy;
	}

	/**
	 *
	 * 透過度を設定する。
	 *
	 * @param alpha 透過度
	 *
	 * 0.0以下は0.0 完全透明
	 *
	 * 1.0以上は1.0 完全不透明
	 *
	 */
	public void setAlpha(double alpha) {
		// Values outside 0 to 1 are clamped rather than rejected.
		if(alpha < 0) alpha = 0;
		if(alpha > 1) alpha = 1;

		this.alpha = alpha;
	}

	public int getAlpha() {
		// Truncates, so 0.5 gives 127.
		return (int)(255 * alpha);
	}

	/**
	 *
	 * 表示フラグを取得する。
	 *
	 * @return 表示フラグ
	 *
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 *
	 * 表示フラグを指定する。
	 *
	 * @param bool 表示フラグ
	 *
	 */
	public void setVisible(boolean bool) {
		this.visible = bool;
	}
}
