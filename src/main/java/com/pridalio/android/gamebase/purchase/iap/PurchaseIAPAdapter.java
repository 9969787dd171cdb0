/*
 * Adapts the Gamebase Purchasable interface to the IAP SDK's InAppPurchases.InAppPurchase calls.
 * initializePurchase registers server phase, debug mode, app id, market id and user id, and keeps
 * the store code; every request except requestItemListAtMarketConsole first rejects store code
 * "TS" with error 4201. Each request makes one SDK call, and its callback maps any SDK exception
 * through getResultError, rejects a null result, and parses the JSON with IAPResponseJsonUtil
 * before reporting onSuccess or onError. requestPurchase alone uses an atomic busy flag, so a
 * second purchase while one is pending fails with 4003; each callback branch and the synchronous
 * catch clear the flag.
 */
package com.pridalio.android.gamebase.purchase.iap;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.milevo.mobill.api.core.InAppServer;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.Purchasable;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.PurchaseConfiguration;
import com.pridalio.android.gamebase.purchase.iap.util.IAPResponseJsonUtil;
import com.pridalio.android.iap.InAppPurchase;
import com.pridalio.android.iap.InAppPurchases;
import com.pridalio.android.iap.exception.InAppPurchaseException;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IAP Adapter
 */
public class PurchaseIAPAdapter implements Purchasable {
    /**
     * Fully qualified class name, used as the error domain for every GamebaseError this adapter
     * creates.
     */
    private final static String DOMAIN = PurchaseIAPAdapter.class.getCanonicalName();

    private final static String TAG = "PurchaseIAPAdapter";

    /**
     * Set by init; null until init runs.
     */
    private String mProviderName = null;

    /**
     * Busy flag for requestPurchase only, read and written through getIsProcessingPurchase and
     * setIsProcessingPurchase.
     */
    private final AtomicBoolean isProcessingPurchase = new AtomicBoolean(false);

    /**
     * 초기화 시 등록한 스토어 코드. 원스토어 v16 여부를 확인하는 데 사용한다.
     */
    private String mStoreCode = null;

    public interface PermissionCheckCallback {
        void onSuccess();
        void onError(GamebaseException exception);
    }

    @Override
    public String getProviderName() {
        return mProviderName;
    }

    @Override
    public void init(Activity activity, String providerName) {
        String sdkVersion = InAppPurchases.getSdkVersion();

        Logger.d(TAG, "Purchase IAP Adapter Version: " + PurchaseAdapterVersion.BUILD);
        Logger.d(TAG, "TOAST Cloud IAP SDK Version: " + sdkVersion);

        // Only the provider name is stored; the two version lookups above serve logging.
        mProviderName = providerName;
    }

    @Override
    public void initializePurchase(@NonNull Activity activity, @NonNull PurchaseConfiguration config, @Nullable final PurchaseVoidCallback cb) {
        Logger.d(TAG, "initializePurchase(" + config.toString() + ")");

        // "alpha" maps to ALPHA, "beta" to BETA, and any other value keeps REAL; a null zoneType
        // makes the string switch throw NullPointerException.
        InAppServer inAppServerPhase = InAppServer.REAL;
        switch (config.zoneType) {
            case "alpha":
                inAppServerPhase = InAppServer.ALPHA;
                break;
            case "beta":
                inAppServerPhase = InAppServer.BETA;
                break;
        }

        // TOAST Cloud IAP 서버 연동 단계 설정
        InAppPurchases.InAppPurchase.registerServerPhase(inAppServerPhase);

        // Debugging 모드 사용 유무 설정
        InAppPurchases.InAppPurchase.setDebugMode(config.debugMode);

        // TOAST Cloud IAP에 등록한 App Id 설정
        InAppPurchases.InAppPurchase.registerAppId(config.appId);

        // 스토어 타입 설정
        if (!TextUtils.isEmpty(config.storeCode)) {
            // A null or empty storeCode skips market registration entirely.
            InAppPurchases.InAppPurchase.registerMarketId(config.storeCode);
        }

        // User Id 설정
        InAppPurchases.InAppPurchase.registerUserId(config.userId);

        // Stored even when empty, so the "TS" check in later requests sees exactly what was
        // configured; before initializePurchase it is null and the check passes.
        mStoreCode = config.storeCode;

        // The callback is optional, and success is reported right after the registration calls
        // return.
        if (cb != null) {
            cb.onSuccess();
        }
    }

