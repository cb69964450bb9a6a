/*
 * Streams an animated GIF. start writes the signature; the first addFrame writes the logical
 * screen, the fixed palette and the looping extension; each frame then follows as a control
 * extension, an image descriptor and LZW data; finish writes the trailer. State is shared across
 * calls: out, the first frame's width and height, the delay, and the LZW table and bit buffer that
 * writeLzw resets for every frame. Calls must come in that order, since nothing can be written
 * before start sets out.
 */
package com.garretra.middletier.utility;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Writes an animated GIF that loops forever: start(out), setFrameRate, addFrame for each frame,
 * finish(). Colours are reduced to a fixed 256-colour palette (3 bits red, 3 green, 2 blue); every
 * frame takes the size of the first.
 */
public class GifEncoder {

	private OutputStream out;
	private int width;
	private int height;
	private int delay = 0; // hundredths of a second
	private boolean firstFrame = true;

	public void start(OutputStream out) throws IOException {
		this.out = out;
		writeString("GIF89a");
	}

	public void setFrameRate(float fps) {
		if (fps > 0) {
			// Rounded to whole hundredths: 10 fps gives 10, 3 fps gives 33, 24 fps gives 4. Zero
			// or negative rates leave the previous delay.
			delay = Math.round(100f / fps);
		}
	}

	public void addFrame(Bitmap frame) throws IOException {
		if (frame == null) {
			return;
		}
		if (firstFrame) {
			width = frame.getWidth();
			height = frame.getHeight();
			writeScreenAndPalette();
			firstFrame = false;
		}
		Bitmap sized = frame;
		if (frame.getWidth() != width || frame.getHeight() != height) {
			// Frames of another size are stretched to the first frame's size. That temporary copy
			// is recycled once its pixels are read, while the caller's bitmap is never recycled.
			sized = Bitmap.createScaledBitmap(frame, width, height, true);
		}
		int[] argb = new int[width * height];
		sized.getPixels(argb, 0, width, 0, 0, width, height);
		if (sized != frame) {
			sized.recycle();
		}
		byte[] indexed = new byte[argb.length];
		for (int i = 0; i < argb.length; i++) {
			int c = argb[i];
			// Keeps the top 3 bits of red and green and the top 2 bits of blue as an index into
			// the fixed palette. For example, 0xFFFF8000 gives 7<<5 | 4<<2 | 0 = 240.
			indexed[i] = (byte) ((((c >> 21) & 0x7) << 5) | (((c >> 13) & 0x7) << 2) | ((c >> 6) & 0x3));
		}
		// graphic control extension: no disposal, the frame delay, no transparency
		out.write(new byte[] { 0x21, (byte) 0xf9, 4, 0 });
		writeShort(delay);
		out.write(new byte[] { 0, 0 });
		// image descriptor: the whole screen, global palette
		out.write(0x2c);
		writeShort(0);
		writeShort(0);
		writeShort(width);
		writeShort(height);
		// Packed field 0 means no local colour table and no interlacing, so the global palette
		// applies.
		out.write(0);
		writeLzw(indexed);
	}

	public void finish() throws IOException {
		// 0x3B ends the GIF. The stream is flushed but left open for the caller to close.
		out.write(0x3b);
		out.flush();
	}

	private void writeScreenAndPalette() throws IOException {
		writeShort(width);
		writeShort(height);
		out.write(0xf7); // global palette of 256 entries, 8 bits per colour
		out.write(0);
		out.write(0);
		for (int i = 0; i < 256; i++) {
			// Expands each index back to 0..255 in the same bit layout as addFrame uses. Entry 240
			// becomes (255, 145, 0): red 7*255/7, green 4*255/7 rounded down, and blue 0.
			out.write(((i >> 5) & 0x7) * 255 / 7);
			out.write(((i >> 2) & 0x7) * 255 / 7);
			out.write((i & 0x3) * 255 / 3);
		}
		// NETSCAPE2.0 application extension: loop count 0 = forever
		out.write(new byte[] { 0x21, (byte) 0xff, 11 });
		writeString("NETSCAPE2.0");
		// A sub-block of 3 bytes: sub-block id 1, the loop count as a little-endian short, then
		// the 0 terminator.
		out.write(new byte[] { 3, 1, 0, 0, 0 });
	}

