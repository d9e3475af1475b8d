/*
 * Tests the pieces the game view is built from. AdRect is moved by hand in its circling and
 * straight modes, and AdRectView is checked to turn the rect's size and position into pixel layout
 * params. CharObject's doChenge cross-fade is checked, including a second change that must stop a
 * pending fade. WaitTimer is checked to keep its progress over a pause. The view's text and FPS
 * helpers are checked for painting, and the offscreen bitmap for its size. The ink helper counts
 * exact-colour pixels for the drawing checks.
 */
package com.jp.kakisoft.p01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.jp.kakisoft.game.AdRect;
import com.jp.kakisoft.game.AdRectView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The moving ad rect and its view, the face cross-fade, the drawing helpers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewPartsTest {

	@Test
	@Config(qualifiers = "xhdpi")
	public void adRectCirclesOrRunsAndItsViewFollowsInPixels() throws Exception {
		MainActivity main = GameHost.start().get();
		// xhdpi gives density 2, so this 160 x 25 rect must become a 320 x 50 view, and its
		// margins must be twice its coordinates.
		AdRect r = new AdRect(160, 25);
		r.setCenterPoint(100, 100);
		r.setSpeed(10);
		// The position is taken at the current angle and the angle then grows by 5 per move. Move
		// 1 sits at 0° (110, 100), move 3 at 10°, and afterwards the angle reads 15.
		r.move();
		assertEquals(110, r.getX(), 0);
		assertEquals(100, r.getY(), 0);
		r.move();
		r.move();
		assertEquals(100 + 10 * Math.cos(Math.PI / 18), r.getX(), 1);
		assertEquals(100 + 10 * Math.sin(Math.PI / 18), r.getY(), 1);
		assertEquals(15, r.getAngle());
		// In mode B at 90°, one move is expected to add the full speed of 10 to y.
		r.setMoveState(AdRect.MOVE_TYPE_B);
		r.setAngle(90);
		float y = r.getY();
		r.move();
		assertEquals(y + 10, r.getY(), 1);

		AdRectView v = AdRectView.create(main, r, "unit");
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) v.getLayoutParams();
		assertEquals(320, p.width);
		assertEquals(50, p.height);
		assertTrue(v.getChildAt(0) instanceof AdView);
		Handler h = new Handler(Looper.getMainLooper());
		v.update(h, main);
		// The margins are set later through the handler, so the test waits for topMargin before
		// reading leftMargin.
		GameHost.until(() -> p.topMargin == 2 * (int) r.getY());
		assertEquals(2 * (int) r.getX(), p.leftMargin);
		// A hidden rect must park both margins at Integer.MIN_VALUE.
		r.setVisible(false);
		v.update(h, main);
		GameHost.until(() -> p.leftMargin == Integer.MIN_VALUE && p.topMargin == Integer.MIN_VALUE);
	}

	@Test
	public void doChengeFadesToTheNewFaceOnOneThread() throws Exception {
		CharObject c = new CharObject();
		c.doChenge(2, 400, 400);
		// Right after the call the old face, 0, is still shown and the target, 2, waits in
		// bgIndex. Once the fade ends, the face is 2, bgIndex is -1 and alphaA is 1.0.
		assertEquals(0, c.getImageIndex());
		assertEquals(2, (int) GameHost.get(c, "bgIndex"));
		GameHost.until(() -> c.getImageIndex() == 2);
		assertEquals(-1, (int) GameHost.get(c, "bgIndex"));
		assertEquals(1.0, (double) GameHost.get(c, "alphaA"), 0);

		// The second change comes before the first, hour-long fade has begun; it must stop that fade.
		Thread[] first = new Thread[1];
		// Both calls run on one extra thread, so fadeThread is read after the 3600000 ms change
		// and before the 50 ms one that must end it.
		Thread caller = new Thread(() -> {
			c.doChenge(5, 3600000, 3600000);
			try {
				first[0] = GameHost.get(c, "fadeThread");
			} catch (Exception e) {
			}
			c.doChenge(3, 50, 50);
		});
		caller.start();
		GameHost.until(() -> !caller.isAlive());
		assertFalse(first[0].isAlive());
		GameHost.until(() -> c.getImageIndex() == 3);
	}

	@Test
	public void waitTimerKeepsItsProgressOverAPause() throws Exception {
		WaitTimer t = new WaitTimer();
		t.set(100000);
		Thread.sleep(50);
		t.onPouase();
		double p = t.get();
		// After 50 ms of a 100000 timer, the paused progress must lie strictly between 0 and 0.01,
		// and it must still be within 0.001 of that value after onRestart.
		assertTrue(p > 0 && p < 0.01);
		t.onRestart();
		assertEquals(p, t.get(), 0.001);
	}

	@Test
	public void drawingHelpersPaintAndTheOffscreenDropsTo4444() throws Exception {
		Game001_View view = GameHost.start().get().canvas;
		Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		Canvas g = new Canvas(b);
		Runnable[] draws = {() -> view.drawFPS(g, 0, 24), () -> view.drawMemory(g, 0, 24), () -> view.DrawString("FPS", 0, 24, 24, g)};
		for (Runnable d : draws) {
			// Clearing to 0 (transparent) before each helper makes any black pixel that one
			// helper's work.
			b.eraseColor(0);
			d.run();
			assertTrue(ink(b, 0, 0, 200, 100, Color.BLACK) > 0);
		}
		b.eraseColor(0);
		// Columns are scanned inward from each side to the first red pixel. The midpoint of the
		// text must lie within 4 of 100, the centre of the 200-wide box, and some red must fall in
		// rows 20 to 30.
		view.DrawString("WW", 0, 0, 200, 100, 20, Color.RED, g);
		int left = 0, right = 199;
		while (ink(b, left, 0, left + 1, 100, Color.RED) == 0) left++;
		while (ink(b, right, 0, right + 1, 100, Color.RED) == 0) right--;
		assertEquals(100, (left + right) / 2, 4);
		assertTrue(ink(b, 0, 20, 200, 31, Color.RED) > 0);

		view.changeOffScreen4444();
		Bitmap off = GameHost.get(view, "offscreen");
		// Since API 19 the platform makes ARGB_4444 requests ARGB_8888, so only the size is the game's.
		assertEquals(480, off.getWidth());
		assertEquals(768, off.getHeight());
	}

	/** Pixels of the colour c in [l,r)x[t,b). */
	static int ink(Bitmap b, int l, int t, int r, int bottom, int c) {
		int n = 0;
		// Only the left and top bounds are clamped at 0; r and bottom must stay within the bitmap.
		// Matching is exact ARGB, so blended edge pixels are not counted.
		for (int x = Math.max(l, 0); x < r; x++) {
			for (int y = Math.max(t, 0); y < bottom; y++) {
				n += b.getPixel(x, y) == c ? 1 : 0;
			}
		}
		return n;
	}
}
