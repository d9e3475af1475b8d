/*
 * Plays short sound effects through a SoundPool that has 10 simultaneous streams. set loads up to
 * 8 assets in call order, and start plays one once by that order's index.
 */
package com.jp.kakisoft.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.jp.kakisoft.p01.LogUtil;

public class SEPlayer {
	private static final int MAX = 8;
	private SoundPool sound = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	private Context context;
	private int sp;
	private int[] soundID;
	private String[] paths;

	public SEPlayer(Context context) {
		this.context = context;
		soundID = new int[MAX];
		paths = new String[MAX];
	}

	/**
	 * A failed load is swallowed and does not use up a slot, so indexes count only successful
	 * calls. SoundPool loads asynchronously, so a play issued right away may be silent.
	 */
	public void set(String path) {
		try {
			AssetFileDescriptor afd = context.getAssets().openFd(path);
			soundID[sp] = sound.load(afd, 1);
			paths[sp] = path;
			LogUtil.log(getClass(), ("soundID[" + sp + "] = " + soundID[sp]));
			sp++;
			afd.close();
		} catch (Exception e) {
		}
	}

	public void start(int i) {
		int soundId = soundID[i];
		int outloop = 0;
		// Plays at full volume on both sides with priority 0 and a loop count of 0, which means a
		// single play.
		sound.play(soundId, 1F, 1F, 0, outloop, 0F);
	}

	/**
	 * Always false, because play results are not tracked.
	 */
	public boolean isPlaying() {
		return false;
	}

	public void release() {
		sound.release();
	}
}
