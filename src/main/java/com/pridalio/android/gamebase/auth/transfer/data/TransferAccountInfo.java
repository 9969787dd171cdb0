package com.pridalio.android.gamebase.auth.transfer.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A transfer account, from the reply's "transfer" part. validTime is epoch milliseconds.
 */
public final class TransferAccountInfo extends ValueObject {

    private Account account;
    /** "AUTO" or "MANUAL". */
    private String issuedType;
    /** "ID_PASSWORD" or "PASSWORD". */
    private String accountType;
    private long validTime;

    public Account getAccount() {
        return account;
    }

    public static final class Account {
        private String id;
        private String password;

        public String getId() {
            return id;
        }

        public String getPassword() {
            return password;
        }
    }
}
