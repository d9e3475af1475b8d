package com.jp.kakisoft.p01;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, as the system would, up to the title screen, and writes
 * what the game draws there to target/title.png. Run it with: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void run() throws Exception {
		MainActivity main = GameHost.start().get();
		Game001_View view = GameHost.toTitle(main);
		File png = new File("target/title.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			GameHost.frame(view).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The title screen is drawn in " + png.getAbsolutePath());
	}
}
