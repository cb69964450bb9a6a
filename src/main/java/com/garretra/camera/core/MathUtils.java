package com.garretra.camera.core;

import java.math.BigInteger;

public class MathUtils {
    /**
     * For example, gcd2(12, -18) is 6 and gcd2(0, 0) is 0.
     */
    public static int gcd2(int a, int b) {
        return BigInteger.valueOf(a).gcd(BigInteger.valueOf(b)).intValue();
    }
}
