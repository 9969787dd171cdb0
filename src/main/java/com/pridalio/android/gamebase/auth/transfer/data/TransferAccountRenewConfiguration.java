/*
 * Holds how a transfer account should be renewed: a mode (manual or automatic), what gets renewed,
 * and, for manual renewal, the new password and optionally a new ID. Instances come only from the
 * static factories, and each factory fixes the mode and target together. toString serialises the
 * object as JSON through the base class.
 */
package com.pridalio.android.gamebase.auth.transfer.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

public final class TransferAccountRenewConfiguration extends ValueObject {

    @NonNull
    private final RenewalModeType renewalModeType;
    @NonNull
    private final RenewalTargetType renewalTargetType;
    @Nullable
    private String accoutPassword;
    @Nullable
    private String accountId;

    /**
     * Private, so every instance comes from a factory. This constructor takes the password before
     * the ID, which is the reverse of the two-argument factory.
     */
    private TransferAccountRenewConfiguration(RenewalModeType renewalModeType, RenewalTargetType renewalTargetType, String accoutPassword, String accountId) {
        this.renewalModeType = renewalModeType;
        this.renewalTargetType = renewalTargetType;
        this.accoutPassword = accoutPassword;
        this.accountId = accountId;
    }

    /**
     * Manual renewal of the password only, targeting PASSWORD. The account ID stays null.
     */
    public static TransferAccountRenewConfiguration newManualRenewConfiguration(String accoutPassword) {
        return new TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.PASSWORD, accoutPassword, null);
    }

    /**
     * Manual renewal of both ID and password, targeting ID_PASSWORD. The parameter order here is
     * ID first, then password.
     */
    public static TransferAccountRenewConfiguration newManualRenewConfiguration(String accountId, String accoutPassword) {
        return new TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.ID_PASSWORD, accoutPassword, accountId);
    }

    /**
     * Automatic renewal leaves both ID and password null, and the caller chooses the target.
     */
    public static TransferAccountRenewConfiguration newAutoRenewConfiguration(RenewalTargetType renewalTargetType) {
        return new TransferAccountRenewConfiguration(RenewalModeType.AUTO, renewalTargetType, null, null);
    }

    @NonNull
    public RenewalModeType getRenewalModeType() {
        return renewalModeType;
    }

    @NonNull
    public RenewalTargetType getRenewalTargetType() {
        return renewalTargetType;
    }

    @Nullable
    public String getAccountId() {
        return accountId;
    }

    @Nullable
    public String getAccoutPassword() {
        return accoutPassword;
    }

    @Override
    public String toString() {
        // Delegates to the base class's JSON form instead of listing the fields by hand.
        return toJsonString();
    }
}
