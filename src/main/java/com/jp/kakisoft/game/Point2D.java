/*
 * Mutable 2D position in doubles with an integer heading in degrees, which move(double) uses to
 * step along that direction.
 */
package com.jp.kakisoft.game;

/**
 *
 * double用ベクトルクラス
 *
 *
 */
public class Point2D {

	private static final double PI = 3.141592;

	public double x;
	public double y;
	protected int angle;

	public Point2D() {
		this(0, 0);
	}

	public Point2D(double x, double y) {
		this.x = x;
		this.y = y;
		this.angle = 0;
	}

	@Override
	public String toString() {
		return String.format("[%2.2f %2.2f][%d]", x, y, angle);
	}

	public void copy(Point2D v) {
		x = v.x;
		y = v.y;
	}

	public void set(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public void set(Point2D pos) {
		set(pos.x, pos.y);
	}

	public void move(double x, double y) {
		set(this.x + x, this.y + y);
	}

	public void move(Point2D pos) {
		move(pos.x, pos.y);
	}

	/**
	 * Steps t units along the heading; angle 0 with t 10 adds (10, 0).
	 */
	public void move(double t) {
		double cx = t * Math.cos(angle * PI / 180);
		double cy = t * Math.sin(angle * PI / 180);
		move(cx, cy);
	}

	/**
	 *
	 * 角度を設定する。
	 *
	 * @param angle 角度
	 *
	 */
	public void setAngle(int angle) {
		while(angle < 0) angle += 360;
		while(angle > 360) angle -= 360;

		// Stored in 0 to 360 inclusive: -30 becomes 330, 725 becomes 5, and 360 stays 360.
		this.angle = angle;
	}

	public int getAngle() {
		return this.angle;
	}

	/**
	 * Truncates toward zero, so -1.7 becomes -1.
	 */
	public int getX() {
		return (int)x;
	}

	public int getY() {
		return (int)y;
	}
}
