/*
 * Creates the purchase adapter for a provider name by having ClassUtil instantiate a class by its
 * name and casting the result to Purchasable.
 */
package com.pridalio.android.gamebase.base.purchase;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.ClassUtil;
import com.pridalio.android.gamebase.base.ReflectionException;

/**
 * Builds the adapter class name from the provider name. For example, "iap" resolves to
 * com.pridalio.android.gamebase.purchase.iap.PurchaseIAPAdapter.
 */
class PurchaseFactory {
    /**
     * Every failure becomes a ReflectionException that names the provider: the class is not found,
     * cannot be created, or is not a Purchasable. Because the cast sits inside the try, a wrong
     * type is caught as well. A null instance is rejected too, so this method never returns null.
     */
    @NonNull
    public static Purchasable newPurchasable(@NonNull final String providerName) throws ReflectionException {
        Purchasable purchasable;

        try {
            purchasable = (Purchasable) ClassUtil.newInstanceForName(PURCHASE_PACKAGE_PREFIX + providerName + PURCHASE_PACKAGE_SUFIX);
        } catch (Exception e) {
            throw new ReflectionException("Not supported provider(" + providerName + ")", e);
        }

        if (purchasable == null) {
            throw new ReflectionException("Not supported provider(" + providerName + ")");
        }

        return purchasable;
    }

    private static final String PURCHASE_PACKAGE_PREFIX = "com.pridalio.android.gamebase.purchase.";
    private static final String PURCHASE_PACKAGE_SUFIX = ".PurchaseIAPAdapter";
}
