/*
 * Base SurfaceView for a game drawn at a fixed screen_width by screen_height and scaled to fit the
 * surface. A background thread in run paces each loop to FRAME_RATE milliseconds, then calls
 * onUpdate with the elapsed time and then onDraw. onDraw lets subclasses paint an offscreen bitmap
 * through update and copies it to the surface through a matrix that scales by mag and centres by
 * trans. surfaceChanged rebuilds the bitmap and matrix and starts the thread the first time;
 * onPause joins the thread and onResume starts another. Touches are mapped back into game
 * coordinates with the same mag and trans, and setGameScreenSize must come before surfaceChanged.
 */
package com.jp.kakisoft.p01;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.jp.kakisoft.game.ImageTable;
import com.jp.kakisoft.listener.DrawListener;

import java.util.Random;

public class GameSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback, Runnable {

	protected static final boolean TEST = BuildConfig.DEBUG;

	/**
	 * Used as the frame period in milliseconds: run sleeps so each loop takes at least this long,
	 * and averages drawRate over this many loops.
	 */
	private int FRAME_RATE = 50;
	protected int screen_width;
	protected int screen_height;
	protected Bitmap offscreen;

	private SurfaceHolder holder;

	private Matrix mat;
	private double drawRate;
	private int loopCount;
	private int frameRateTime;
	private int rate;
	private Thread thread;
	private boolean fPause;

	//タッチをしたときの座標の変換
	protected double mag;
	/**
	 * Letterbox offset in surface pixels, applied after scaling by mag.
	 */
	private Point trans;
	private boolean fInit;
	/**
	 * Volatile because other threads set it to end the run loop.
	 */
	private volatile boolean fExit;
	private double magX;
	private double magY;
	private String mes;
	private int dt;
	private int sleepTime;
	private int frameCount;
	private boolean frame_lost;
	private int loop_count;
	private Random random;
	private long t1;
	private long t2;
	private static final int ERROR_NULL = 0x01;
	private static final int ERROR_Exception = 0x02;

	public GameSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		holder = getHolder();
		holder.addCallback(this);
		holder.setFixedSize(getWidth(), getHeight());

