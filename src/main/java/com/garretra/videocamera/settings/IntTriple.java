/*
 * Holds three public mutable int values and has no behavior of its own.
 */
package com.garretra.videocamera.settings;

public class IntTriple {
    public int first;
    public int second;
    public int third;

    public IntTriple () {
    }
}
