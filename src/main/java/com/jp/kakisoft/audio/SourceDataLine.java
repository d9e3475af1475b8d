/*
 * Wraps a streaming AudioTrack for 16-bit PCM in mono or stereo. It is used as an output line that
 * callers push samples into. The constructor starts the track right away, so each write is heard
 * as soon as it is queued. play copies a whole InputStream in chunks of the minimum buffer size,
 * and stop ends that copy after the current chunk. close and release free the track, after which
 * writes cannot be used.
 */
package com.jp.kakisoft.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.InputStream;

public class SourceDataLine {
	private final int minBufferSize;
	private AudioTrack track;
	private int chanels;
	private int sample;
	private boolean fstop;

	public SourceDataLine(int sample, int chanel) {
		if (chanel == 1) {
			minBufferSize = AudioTrack.getMinBufferSize(sample,
					AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
			track = new AudioTrack(AudioManager.STREAM_MUSIC, sample,
					AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
					minBufferSize, AudioTrack.MODE_STREAM);
		} else if (chanel == 2) {
			minBufferSize = AudioTrack.getMinBufferSize(sample,
					AudioFormat.CHANNEL_CONFIGURATION_STEREO,
					AudioFormat.ENCODING_PCM_16BIT);
			track = new AudioTrack(AudioManager.STREAM_MUSIC, sample,
					AudioFormat.CHANNEL_CONFIGURATION_STEREO,
					AudioFormat.ENCODING_PCM_16BIT, minBufferSize,
					AudioTrack.MODE_STREAM);
		} else {
			// Channel counts other than 1 or 2 create no track and record -1 as the buffer size.
			minBufferSize = -1;
		}
		this.sample = sample;
		this.chanels = chanel;
		track.play();
	}

	public int getSampleRate() {
		return sample;
	}

	public int getChanels() {
		return chanels;
	}

	public int getMinBufferSize() {
		return minBufferSize;
	}

	public void stop() {
		fstop = true;
	}

	/**
	 * Returns true at end of stream. It returns false if stop was called or a read or write
	 * failed. The stream is closed in every case.
	 */
	public boolean play(InputStream is) throws Exception {
		fstop = false;
		try {
			byte[] buf = new byte[this.minBufferSize];
			while (true) {
				int n = is.read(buf);
				if (n > 0) {
					track.write(buf, 0, n);
					if (fstop == true) {
						throw new Exception();
					}
				} else
					break;
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	public void setPlaybackRate(int rate) {
		if (track != null)
			track.setPlaybackRate(rate);
	}

	public void close() {
		release();
	}

	public void release() {
		if (track != null) {
			track.stop();
			track.release();
			track = null;
		}
	}

	/**
	 * Short arrays hold one 16-bit sample per element, while the byte overloads take two bytes per
	 * sample. In stream mode these writes block until the track accepts the data.
	 */
	public void write(short[] val) {
		track.write(val, 0, val.length);
	}

	public void write(short[] val, int offset, int length) {
		track.write(val, offset, length);
	}

	public void write(byte[] val) {
		track.write(val, 0, val.length);
	}

	public void write(byte[] val, int offset, int length) {
		track.write(val, offset, length);
	}
}
