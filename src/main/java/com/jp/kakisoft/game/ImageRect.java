/*
 * A DrawRect holding a list of ImageTable keys and drawing the image at the selected index, looked
 * up in the shared ImageTable at draw time. Keys are not checked when added, so a key missing from
 * the table yields a null Bitmap.
 */
package com.jp.kakisoft.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

public class ImageRect extends DrawRect {

	private List<String> list;
	/**
	 * Defaults to 0; draw skips negative values, so -1 hides the image, while an index past the
	 * list end makes list.get throw.
	 */
	private int index;

	/*
	 *
	 * コシストラクタ
	 *
	 * 初期容量は10
	 *
	 */
	public ImageRect() {
		this(10);
	}

	/*
	 *
	 * コンストラクタ
	 *
	 * @param arraySize 初期配列サイズ
	 *
	 */
	public ImageRect(int arraySize) {
		list = new ArrayList<String>(arraySize);
	}

	public void addImage(String ... paths) {

		for(String str : paths) {
			list.add(str);
		}
	}

	public void setSelectIndex(int index) {
		this.index = index;
	}

	public int getSelectIndex() {
		return this.index;
	}

	public String getPath() {
		return getPath(index);
	}

	public String getPath(int index) {
		return list.get(index);
	}

	public String[] getPathArray() {
		String[] ret = new String[list.size()];
		list.toArray(ret);
		return ret;
	}

	public Bitmap getImage() {
		return getImage(getPath(index));
	}

	public Bitmap getImage(int index) {
		return getImage(getPath(index));
	}

	private Bitmap getImage(String path) {
		Bitmap ret = ImageTable.getImageTable().get(path);

		return ret;
	}

	/**
	 * Uses the bitmap's pixel size; scale is applied separately through sx and sy when drawing.
	 */
	public void updateSize() {
		Bitmap img = getImage(index);
		super.setSize(img.getWidth(), img.getHeight());
	}

	@Override
	public void draw(Canvas canvas) {
		if(index >= 0) {
			super.drawImage(getImage(index), canvas);
		}
	}

	public int size() {
		return list.size();
	}
}
