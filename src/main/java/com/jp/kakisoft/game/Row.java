package com.jp.kakisoft.game;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

/**
 *
 * タブ区切りの行を扱うクラス
 *
 *
 */
public class Row {

	/**
	 * split treats this as a regex and drops trailing empty columns; "a\tb\t\t" gives 2 columns.
	 */
	private static final String SPLIT_KEY = "\t";

	private String[] cols;

	/**
	 *
	 * コンストラクタ
	 *
	 */
	public Row(String[] cols) {
		this.cols = cols;
	}

	/**
	 *
	 * カラム数を取得する。
	 *
	 * @return カラム数
	 *
	 */
	public int getColCount() {
		return cols.length;
	}

	/**
	 *
	 * 開放処理
	 *
	 */
	public void release() {
		// Any column access after release throws.
		if(cols != null) {
			for(int i = 0; i < cols.length; i++) {
				cols[i] = null;
			}

			cols = null;
		}
	}

	/**
	 *
	 * 第何カラムからint値の取得
	 *
	 * @param col カラム位置
	 *
	 * @return 文字列から変換したint値
	 *
	 */
	public int getInt(int col) {

		// Throws on a missing column or non-numeric text.
		return Integer.parseInt(cols[col]);
	}

	/**
	 *
	 * 第何カラムから文字列の取得
	 *
	 * @param col カラム位置
	 *
	 * @return 文字列
	 *
	 */
	public String getString(int col) {
		return cols[col];
	}

	/**
	 *
	 * doubleを取得する。
	 *
	 * @param col カラム位置
	 *
	 * @return 文字列から変換したdouble値
	 *
	 */
	public double getDouble(int col) {
		return Double.parseDouble(cols[col]);
	}

	/**
	 *
	 * 読み込み処理
	 * 読み込みエラー時はそこまでの行を返す。
	 *
	 * @param is {@link InputStream}
	 *
	 * @return {@link Row}
	 *
	 */
	public static Row[] load(InputStream is) throws Exception {

		List<Row> list = new LinkedList<Row>();
		BufferedReader br = null;

		// A read error ends the loop quietly and the rows read so far are returned.
		try {
			// Decodes with the platform default charset.
			br = new BufferedReader(new InputStreamReader(is));
			String str;

			while((str = br.readLine()) != null) {

				String[] item = str.split(SPLIT_KEY);
				list.add(new Row(item));
			}
		} catch(Exception e) {
		} finally {
			if(br != null) {
				// Closing the reader also closes the caller's stream.
				br.close();
			}
		}

		Row[] ret = new Row[list.size()];
		list.toArray(ret);

		// Return
		return ret;
	}
}
