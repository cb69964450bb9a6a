package com.garretra.camera.core;

import java.math.BigInteger;

public class MathUtils {
    /**
     * For example, gcd(12, -18) is 6 and gcd(0, 0) is 0.
     */
    public static int gcd(int a, int b) {
        return BigInteger.valueOf(a).gcd(BigInteger.valueOf(b)).intValue();
    }
}
