/*
 * Names the three accepted server zone strings and checks that a value is exactly one of them.
 */
package com.pridalio.android.gamebase.base;

/**
 * Server zones: "real", "beta" and "alpha" (case-sensitive).
 */
public final class ZoneType {
    public static final String REAL = "real";
    public static final String BETA = "beta";
    public static final String ALPHA = "alpha";

    private ZoneType() {
    }

    public static boolean isValid(String zoneType) {
        // Null and other casings such as "Real" are rejected.
        return REAL.equals(zoneType) || BETA.equals(zoneType) || ALPHA.equals(zoneType);
    }
}
