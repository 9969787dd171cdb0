/*
 * Builds the "completePurchase" request: the parent constructor adds the shared purchase fields,
 * and this class adds only the receipt's payment sequence.
 */
package com.pridalio.android.gamebase.purchase.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.analytics.request.AnalyticsRequestBaseInfo;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;

public class PurchaseCompleteRequest extends PurchaseRequest {
    public PurchaseCompleteRequest(@NonNull PurchasableReceipt purchasableReceipt,
                                   @Nullable Integer userLevel,
                                   @NonNull AnalyticsRequestBaseInfo analyticsRequestBaseInfo) {
        super(API_ID, userLevel, analyticsRequestBaseInfo);

        // The receipt's paymentSeq is the only receipt value sent. It is added after the super
        // call, so it joins the payload the parent has already filled.
        putPayload("paySeq", purchasableReceipt.paymentSeq);
    }

    private static final String API_ID = "completePurchase";
}
