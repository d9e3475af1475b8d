/*
 * Checks two media parts against the app's real assets. ImageTable decodes encrypted images into
 * bitmaps of a chosen format and scale, and recycles them when they are removed, cleared or
 * destroyed. The Ogg players are checked once by decoding straight into an AudioTrack, and once
 * through MediaPlayer, where only the last track asked for may play.
 */
package com.jp.kakisoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;

import com.jp.kakisoft.audio.BGMPlayer;
import com.jp.kakisoft.audio.VoicePlayer;
import com.jp.kakisoft.game.ImageTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The image table over the encrypted assets, and the Ogg player's own decoder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {

	@Test
	public void imageTableLoadsConvertsScalesAndReleases() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The table is one shared instance until onDestroy, so the finally block resets the
		// magnification to keep later pushes and tests at scale 1.
		ImageTable t = ImageTable.getImageTable();
		String heart = "images/ui/heart_0000.png";
		// The third argument picks the bitmap format: 5 is expected to give RGB_565 and 4
		// ARGB_4444. The last argument is the asset key.
		assertTrue(t.push("a", heart, 5, ctx, "kakisoft"));
		assertTrue(t.push("b", heart, 4, ctx, "kakisoft"));
		t.setMag(1.5, 1.5);
		try {
			assertTrue(t.push("c", heart, 8, ctx, "kakisoft"));
		} finally {
			t.setMag(1, 1);
		}
		Bitmap a = t.get("a");
		assertEquals(Bitmap.Config.RGB_565, a.getConfig());
		// At scale 1 the heart is 108 by 99 pixels.
		assertEquals(108, a.getWidth());
		assertEquals(99, a.getHeight());
		assertEquals(Bitmap.Config.ARGB_4444, t.get("b").getConfig());
		// At 1.5 the same heart is 108·1.5 = 162 wide and 99·1.5 = 148.5 high, kept as 148.
		assertEquals(162, t.get("c").getWidth());
		assertEquals(148, t.get("c").getHeight());
		// no plain asset by that name: nothing decodes
		assertFalse(t.push("d", heart, 8, ctx, null));

		// The first remove recycles the bitmap and reports true. The key is then gone, so a second
		// remove reports false.
		assertTrue(t.remove("a"));
		assertTrue(a.isRecycled());
		assertFalse(t.remove("a"));
		Bitmap b = t.get("b");
		t.clear();
		assertEquals(0, t.size());
		assertTrue(b.isRecycled());
		assertTrue(t.push("e", heart, 8, ctx, "kakisoft"));
		Bitmap e = t.get("e");
		// onDestroy recycles what is left and drops the instance, so the next getImageTable builds
		// a new table.
		ImageTable.onDestroy();
		assertTrue(e.isRecycled());
		assertNotSame(t, ImageTable.getImageTable());
	}

	@Test
	public void bgmPlayerRunDecodesTheOggIntoTheLineAndSkips() {
		final int[] written = new int[1];
		// The shadow AudioTrack reports every write, and the one-slot array lets the lambda add up
		// the bytes.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written[0] += data.length);
		VoicePlayer p = new VoicePlayer(RuntimeEnvironment.getApplication(), false);
		p.add("audios/bgm/bgm_0000.ogg");
		p.start(0);
		// run is called on the test thread, so the whole decode ends before the checks.
		p.run();
		int all = p.getTime();
		// skip(1.0) below removes 44100 written bytes, so one second is 44100 bytes here and a
		// track of about 88200 bytes shows as 00:02.
		assertEquals(88200, all, 2000);
		assertEquals(all, written[0]);
		assertEquals("00:02", p.getTimeString());

		written[0] = 0;
		p.skip(1.0);
		p.run();
		// getTime still gives the whole track after the skip; only the written data shrinks, by
		// one second.
		assertEquals(all, p.getTime());
		assertEquals(all - 44100, written[0]);
	}

	@Test
	public void bgmPlayerPlaysTheLastTrackAskedForAndNothingAfterAStop() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Each asset descriptor becomes a data source named by its start offset, so the offset
		// later tells which track was set.
		DataSource.setFileDescriptorTransform((fd, offset) -> "at " + offset);
		// Every track lasts 600 s, so none ends while the test runs.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		BGMPlayer p = new BGMPlayer(ctx, false);
		p.add("audios/bgm/bgm_0000.ogg");
		p.add("audios/bgm/bgm_0010.ogg");
		p.start(0);
		// stop comes before preparation ends, and once the preparing threads finish, nothing may
		// be playing.
		p.stop();
		prepared();
		assertFalse(p.isPlaying());

		p.start(0);
		// Asking for track 1 while track 0 may still be preparing must end with track 1 set, as
		// the offset check below shows.
		p.start(1);
		prepared();
		assertTrue(p.isPlaying());
		long at = ctx.getAssets().openFd("audios/bgm/bgm_0010.ogg").getStartOffset();
		assertEquals(DataSource.toDataSource(null, at, 0), shadowOf(p.getMediaPlayer()).getDataSource());
	}

	/** Waits for the threads on which the player prepares its tracks. */
	private static void prepared() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// The preparing threads are instances of classes nested in BGMPlayer, which is how
			// they are picked out from all live threads.
			if (t.getClass().getEnclosingClass() == BGMPlayer.class) {
				t.join();
			}
		}
	}
}
