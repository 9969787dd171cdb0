package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Settings handed to a purchase adapter before each request.
 */
public class PurchaseConfiguration extends ValueObject {
    public String zoneType;
    public boolean debugMode;
    public long appId;
    public String appKey;
    public String storeCode;
    public String userId;

    @Override
    public String toString() {
        return toJsonString();
    }
}
