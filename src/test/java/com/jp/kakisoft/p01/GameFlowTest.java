/*
 * Plays the game's screens in order by stepping Game001_View one 50 ms frame at a time and tapping
 * it at game coordinates. It reads the view's private fields through GameHost and moves the main
 * looper's clock by hand, so sounds end only when a test chooses. Each test starts from the title
 * that the setup brings up. From there taps lead to how to play or to play; play ends in a clear
 * or a game over, and both lead to the continue screen. The helpers wait for the game's own
 * threads, let voices finish, and read counts and colours off the frames.
 */
package com.jp.kakisoft.p01;

import static com.jp.kakisoft.p01.GameHost.get;
import static com.jp.kakisoft.p01.GameHost.step;
import static com.jp.kakisoft.p01.GameHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;

import com.jp.kakisoft.audio.BGMPlayer;
import com.jp.kakisoft.audio.TextVoice;
import com.jp.kakisoft.game.ImageRect;
import com.jp.kakisoft.game.ImageTable;
import com.jp.kakisoft.util.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The game's screens: title, how to play, play, clear, game over and continue, by taps and frames. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameFlowTest {

	MainActivity main;
	Game001_View view;

	/** Every sound "lasts" 2 s of the main looper's clock. */
	@Before
	public void title() throws Exception {
		// Every MediaPlayer reports 2000 ms, so idling the looper 2 s lets any voice finish.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		main = GameHost.start().get();
		view = GameHost.toTitle(main);
	}

	<T> T f(String name) throws Exception {
		// The field may be declared on the view or on a superclass, and it is cast unchecked to
		// the type the caller expects.
		return get(view, name);
	}

	int state() throws Exception {
		return f("state");
	}

	int sel(String player) throws Exception {
		// Gives the index last selected in one of the view's players, "bgm" or "voice". The
		// continue test expects -1 when no voice has been picked.
		return ((BGMPlayer) f(player)).getSelectIndex();
	}

	int visible(String field) throws Exception {
		// Counts the visible rects of an ImageRect[] field, such as the bouncing words in qText.
		int n = 0;
		for (ImageRect r : (ImageRect[]) f(field)) {
			n += r.isVisible() ? 1 : 0;
		}
		return n;
	}

	int score() throws Exception {
		return ((Score) f("score")).getValue();
	}

	static Bitmap image(String path) {
		// The table keys each bitmap by its asset path.
		return ImageTable.getImageTable().get(path);
	}

	static void idle(int ms) {
		// Moves the paused main looper's clock forward and runs whatever falls due, such as a
		// sound's completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits until the game's own short threads (sound starts, the delayed clear voice) are done. */
	static void settle() throws Exception {
		// The game's threads are instances of its own classes, so any live thread whose class name
		// is in the game's package means work is still pending. GameHost.until idles the looper
		// between checks.
		GameHost.until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith("com.jp.kakisoft")));
	}

	boolean playing(int voice) throws Exception {
		settle();
		// settle comes first so that a voice started on a game thread is already playing. A
		// negative voice accepts any track.
		return ((BGMPlayer) f("voice")).isPlaying() && (voice < 0 || sel("voice") == voice);
	}

	/** The image's centre pixel is drawn centred on (x, y). */
	void drawn(Bitmap frame, String path, int x, int y) {
		Bitmap b = image(path);
		// The centre pixel of the loaded image must equal the frame's pixel at (x, y); the path
		// serves as the failure message.
		assertEquals(path, b.getPixel(b.getWidth() / 2, b.getHeight() / 2), frame.getPixel(x, y));
	}

	void tapWord() throws Exception {
		// Taps only the first visible word per call, at its x and y, so callers loop until none is
		// left.
		for (SisterWord w : (SisterWord[]) f("qText")) {
			if (w.isVisible()) {
				tap(view, (int) w.getX(), (int) w.getY());
				return;
			}
		}
	}

	/**
	 * Lets earlier voices end, taps every word away and steps until the clear image is up, then
	 * lets its delayed voice (28 to 31) play out.
	 */
	void clearAll() throws Exception {
		settle();
		// Two seconds of looper clock end whatever voice earlier frames started.
		idle(2000);
		for (int i = 0; visible("qText") > 0; i++) {
			assertTrue(i < 100);
			tapWord();
		}
		// A gameEndStateFlag of 30 is when the clear image is up; 100 frames is the limit.
		for (int i = 0; (int) f("gameEndStateFlag") != 30; i++) {
			assertTrue(i < 100);
			step(view, 1);
		}
		// playing(-1) settles first, so the delayed voice has started before its index is read.
		assertTrue(playing(-1) && sel("voice") >= 28);
		idle(2000);
	}

	/** Frames with 50 ms of the looper's clock each, a tap whenever the game waits for one. */
	void until(int state) throws Exception {
		// Each loop is one frame plus 50 ms of looper clock, so the ends of sounds keep pace with
		// frames. 1000 frames, or 50 s of game time, is the limit.
		for (int i = 0; state() != state; i++) {
			assertTrue(i < 1000);
			step(view, 1);
			idle(50);
			// fWaitClick is set while a screen waits for a tap, and any point in the game area
			// serves.
			if ((boolean) f("fWaitClick")) {
				tap(view, 100, 300);
			}
		}
	}

	/** The gauge's colour drawn at 0xbf over what lies under it. */
	void gaugeColour(int c) throws Exception {
		Gauge g = f("gauge");
		// One frame is drawn without the gauge to get the colour underneath at (300, 90), then one
		// with it.
		g.setVisible(false);
		int b = GameHost.frame(view).getPixel(300, 90);
		g.setVisible(true);
		int p = GameHost.frame(view).getPixel(300, 90);
		for (int s = 0; s < 24; s += 8) {
			// Shifts 0, 8 and 16 pick the blue, green and red bytes. Since 191 + 64 = 255, each
			// channel is a weighted mean; for example, a gauge red of 255 over 0 gives 191, within
			// 2.
			assertEquals(((c >> s & 255) * 191 + (b >> s & 255) * 64) / 255.0, p >> s & 255, 2);
		}
	}

	@Test
	public void titleLoadsEveryImageDrawsItsScreenAndPlaysBgm0AndTheTitleVoice() throws Exception {
		int paths = 0;
		// Walks every declared field that is an ImageRect or ImageRect[] and checks that each of
		// its image paths is loaded in the table.
		for (Field fl : Game001_View.class.getDeclaredFields()) {
			fl.setAccessible(true);
			Object o = fl.get(view);
			Object[] rects = o instanceof ImageRect[] ? (Object[]) o : o instanceof ImageRect ? new Object[] { o } : new Object[0];
			for (Object r : rects) {
				for (String p : ((ImageRect) r).getPathArray()) {
					assertNotNull(p, image(p));
					paths++;
				}
			}
		}
		assertTrue(paths > 300);
		// Two frames draw the title, and the state must still be the title afterwards.
		step(view, 2);
		assertEquals(GameHost.TITLE, state());
		Bitmap frame = GameHost.frame(view);
		// The background is drawn unscaled at the origin, so its own pixel at (20, 20) shows in
		// the frame.
		assertEquals(image("images/bg/bg_0000.jpg").getPixel(20, 20), frame.getPixel(20, 20));
		// These centres are the spots the tests tap: start at (240, 580), how to play at (120,
		// 680), name entry at (360, 680) and tweet at (340, 505).
		drawn(frame, "images/ui/button_0050.png", 240, 580);
		drawn(frame, "images/ui/button_0060.png", 120, 680);
		drawn(frame, "images/ui/button_0070.png", 360, 680);
		drawn(frame, "images/ui/twitter_shadow.png", 340, 505);
		// The title plays music 0 and voice 2.
		assertEquals(0, sel("bgm"));
		assertTrue(playing(2));
	}

	@Test
	public void howToPlayOpensFromMenu2WithItsVoiceAfter3sAndATapOrBackReturnsToTitle() throws Exception {
		// The how-to-play button switches the background to image 2.
		tap(view, 120, 680);
		assertEquals(GameHost.HOW_TO_PLAY, state());
		assertEquals(2, ((ImageRect) f("bg")).getSelectIndex());
		// 60 frames are 3 s. Voice 2 is still selected then, and voice 3 starts on the next frame.
		step(view, 60);
		assertEquals(2, sel("voice"));
		step(view, 1);
		assertEquals(3, sel("voice"));
		// A tap anywhere returns to the title and its background 0.
		tap(view, 10, 10);
		assertEquals(GameHost.TITLE, state());
		assertEquals(0, ((ImageRect) f("bg")).getSelectIndex());
		tap(view, 120, 680);
		// Back is consumed here and also returns to the title, without the exit dialog that back
		// opens from the title itself.
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(GameHost.TITLE, state());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** 10 -> 17 -> (one tapped) 27 -> 46 red -> (25 tapped) 36 -> 61 -> 104, the bomb. */
	@Test
	public void playBouncesWordsTapsScoreTheGaugeMultipliesThemAndTheBombEndsIt() throws Exception {
		tap(view, 240, 580);
		assertEquals(GameHost.PLAY, state());
		assertEquals(10, visible("qText"));
		// For the first 39 frames every visible word stays inside x 20..460 and y 150..750, so the
		// words bounce within the play area.
		for (int i = 0; i < 39; i++) {
			step(view, 1);
			for (SisterWord w : (SisterWord[]) f("qText")) {
				assertTrue(w.toString(), !w.isVisible() || w.getX() >= 20 && w.getX() <= 460 && w.getY() >= 150 && w.getY() <= 750);
			}
		}
		assertEquals(10, visible("qText"));
		// The 40th frame, 2 s in, adds 7 words.
		step(view, 1);
		assertEquals(17, visible("qText"));
		Gauge gauge = f("gauge");
		CharObject face = f("character");
		assertEquals(1, gauge.getState());
		gaugeColour(0xffe7e3b2);
		// One tapped word scores 1 and sets off 6 stars and one bText.
		tapWord();
		assertEquals(16, visible("qText"));
		assertEquals(1, score());
		assertEquals(6, visible("stars"));
		assertEquals(1, visible("bText"));
		// 80 frames later there are 46 words, the gauge is at state 4 in red, music 1 plays and
		// the face is image 3.
		step(view, 80);
		assertEquals(46, visible("qText"));
		assertEquals(4, gauge.getState());
		gaugeColour(0xffff0000);
		assertEquals(1, sel("bgm"));
		assertEquals(3, face.getImageIndex());
		// 25 taps leave 21 words, and after the next 40 frames there are 36. That drops the gauge
		// to 3 and brings back music 0, face 0 and one of voices 25 to 27.
		for (int i = 0; i < 25; i++) {
			tapWord();
		}
		step(view, 40);
		assertEquals(36, visible("qText"));
		assertEquals(3, gauge.getState());
		assertEquals(0, sel("bgm"));
		assertEquals(0, face.getImageIndex());
		assertTrue(sel("voice") >= 25 && sel("voice") <= 27);
		step(view, 40);
		assertEquals(61, visible("qText"));
		assertEquals(1, sel("bgm"));
		// 40 frames after the count reaches 61, the bomb goes off.
		step(view, 40);
		Bakudan bomb = f("bakudan");
		assertTrue(bomb.isBakuhatu());
		// Its explosion takes 17 frames, ends on image 15 and hides the bomb.
		step(view, 17);
		assertEquals(15, bomb.getImageIndex());
		assertFalse(bomb.isVisible());
		// Each frame now halves the score with integer division (13, 6, 3, 1, 0) while the words
		// stay.
		StringBuilder drain = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			step(view, 1);
			drain.append(score()).append(' ');
		}
		assertEquals("13 6 3 1 0 ", drain.toString());
		assertEquals(61, visible("qText"));
		// Only after the drain does the end flag reach 30 and every word go.
		for (int i = 0; (int) f("gameEndStateFlag") != 30; i++) {
			assertTrue(i < 200);
			step(view, 1);
		}
		assertEquals(0, visible("qText"));
		// The state still reads PLAY 59 frames later and turns to game over on the 60th, 3 s at 50
		// ms a frame.
		step(view, 59);
		assertEquals(GameHost.PLAY, state());
		step(view, 1);
		assertEquals(GameHost.GAME_OVER, state());
	}

	/** 17 words cleared give tier 1 (12 <= 17 < 20). */
	@Test
	public void clearShowsItsImageThenTheTierVoiceSubtitleFaceAndItemAndATapLeadsToContinue() throws Exception {
		tap(view, 240, 580);
		// 40 frames bring the word count to 17 before all of them are tapped away.
		step(view, 40);
		clearAll();
		assertEquals(17, score());
		assertTrue(f("fGameClear"));
		Bitmap img = image("images/ui/gameclear_0000.png");
		// The clear image's top-left corner is at (60, 340), so its centre lies half its size
		// further in.
		drawn(GameHost.frame(view), "images/ui/gameclear_0000.png", 60 + img.getWidth() / 2, 340 + img.getHeight() / 2);
		step(view, 59);
		assertEquals(GameHost.PLAY, state());
		step(view, 1);
		assertEquals(GameHost.GAME_CLEAR, state());
		// 21 frames into the clear screen, the tier, its voice 37, face 9 and next-score image 1
		// are set.
		step(view, 21);
		assertEquals(1, (int) f("clearIndex"));
		assertTrue(playing(37));
		assertEquals(9, ((CharObject) f("character")).getImageIndex());
		assertEquals(1, ((ImageRect) f("nextScoreImage")).getSelectIndex());
		TextVoice tv = ((TextVoice[]) f("textvoice"))[1];
		String text = "";
		for (int i = 0; i < 20; i++) {
			step(view, 1);
			GameHost.frame(view);
			// The subtitle grows frame by frame, each text a prefix of the next, and after each
			// draw the message window holds the same text.
			assertTrue(tv.getText().startsWith(text));
			text = tv.getText();
			assertEquals(text, get(f("messageText"), "text"));
		}
		assertEquals("なかなかやるじゃない。", text);
		// Five frames later the line is complete, but the screen waits for its voice to end, which
		// only the 2 s idle brings about.
		step(view, 5);
		assertFalse(f("fWaitClick"));
		idle(2000);
		step(view, 1);
		assertTrue(f("fWaitClick"));
		assertTrue(((ImageRect) f("nextScoreImage")).isVisible());
		// One tap after the wait, plus three frames, reaches continue.
		tap(view, 100, 300);
		step(view, 3);
		assertEquals(GameHost.CONTINUE, state());
	}

	/** The top tier: 83 words cleared (80 or more) add the all-clear voice 43. */
	@Test
	public void allClearAddsItsVoiceAndIgnoresTapsUntilItEnds() throws Exception {
		tap(view, 240, 580);
		// 160 frames raise the word count to 83.
		step(view, 160);
		assertEquals(83, visible("qText"));
		clearAll();
		// 81 frames into the clear screen, the top tier picks voice 42 and face 11.
		step(view, 81);
		assertEquals(6, (int) f("clearIndex"));
		assertTrue(playing(42));
		assertEquals(11, ((CharObject) f("character")).getImageIndex());
		idle(2000);
		// Voice 43 follows once 42 has ended.
		step(view, 2);
		assertTrue(playing(43));
		// A tap while 43 plays leaves the screen waiting. Once its 2 s have passed, the same tap
		// goes through.
		tap(view, 100, 300);
		assertTrue(f("fWaitClick"));
		idle(2000);
		tap(view, 100, 300);
		assertFalse(f("fWaitClick"));
		step(view, 3);
		assertEquals(GameHost.CONTINUE, state());
	}

	@Test
	public void gameOverPlaysTheSadAnimationThenOneOfFourLinesWithItsVoiceThenContinue() throws Exception {
		tap(view, 240, 580);
		// Frames run, with taps where needed, until the game over, whose music is 2.
		until(GameHost.GAME_OVER);
		assertEquals(2, sel("bgm"));
		settle();
		idle(2000);
		CharObject c = f("character");
		String faces = "";
		// The face then runs through images 4 to 7 in order, each held for one or more frames,
		// until the animation reports it has finished.
		while (!c.isAnimeFihish()) {
			step(view, 1);
			faces += c.getImageIndex();
		}
		assertTrue(faces, faces.matches("4+5+6+7+"));
		// The line shows once cnt reaches 2, within 10 frames at most.
		for (int i = 0; (int) f("cnt") != 2; i++) {
			assertTrue(i < 10);
			step(view, 1);
		}
		String line = get(f("messageText"), "text");
		// The shown line's index in gameover_text picks its voice, 32 plus that index.
		int r = Arrays.asList(main.getResources().getStringArray(R.array.gameover_text)).indexOf(line);
		assertTrue(line, r >= 0);
		assertTrue(playing(32 + r));
		assertTrue(((ImageRect) f("message_window")).isVisible());
		until(GameHost.CONTINUE);
	}

	/** A game over (0 does not beat 0), then a replay that must start calm, cleared with 17. */
	@Test
	public void continueSavesTheBestOnlyWhenBeatenReplaysAfreshAndCancelGoesToTitle() throws Exception {
		String file = new File(main.getCacheDir(), "dat.ini").getPath();
		tap(view, 240, 580);
		// This first game ends in a game over with score 0. It saves no best score or time but
		// records 0 as now_score.
		until(GameHost.CONTINUE);
		Config c = new Config(file, true);
		assertNull(c.getProperty("score"));
		assertNull(c.getProperty("time"));
		assertEquals(0, c.getPropertyInt("now_score"));
		// The replay button at (240, 484) starts afresh with 10 words.
		tap(view, 240, 484);
		assertEquals(GameHost.PLAY, state());
		assertEquals(10, visible("qText"));
		step(view, 40);
		// 40 frames in, no voice is picked and the face is the calm image 0.
		assertEquals(-1, sel("voice"));
		assertEquals(0, ((CharObject) f("character")).getImageIndex());
		clearAll();
		until(GameHost.CONTINUE);
		c = new Config(file, true);
		// 17 beats the saved best, so score and time are written. The time equals the view's
		// play_time and is over 2000.
		assertEquals(17, c.getPropertyInt("score"));
		assertEquals((int) f("play_time"), c.getPropertyInt("time"));
		assertTrue(c.getPropertyInt("time") > 2000);
		assertEquals(17, c.getPropertyInt("now_score"));
		// The button at (240, 564) leaves continue for the title and its music 0.
		tap(view, 240, 564);
		assertEquals(GameHost.TITLE, state());
		assertEquals(0, sel("bgm"));
	}
}
