/*
 * Splits a signed decimal latitude or longitude into a hemisphere letter plus whole degrees, whole
 * minutes and a truncated remainder, using the two static factories.
 */
package com.garretra.camera.core;

public class Coordinate {
    private int degrees;
    private int minutes;
    private double seconds;
    private String direction;

    public int getDegrees() {
        return degrees;
    }

    public int getMinutes() {
        return minutes;
    }

    public double getSeconds() {
        return seconds;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String dir) {
        this.direction = dir;
    }

    /**
     * Zero and positive values count as north. For example, -12.515625 gives "S", 12 degrees, 30
     * minutes (30.9375 truncated) and seconds 56250.0, which is the 56.25-second remainder held in
     * thousandths and cut to a whole number.
     */
    public static Coordinate fromLatitude(double latitude) {
        Coordinate result = new Coordinate();

        if (latitude >= 0) {
            result.setDirection("N");
        } else {
            result.setDirection("S");
        }

        latitude = Math.abs(latitude);
        result.degrees = (int) latitude;
        result.minutes = (int) ((latitude - result.degrees) * 60.0D);
        result.seconds = (int) (((latitude - result.degrees - result.minutes / 60.0D) * 3600.0D) * 1000.0D);
        return result;
    }

    /**
     * Uses the same arithmetic as fromLatitude, with zero and positive values as east and negative
     * values as west.
     */
    public static Coordinate fromLongitude(double longitude) {
        Coordinate result = new Coordinate();

        if (longitude >= 0) {
            result.setDirection("E");
        } else {
            result.setDirection("W");
        }

        longitude = Math.abs(longitude);
        result.degrees = (int) longitude;
        result.minutes = (int) ((longitude - result.degrees) * 60.0D);
        result.seconds = (int) (((longitude - result.degrees - result.minutes / 60.0D) * 3600.0D) * 1000.0D);
        return result;
    }
}
