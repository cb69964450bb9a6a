/*
 * Checks that Duration adds 1000 ms per second and that toString writes only whole units: 93784000
 * ms is 1 day, 2 h, 3 min and 4 s.
 */
package com.garretra.time;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DurationTest {
    @Test
    public void plusSecondsAddsWholeSecondsAndToStringCountsWholeUnits() {
        assertEquals(7000, new Duration(5000).plusSeconds(2).getMillis());
        assertEquals("1s", new Duration(1000).toString());
        assertEquals("1m", new Duration(60000).toString());
        assertEquals("1d2h3m4s", new Duration(93784000).toString());
    }
}
