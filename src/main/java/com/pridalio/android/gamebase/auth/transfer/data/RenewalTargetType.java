package com.pridalio.android.gamebase.auth.transfer.data;

/**
 * What a transfer account renewal changes.
 */
public enum RenewalTargetType {
    PASSWORD,
    ID_PASSWORD
}
