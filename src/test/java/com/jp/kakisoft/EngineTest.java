/*
 * Checks the engine's utilities by calling them directly under Robolectric. It covers Config saved
 * deflated or as plain XML and read back, the file ciphers of Encoder and Decoder, MathUtil.getXY,
 * tab-separated Row parsing, the version check, and the two DeviceInfo helpers together with
 * FileUtil.read. Every file a test writes lives in the temporary folder, so no test sees another's
 * data.
 */
package com.jp.kakisoft;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;


import com.jp.kakisoft.game.MathUtil;
import com.jp.kakisoft.game.Row;
import com.jp.kakisoft.p01.VersionCheckUtil;
import com.jp.kakisoft.p01.ranking.FileUtil;
import com.jp.kakisoft.security.Decoder;
import com.jp.kakisoft.security.Encoder;
import com.jp.kakisoft.security.Security;
import com.jp.kakisoft.util.Config;
import com.jp.kakisoft.util.DeviceInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine's utilities through their own code. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	/**
	 * JUnit makes a fresh folder before each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void configStoresDeflatedAndReadsItBack() throws Exception {
		String file = new File(tmp.getRoot(), "dat.ini").getPath();
		// The file does not exist yet, so the two reads below see only defaults: false for a
		// missing boolean and 0 for a missing int.
		Config c = new Config(file, true);
		assertFalse(c.getPropertyBool("init"));
		assertEquals(0, c.getPropertyInt("score"));
		c.addProperty("init", true);
		c.addProperty("score", 42);
		c.addProperty("name", "たろう");
		// Adding "score" a second time replaces 42, so the reload must give 43.
		c.addProperty("score", 43);
		c.store(file, null);

		Config back = new Config(file, true);
		assertTrue(back.getPropertyBool("init"));
		assertEquals(43, back.getPropertyInt("score"));
		assertEquals("たろう", back.getProperty("name"));
		// A key that was never added reads as null, while getPropertyInt gave 0 for a missing key.
		assertNull(back.getProperty("hash"));
		// stored deflated, so a plain read finds no keys
		assertNull(new Config(file, false).getProperty("name"));

		// a plain .xml file is stored as plain XML
		String xml = new File(tmp.getRoot(), "dat.xml").getPath();
		// With the flag false and an .xml name, store writes XML that a second plain Config reads
		// back.
		Config x = new Config(xml, false);
		x.addProperty("name", "はなこ");
		x.store(xml, null);
		assertEquals("はなこ", new Config(xml, false).getProperty("name"));
	}

	@Test
	public void configReadsPlainXmlFromAStream() {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">"
				+ "<properties><entry key=\"length\">2</entry><entry key=\"text\">あい</entry></properties>";
		// The stored text "2" comes back as the int 2 through getPropertyInt, and the Japanese
		// value shows the stream is read as UTF-8.
		Config c = new Config(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), false, true);
		assertEquals(2, c.getPropertyInt("length"));
		assertEquals("あい", c.getProperty("text"));
	}

	@Test
	public void encoderAndDecoderRoundTripEveryAlgorithm() throws Exception {
		// Each repeat is 21 UTF-8 bytes: 11 for the marker text, 3 control bytes, a space and 6
		// for the two kanji. The input is therefore 4200 bytes, and its NUL and control bytes must
		// survive the round trip unchanged.
		byte[] data = "image bytes\0\1\2 画像".repeat(200).getBytes(StandardCharsets.UTF_8);
		File in = tmp.newFile("in.png");
		Files.write(in.toPath(), data);
		// Key lengths suit each cipher: 8 characters for DES, Blowfish, RC2 and RC4, 16 for AES
		// (128 bits) and 24 for DESede.
		String[][] cases = { { Security.DES_ALGORITHM, "kakisoft" }, { Security.BLOWFISH_ALGORITHM, "kakisoft" },
				{ Security.AES_ALGORITHM, "kakisoft12345678" }, { Security.DESEDE_ALGORITHM, "kakisoft12345678abcdefgh" },
				{ Security.RC2_ALGORITHM, "kakisoft" }, { Security.RC4_ALGORITHM, "kakisoft" } };
		for (String[] c : cases) {
			// The out directory is never created here, so encode is expected to write into a path
			// whose parent does not exist yet.
			File enc = new File(tmp.getRoot(), "out/" + c[0]);
			Encoder.encode(in.getPath(), enc.getPath(), c[0], c[1]);
			// ISO-8859-1 maps each byte to one char, so this searches the raw encrypted bytes for
			// the plain marker text.
			assertFalse(c[0], new String(Files.readAllBytes(enc.toPath()), StandardCharsets.ISO_8859_1).contains("image bytes"));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Decoding goes from stream to stream, and the result must equal the original 4200
			// bytes exactly.
			Decoder.decoder(new FileInputStream(enc), out, c[0], c[1]);
			assertArrayEquals(c[0], data, out.toByteArray());
		}
	}

	@Test
	public void getXYScalesTheAngleByItsLengths() {
		int[] xy = new int[2];
		// The expected pair matches 100·cos 60° = 50 and 200·sin 60° ≈ 173.2, cut to 173. The
		// first length goes on the x axis and the second on y.
		MathUtil.getXY(100, 200, 60, xy);
		assertArrayEquals(new int[] { 50, 173 }, xy);
	}

	@Test
	public void rowLoadSplitsTabsIntoTypedColumns() throws Exception {
		// The final newline makes no third row. In the second line the trailing empty columns are
		// dropped but the empty column between 7 and x stays, so that row has 3 columns and column
		// 1 is "".
		Row[] rows = Row.load(new ByteArrayInputStream("1\t2.5\tabc\n7\t\tx\t\t\n".getBytes(StandardCharsets.UTF_8)));
		assertEquals(2, rows.length);
		assertEquals(1, rows[0].getInt(0));
		assertEquals(2.5, rows[0].getDouble(1), 0);
		assertEquals("abc", rows[0].getString(2));
		assertEquals(3, rows[1].getColCount());
		assertEquals("", rows[1].getString(1));
	}

	@Test
	public void versionCheckReportsAChangedCodeOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// This is a loopback port on which the test expects nothing to answer, so no version code
		// is fetched.
		String url = "http://127.0.0.1:9/home/getVersionCode?p_id=1";
		// With no stored VersionCode, the first check reports no change.
		assertFalse(VersionCheckUtil.check(activity, url, 500));
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("VersionCode", 0).commit();
		// Once VersionCode is set to 0, one check reports a change and the next does not, so a
		// reported change is remembered.
		assertTrue(VersionCheckUtil.check(activity, url, 500));
		assertFalse(VersionCheckUtil.check(activity, url, 500));
	}

	@Test
	public void deviceInfoAndFileUtilFillTheirArrays() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// There are six slots. The first two must parse as positive ints, slot 2 is the density in
		// dpi and slot 5 the SDK level; slots 3 and 4 are not checked.
		String[] a = new String[6];
		DeviceInfo.getAndroidInfo(context, a);
		assertTrue(Integer.parseInt(a[0]) > 0 && Integer.parseInt(a[1]) > 0);
		assertEquals(String.valueOf(context.getResources().getDisplayMetrics().densityDpi), a[2]);
		assertEquals(String.valueOf(android.os.Build.VERSION.SDK_INT), a[5]);
		String[] b = new String[4];
		// The ranking package's own helper fills four slots: its first matches the engine's first,
		// and its last is the device brand.
		com.jp.kakisoft.p01.ranking.DeviceInfo.getAndroidInfo(context, b);
		assertEquals(a[0], b[0]);
		assertEquals(android.os.Build.BRAND, b[3]);

		File f = tmp.newFile("lines.txt");
		Files.write(f.toPath(), "a\nb\nc\n".getBytes(StandardCharsets.UTF_8));
		// The file has three lines but the array has only two slots, so read fills them in order
		// and "c" is left out.
		String[] two = new String[2];
		FileUtil.read(f, two);
		assertArrayEquals(new String[] { "a", "b" }, two);
	}
}
