/*
 * Lazily created, process-wide cache of Bitmaps by key, loaded from app assets with optional
 * decoding and scaling. push loads a file, converts it to the requested pixel format and stores
 * the copy, recycling any bitmap already under that key. remove, clear and release recycle what
 * they drop, so callers must not use a Bitmap after its key is replaced or removed. setMag affects
 * only later loads, not stored images. onDestroy releases the instance and clears the static so
 * the next getImageTable creates a new one.
 */
package com.jp.kakisoft.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.jp.kakisoft.listener.ReleaseListener;
import com.jp.kakisoft.security.Decoder;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ImageTable implements ReleaseListener {

	private static ImageTable table;

	private Map<String, Bitmap> map = new HashMap<String, Bitmap>();
	/**
	 * Scale factors applied in load; 1 means no resize.
	 */
	private double magX = 1, magY = 1;

	private ImageTable() {
	}

	public static ImageTable getImageTable() {
		if(table == null) {
			table = new ImageTable();
		}

		return table;
	}

	public void setMag(double magX, double magY) {
		this.magX = magX;
		this.magY = magY;
	}

	public boolean push(String key, String path, int bpp, Context context, String seckey) {

		// The old entry is recycled before loading, so if the load fails the key is already gone
		// and false is returned.
		if(map.containsKey(key)) {
			Bitmap tmp = map.remove(key);
			tmp.recycle();
		}

		Bitmap img = load(path, context, seckey);
		if(img == null) {
			return false;
		}

		Bitmap tmp = null;

		// bpp selects the format: 5 is RGB_565, 4 is ARGB_4444, 8 is ARGB_8888, anything else
		// keeps the decoded format; each copy is mutable.
		switch(bpp) {
			case 5:
				tmp = img.copy(Bitmap.Config.RGB_565, true);
				break;
			case 4:
				tmp = img.copy(Bitmap.Config.ARGB_4444, true);
				break;
			case 8:
				tmp = img.copy(Bitmap.Config.ARGB_8888, true);
				break;
			default:
				tmp = img.copy(img.getConfig(), true);
				break;
		}

		// Only the copy is stored, so the decoded original is recycled.
		img.recycle();

		return push(tmp, key);
	}

	public boolean push(Bitmap img, String key) {
		if(map.containsKey(key)) {
			Bitmap tmp = map.remove(key);
			tmp.recycle();
		}

		map.put(key, img);

		return true;
	}

	public boolean remove(String key) {

		Bitmap img = map.remove(key);
		if(img != null) {
			img.recycle();
			return true;
		}

		return false;
	}

	public Bitmap get(String key) {
		return map.get(key);
	}

	public int size() {
		return map.size();
	}

	public String[] getKeys() {
		String[] ret = new String[map.size()];
		map.keySet().toArray(ret);
		return ret;
	}

	@Override
	public void release() {

		Object[] list = map.keySet().toArray();

		for(Object key: list) {
			Bitmap img = map.get(key);
			img.recycle();
		}
		map.clear();
		// With the map set to null this instance cannot be used again; onDestroy drops the static
		// reference so a fresh one is built.
		map = null;
	}

	public void clear() {
		Object[] list = map.keySet().toArray();

		for(Object key: list) {
			Bitmap img = map.get(key);
			img.recycle();
		}
		map.clear();

	}

	public static void onDestroy() {
		if(table != null) {
			table.release();
			table = null;
		}
	}

	/**
	 *
	 * 画像ファイルを読み込む。
	 *
	 * @param path 画像名
	 *
	 * @param context {@link Context}
	 *
	 * @param seckey 暗号キー
	 * ==nullで暗号無し
	 * ==null以外暗号あり
	 *
	 * @return 読み込んだ画像
	 *
	 */
	public static Bitmap createImage(String path, Context context, String seckey) {

		return getImageTable().load(path, context, seckey);
	}

	private Bitmap load(String path, Context context, String seckey) {

		Bitmap img = null;
		InputStream is = null;

		try {
			// Without seckey the asset path is opened as given; with it the extension is stripped,
			// so bg.png opens the asset bg, and Decoder wraps the stream using DES and the key.
			if(seckey == null) {
				is = context.getResources().getAssets().open(path);
			} else {

				// 拡張子を分離
				int index = path.lastIndexOf('.');
				String realpath = (index >= 0) ? path.substring(0, index): path;

				// 暗号化の読み込み
				is = context.getResources().getAssets().open(realpath);
				is = Decoder.getInputStream(is, "DES", seckey);
			}
			// Exceptions are swallowed; a failed open or decode returns null, which push reports
			// as false.
			img = BitmapFactory.decodeStream(is);

			// Example: a 100x40 image with magX 1.5 and magY 0.5 becomes 150x20.
			if(magX != 1 || magY != 1) {
				int w = (int)(img.getWidth() * magX);
				int h = (int)(img.getHeight() * magY);
				img = resize(img, w, h);
			}

		} catch(Exception e) {
		} finally {

			if(is != null) {
				try {
					is.close();
				} catch(Exception e) {}
			}
		}

		return img;
	}

	private Bitmap resize(Bitmap src, int width, int height) {

		// Allocates a new bitmap and draws the source stretched into it; the source is not
		// recycled here.
		Bitmap bmp = Bitmap.createBitmap(width, height, src.getConfig());

		Canvas canvas = new Canvas(bmp);
		android.graphics.Rect srcRect = new android.graphics.Rect(0, 0, src.getWidth(), src.getHeight());
		android.graphics.Rect dstRect = new android.graphics.Rect(0, 0, width, height);
		canvas.drawBitmap(src, srcRect, dstRect, null);

		return bmp;
	}
}
