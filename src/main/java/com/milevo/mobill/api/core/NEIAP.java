/*
 * Sets up in-app purchasing on demand and then forwards purchase, query and lifecycle calls to a
 * market-specific implementation. Setup covers configuration, local storage and the implementation
 * chosen by InAppFactoryManager. Most public query methods call initialize first and return
 * silently if no implementation was set. purchase and the lifecycle forwarders instead rely on an
 * earlier successful initialize. requestPurchase never touches the implementation: it registers
 * the callback under a transaction id and starts IAPActivity with the item and that id as intent
 * extras. The implementation and the application context live in static fields shared by every
 * caller.
 */
package com.milevo.mobill.api.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.internal.RepositoryMaster;
import com.milevo.mobill.api.model.Item;
import com.milevo.mobill.util.DebugLog;
import com.milevo.mobill.util.ObjectUtils;
import com.pridalio.android.iap.logger.IapServiceLogger;

public final class NEIAP 
{
    /**
     * Intent extra keys written by requestPurchase; whatever reads IAPActivity's extras must use
     * the same strings.
     */
    static final String CALLBACK_KEY = "callbackId";
    static final String ITEM_KEY = "item";
    
    /**
     * Implementation chosen by InAppFactoryManager; null until initialize succeeds, and reassigned
     * on every later initialize call.
     */
    private static InternalInAppPurchase mMobill; 
    private static Context sContext;
    
    /**
     * Returns true when an implementation is in place. On a repeat call it fetches the factory
     * instance again and skips configuration. Returns false if configuration fails. It also
     * returns false if no implementation exists for the configured market, and in that case
     * reports UNSUPPORTED_MARKET with the market id to a non-null callback.
     */
    static boolean initialize(Context context, INECallback callback) {
    	if (!ObjectUtils.isEmpty(mMobill))  {
            DebugLog.i("mMobill object is exist");
            setINEIAP(InAppFactoryManager.getInstance());
            return true;
        }
        
        DebugLog.d("mMobill is null");
        // Stored before configuration runs, so it stays set even when initialization later returns
        // false.
        NEIAP.sContext = context.getApplicationContext();
        
        DebugLog.i("mMobill Configurations start");
        boolean initConfiguration = InAppConfigurationManager.getInstance().initialize(context.getApplicationContext(), callback);
        DebugLog.d("mMobill Configurations result: " + initConfiguration);
       
        // mMobill is left untouched on this path, so the next call repeats the full setup.
        if (!initConfiguration) {
        	return false;
        }
        
        //DB와 IAP 환경정보 등록
        RepositoryMaster.open(context.getApplicationContext());
        final InternalInAppPurchase iAP = InAppFactoryManager.getInstance();
        if(iAP == null) {
            if (callback != null) {                
                callback.onCallback(new InAppResult(InAppExceptionType.UNSUPPORTED_MARKET.getErrorCode(), InAppExceptionType.UNSUPPORTED_MARKET.getMessageWithMarketId(InAppConfiguration.inAppMarket.getMarketId())), null);
            }
            return false;
        }
        
        setINEIAP(iAP);
        return true;
    }
    
    /**
     * Logs the configured market and app id, starts the service logger when a context is known,
     * and only then stores the implementation that every forwarder uses.
     */
    private static void setINEIAP(InternalInAppPurchase iap) {
        DebugLog.i("Inject IAP API interface");
        
        DebugLog.i("InAppConfigurationManager.getInstance().getMarket().getMarketId(): " + InAppConfigurationManager.getInstance().getMarket().getMarketId());
        DebugLog.i("InAppConfigurationManager.getInstance().getAppId(): " + InAppConfigurationManager.getInstance().getAppId());
        
        if (sContext != null) {
            // Initialize Iap service log manager
        	IapServiceLogger.initialize(sContext);
        }
        
        mMobill = iap;
    }

	/**
	 * Has no null check, so calling it before a successful initialize throws NullPointerException.
	 */
	static void purchase(Activity activity, INEItem item, INECallback callback) {
		mMobill.requestPurchase(activity, item, callback);
	}
	
	/**
	 * Like onRestart and onActivityResult, this only logs when no implementation is set; onDestroy
	 * does nothing at all in that case.
	 */
	static void onResume() {
		if (mMobill != null) {
            mMobill.onResume();
        }else{
            DebugLog.d("mMobill is null");
        }
	}

	static void onRestart() {
		if (mMobill != null) {
            mMobill.onRestart();
        }else{
            DebugLog.d("mMobill is null");
        }
	}

