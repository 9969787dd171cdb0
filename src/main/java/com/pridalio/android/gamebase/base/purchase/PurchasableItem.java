package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * An item registered for the app; marketItemId is the store's product id.
 */
public class PurchasableItem extends ValueObject {
    public long itemSeq;
    public float price;
    public String currency;
    public String itemName;
    public String marketItemId;

    @Override
    public String toString() {
        return toJsonString();
    }
}