	// LZW compression of the palette indexes, codes packed LSB first into sub-blocks of 255 bytes.
	private static final int HASH_SIZE = 8191;
	/**
	 * Open-addressed table mapping a prefix code plus the next byte (key = prefix << 8 | byte) to
	 * its LZW code, with -1 marking a free slot. At most 4096 - 258 codes are stored in 8191
	 * slots, so probing always reaches a free slot.
	 */
	private final int[] hashKeys = new int[HASH_SIZE];
	private final int[] hashCodes = new int[HASH_SIZE];
	private final byte[] block = new byte[255];
	/**
	 * block holds the current sub-block; bitBuffer holds the pending bits, fewer than 8 between
	 * writeCode calls.
	 */
	private int blockLength;
	private int bitBuffer;
	private int bitCount;

	private void writeLzw(byte[] pixels) throws IOException {
		final int clearCode = 256;
		final int endCode = 257;
		// Minimum code size 8 matches the 256-entry palette, so 256 and 257 are the clear and end
		// codes, and new strings start at 258 with 9-bit codes.
		out.write(8); // minimum code size
		blockLength = 0;
		bitBuffer = 0;
		bitCount = 0;
		Arrays.fill(hashKeys, -1);
		int codeSize = 9;
		int nextCode = 258;
		writeCode(clearCode, codeSize);
		// A frame needs at least one pixel, because the first index is read unconditionally to
		// seed the prefix.
		int prefix = pixels[0] & 0xff;
		for (int i = 1; i < pixels.length; i++) {
			int c = pixels[i] & 0xff;
			int key = (prefix << 8) | c;
			int h = key % HASH_SIZE;
			while (hashKeys[h] != -1 && hashKeys[h] != key) {
				h = (h + 1) % HASH_SIZE;
			}
			// A known prefix-plus-byte string extends the current prefix, and nothing is written
			// yet.
			if (hashKeys[h] == key) {
				prefix = hashCodes[h];
				continue;
			}
			// Emits the longest known string, then records prefix plus byte as a new code; the
			// byte starts the next string.
			writeCode(prefix, codeSize);
			if (nextCode < 4096) {
				// The width grows before the new code is stored: when nextCode reaches 512 the
				// codes switch to 10 bits, at 1024 to 11 bits, at 2048 to 12 bits, and never
				// beyond 12.
				if (nextCode > (1 << codeSize) - 1 && codeSize < 12) {
					codeSize++;
				}
				hashKeys[h] = key;
				hashCodes[h] = nextCode++;
			} else {
				writeCode(clearCode, codeSize);
				Arrays.fill(hashKeys, -1);
				codeSize = 9;
				nextCode = 258;
			}
			prefix = c;
		}
		writeCode(prefix, codeSize);
		// Applies the same width check that the loop makes after emitting a prefix, before the end
		// code is written.
		if (nextCode < 4096 && nextCode > (1 << codeSize) - 1 && codeSize < 12) {
			codeSize++;
		}
		writeCode(endCode, codeSize);
		// The leftover bits, fewer than 8, are padded with zeros into a final byte.
		if (bitCount > 0) {
			addByte(bitBuffer & 0xff);
		}
		flushBlock();
		out.write(0); // block terminator
	}

	private void writeCode(int code, int codeSize) throws IOException {
		// New codes go above the pending bits, least significant bit first; at most 7 pending bits
		// plus 12 new bits fit easily in the int.
		bitBuffer |= code << bitCount;
		bitCount += codeSize;
		while (bitCount >= 8) {
			addByte(bitBuffer & 0xff);
			bitBuffer >>>= 8;
			bitCount -= 8;
		}
	}

	private void addByte(int b) throws IOException {
		block[blockLength++] = (byte) b;
		// GIF data sub-blocks hold at most 255 bytes, so a full block is written out immediately.
		if (blockLength == 255) {
			flushBlock();
		}
	}

	private void flushBlock() throws IOException {
		if (blockLength > 0) {
			// Each sub-block is its length byte followed by that many data bytes.
			out.write(blockLength);
			out.write(block, 0, blockLength);
			blockLength = 0;
		}
	}

	/**
	 * Little-endian: 300 becomes 0x2C and then 0x01.
	 */
	private void writeShort(int value) throws IOException {
		out.write(value & 0xff);
		out.write((value >> 8) & 0xff);
	}

	private void writeString(String s) throws IOException {
		for (int i = 0; i < s.length(); i++) {
			// The cast keeps only the low 8 bits of each char, so only ASCII strings come out
			// unchanged.
			out.write((byte) s.charAt(i));
		}
	}
}