	static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mMobill != null) {
            mMobill.onActivityResult(requestCode, resultCode, data);
        }else{
            DebugLog.d("mMobill is null");
        }
	}

	static void onDestroy() {
		if (mMobill != null) {
            mMobill.onDestroy();
        }
	}

    static Context getApplicationContext() {
        return sContext;
    }
	
	//external 
    /**
     * 1. 게임 고유 사용자 번호를 등록하는 함수
     * @param [in] userId
     */
	@Deprecated
    public static INEResult registerUserId(Object userId) {
        // String.valueOf turns a null userId into the string "null"; the returned result always
        // reports success with code 0.
        InAppConfigurationManager.getInstance().registerUserId(String.valueOf(userId));
        return new InAppResult(true, 0, null);
    }
	/**
     * 2. 게임 아이템을 생성하는 함수
     * @param [in] itemId, 아이템의 고유번호
     * @param [in] currency
     * @param [in] price
     * @return
     */
	@Deprecated
    public static INEItem createItem(final long itemId, final String currency, final float price) {
        DebugLog.d("아이템의 고유번호::itemID: " + itemId);
        DebugLog.d("아이템의 통화 단위::currency: " + currency);
        DebugLog.d("아이템의 가격::price: " + price);
        // The values are only logged, not validated, before the Item is built.
        return new Item(itemId, currency, price);
    }
    /**
     * 3. 인앱 결제를 요청하는 함수
     * @param [in] 인앱 결제를 수행할 액티비티의 레퍼런스
     * @param [in] 게임 아이템
     * @param [in] 인앱 결제와 관련된 이벤트를 처리하는 콜백 인터페이스
     */
	@Deprecated
    public static void requestPurchase(Activity activity, INEItem item, INECallback callback) {
        // The callback stays in CallbackManager under this fresh id, and only the int id travels
        // in the intent. This method does not call initialize.
        Integer transactionId = Integer.valueOf(CallbackManager.getTransactionId());
        DebugLog.d("callbackId: " + transactionId);
        
        CallbackManager.registerCallback(transactionId, callback);
        //Activity 생성
        DebugLog.i("Push IAPActivity");
        final Intent intent = new Intent(activity, IAPActivity.class);
        intent.putExtra(ITEM_KEY, item);
        intent.putExtra(CALLBACK_KEY, transactionId.intValue());
        activity.startActivity(intent); 
    }
    /**
     * 4. 미지급 항목을 확인하는 함수
     * @param [in] activity
     * @param [in] 콜백 인터페이스
     */
	@Deprecated
    public static void queryIncompletePurchases(final Activity activity, final INECallback callback) {
    	// A failed initialize is reported only where initialize itself invokes the callback; the
    	// empty check below then ends the call silently.
    	initialize(activity.getApplicationContext(), callback);

        if (ObjectUtils.isEmpty(mMobill))  {
            DebugLog.d("mMobill is null");
            return;
        }

        mMobill.queryIncompletePurchases(activity, callback);
    }
	/**
	 * 5. 게임 아이템 정보를 조회 요청하는 함수
	 * @param activity
	 */
	public static void queryItems(Activity activity, INECallback callback) {
		initialize(activity.getApplicationContext(), callback);
		
        if (ObjectUtils.isEmpty(mMobill))  {
            DebugLog.d("mMobill is null");
            return;
        }
		
        mMobill.queryItems(activity, callback);
	}
	/**
	 * 6. 콘솔에 등록된 게임 아이템 정보를 조회 요청하는 함수
	 * @param activity
	 */
	public static void queryTCConsoleItems(Activity activity, INECallback callback) {
		initialize(activity.getApplicationContext(), callback);
		
        if (ObjectUtils.isEmpty(mMobill))  {
            DebugLog.d("mMobill is null");
            return;
        }
		
        mMobill.queryTCConsoleItems(activity, callback);
	}

	/**
	 * 7. 미지급 항목을 처리하는 함수
	 * @param activity
	 */
	public static void processesIncompletePurchases(final Activity activity, final INECallback callback) {
		initialize(activity.getApplicationContext(), callback);
		
        // Local copy captured by the anonymous callback, so the continuation uses the
        // implementation seen now even if mMobill is reassigned meanwhile.
        final InternalInAppPurchase internalInAppPurchase = mMobill;
		if (ObjectUtils.isEmpty(internalInAppPurchase)) {
			DebugLog.d("mMobill is null");
			return;
		}

		// initializeForApi must succeed first. On success its data is cast to JsonElement and
		// passed to processesIncompletePurchases. On failure the result and data go straight to
		// the caller's callback.
		internalInAppPurchase.initializeForApi(activity, new INECallback() {
			@Override
			public void onCallback(INEResult result, Object data) {
				if (result.isSuccess()) {
					internalInAppPurchase.processesIncompletePurchases(activity,
							callback, (JsonElement)data);
				} else {
					callback.onCallback(result, data);
				}
			}
		});
    }
    
    /**
     * 8. 관리 콘솔에서 생성한 App Id를 등록하는 함수
     * @param [in] appId
     */
    public static void registerAppId(Object appId) {
        // The argument must be a Long; an Integer such as 5 fails the cast with
        // ClassCastException.
        InAppConfigurationManager.getInstance().registerAppId((Long)appId);
    }
	/**
	 * 9. 강제로 과금사 버전을 등록하는 함수
	 * @param [in] marketId
	 */
	public static void registerMarketId(Object marketId) {
		// Accepts any object and registers its String.valueOf form; for example, 3 becomes "3".
		InAppConfigurationManager.getInstance().registerMarketId(String.valueOf(marketId));
	}
	/**
	 * 10. 서버 환경(phase)을 설정하는 함수
	 * @param server
	 */
    public static void registerServerPhase(InAppServer server){
    	InAppConfigurationManager.getInstance().setServer(server);
    }
}