    @Override
    public void requestPurchase(@NonNull Activity activity, long productSeq, @NonNull final PurchaseCallback<PurchasableReceipt> cb) {
        Logger.d(TAG, "requestPurchase(" + productSeq + ")");

        // Rejects overlapping purchases with 4003 before the busy flag is touched, so the pending
        // purchase keeps its flag.
        if (getIsProcessingPurchase()) {
            Logger.w(TAG, "Not finished previous purchasing yet.");
            cb.onError(GamebaseError.newError(DOMAIN, 4003));
            return;
        }

        // This rejection happens before the flag is set, so it never blocks a later purchase.
        if (isStoreCodeIsOneStoreV16()) {
            final String message = "Gamebase does not support OneStore v16 and before. Please use the OneStore v17 module.(use the \"iap-onestore-xxx.aar\")";
            cb.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201,
                    message));
            return;
        }

        // Set before the SDK call so any purchase requested while this one is pending sees the
        // flag.
        setIsProcessingPurchase(true);

        try {
            // 구매 요청 API 호출
            InAppPurchases.InAppPurchase.requestPurchase(activity, productSeq, new InAppPurchase.PurchaseCallback() {
                @Override
                public void onCallback(JSONObject result, InAppPurchaseException exception) {
                    Logger.d(TAG, "requestPurchase.onCallback()");

                    // 구매 과정에서 문제가 발생했을 때 여기서 처리함.
                    GamebaseException purchaseException = getResultError(exception);
                    // SDK errors are checked before the result, so a callback carrying both
                    // reports the error.
                    if (purchaseException != null) {
                        setIsProcessingPurchase(false);
                        cb.onError(purchaseException);
                        return;
                    }

                    // A callback with neither an exception nor a result is reported as 4201 with
                    // an appended message.
                    if (result == null) {
                        Logger.w(TAG, "exception/result : null");
                        setIsProcessingPurchase(false);
                        final String message = "The 'result(JSONObject)' is null!";
                        cb.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201,
                                message));
                        return;
                    }

                    Logger.i(TAG, "result : " + result.toString());

                    PurchasableReceipt receipt;
                    try {
                        // Any parse exception is reduced to a 4201 error with a fixed message; the
                        // original exception is not attached.
                        receipt = IAPResponseJsonUtil.parsePurchasableReceipt(result);
                    } catch (Exception e) {
                        setIsProcessingPurchase(false);
                        final String message = "Can't parse the JSON data to the PurchasableReceipt instance!";
                        cb.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201,
                                message));
                        return;
                    }

                    // The flag is cleared before onSuccess so the success callback can start
                    // another purchase without hitting 4003.
                    setIsProcessingPurchase(false);
                    cb.onSuccess(receipt);
                }
            });
        } catch (Exception e) {
            // Covers the SDK call throwing synchronously; the cause is kept inside the
            // GamebaseException.
            setIsProcessingPurchase(false);
            cb.onError(new GamebaseException(DOMAIN, 4201,
                    "Exception occured when calling requestPurchase API", e));
        }
    }

    @Override
    public void requestItemListOfNotConsumed(@NonNull Activity activity, @NonNull final PurchaseCallback<List<PurchasableReceipt>> cb) {
        Logger.d(TAG, "requestItemListOfNotConsumed()");

        // Same "TS" rejection as requestPurchase; this query uses no busy flag, so several can
        // overlap.
        if (isStoreCodeIsOneStoreV16()) {
            final String message = "Gamebase does not support OneStore v16 and before. Please use the OneStore v17 module.(use the \"iap-onestore-xxx.aar\")";
            cb.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201,
                    message));
            return;
        }

        try {
            // 미소비된 상품 요청 API 호출
            InAppPurchases.InAppPurchase.queryPurchases(activity, new InAppPurchase.PurchaseListCallback() {
                @Override
                public void onCallback(JSONArray result, InAppPurchaseException exception) {
                    Logger.d(TAG, "requestItemListOfNotConsumed.onCallback()");

                    // Exception first, then null result, then parse, the same order as the
                    // purchase callback.
                    GamebaseException purchaseException = getResultError(exception);
                    if (purchaseException != null) {
                        cb.onError(purchaseException);
                        return;
                    }

                    if (result == null) {
                        Logger.w(TAG, "exception/result : null");
                        final String message = "The 'result(JSONArray)' is null!";
                        cb.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201,
                                message));
                        return;
                    }

                    Logger.i(TAG, "result : " + result.toString());

                    List<PurchasableReceipt> receiptList;

                    try {
                        // Parse failure becomes a 4201 error without the underlying exception.
                        receiptList = IAPResponseJsonUtil.parsePurchasableReceiptList(result);
                    } catch (Exception e) {
                        final String message = "Can't parse the JSON data to the list of the 'PurchasableReceipt' instance!";
                        cb.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201,
                                message));
                        return;
                    }

                    cb.onSuccess(receiptList);
                }
            });
        } catch (Exception e) {
            // Synchronous SDK failure, wrapped with its cause.
            cb.onError(new GamebaseException(DOMAIN, 4201,
                    "Exception occured when calling requestItemListOfNotConsumed API", e));
        }
    }

    @Override
    public void requestRetryTransaction(@NonNull Activity activity, @NonNull final PurchaseCallback<PurchasableRetryTransactionResult> cb) {
        Logger.d(TAG, "requestRetryTransaction()");

        // Same "TS" rejection as the other requests.
        if (isStoreCodeIsOneStoreV16()) {
            final String message = "Gamebase does not support OneStore v16 and before. Please use the OneStore v17 module.(use the \"iap-onestore-xxx.aar\")";
            cb.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201,
                    message));
            return;
        }

        try {
            // Retry API 호출
            InAppPurchases.InAppPurchase.processesIncompletePurchases(activity, new InAppPurchase.IncompletePurchasesCallback() {
                @Override
                public void onCallback(JSONObject result, InAppPurchaseException exception) {
                    Logger.d(TAG, "requestRetryTransaction.onCallback()");

                    // A mapped SDK error is returned as is, for example a user cancel becomes
                    // 4002.
                    GamebaseException purchaseException = getResultError(exception);
                    if (purchaseException != null) {
                        cb.onError(purchaseException);
                        return;
                    }

                    if (result == null) {
                        Logger.w(TAG, "exception/result : null");
                        final String message = "The 'result(JSONObject)' is null!";
                        cb.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201,
                                message));
                        return;
                    }

                    Logger.i(TAG, "result : " + result.toString());

                    PurchasableRetryTransactionResult retryResult;
                    try {
                        // The whole retry outcome is parsed from one JSONObject, unlike the list
                        // queries which take a JSONArray.
                        retryResult = IAPResponseJsonUtil.parsePurchasableRetryTransactionResult(result);
                    } catch (Exception e) {
                        final String message = "Can't parse the JSON data to the PurchasableRetryTransactionResult instance!";
                        cb.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201,
                                message));
                        return;
                    }

                    cb.onSuccess(retryResult);
                }
            });
        } catch (Exception e) {
            // Synchronous SDK failure, wrapped with its cause.
            cb.onError(new GamebaseException(DOMAIN, 4201,
                    "Exception occured when calling requestRetryTransaction API", e));
        }
    }

    @Override
    public void requestItemListPurchasable(@NonNull Activity activity, @NonNull final PurchaseCallback<List<PurchasableItem>> cb) {
        Logger.d(TAG, "requestItemListPurchasable()");

        // Same "TS" rejection as the other requests.
        if (isStoreCodeIsOneStoreV16()) {
            final String message = "Gamebase does not support OneStore v16 and before. Please use the OneStore v17 module.(use the \"iap-onestore-xxx.aar\")";
            cb.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201,
                    message));
            return;
        }

        try {
            // 구매 가능한 상품 목록 요청 API 호출
            InAppPurchases.InAppPurchase.queryItems(activity, new InAppPurchase.ItemListCallback() {
                @Override
                public void onCallback(JSONArray result, InAppPurchaseException exception) {
                    Logger.d(TAG, "requestItemListPurchasable.onCallback()");

                    GamebaseException purchaseException = getResultError(exception);
                    if (purchaseException != null) {
                        cb.onError(purchaseException);
                        return;
                    }

                    if (result == null) {
                        Logger.w(TAG, "exception/result : null");
                        final String message = "The 'result(JSONArray)' is null!";
                        cb.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201,
                                message));
                        return;
                    }

                    Logger.i(TAG, "result : " + result.toString());

                    List<PurchasableItem> itemList;
                    try {
                        // Uses the same list parser as requestItemListAtIAPConsole, so both return
                        // PurchasableItem lists with the same shape.
                        itemList = IAPResponseJsonUtil.parsePurchasableItemList(result);
                    } catch (Exception e) {
                        final String message = "Can't parse the JSON data to the list of the 'PurchasableItem' instance!";
                        cb.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201,
                                message));
                        return;
                    }

                    cb.onSuccess(itemList);
                }
            });
        } catch (Exception e) {
            // Synchronous SDK failure, wrapped with its cause.
            cb.onError(new GamebaseException(DOMAIN, 4201,
                    "Exception occured when calling requestItemListPurchasable API", e));
        }
    }

    @Override
    public void requestItemListAtIAPConsole(@NonNull Activity activity, @NonNull final PurchaseCallback<List<PurchasableItem>> cb) {
        Logger.d(TAG, "requestItemListAtIAPConsole()");

        // Same "TS" rejection as the other requests.
        if (isStoreCodeIsOneStoreV16()) {
            final String message = "Gamebase does not support OneStore v16 and before. Please use the OneStore v17 module.(use the \"iap-onestore-xxx.aar\")";
            cb.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201,
                    message));
            return;
        }

        try {
            // TOAST Cloud IAP 콘솔 상품 목록 요청 API 호출
            InAppPurchases.InAppPurchase.queryTCConsoleItems(activity, new InAppPurchase.ItemListCallback() {
                @Override
                public void onCallback(JSONArray result, InAppPurchaseException exception) {
                    Logger.d(TAG, "requestItemListAtIAPConsole.onCallback()");

                    // Same error, null and parse handling as requestItemListPurchasable; only the
                    // SDK query differs.
                    GamebaseException purchaseException = getResultError(exception);
                    if (purchaseException != null) {
                        cb.onError(purchaseException);
                        return;
                    }

                    if (result == null) {
                        Logger.w(TAG, "exception/result : null");
                        final String message = "The 'result(JSONArray)' is null!";
                        cb.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201,
                                message));
                        return;
                    }

                    Logger.i(TAG, "result : " + result.toString());

                    List<PurchasableItem> itemList;
                    try {
                        itemList = IAPResponseJsonUtil.parsePurchasableItemList(result);
                    } catch (Exception e) {
                        final String message = "Can't parse the JSON data to the list of the 'PurchasableItem' instance!";
                        cb.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201,
                                message));
                        return;
                    }

                    cb.onSuccess(itemList);
                }
            });
        } catch (Exception e) {
            // Synchronous SDK failure, wrapped with its cause.
            cb.onError(new GamebaseException(DOMAIN, 4201,
                    "Exception occured when calling requestItemListAtIAPConsole API", e));
        }
    }

    @Override
    public void requestItemListAtMarketConsole(@NonNull Activity activity, @NonNull final PurchaseCallback<List<PurchasableItem>> cb) {
        Logger.d(TAG, "requestItemListAtMarketConsole()");

        // Fails right away with error 10 and makes no SDK call, whatever the store code.
        cb.onError(GamebaseError.newError(DOMAIN, 10));
    }

    /**
     * Null-safe, and the comparison ignores case, so "ts" also matches.
     */
    private boolean isStoreCodeIsOneStoreV16() {
        // 스토어 코드 "TS"는 원스토어 v16 이하를 뜻한다.
        return null != mStoreCode && mStoreCode.equalsIgnoreCase("TS");
    }

    private boolean getIsProcessingPurchase() {
        return this.isProcessingPurchase.get();
    }

    private void setIsProcessingPurchase(boolean flag) {
        this.isProcessingPurchase.set(flag);
    }

    /**
     * IAP SDK에서 받은 InAppPurchaseException을 InAppExceptionType에 따라 GBSDK 형태의 GamebaseException으로 변환한다.
     * exception이 null이면 null을 반환하고, 정의되지 않은 에러 코드이면 4201 에러를 반환한다.
     */
    private GamebaseException getResultError(InAppPurchaseException exception) {
        // Null means the SDK reported no error, which every callback treats as "continue to the
        // result checks".
        if (exception == null) {
            return null;
        }

        final int errorCodeFromIAPSDK = exception.getErrorCode();

        // InAppExceptionType의 모든 enum을 순환하면서 에러코드를 비교한다. (에러 코드 값으로만 들어있기 때문에 enum값을 사용해야 한다)
        for (InAppExceptionType type : InAppExceptionType.values()) {
            // The SDK gives only a numeric code, so it is matched against each enum constant's
            // code and the first match decides the mapping.
            if (type.getErrorCode() == errorCodeFromIAPSDK) {
                switch (type) {
                    // A user cancel and a forced termination both become 4002.
                    case USER_CANCEL:
                        Logger.d(TAG, "User canceled purchase.");
                        return GamebaseError.newError(DOMAIN, 4002);
                    case FORCED_TERMINATION_ERROR:
                        Logger.d(TAG, "Activity has been forcibly terminated.");
                        return GamebaseError.newError(DOMAIN, 4002); // 강제종료 에러는 유저가 취소한 것과 같이 처리한다.
                    // Insufficient cash maps to its own code, 4004.
                    case INAPP_ONGATE_CASH_INSUFFICIENT_ERROR:
                        Logger.w(TAG, "Ongate cash is insufficient.");
                        return GamebaseError.newError(DOMAIN, 4004);
                    // Other known types become 4201 with the type's message, wrapping a nested
                    // GamebaseException whose domain is the SDK exception's simple class name and
                    // whose code is the SDK's own code.
                    default:
                        Logger.w(TAG, "[InAppPurchaseException] errorType : " + type.getMessage() + ", exception : " + exception.getMessage());
                        return GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201,
                                type.getMessage(),
                                        new GamebaseException(InAppPurchaseException.class.getSimpleName(), errorCodeFromIAPSDK,
                                                exception.getMessage(), exception));
                }
            }
        }

        // Reached only when no enum constant has the SDK's code; the raw SDK exception is attached
        // to the 4201 error.
        return GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201,
                "There is not defined errorType in the InAppPurchaseErrorType.", exception);
    }
}
