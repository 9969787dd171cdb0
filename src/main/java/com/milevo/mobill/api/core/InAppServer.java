package com.milevo.mobill.api.core;

/**
 * Phase of the IAP server.
 */
public enum InAppServer {
    REAL, ALPHA, BETA
}
