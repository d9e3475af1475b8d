package com.jp.kakisoft.p01;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import jp.evvetix.live2dsdk_sample.SampleActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;

import server.GameServer;

/**
 * Plays the system's part for the game under Robolectric, and no more: the server stand-in, the
 * start of MainActivity through its opening screen, the game's surface, touches and frames.
 */
public class GameHost {

	/** A phone-like surface: the 480x768 game is scaled by 2.25 and centred 96 px down. */
	public static final int WIDTH = 1080, HEIGHT = 1920;
	public static final int TITLE = 1, HOW_TO_PLAY = 2, PLAY = 5, CONTINUE = 9, GAME_CLEAR = 10, GAME_OVER = 20;

	private static GameServer server;

	/** The opening screen of the last start. */
	public static SampleActivity opening;

	/** The server stand-in on a free port, and the two properties that point the app at it. */
	public static synchronized GameServer server() throws Exception {
		if (server == null) {
			server = GameServer.start(0, 1);
			System.setProperty("version.url", server.baseUrl() + "/getVersionCode?p_id=1");
			System.setProperty("ranking.url", server.baseUrl());
		}
		return server;
	}

	/** Takes the server stand-in down, or brings a fresh one (no plays, version code 1) up on its port. */
	public static synchronized void serverUp(boolean up) throws Exception {
		server().stop();
		if (up) {
			server = GameServer.start(java.net.URI.create(System.getProperty("ranking.url")).getPort(), 1);
		}
	}

	/**
	 * Launches MainActivity, starts the opening screen it asks for, taps that screen and hands
	 * MainActivity the result. Background tasks run at once, their results on the next idle.
	 */
	public static ActivityController<MainActivity> start() throws Exception {
		server();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowActivity.IntentForResult opening = shadowOf(main.get()).getNextStartedActivityForResult();
		SampleActivity sample = Robolectric.buildActivity(SampleActivity.class, opening.intent).setup().get();
		GameHost.opening = sample;
		View view = ((ViewGroup) sample.findViewById(android.R.id.content)).getChildAt(0);
		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		touch(view, MotionEvent.ACTION_UP, 100, 100);
		if (sample.isFinishing()) {
			shadowOf(main.get()).receiveResult(opening.intent, shadowOf(sample).getResultCode(), null);
		}
		idle();
		return main;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The surface appears, as a window would show it: the game's own thread starts. */
	public static void showSurface(Game001_View view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		}
	}

	/** The surface goes away: the game's thread stops and is waited for. */
	public static void hideSurface(Game001_View view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			c.surfaceDestroyed(holder);
		}
	}

	/**
	 * Starts the game up to its title by its own thread, then takes the surface away so that the
	 * test steps the frames itself.
	 */
	public static Game001_View toTitle(MainActivity main) throws Exception {
		Game001_View view = main.canvas;
		showSurface(view);
		long end = System.currentTimeMillis() + 60000;
		while ((Integer) get(view, "state") != TITLE || (Integer) get(view, "cnt") == 0) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the title did not come up");
			}
			Thread.sleep(20);
		}
		hideSurface(view);
		idle();
		return view;
	}

	/** Runs n frames of the game's update at its frame rate. */
	public static void step(Game001_View view, int n) {
		for (int i = 0; i < n; i++) {
			view.onUpdate(50);
		}
	}

	/** What the game draws for the current frame, at game size. */
	public static Bitmap frame(Game001_View view) {
		Bitmap bmp = Bitmap.createBitmap(480, 768, Bitmap.Config.ARGB_8888);
		view.update(new Canvas(bmp));
		return bmp;
	}

	/** Taps the game at game coordinates, as a finger on the scaled surface. */
	public static void tap(Game001_View view, int x, int y) {
		double mag = Math.min(WIDTH / 480.0, HEIGHT / 768.0);
		float sx = (float) ((WIDTH - 480 * mag) / 2 + x * mag + 0.5);
		float sy = (float) ((HEIGHT - 768 * mag) / 2 + y * mag + 0.5);
		touch(view, MotionEvent.ACTION_DOWN, sx, sy);
		touch(view, MotionEvent.ACTION_UP, sx, sy);
	}

	private static void touch(View view, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Idles the main looper until c holds (10 s at most), for what the game hands to its own threads. */
	public static void until(Callable<Boolean> c) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !c.call(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			idle();
		}
	}

	/** The game's own thread, once it runs its loop (it sleeps between frames). */
	public static Thread running(Game001_View view) throws Exception {
		Thread t = get(view, "thread");
		until(() -> t.getState() == Thread.State.TIMED_WAITING);
		return t;
	}

	/** Reads a field of the game's own, for what a person would see on the screen. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}
}
