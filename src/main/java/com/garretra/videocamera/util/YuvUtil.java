/*
 * Rearranges the chroma bytes of a frame laid out as a w*h luma plane followed by w*h/4
 * interleaved two-byte chroma pairs.
 */
package com.garretra.videocamera.util;

public class YuvUtil {

    public static byte[] deinterleaveChroma(final byte[] input, final byte[] output, int w, int h) {
        // Y
        final int totalCount = w * h;
        // Assumes 4:2:0 sampling, so input and output each need at least w*h*3/2 bytes. The output
        // gets the second byte of each pair as one plane, then the first byte as another. For
        // example, with w=4 and h=2: output[8]=input[9], output[9]=input[11], output[10]=input[8],
        // output[11]=input[10].
        final int chromaCount = totalCount / 4;
        System.arraycopy(input, 0, output, 0, totalCount);

        // Cr Cb
        int cbPlaneStart = totalCount + chromaCount;
        for (int i = 0; i < chromaCount; ++i) {
            final int cbPos = totalCount + 2 * i;

            final byte cb = input[cbPos];
            final byte cr = input[cbPos + 1];

            output[totalCount + i] = cr;
            output[cbPlaneStart + i] = cb;
        }

        return output;
    }

    /**
     * Swaps the two bytes of every chroma pair in place and returns the same array; the luma bytes
     * are untouched.
     */
    public static byte[] swapChroma(final byte[] data, int w, int h) {
        final int totalCount = w * h;
        final int chromaCount = totalCount / 4;

        for (int i = 0; i < chromaCount; ++i) {
            final int cbPos = totalCount + 2 * i;

            final byte cb = data[cbPos];
            final byte cr = data[cbPos + 1];

            data[cbPos] = cr;
            data[cbPos + 1] = cb;
        }

        return data;
    }

}
