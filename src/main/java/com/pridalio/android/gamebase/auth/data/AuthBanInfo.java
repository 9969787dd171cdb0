package com.pridalio.android.gamebase.auth.data;

/**
 * The older name of {@link BanInfo}, kept for {@code Gamebase.getAuthBanInfo()}; same fields and JSON.
 */
public class AuthBanInfo extends BanInfo {
}
