package com.pridalio.android.gamebase.auth.google;

/**
 * Version Information.<br/>
 * <br/>
 * - Adapter Version: 2.3.0<br/>
 */
public class AuthAdapterVersion {
	/**
	 * Logged by AuthGoogle.initialize(); keep equal to the adapter version in the class comment
	 * above.
	 */
	public static final String BUILD = "2.3.0";
}
