/*
 * Plays background music in two ways that share the track list. add fills a fixed list of up to 64
 * asset or URL paths. start hands an asset to an Android MediaPlayer on a worker thread. run
 * streams an Ogg track through SourceDataLine and repeats it while loop holds. select, fStop and
 * fPouse connect the control calls to whichever path is running. onPause and onRestart pause the
 * MediaPlayer and resume it only if it was playing before.
 */
package com.jp.kakisoft.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.infinityk.simplesoundengine.OggInputStream;
import com.jp.kakisoft.p01.LogUtil;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;

public class BGMPlayer implements Runnable {
	private static final int MAX = 64;
	private String[] paths;
	private Context context;
	private MediaPlayer player;
	private int sp;
	private int select;
	private int time;
	private boolean fPouse;
	private boolean fStop;
	private boolean fOnPuase;
	private long t1, t2;
	private double skip_sec;
	private int one_sec;
	private static final double sec = 0.1;
	private int skip_time;
	protected boolean loop;
	private boolean nowPause;
	private Thread thread;
	private boolean fCipher;

	public BGMPlayer(Context context, boolean fCipher) {
		paths = new String[MAX];
		this.fCipher = fCipher;
		this.context = context;
		loop = true;
		player = new MediaPlayer();
		select = -1;
	}

	public MediaPlayer getMediaPlayer() {
		return player;
	}

	private Context getContext() {
		return context;
	}

	/**
	 * Each call fills the next slot, and the index it gets is the one to pass to start. A 65th
	 * call overflows the 64-slot array.
	 */
	public void add(String path) {
		paths[sp++] = path;
	}

	public int size() {
		return sp;
	}

	public InputStream getInputStream(int i) {
		String path = paths[i];
		InputStream is = null;
		try {
			if (path.startsWith("http://")) {
				URL url = new URL(path);
				is = url.openStream();
			} else {
				is = getContext().getAssets().open(path);
			}
			is = new BufferedInputStream(is);
		} catch (Exception e) {
		}
		return is;
	}

	public int getSelectIndex() {
		return select;
	}

	public void start(int i) {
		startAsynctask(i);
	}

	public void startAsynctask(final int i) {
		try {
			select = i;
			// Each call prepares on a fresh thread, so start returns before playback begins. A
			// missing asset or bad index only leaves silence. The player is held while it
			// prepares, and a track that a later start or a stop has replaced is not played.
			new Thread() {
				public void run() {
					try {
						synchronized (BGMPlayer.this) {
							if (select != i) {
								return;
							}
							String path = paths[i];
							LogUtil.log(getClass(), "\u8700\u54b2\u51fd" + path);
							// reset returns the reused MediaPlayer to its idle state, which
							// setDataSource requires after earlier playback.
							player.reset();
							AssetFileDescriptor afd = context.getAssets()
									.openFd(path);
							player.setDataSource(afd.getFileDescriptor(),
									afd.getStartOffset(), afd.getLength());
							afd.close();
							player.setLooping(loop);
							player.prepare();
							player.start();
						}

					} catch (Exception e) {
					}
				}
			}.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Takes the same lock as the prepare thread, so it waits for a prepare in progress. Setting
	 * select to -1 makes any prepare thread that starts later return without playing.
	 */
	public synchronized void stop() {
		fStop = true;
		player.stop();
		select = -1;
	}

	@Override
	public void run() {
		// Repeats the selected track until loop is false or stop sets fStop. A requested skip
		// applies only to the first pass, because skip_time is cleared after each play.
		fStop = false;
		int i = select;
		while (true) {
			play(i);
			skip_time = 0;
			if (loop == false || fStop == true) {
				break;
			}
		}
	}

	private void play(int i) {
		OggInputStream ogg = null;
		SourceDataLine line = null;
		try {
			InputStream is = getInputStream(i);
			ogg = new OggInputStream(is);
			int sample = ogg.getRate();
			int channels = ogg.getChannels();
			line = new SourceDataLine(sample, channels);
			// Gives the bytes per second of 16-bit PCM. For 44100 Hz stereo this is 44100*2*2 =
			// 176400, so BUFFER_SIZE is 17640 bytes (0.1 s). skip(2.5) becomes 441000 bytes.
			one_sec = (sample * channels << 1);
			int BUFFER_SIZE = (int) (one_sec * sec);
			time = 0;
			if (skip_sec > 0) {
				skip_time = (int) (one_sec * skip_sec);
				skip_sec = 0;
			}
			t2 = System.currentTimeMillis();
			write(ogg, line, BUFFER_SIZE, skip_time);
		} catch (Exception e) {
		} finally {
			if (ogg != null) {
				try {
					ogg.close();
				} catch (Exception e) {
				}
			}
			if (line != null) {
				line.close();
			}
		}
	}

	public int getTime() {
		return time;
	}

	public void skip(int time) {
		skip_time = time;
	}

	public void skip(double sec) {
		skip_sec = sec;

	}

	/**
	 * time counts decoded bytes. For example, 441000 / 176400 = 2 s, which prints "00:02".
	 */
	public String getTimeString() {
		int t = time / one_sec;
		int m = t / 60;
		int s = t % 60;
		return String.format("%02d:%02d", m, s);
	}

	private void write(OggInputStream is, SourceDataLine line, int BUFFER_SIZE,
			int skip) throws Exception {
		byte[] buf = new byte[BUFFER_SIZE];
		// Skipped bytes count toward time, so the clock starts at the seek point.
		if (skip > 0) {
			is.skip(skip);
			time = skip;
		}
		while (true) {
			// While fPouse is set, the loop polls every 100 ms and reads nothing. It exits on end
			// of stream or after the chunk during which fStop was set.
			if (fPouse == false) {
				int n = is.read(buf);
				if (n > 0) {
					time += n;
					line.write(buf, 0, n);
					if (fStop == false) {
						continue;
					}
				}
				break;
			}
			Thread.sleep(100);
		}
	}

	/**
	 * Stops and joins the worker thread if one is recorded, then frees the MediaPlayer. Methods
	 * that touch player must not be called after this.
	 */
	public void release() {
		if (thread != null) {
			try {
				stop();
				thread.join();
			} catch (Exception e) {
			}
			thread = null;
		}
		player.release();
		player = null;
		paths = null;
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	public void pause() {
		player.pause();
	}

	public void onPause() {
		// nowPause guards against a second onPause saving false over the state saved by the first,
		// since by then the player is already paused.
		if (!nowPause) {
			nowPause = true;
			fOnPuase = player.isPlaying();
			player.pause();
			LogUtil.log(getClass(), "onPause()" +  fOnPuase);
		}
	}

	/**
	 * Saves the playing state without pausing, for onRestart to act on.
	 */
	public void onPause2() {
		fOnPuase = player.isPlaying();
		LogUtil.log(getClass(), "onPause2()" +  fOnPuase);
	}

	public void onRestart() {
		nowPause = false;
		LogUtil.log(getClass(), "onRestart()" +  fOnPuase);
		if (fOnPuase) {
			player.start();
		}
	}
}
