/*
 * Checks the launch path and the first-run record. GameHost.start must pass through an opening
 * activity showing a SampleGLSurfaceView, which has finished by the time MainActivity is up with
 * its Game001_View and exactly one AdView banner. The first start passes init = true to the
 * opening screen and writes init and a 40-digit lowercase hex hash to dat.ini in the cache
 * directory. A second start must leave that hash unchanged.
 */
package com.jp.kakisoft.p01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.jp.kakisoft.util.Config;

import java.io.File;

import jp.evvetix.live2dsdk_sample.SampleGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start through the opening screen, and the first play's record. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startGoesThroughTheOpeningScreenToTheGameAndItsBanner() throws Exception {
		MainActivity main = GameHost.start().get();
		assertTrue(((ViewGroup) GameHost.opening.findViewById(android.R.id.content)).getChildAt(0) instanceof SampleGLSurfaceView);
		assertTrue(GameHost.opening.isFinishing());
		assertTrue(main.findViewById(R.id.game) instanceof Game001_View);
		// Reference equality: canvas must be the very view inflated as R.id.game, not a copy.
		assertTrue(main.canvas == main.findViewById(R.id.game));
		ViewGroup ad = main.findViewById(R.id.layout_ad);
		assertEquals(1, ad.getChildCount());
		assertTrue(ad.getChildAt(0) instanceof AdView);
		assertFalse(main.isFinishing());
	}

	@Test
	public void firstPlayStoresInitAndAHashThatASecondStartKeeps() throws Exception {
		MainActivity first = GameHost.start().get();
		assertTrue(GameHost.opening.getIntent().getBooleanExtra("init", false));
		String file = new File(first.getCacheDir(), "dat.ini").getPath();
		Config stored = new Config(file, true);
		assertTrue(stored.getPropertyBool("init"));
		String hash = stored.getProperty("hash");
		// The hash itself is the assertion message, so a failure shows the value that did not
		// match.
		assertTrue(hash, hash.matches("[0-9a-f]{40}"));

		GameHost.start();
		// The default here is true, so the assertion passes only if the second start explicitly
		// passes init = false.
		assertFalse(GameHost.opening.getIntent().getBooleanExtra("init", true));
		assertEquals(hash, new Config(file, true).getProperty("hash"));
	}
}
