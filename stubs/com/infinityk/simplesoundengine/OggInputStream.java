/*
 * Replacement for the sound library's Ogg Vorbis stream, which can't be had here: it decodes one
 * logical Ogg Vorbis stream through JOrbis into 16-bit little-endian PCM, channels interleaved.
 */
package com.infinityk.simplesoundengine;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.IOException;
import java.io.InputStream;

public class OggInputStream extends InputStream {

	private static final int CHUNK = 4096;

	private final InputStream in;
	private final SyncState sync = new SyncState();
	private final StreamState stream = new StreamState();
	private final Page page = new Page();
	private final Packet packet = new Packet();
	private final Info info = new Info();
	private final Comment comment = new Comment();
	private final DspState dsp = new DspState();
	private final Block block = new Block(dsp);
	private boolean streamStarted;
	private final float[][][] pcmf = new float[1][][];
	private int[] index;

	private byte[] pcm = new byte[CHUNK];
	private int pos;
	private int len;

	/** Reads the three Vorbis headers; the PCM follows through read. */
	public OggInputStream(InputStream in) throws IOException {
		this.in = in;
		sync.init();
		info.init();
		comment.init();
		for (int i = 0; i < 3; i++) {
			if (!nextPacket() || info.synthesis_headerin(comment, packet) < 0) {
				throw new IOException("not an Ogg Vorbis stream");
			}
		}
		index = new int[info.channels];
		dsp.synthesis_init(info);
		block.init(dsp);
	}

	public int getRate() {
		return info.rate;
	}

	public int getChannels() {
		return info.channels;
	}

	private boolean nextPacket() throws IOException {
		while (true) {
			if (streamStarted) {
				int result = stream.packetout(packet);
				if (result == 1) {
					return true;
				}
				if (result < 0) {
					continue;
				}
			}
			while (sync.pageout(page) != 1) {
				int index = sync.buffer(CHUNK);
				int n = in.read(sync.data, index, CHUNK);
				if (n <= 0) {
					return false;
				}
				sync.wrote(n);
			}
			if (!streamStarted) {
				stream.init(page.serialno());
				streamStarted = true;
			}
			stream.pagein(page);
		}
	}

	/** Decodes packets until some PCM is ready; false at the end of the stream. */
	private boolean fill() throws IOException {
		while (pos >= len) {
			if (!nextPacket()) {
				return false;
			}
			if (block.synthesis(packet) != 0) {
				continue;
			}
			dsp.synthesis_blockin(block);
			pos = 0;
			len = 0;
			int samples;
			while ((samples = dsp.synthesis_pcmout(pcmf, index)) > 0) {
				int need = len + samples * info.channels * 2;
				if (pcm.length < need) {
					byte[] tmp = new byte[need];
					System.arraycopy(pcm, 0, tmp, 0, len);
					pcm = tmp;
				}
				for (int i = 0; i < samples; i++) {
					for (int ch = 0; ch < info.channels; ch++) {
						int v = (int) (pcmf[0][ch][index[ch] + i] * 32767);
						v = Math.max(-32768, Math.min(32767, v));
						pcm[len++] = (byte) v;
						pcm[len++] = (byte) (v >> 8);
					}
				}
				dsp.synthesis_read(samples);
			}
		}
		return true;
	}

	@Override
	public int read() throws IOException {
		if (!fill()) {
			return -1;
		}
		return pcm[pos++] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int n) throws IOException {
		if (n == 0) {
			return 0;
		}
		if (!fill()) {
			return -1;
		}
		int c = Math.min(n, len - pos);
		System.arraycopy(pcm, pos, b, off, c);
		pos += c;
		return c;
	}

	@Override
	public void close() throws IOException {
		stream.clear();
		block.clear();
		dsp.clear();
		info.clear();
		sync.clear();
		in.close();
	}
}
