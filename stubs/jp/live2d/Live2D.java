/*
 * Stand-in for the Live2D renderer, which is not rebuilt here: init() has nothing to set up.
 */
package jp.live2d;

public class Live2D {

	public static void init() {
	}
}