		mat = new Matrix();
		trans = new Point();
		random = new Random();
	}

	public GameSurfaceView(Context context, int frame_rate) {
		super(context);

		holder = getHolder();
		holder.addCallback(this);
		holder.setFixedSize(getWidth(), getHeight());

		mat = new Matrix();
		trans = new Point();
		random = new Random();
		FRAME_RATE = frame_rate;
	}

	/**
	 * 表示中のものだけを描画する。
	 * 
	 * @param g
	 * @param events
	 */
	protected void draw(Canvas g, DrawListener... events) {

		// Listeners are drawn in argument order, so later ones paint over earlier ones.
		for (DrawListener e : events) {
			if (e.isVisible()) {
				e.draw(g);
			}
		}
	}

	public void drawFPS(Canvas g, int x, int y) {
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(24);
		String s = String.format("%02d ms/frame", dt);
		g.drawText(s, x, y, paint);
	}

	public void drawMemory(Canvas g, int x, int y) {
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(24);
		Runtime r = Runtime.getRuntime();
		long max = r.maxMemory();
		long free = r.freeMemory();
		double p = ((double) free / max) * 100.0;
		String memory = String.format("\u90e2\u6662\uff7d\uff61\u90e2\u6662\uff7d\uff62\u90e2\u6662\uff7d\uff6a:%d / %d(%2.3f%%)", free, max, p);
		g.drawText(memory, x, y, paint);
	}

	/**
	 * Call this only once the game thread has stopped, since onDraw and onTouchEvent use these
	 * fields.
	 */
	public void release() {

		if (offscreen != null) {
			offscreen.recycle();
			offscreen = null;
		}
		mat = null;
		trans = null;
	}

	public int getLoopCount() {
		return loop_count;
	}

	public void setGameScreenSize(int w, int h) {
		this.screen_width = w;
		this.screen_height = h;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = MotionEventCompat.getActionMasked(event);
		int count = MotionEventCompat.getPointerCount(event);
		int x;
		int y;

		for (int i = 0; i < count; i++) {
			if (i == 2) {
				break;
			}
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				x = (int) MotionEventCompat.getX(event, i);
				y = (int) MotionEventCompat.getY(event, i);
				// This is the inverse of the draw matrix: with mag 2 and trans.x 40, a touch at x
				// 240 maps to game x 100.
				x = (int) ((x - trans.x) / mag);
				y = (int) ((y - trans.y) / mag);
				mes = String.format("\u90e2\uff67\ufffd\uff6f\u90e2\u6662\uff7d\uff6a\u90e2\u6662\uff7f\uff7d\u7e3a\ufffd%d)[%2.1f %2.1f][%d %d]", count,
						event.getX(), event.getY(), x, y);
				onClick(x, y);
			}
				break;

			case MotionEvent.ACTION_POINTER_DOWN: {
				x = (int) MotionEventCompat.getX(event, i);
				y = (int) MotionEventCompat.getY(event, i);
				// Only the pointer that caused this event is converted; this case records mes and
				// makes no onClick call.
				if (i == MotionEventCompat.getActionIndex(event)) {
					x = (int) ((x - trans.x) / mag);
					y = (int) ((y - trans.y) / mag);
					mes = String.format("\u90e2\uff67\ufffd\uff6f\u90e2\u6662\uff7d\uff6a\u90e2\u6662\uff7f\uff7d\u7e3a\ufffd%d)[%2.1f %2.1f][%d %d]", count,
							event.getX(), event.getY(), x, y);
				}
			}
				break;
			}
		}
		return true;
	}

	/**
	 * Scales game units to surface units without trans; for example, 100 becomes 200 at mag 2.
	 */
	protected int getX(int x) {
		return (int) (x * mag);
	}

	protected int getY(int y) {
		return (int) (y * mag);
	}

	public void onClick(int x, int y) {
		LogUtil.log(getClass(), "onClick " + x + " " + y);
	}

	@Override
	public void run() {

		t1 = System.currentTimeMillis();
		t2 = System.currentTimeMillis();
		while (thread != null && !fExit) {
			try {
				t2 = System.currentTimeMillis();
				dt = (int) (t2 - t1);

				// With FRAME_RATE 50, 30 ms of work sleeps 20 ms and reports dt 50, while 70 ms
				// reports 70 with no sleep, so dt never falls below the period.
				if (dt < FRAME_RATE) {
					sleepTime = FRAME_RATE - dt;
					sleep(sleepTime);
					dt = FRAME_RATE;
				} else {
					sleepTime = FRAME_RATE - dt;
				}

				// Taken after the sleep, so the next dt covers this frame's update and draw.
				t1 = System.currentTimeMillis();

				frameRateTime = frameRateTime + dt;
				loopCount++;
				// Example: 50 loops totalling 2600 ms give a drawRate of 52.
				if (loopCount == FRAME_RATE) {
					drawRate = (double) (frameRateTime) / (double) FRAME_RATE;
					loopCount = 0;
					frameRateTime = 0;
				}
				onUpdate(dt);
				onDraw(getHolder());
			} catch (NullPointerException e) {
				LogUtil.log(getClass(), e.toString());
				Toast(getHandler(), String.format("\u7e67\uff72\u7e5d\uff7c\u7e5d\ufffd\uff78\uff6d\u7e3a\uff6b\u7e67\uff68\u7e5d\uff69\u7e5d\uff7c\u7e3a\u6a8e\u5331\u9015\u6e98\uff20\u7e3a\uff7e\u7e3a\u52b1\u25c6\n\u7e67\uff68\u7e5d\uff69\u7e5d\uff7c\u7e67\uff73\u7e5d\uff7c\u7e5d\ufffd%d)",
						ERROR_NULL));
				MainActivity.exit();
				break;
			} catch (Exception e) {
				LogUtil.log(getClass(), e.toString());
				Toast(getHandler(), String.format("\u7e67\uff72\u7e5d\uff7c\u7e5d\ufffd\uff78\uff6d\u7e3a\uff6b\u7e67\uff68\u7e5d\uff69\u7e5d\uff7c\u7e3a\u6a8e\u5331\u9015\u6e98\uff20\u7e3a\uff7e\u7e3a\u52b1\u25c6\n\u7e67\uff68\u7e5d\uff69\u7e5d\uff7c\u7e67\uff73\u7e5d\uff7c\u7e5d\ufffd%d)",
						ERROR_Exception));
				MainActivity.exit();
				break;
			}
		}
		LogUtil.log(getClass(), "run END GameSurfaceView");
	}
	
	/**
	 * Synchronized with surfaceChanged so offscreen and mat are not swapped in the middle of a
	 * frame; a null canvas from lockCanvas skips the frame.
	 */
	protected synchronized void onDraw(SurfaceHolder holder) {

		Canvas g = holder.lockCanvas();
		if (g != null) {

			// all background
			cls(g);
			g.setMatrix(mat);
			Canvas bg = getGraphics();
			// Subclasses draw into a fresh Canvas over offscreen, in game coordinates.
			update(bg);
			g.drawBitmap(offscreen, 0, 0, null);
			holder.unlockCanvasAndPost(g);

		}
	}

	/**
	 * 描画
	 * 
	 * @param g
	 */
	public void update(Canvas g) {

	}

	/**
	 * Overrides should call super to keep getLoopCount advancing; the result here is always 0.
	 */
	public long onUpdate(int dt) {

		loop_count++;
		frameCount += dt;
		return 0;
	}

	/**
	 * Trades colour depth for memory with a 16-bit bitmap; the next surfaceChanged replaces it
	 * with an ARGB_8888 one.
	 */
	public void changeOffScreen4444() {
		if (offscreen != null) {
			offscreen.recycle();
			offscreen = null;
		}
		offscreen = Bitmap.createBitmap(screen_width, screen_height,
				Bitmap.Config.ARGB_4444);
	}

	@Override
	public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		LogUtil.log(getClass(), "surfaceChanged");
		if (offscreen != null) {
			offscreen.recycle();
			offscreen = null;
		}
		offscreen = Bitmap
				.createBitmap(screen_width, screen_height, Bitmap.Config.ARGB_8888);

		// 画像サイズと画面サイズの差を埋める

		magX = (double) width / (double) screen_width;
		magY = (double) height / (double) screen_height;

		// The smaller ratio keeps the whole game visible: a 1080x1920 surface for a 480x800 game
		// gives magX 2.25, magY 2.4, mag 2.25 and trans (0, 60).
		mag = min(magX, magY);

		trans.x = (int) ((width - screen_width * mag) / 2.0);
		trans.y = (int) ((height - screen_height * mag) / 2.0);

		// Scaling comes before translating, so trans stays in surface pixels, as onTouchEvent
		// assumes.
		mat.setScale((float) mag, (float) mag);
		mat.postTranslate(trans.x, trans.y);

		// Later changes redraw once on a helper thread, and its synchronized onDraw waits until
		// this method returns.
		if (!fInit) {
			fInit = true;
			fExit = false;
			thread = new Thread(this);
			thread.start();
		} else {
			onUodateDraw();
		}
	}

	private double min(double magX2, double magY2) {

		double ret = magY2;

		if (magX2 < magY2) {
			ret = magX2;
		}

		return ret;
	}

	public Canvas getGraphics() {

		Canvas ret = new Canvas(offscreen);
		return ret;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		LogUtil.log(getClass(), "surfaceCreated");

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		// Waits for the game thread to end before the surface is torn down.
		fExit = true;
		join(thread);
	}

	protected void cls(Canvas g) {
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);

		// Uses the view size because the matrix is not set yet, so it clears the letterbox bars
		// too.
		g.drawRect(0, 0, getWidth(), getHeight(), paint);
	}

	protected void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (Exception e) {
		}
	}

	private void join(Thread thread) {
		if (thread != null) {
			try {
				thread.join();
			} catch (Exception e) {
			}
		}
	}

	public void onStart() {

	}

	public void onStop() {
		fExit = true;
	}

	public void onPause() {

		// Blocks until the game thread ends, and clears it so onResume starts a new one. fExit is
		// reset before a thread starts, so a pause that comes before it runs still stops it.
		fPause = true;
		fExit = true;
		while (thread != null) {
			try {
				if (thread == null) {
				} else {
					thread.join();
					break;
				}
			} catch (Exception e) {
			}
		}

		thread = null;
	}

	/**
	 * The lock on onDraw keeps this one-off draw from overlapping the draw in the game loop.
	 */
	public void onUodateDraw() {

		new Thread() {
			@Override
			public void run() {
				onDraw(holder);
			}
		}.start();
	}

	public void onResume() {

		LogUtil.log(getClass(), "onResume()");
		// Before the first surfaceChanged there is no layout or offscreen bitmap, so no thread
		// starts.
		if (fInit) {
			fExit = false;
			thread = new Thread(this);
			thread.start();
		}
	}

	protected void addImage(String fname, int width, String description) {

		addImage(fname, fname, width, description);
	}

	protected void addImage(String type, String path, int width,
			String description) {

		ImageTable table = ImageTable.getImageTable();
		table.push(type, path, width, getContext(), description);
	}

	public void clearImageTable() {
		ImageTable.getImageTable().clear();
	}

	protected int getRandomInt(int range) {
		return random.nextInt(range);
	}

	/**
	 * 文字を指定位置に描画
	 * 
	 * @param message
	 * @param x
	 * @param y
	 * @param fontSize
	 * @param g
	 */
	public void DrawString(String message, int x, int y, int fontSize,
			Canvas g) {

		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(fontSize);

		g.drawText(message, x, y, paint);

	}

	/**
	 * 文字をセンタリング
	 * 
	 * @param message
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param fontSize
	 * @param color
	 * @param g
	 */
	protected void DrawString(String message, int x, int y, int width,
			int height, int fontSize, int color, Canvas g) {

		Paint paint = new Paint();
		paint.setColor(color);
		paint.setTextSize(fontSize);
		paint.setStyle(Paint.Style.FILL);

		int len;

		len = getStringWidth(message, paint);

		// Example: width 200 and text 120 wide give cx 40; height 100, y 0 and fontSize 24 give a
		// baseline y of 26.
		int cx = (width - len) / 2;
		x = x + cx;
		y = height / 2 + y - fontSize;
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}

		g.drawText(message, x, y, paint);

	}

	private int getStringWidth(String s, Paint paint) {
		float ret = 0;
		// Sums the width of each character; an empty string gives 0.
		float[] widths = new float[s.length()];
		paint.getTextWidths(s, widths);
		for (float i : widths) {
			ret = ret + i;
		}
		return (int) ret;
	}

	protected int getFrameRate() {
		return FRAME_RATE;
	}

	public void setFrameRate(int frameRate) {
		this.FRAME_RATE = frameRate;
	}

	/**
	 * The new thread only posts the toast; the toast itself shows on the handler's thread.
	 */
	public void Toast(final Handler handler, final String text) {

		Thread thread = new Thread() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						ToastMaster.makeText(getContext(), text,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
		thread.start();
	}

	public void exit() {
		fExit = true;
	}
}
