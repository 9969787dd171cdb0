package com.pridalio.android.gamebase.auth.listeners;

/**
 * Marker for the listeners that GamebaseAuth notifies.
 */
public interface OnAuthListener {
}
