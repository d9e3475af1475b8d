package com.jp.kakisoft.game;

public class MathUtil {

	private static final double M_PI = 3.14159265;
	private static final double g = 9.8;

	/*
	 *
	 * 物理移動
	 *
	 * @param v0x 初速度X
	 *
	 * @param v0y 初速度Y
	 *
	 * @param angle 角度
	 *
	 * @param time 移動時間
	 *
	 * @param dst 移動数点
	 *
	 * @param g 重力加速数
	 *
	 */
	public static void move(double v0x ,double v0y, int angle, double time ,Point2D dst ,double g ) {

		double x = cos(M_PI * angle / 180) * v0x * time;
		// Projectile position with y pointing up: y = v0y·sin·t − g·t²/2. The parameter g hides
		// the 9.8 field here.
		double y = sin(M_PI * angle / 180) * v0y * time - pow(time) * g / 2;
		dst.set(x,y);
	}

	public static void getXY(int x1, int y1, int angle, int xy[]) {
		xy[0] = (int)(x1 * Math.cos(angle * M_PI / 180));
		xy[1] = (int)(y1 * Math.sin(angle * M_PI / 180));
	}

	/*
	 *
	 * 最大移動時間を求める
	 *
	 * @param v0 初速度
	 *
	 * @param angle 角度
	 *
	 */
	public static double getMaxTime(double v0,int angle) {
		// Time of flight with g 9.8; v0 19.6 at 90 degrees gives about 4.
		double time = 2 * v0 * sin(M_PI * angle / 180) / g;

		return time;
	}

	/*
	 *
	 * ラジアンのsin値を返す。
	 *
	 */
	private static double sin(double rad) {
		return Math.sin(rad);
	}

	/*
	 *
	 * ラジアンのcos値を返す。
	 *
	 */
	private static double cos(double rad) {
		return Math.cos(rad);
	}

	/*
	 *
	 * double*doubleのpow(x,2)
	 *
	 */
	private static double pow(double x) {
		return x * x;
	}
}
