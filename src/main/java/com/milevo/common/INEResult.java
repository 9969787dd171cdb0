package com.milevo.common;

/**
 * Outcome of an in-app purchase call; the code is an InAppExceptionType code on failure.
 */
public interface INEResult {
    boolean isSuccess();

    int getCode();

    String getMessage();
}
