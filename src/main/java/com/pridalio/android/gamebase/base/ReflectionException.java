package com.pridalio.android.gamebase.base;

/**
 * A class or instance could not be obtained by reflection.
 */
public class ReflectionException extends Exception {
    public ReflectionException(String message) {
        super(message);
    }

    public ReflectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
