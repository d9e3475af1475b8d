/*
 * Drives the two activities through dialogs, intents, key events and lifecycle calls. It covers
 * name entry with its checks and the saved name, and the tweet buttons on the title, clear and
 * ranking screens or the toast shown in their place. It also covers the back key's exit dialog,
 * pausing and resuming the game's thread and players, and the ad banners. Activities start through
 * GameHost, which points the ranking requests at its local server.
 */
package com.jp.kakisoft.p01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.jp.kakisoft.audio.BGMPlayer;
import com.jp.kakisoft.game.Rect;
import com.jp.kakisoft.util.Config;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Name entry, tweets, the back key, pause and resume, the banner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

	static void click(AlertDialog d, int id) {
		// Clicks a dialog button found by its view id, as a user would.
		d.findViewById(id).performClick();
	}

	static Intent ranking(MainActivity main, String name) {
		// The ranking screen must be the next activity started for a result, and it must carry the
		// name.
		Intent i = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(com.jp.kakisoft.p01.ranking.MainActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(name, i.getStringExtra("name"));
		return i;
	}

	static String tweet(android.app.Activity a) {
		// A tweet leaves as an ACTION_VIEW intent whose data string holds the whole message.
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i.getDataString();
	}

	static void installTwitter(MainActivity main) {
		// Registers a package under the Twitter app's name with the shadow package manager, so the
		// app sees it as installed.
		PackageInfo p = new PackageInfo();
		p.packageName = "com.twitter.android";
		shadowOf(main.getPackageManager()).installPackage(p);
	}

	@Test
	public void nameEntryRefusesBadNamesThenSavesOneAndOpensTheRanking() throws Exception {
		MainActivity main = GameHost.start().get();
		// The button at (360, 680) opens the name dialog while no name is saved.
		GameHost.tap(GameHost.toTitle(main), 360, 680);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		TextView name = d.findViewById(R.id.editText1), error = d.findViewById(R.id.error_message_view);
		// Pairs of input and expected error. Empty and newline-only input both ask for a name, and
		// 11 characters exceed the limit; each time the dialog stays open.
		String[] bad = {"", "名前を入力してください", "\n\n", "名前を入力してください", "12345678901", "制限数を越えています"};
		for (int i = 0; i < bad.length; i += 2) {
			name.setText(bad[i]);
			click(d, R.id.button1);
			assertEquals(bad[i + 1], error.getText().toString());
			assertTrue(d.isShowing());
		}
		// Ten characters pass, and the trailing newline is dropped before saving.
		name.setText("1234567890\n");
		click(d, R.id.button1);
		assertFalse(d.isShowing());
		Config saved = new Config(new File(main.getCacheDir(), "dat.ini").getPath(), true);
		assertEquals("1234567890", saved.getProperty("name"));
		Intent i = ranking(main, "1234567890");
		// The hash sent to the ranking is the one saved with the name.
		assertEquals(saved.getProperty("hash"), i.getStringExtra("hash"));
		// With both extras present and 0 the sum is 0; two missing extras would give -2.
		assertEquals(0, i.getIntExtra("score", -1) + i.getIntExtra("time", -1));

		main = GameHost.start().get();
		GameHost.tap(GameHost.toTitle(main), 360, 680);
		// A second start with a saved name opens no new dialog and goes straight to the ranking.
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
		ranking(main, "1234567890");
	}

	@Test
	public void tweetsFromTitleClearAndRankingOrAToastWhenTheyCannot() throws Exception {
		MainActivity main = GameHost.start().get();
		Game001_View view = GameHost.toTitle(main);
		GameHost.tap(view, 340, 505);
		// Without the Twitter app no activity starts, and a toast says it is not installed. The
		// wait idles the looper until that toast shows.
		GameHost.until(() -> "ツイッターがインストールされていません".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		installTwitter(main);
		String url = main.getString(R.string.app_URL);
		GameHost.tap(view, 340, 505);
		// With the app installed, the post URI carries the two title texts and the app's URL.
		assertEquals("twitter://post?message=" + main.getString(R.string.tweet_b1) + main.getString(R.string.tweet_b2) + url, tweet(main));

		GameHost.tap(view, 240, 580);
		// Ten rounds of taps on every visible word, so the game ends in a clear.
		for (int k = 0; k < 10; k++) {
			for (Rect w : (Rect[]) GameHost.get(view, "qText")) {
				if (w.isVisible()) {
					GameHost.tap(view, (int) w.getX(), (int) w.getY());
				}
			}
		}
		// Steps to the clear screen at count 4, within 2000 frames, before tapping its tweet
		// button at (430, 60).
		for (int n = 0; (Integer) GameHost.get(view, "state") != GameHost.GAME_CLEAR || (Integer) GameHost.get(view, "cnt") != 4; n++) {
			assertTrue(n < 2000);
			GameHost.step(view, 1);
		}
		GameHost.tap(view, 430, 60);
		int score = ((Score) GameHost.get(view, "score")).getValue();
		assertTrue(score > 0);
		// The clear tweet puts the score between its two texts.
		assertEquals("twitter://post?message=" + main.getString(R.string.tweet_a1) + score + main.getString(R.string.tweet_a2) + url, tweet(main));

		Intent i = new Intent(main, com.jp.kakisoft.p01.ranking.MainActivity.class).putExtra("name", "kaki").putExtra("hash", "h");
		// The executor now drops every task, so the rank is never fetched and the tweet button
		// shows the failure toast.
		ShadowPausedAsyncTask.overrideExecutor(r -> {});
		com.jp.kakisoft.p01.ranking.MainActivity rank = Robolectric.buildActivity(com.jp.kakisoft.p01.ranking.MainActivity.class, i).setup().get();
		rank.findViewById(R.id.imageButton3).performClick();
		GameHost.until(() -> "順位の取得に失敗しています".equals(ShadowToast.getTextOfLatestToast()));
		// With tasks run at once, button 1 fetches the rank from the local server and textView2
		// shows it as digits.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		rank.findViewById(R.id.imageButton1).performClick();
		GameHost.idle();
		String r = ((TextView) rank.findViewById(R.id.textView2)).getText().toString();
		assertTrue(r, r.matches("[0-9]+"));
		rank.findViewById(R.id.imageButton3).performClick();
		// The ranking tweet carries the rank between its texts.
		assertEquals("twitter://post?message=" + main.getString(R.string.tweet_c1) + r + main.getString(R.string.tweet_c2) + url, tweet(rank));
	}

	@Test
	public void backKeyOpensTheExitDialogNoResumesYesFinishes() throws Exception {
		MainActivity main = GameHost.start().get();
		Game001_View view = GameHost.toTitle(main);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back at the title is consumed, opens the exit dialog and sets fPause.
		assertTrue(main.dispatchKeyEvent(back));
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue((Boolean) GameHost.get(main, "fPause"));
		// No closes the dialog and clears fPause. The game's thread must then come back and sleep
		// between frames.
		click(d, R.id.button2);
		assertFalse(d.isShowing());
		assertFalse((Boolean) GameHost.get(main, "fPause"));
		GameHost.running(view);
		// Taking the surface away stops the thread again before the exit.
		GameHost.hideSurface(view);

		main.dispatchKeyEvent(back);
		// Yes finishes the activity.
		click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), R.id.button1);
		assertTrue(main.isFinishing());
	}

	@Test
	public void pauseStopsTheGameAndItsSoundsAndResumeRestartsThemAlsoBehindTheRanking() throws Exception {
		// Tracks last 600 s, so none ends by itself.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		ActivityController<MainActivity> c = GameHost.start();
		Game001_View view = GameHost.toTitle(c.get());
		GameHost.step(view, 2);
		BGMPlayer bgm = GameHost.get(view, "bgm"), voice = GameHost.get(view, "voice");
		// Two frames start both players on game threads, so the test waits until both play.
		GameHost.until(() -> bgm.isPlaying() && voice.isPlaying());
		// Pausing nulls the thread field and stops both players, and resuming restarts all three.
		c.pause();
		assertNull(GameHost.get(view, "thread"));
		assertFalse(bgm.isPlaying() || voice.isPlaying());
		c.resume();
		GameHost.running(view);
		assertTrue(bgm.isPlaying() && voice.isPlaying());
		GameHost.hideSurface(view);

		ActivityController<com.jp.kakisoft.p01.ranking.MainActivity> rank = Robolectric.buildActivity(
				com.jp.kakisoft.p01.ranking.MainActivity.class, new Intent().putExtra("name", "kaki")).setup();
		// Pausing the ranking screen also stops the game's thread and music, and restarting the
		// ranking screen brings them back.
		rank.pause();
		assertNull(GameHost.get(view, "thread"));
		assertFalse(bgm.isPlaying());
		rank.stop().restart();
		GameHost.running(view);
		assertTrue(bgm.isPlaying());
		GameHost.hideSurface(view);

		// a pause that comes before a resumed thread runs still stops it
		for (int i = 0; i < 20; i++) {
			c.resume();
			c.pause();
			assertNull(GameHost.get(view, "thread"));
		}
	}

	@Test
	public void bannersSitInBothScreensAndFollowTheirLifecycle() throws Exception {
		ActivityController<MainActivity> c = GameHost.start();
		ActivityController<com.jp.kakisoft.p01.ranking.MainActivity> r = Robolectric.buildActivity(
				com.jp.kakisoft.p01.ranking.MainActivity.class, new Intent().putExtra("name", "kaki")).setup();
		for (ActivityController<?> a : new ActivityController<?>[] {r, c}) {
			// Each screen holds exactly one AdView in layout_ad.
			ViewGroup ad = ((ViewGroup) a.get().findViewById(R.id.layout_ad));
			assertEquals(1, ad.getChildCount());
			AdView banner = (AdView) ad.getChildAt(0);
			// A child is added so that the check after destroy shows the banner was emptied.
			banner.addView(new View(a.get()));
			// The whole lifecycle up to destroy must leave the banner with no children.
			a.pause().resume().pause().stop().destroy();
			assertEquals(0, banner.getChildCount());
		}
	}
}
