package com.jp.kakisoft.game;

/**
 *
 * GUI用広告クラス
 *
 */
public class AdRect extends Rect {

	// 移動タイプ
	// A = 回転
	// B = 直進
	public static final int MOVE_TYPE_A = 0;
	/**
	 * Any other state value leaves the rect where it is for the frame.
	 */
	public static final int MOVE_TYPE_B = 1;

	// PI
	double PI = 3.141592;
	// 中心
	private Point2D center;

	// 移動ステート
	private int moveState;

	/**
	 *
	 * コンストラクタ
	 *
	 * @param width 表示幅
	 * @param height 表示高さ
	 *
	 */
	public AdRect(int width, int height) {

		// 表示サイズの指定
		setSize(width, height);

		// 中心座標
		center = new Point2D();
	}

	/**
	 *
	 * 回転時の中心座標を指定する。
	 *
	 */
	public void setCenterPoint(int x, int y) {
		center.set(x, y);
	}

	/**
	 *
	 * 移動タイプを指定する。
	 *
	 * @param type 移動タイプ
	 *
	 */
	public void setMoveState(int type) {
		moveState = type;
	}

	public int getState() {
		return moveState;
	}

	/**
	 *
	 * 1フレーム分の移動を行う。
	 *
	 */
	public void move() {

		if (moveState == MOVE_TYPE_A) {
			moveA();
		} else if (moveState == MOVE_TYPE_B) {
			moveB();
		}
	}

	/**
	 *
	 * 回転の移動を行う。
	 *
	 */
	public void moveA() {

		int angle = getAngle();
		double t = getSpeed();
		// Places the rect on a circle of radius speed around the center; center (100,100), speed
		// 10, angle 0 gives (110,100).
		double cx = center.getX() + Math.cos(angle * PI / 180) * t;
		double cy = center.getY() + Math.sin(angle * PI / 180) * t;
		setPosition(cx, cy);

		// Turning 5 degrees per frame gives one full turn in 72 frames; setAngle wraps the value.
		setAngle(angle + 5);
	}

	/**
	 *
	 * 直進の移動を行う。
	 *
	 */
	public void moveB() {
		move(getSpeed());
	}
}
