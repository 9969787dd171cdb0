package com.pridalio.android.gamebase.unityplugin;

/**
 * Names the log domain and prefix of GamebaseMainActivity; it has no members.
 */
public class GamebaseAuthPlugin {
}
