/*
 * Drives MainActivity under Robolectric against the server reached through GameHost.server(),
 * checking the update dialog and the ranking activity. A version code of 2 raises the update
 * dialog at the title. Its second button dismisses it and lifts the pause; its first opens the
 * store for a result and the game resumes when the activity returns. An equal code or a stopped
 * server leaves the task finished with no update. The ranking test fills the server with 12 plays,
 * pages the list around a 100-point player, then stops the server and checks the error header.
 * Each change to the server's version or availability is undone in a finally block, so later tests
 * see version 1 and a running server.
 */
package com.jp.kakisoft.p01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The version check's update dialog, and the ranking screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerTest {

	@Test
	public void newerVersionOpensTheUpdateDialogAtTheTitle() throws Exception {
		// The raised code only has to be in place while start runs the version check; the finally
		// puts 1 back even if start throws.
		GameHost.server().setVersionCode(2);
		ActivityController<MainActivity> c;
		try {
			c = GameHost.start();
		} finally {
			GameHost.server().setVersionCode(1);
		}
		MainActivity main = c.get();
		Game001_View view = GameHost.toTitle(main);
		AlertDialog d = dialog();
		// The dialog is expected to pause the game; button2 must close it and clear fPause before
		// the view is handed to GameHost.running.
		assertTrue((Boolean) GameHost.get(main, "fPause"));
		d.findViewById(R.id.button2).performClick();
		assertFalse(d.isShowing());
		assertFalse((Boolean) GameHost.get(main, "fPause"));
		GameHost.running(view);

		// Calling GoUpdate directly raises the dialog a second time; while it shows, the view's
		// thread field is expected to be null.
		main.GoUpdate(view.getHandler());
		d = dialog();
		assertTrue(GameHost.get(view, "thread") == null);
		// button1 must start the store page for the app's package with request code 4, and fPause
		// is expected to stay set until the activity resumes.
		d.findViewById(R.id.button1).performClick();
		ShadowActivity.IntentForResult store = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("market://details?id=com.jp.kakisoft.p01", store.intent.getDataString());
		assertEquals(4, store.requestCode);
		assertTrue((Boolean) GameHost.get(main, "fPause"));
		// The store page opens and closes in the system's order: the result comes between start and resume.
		c.pause().stop().restart();
		shadowOf(main).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
		c.resume();
		assertFalse((Boolean) GameHost.get(main, "fPause"));
		GameHost.running(view);
		// After the pause and resume cycle exactly one thread may be inside GameSurfaceView.run;
		// two would mean the old loop thread is still running beside a new one.
		assertEquals(1, loops());
		c.pause();
	}

	/** How many threads run the game's loop. */
	private static long loops() {
		// Counts threads whose current stack holds a GameSurfaceView.run frame. anyMatch counts
		// each thread once, however deep run sits in its stack, and only threads alive at the
		// moment of the call are listed.
		return Thread.getAllStackTraces().values().stream().filter(s -> java.util.Arrays.stream(s).anyMatch(
				f -> f.getClassName().equals(GameSurfaceView.class.getName()) && f.getMethodName().equals("run"))).count();
	}

	@Test
	public void equalVersionOrUnreachableServerLeavesTheTitleWithoutDialog() throws Exception {
		// Round 0 runs with the server up and an equal version, round 1 with the server down. In
		// both, the task must be finished and report no update. Only the round that stopped the
		// server starts it again, and it does so even when an assertion fails.
		for (int i = 0; i < 2; i++) {
			if (i == 1) {
				GameHost.serverUp(false);
			}
			try {
				MainActivity main = GameHost.start().get();
				VersionCheckAsynctask task = GameHost.get(main, "task");
				assertTrue(task.isFinished());
				assertFalse(task.isUpdate());
				assertFalse((Boolean) GameHost.get(main.canvas, "isUpdate"));
			} finally {
				if (i == 1) {
					GameHost.serverUp(true);
				}
			}
		}
	}

	@Test
	public void rankingRegistersThePlayAndListsAroundThePlayer() throws Exception {
		GameHost.serverUp(true);
		MainActivity main = GameHost.start().get();
		// Twelve plays, p0 to p11, with scores 200 to 211, all above the player's 100. Each
		// request is opened and closed only for its effect on the server. The player then ranks
		// 13th of 13.
		for (int i = 0; i < 12; i++) {
			new URL(GameHost.server().baseUrl() + "/reg_play?name=p" + i + "&hash=h" + i + "&score=" + (200 + i)).openStream().close();
		}
		// The hash comes from main.config, so the ranking screen looks up the same player that the
		// first start stored.
		Intent intent = new Intent(main, com.jp.kakisoft.p01.ranking.MainActivity.class).putExtra("score", 100)
				.putExtra("time", 30).putExtra("name", "me").putExtra("hash", main.config.getProperty("hash"));
		ActivityController<com.jp.kakisoft.p01.ranking.MainActivity> c = Robolectric.buildActivity(
				com.jp.kakisoft.p01.ranking.MainActivity.class, intent).setup();
		GameHost.idle();
		Activity r = c.get();
		// Header order is title, rank, total, score and name: rank 13 out of 13, with score 100
		// for me.
		shows(r, r.getString(R.string.lank_01), "13", "13", "100", "me");
		rows(r, 13);
		// imageButton2 must narrow the list to 10 rows, ranks 4 to 13; imageButton1 brings back
		// all 13.
		r.findViewById(R.id.imageButton2).performClick();
		GameHost.idle();
		rows(r, 10);
		r.findViewById(R.id.imageButton1).performClick();
		GameHost.idle();
		rows(r, 13);

		// With the server down, a reload must swap the title for error_01 and show --- for rank
		// and total, while the score and name stay as they were.
		GameHost.serverUp(false);
		try {
			r.findViewById(R.id.imageButton1).performClick();
			GameHost.idle();
		} finally {
			GameHost.serverUp(true);
		}
		shows(r, r.getString(R.string.error_01), "---", "---", "100", "me");
		// A full pause, stop, restart, start and resume after the error must not finish the
		// activity.
		c.pause().stop().restart().start().resume();
		assertFalse(r.isFinishing());
	}

	private static void shows(Activity r, String... texts) {
		// Texts are compared in order with textView1 to textView5, so the caller must pass at
		// least five.
		int[] ids = { R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5 };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(texts[i], ((TextView) r.findViewById(ids[i])).getText().toString());
		}
	}

	/** The list has n rows and only the player's row (the last, rank 13) is highlighted. */
	private static void rows(Activity r, int n) {
		ListView list = r.findViewById(R.id.list);
		ListAdapter a = list.getAdapter();
		assertEquals(n, a.getCount());
		for (int i = 0; i < n; i++) {
			TextView rank = a.getView(i, null, list).findViewById(R.id.textView1);
			// Row i is expected to show rank 14 - n + i: for n = 13 that is 1 to 13, and for n =
			// 10 it is 4 to 13.
			assertEquals((14 - n + i) + "位", rank.getText().toString());
			int color = ((GradientDrawable) rank.getBackground()).getColor().getDefaultColor();
			// Only the last row, the player's, has the orange fill; every other row is blue. The
			// background must be a GradientDrawable, or the cast fails.
			assertEquals(i == n - 1 ? 0xFFD9822B : 0xFF2E5C8A, color);
		}
	}

	/** Waits for the dialog GoUpdate posts from its own thread. */
	private static AlertDialog dialog() throws Exception {
		GameHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// button1 must read R.string.update, which marks this dialog as the update dialog rather
		// than any other that was shown last.
		assertEquals(d.getContext().getString(R.string.update), ((TextView) d.findViewById(R.id.button1)).getText().toString());
		return d;
	}
}
