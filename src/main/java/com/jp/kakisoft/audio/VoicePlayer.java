/*
 * Background music player whose tracks play once without looping.
 */
package com.jp.kakisoft.audio;

import android.content.Context;

public class VoicePlayer extends BGMPlayer {
	public VoicePlayer(Context context, boolean fCipher) {
		super(context, fCipher);
		loop = false;
	}
}
