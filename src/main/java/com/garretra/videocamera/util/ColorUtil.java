/*
 * Derives display colors by channel arithmetic on packed ARGB ints. contrastingShade picks darken
 * or lighten from the color's brightness, and mixColors builds a new color from two inputs channel
 * by channel. No state is kept.
 */
package com.garretra.videocamera.util;

import android.graphics.Color;

public class ColorUtil {
    public static int contrastingShade (int color) {
        double r = Color.red(color);
        double g = Color.green(color);
        double b = Color.blue(color);
        // Computes weighted luma with 299/587/114 per mille. For example, pure white gives 255, so
        // it is darkened to 204 per channel.
        double y = (299 * r + 587 * g + 114 * b) / 1000;

        if (y >= 128)
            return ColorUtil.darken(color);
        else
            return ColorUtil.lighten(color);
    }

    public static int mixColors (int color1, int color2) {
        int r1 = Color.red(color1);
        int g1 = Color.green(color1);
        int b1 = Color.blue(color1);
        int r2 = Color.red(color2);
        int g2 = Color.green(color2);
        int b2 = Color.blue(color2);

        return Color.rgb(mixChannels(r1, r2), mixChannels(g1, g2), mixChannels(b1, b2));
    }

    /**
     * Channels more than 128 apart are averaged, for example 200 and 10 give 105. Closer channels
     * snap to an extreme: 255 when c1 + c2 is under 255, otherwise 0. For example, 100 and 120
     * give 255.
     */
    private static int mixChannels(int c1, int c2) {
        int c = 0;

        if (Math.abs(c1 - c2) > 128)
            c = (c1 + c2) / 2; // try mixing the two colors
        else {
            // choose between c1 and c2
            int dc1 = 255 - c1 + 255 - c2;
            int dc2 = c1 + c2;
            if (dc1 > dc2) {
                c = 255;
            } else {
                c = 0;
            }
        }

        return c;
    }

    private static int clamp(int c) {
        return Math.min(Math.max(c, 0), 255);
    }

    public static int darken(int color) {
        float factor = 0.8f;
        // Alpha is kept as it is. Scaling by 0.8 cannot exceed 255, so clamp here only guards the
        // range.
        int alpha = 0xFF000000 & color;
        int red = (int)(factor * ((0xFF0000 & color) >> 16));
        int green = (int)(factor * ((0xFF00 & color) >> 8));
        int blue = (int)(factor * (0xFF & color));

        red = clamp(red);
        green = clamp(green);
        blue = clamp(blue);

        return alpha | (red << 16) | (green << 8) | blue;
    }

    public static int lighten(int color) {
        // Near-black colors barely change when scaled (10 * 1.2 = 12), so they map to DKGRAY
        // instead; this path drops the input's alpha.
        if (Color.red(color) < 48 && Color.green(color) < 48 && Color.blue(color) < 48)
            return Color.DKGRAY;

        float factor = 1.2f;
        int alpha = 0xFF000000 & color;
        // Scaling can push a channel past 255, for example 220 * 1.2 = 264, which clamp cuts to
        // 255.
        int red = (int)(factor * ((0xFF0000 & color) >> 16));
        int green = (int)(factor * ((0xFF00 & color) >> 8));
        int blue = (int)(factor * (0xFF & color));

        red = clamp(red);
        green = clamp(green);
        blue = clamp(blue);

        return alpha | (red << 16) | (green << 8) | blue;
    }
}
