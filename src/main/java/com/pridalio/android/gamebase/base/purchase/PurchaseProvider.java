/*
 * Public entry point to the package-private factory, plus string constants. Type values are
 * provider names for newPurchasable, so Type.IAP loads the adapter in package
 * com.pridalio.android.gamebase.purchase.iap. StoreCode values identify stores, and isValid checks
 * them through Utility.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.Utility;

public class PurchaseProvider {

    public static Purchasable newPurchasable(String providerName) throws ReflectionException {
        return PurchaseFactory.newPurchasable(providerName);
    }

    public static class StoreCode {

        public static final String GOOGLE = "GG";
        public static final String ONESTORE = "ONESTORE";
        public static final String ONGATE = "ONGATE";
        public static final String REDBEANCC = "REDBEANCC";

        public static boolean isValid(String storeCode) {
            return Utility.containsStringInClass(StoreCode.class.getName(), storeCode);
        }
    }

    public static class Type {

        public static final String IAP = "iap";
        public static final String REDBEANCC = "redbeancc";

    }
}
