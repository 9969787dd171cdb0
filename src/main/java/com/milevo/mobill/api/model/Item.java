/*
 * Immutable INEItem; being Serializable lets IAPActivity read it back from the intent with
 * getSerializableExtra.
 */
package com.milevo.mobill.api.model;

import com.milevo.mobill.api.core.INEItem;

/**
 * A game item to buy: its item sequence, currency and price.
 */
public class Item implements INEItem {
    /**
     * A fixed id keeps deserialization from failing over a recomputed default id after compatible
     * class changes.
     */
    private static final long serialVersionUID = 1L;

    private final long mItemId;
    private final String mCurrency;
    /**
     * Stored as a float, so a price such as 0.1 is held approximately.
     */
    private final float mPrice;

    public Item(long itemId, String currency, float price) {
        mItemId = itemId;
        mCurrency = currency;
        mPrice = price;
    }

    @Override
    public long getItemId() {
        return mItemId;
    }

    @Override
    public String getCurrency() {
        return mCurrency;
    }

    @Override
    public float getPrice() {
        return mPrice;
    }
}
