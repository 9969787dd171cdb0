/*
 * Chooses one push adapter at startup and forwards push registration and query requests to it,
 * reporting results through the caller's callback. initialize asks PushProvider for an FCM adapter
 * and then a Tencent adapter, keeps the first one found and calls its init. Both paths fill one
 * shared settings map with server and analytics URLs built from the zone type, the push app key,
 * country and channel, plus keys specific to each adapter. registerPush and queryPush first pass
 * checkInitializationError, then add activity, user ID, agreement flags and language to that same
 * map before calling the adapter. The app key arrives separately through onLaunchingInfoUpdate.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.PushProvider;
import com.pridalio.android.gamebase.base.push.PushUtil;
import com.pridalio.android.gamebase.base.push.Pushable;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class GamebasePush extends GamebaseModule {
	private static final String TAG = "GamebasePush";
    /**
     * Error domain for every GamebaseError built in this class, with codes 1, 2, 3 and 10.
     */
    private static final String DOMAIN = GamebasePush.class.getCanonicalName();
    
    /**
     * Values stored under KEY_PUSH_TYPE: GCM is written for the FCM adapter and TENCENT for the
     * Tencent adapter, while the channel key is written only with the default value.
     */
    private static final String TCPUSH_TYPE_GCM = "GCM";
    private static final String TCPUSH_TYPE_TENCENT = "TENCENT";
    private static final String TCPUSH_DEFAULT_CHANNEL = "default";

    // TC Push URI
    private static final String URI_SCHEME = "https://";
    
    // TC Push Server Uri
	private static final String TCPUSH_URI_HOST = "push.cloud.pridalio.com";
    /**
     * Prefixes joined to the host with a dash to form the push server and analytics URLs in
     * initializePushSettings.
     */
    private static final String TCPUSH_SERVER_API_NAME = "api";
    private static final String TCPUSH_ANALYTICS_API_NAME = "collector";

    /**
     * Keys of the settings map handed to the adapter: the agreement keys and language are filled
     * per request by getPushSettings, and the rest are filled by initialize.
     */
    private static final String KEY_AGREE_AD = "isAdAgreement";
    private static final String KEY_AGREE_NIGHT_AD = "isNightAdAgreement";
    private static final String KEY_AGREE_NOTIFICATION = "isNotificationAgreement";    
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_PUSH_TYPE = "pushType";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_ACCESS_ID = "accessId";
    private static final String KEY_ACCESS_KEY = "accessKey";
    private static final String KEY_SENDER_ID = "senderId";
    private static final String KEY_SERVER_URL = "serverUrl";
	
	// TCPush 앱키
    private String mTcPushAppKey;
    
	/**
	 * Holder class: the instance is created when getInstance first touches Singleton, and JVM
	 * class initialization runs only once.
	 */
	private static class Singleton {
		private static final GamebasePush INSTANCE = new GamebasePush();
	}

	private GamebasePush() {
	}

	public static GamebasePush getInstance() {
		return Singleton.INSTANCE;
	}
    
    //////////////////////////////////////////////////////////////////
    //
    // Push 초기화 영역 시작
    //
    //////////////////////////////////////////////////////////////////
    
    /**
     * The pushable which connected with push adapter.  
     */
	private Pushable mPushable = null;
	
	/**
	 * 푸시 provider로 전달할 parameter들 
	 */
	private Map<String, Object> mPushSettings = null;
	
	/**
	 * Push Settings를 초기화시킨다.
	 * 공통으로 사용하는 값들을 할당시킬 수 있다.  
	 * 
	 * @return 할당된 푸시 세팅 
	 */
	private Map<String, Object> initializePushSettings() {
		Logger.v(TAG, "initializePushSettings()");
		
		// The map is created once and reused, so keys written earlier, such as senderId or uid,
		// stay in it. Only the common keys below are overwritten.
		if (mPushSettings == null) {
			mPushSettings = new HashMap<String, Object>();
		}
		
		String zoneType = GamebaseSystemInfo.getInstance().getZoneType();
    	String serverUrl = URI_SCHEME + TCPUSH_SERVER_API_NAME + "-" + TCPUSH_URI_HOST; 
    	String analyticsUrl = URI_SCHEME + TCPUSH_ANALYTICS_API_NAME + "-" + TCPUSH_URI_HOST;
        
        // Zone "real" in any case gives the scheme plus "api-" plus the host, and "collector-"
        // plus the host for analytics. A zone "Alpha" gives the scheme plus "alpha-api-" plus the
        // host, and "alpha-collector-" plus the host.
        if (!zoneType.equalsIgnoreCase("real")) {
        	serverUrl = URI_SCHEME + zoneType.toLowerCase() + "-" + TCPUSH_SERVER_API_NAME + "-" + TCPUSH_URI_HOST;
        	analyticsUrl = URI_SCHEME + zoneType.toLowerCase() + "-" + TCPUSH_ANALYTICS_API_NAME + "-" + TCPUSH_URI_HOST;
        }

        mPushSettings.put(KEY_SERVER_URL, serverUrl);                                                                                
        mPushSettings.put("analytics_url", analyticsUrl);
        // The app key is read at this moment. If onLaunchingInfoUpdate changes mTcPushAppKey
        // later, the map keeps the old value until this method runs again. The key is null if
        // onLaunchingInfoUpdate has never run.
        mPushSettings.put("appKey", mTcPushAppKey);
        mPushSettings.put(KEY_COUNTRY, GamebaseSystemInfo.getInstance().getCountryCode());
        mPushSettings.put(KEY_CHANNEL, TCPUSH_DEFAULT_CHANNEL);
		
        return mPushSettings;
	}

	/**
	 * Push adapter를 초기화한다.
	 * 
	 * @param configuration 게임베이스 설정
	 */
	void initialize(@NonNull GamebaseConfiguration configuration) {
		Logger.v(TAG, "initialize()");
		
		// Cleared first, so a lookup that fails during a repeated initialize does not leave an
		// earlier adapter in place.
		mPushable = null;
		
		boolean isFoundFCMAdapter = false;
        
        try {
            // A throw from newPushable is taken to mean the adapter is absent. Both catches only
            // log at verbose level and move on to the next adapter.
            mPushable = PushProvider.newPushable("FCM");
            isFoundFCMAdapter = true;
            
            Map<String, Object> pushSettings = initializePushSettings();

            pushSettings.put(KEY_PUSH_TYPE, TCPUSH_TYPE_GCM);
            pushSettings.put(KEY_SENDER_ID, configuration.getFCMSenderId());
        } catch (RuntimeException re) {
            Logger.v(TAG, "This is not error : " + re.getMessage());
        } catch (ReflectionException e) {
            Logger.v(TAG, "This is not error : " + e.getMessage());
        }        
        
        boolean isFoundTencentAdapter = false;
        
        try {  
            Pushable pushable = PushProvider.newPushable("TENCENT");
            isFoundTencentAdapter = true;
            // When both adapters are present, FCM wins: the Tencent instance is dropped, and
            // mPushable and the settings keep the FCM values.
            if (isFoundFCMAdapter) {
                // 이미 FCM adapter를 사용 중이므로 Tencent adapter는 무시한다.
                Logger.e(TAG, "Duplicated push adapter. Use only one push adapter!");    
            } else {
                mPushable = pushable;
                
                Map<String, Object> pushSettings = initializePushSettings();

                pushSettings.put(KEY_PUSH_TYPE, TCPUSH_TYPE_TENCENT);
                pushSettings.put(KEY_ACCESS_ID, configuration.getTencentAccessId());
                pushSettings.put(KEY_ACCESS_KEY, configuration.getTencentAccessKey());
            }
        } catch (RuntimeException re) {
            Logger.v(TAG, "This is not error : " + re.getMessage());
        } catch (ReflectionException e) {
            Logger.v(TAG, "This is not error : " + e.getMessage());
        }               
        
        // 푸시 adapter는 하나만 초기화한다.
        if (isFoundFCMAdapter || isFoundTencentAdapter) {
            mPushable.init();
        } else {
            Logger.v(TAG, "There is not push module in this project");
        }
    }
	
    //////////////////////////////////////////////////////////////////
    //
    // Push 초기화 영역 끝
    //
    //////////////////////////////////////////////////////////////////
    
    
    //////////////////////////////////////////////////////////////////
    //
    // 푸시 설정 공통 영역 시작
    //
    //////////////////////////////////////////////////////////////////
	
	   /**
     * 푸시 모듈이 생성되었는지 여부를 체크한다.
     * Gamebase 초기화 여부와 로그인 여부 또한 체크한다.  
     * 
     * @return 조건 체크 실패 일 경우 error, 성공일 경우 null
     */
    private GamebaseException checkInitializationError() {
    	// 1: 초기화되지 않음
    	if (!Gamebase.isInitialized()) {
            // The checks run in this order and the first failure is returned: not initialized (1),
            // no adapter (10), then not logged in (2). A null return means all three passed.
            return GamebaseError.newError(DOMAIN, 1);
        }
    	
    	// 10: 지원하지 않음
    	if (mPushable == null) {
    		return GamebaseError.newErrorWithAppendMessage(DOMAIN, 10, "Push adapter is not exist");
    	}
    	
    	// 2: 로그인되지 않음
        if (!GamebaseAuth.getInstance().isLogin()) {
        	return GamebaseError.newError(DOMAIN, 2);
        }
        
        return null;
    }
    
    /**
     * 공통으로 사용하는 push setting에 설정을 추가한다.
     * 추가시킬 설정은, 사용자 동의 여부, language code가 있다.  
     * 
     * @param activity 액티비티
     * @param pushConfiguration 푸시 설정
     * @return push settings
     */
    private Map<String, Object> getPushSettings(@NonNull Activity activity, @NonNull PushConfiguration pushConfiguration) {
    	// Writes into the shared mPushSettings, which initialize creates just after setting
    	// mPushable. Callers reach this only after checkInitializationError has confirmed that an
    	// adapter exists.
    	Logger.d(TAG, "getPushSettings(" + pushConfiguration.toString() + ")");
	
    	mPushSettings.put("activity", activity);
        mPushSettings.put("uid", Gamebase.getUserID());
        mPushSettings.put(KEY_AGREE_NOTIFICATION, pushConfiguration.pushEnabled);
        mPushSettings.put(KEY_AGREE_AD, pushConfiguration.adAgreement);
        mPushSettings.put(KEY_AGREE_NIGHT_AD, pushConfiguration.adAgreementNight);
        
        // A null or empty language code is replaced on the caller's PushConfiguration object
        // itself, so the caller sees the default code afterwards.
        if (TextUtils.isEmpty(pushConfiguration.displayLanguageCode)) {
    	    pushConfiguration.displayLanguageCode = PushUtil.getDefaultPushLanguageCode();    
        }
        mPushSettings.put(KEY_LANGUAGE, pushConfiguration.displayLanguageCode);
        
        // The returned view is read-only for the adapter but still backed by mPushSettings, so
        // writes made by the next request show through it.
        return Collections.unmodifiableMap(mPushSettings);
    }
	
    //////////////////////////////////////////////////////////////////
    //
    // 푸시 설정 공통 영역 끝
    //
    //////////////////////////////////////////////////////////////////
    
    
    //////////////////////////////////////////////////////////////////
    //
    // Push 등록 영역 시작
    //
    //  registerPush()는 푸시 수신, 광고, 야간 광고 동의 여부를 설정.
    //
    //////////////////////////////////////////////////////////////////
    
    /**
     * Push에 추가적인 옵션을 등록한다.
     * 
     * @param activity 액티비티
     * @param configuration 푸시 등록할 설정
     */
    public void registerPush(@NonNull Activity activity,
                      @NonNull PushConfiguration configuration,
    		          @NonNull final GamebaseCallback callback ) {
    	
        Logger.d(TAG, "registerPush(" + configuration + ")");
        
        // Gamebase 및 서비스 가능 조건 체크
        final GamebaseException checkInitError = checkInitializationError();
        // Initialization errors take precedence: when the checks fail and the configuration is
        // also null, the caller receives the checkInitializationError code.
        if (checkInitError != null) {
        	callback.onCallback(checkInitError);
        	return;
        }
        
        // Push Configuration 확인 (3: 잘못된 설정)
        if (configuration == null) {
        	// Code 3 is returned before getPushSettings runs, because getPushSettings dereferences
        	// the configuration.
        	callback.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "PushConfiguration is null"));
        	return;
        }
        
        // 푸시 등록에 필요한 파라미터 만들기
        Map<String, Object> pushSettings = getPushSettings(activity, configuration); 
        
        // A null error passed to the callback signals success, and adapter errors are passed
        // through unchanged.
        mPushable.registerPush(pushSettings, new Pushable.PushCallback() {
			@Override
			public void onSuccess() {
				Logger.d(TAG, "registerPush().onSuccess()");
				callback.onCallback(null);
			}
			
			@Override
			public void onError(GamebaseException error) {
				Logger.w(TAG, "registerPush().onError()");
                Logger.w(TAG, error.toString());
				callback.onCallback(error);
			}
		});
    }
    
    //////////////////////////////////////////////////////////////////
    //
    // Push 등록 영역 끝
    //
    //////////////////////////////////////////////////////////////////
    
    //////////////////////////////////////////////////////////////////
    //
    // Push 조회 영역 시작
    //
    //   queryPush()로 푸시 수신, 광고, 야간 광고 동의 여부를 조회.
    // 
    //////////////////////////////////////////////////////////////////
    
    /**
     * Push 설정 정보 조회하기
     * 
     * @param activity 액티비티
     * @param callback push configuration을 전달받을 콜백
     */
    public void queryPush(@NonNull Activity activity,
                   @NonNull
    		       final GamebaseDataCallback<PushConfiguration> callback) {
    	
        Logger.d(TAG, "queryPush()");
        
        // Gamebase 및 서비스 가능 조건 체크
        final GamebaseException checkInitError = checkInitializationError();
        if (checkInitError != null) {
        	callback.onCallback(null, checkInitError);
        	return;
        }
        
        // PushConfiguration 파라미터 더미 설정하기
        PushConfiguration pushConfiguration = new PushConfiguration(false, false, false);

        // 푸시 조회에 필요한 파라미터 만들기
        Map<String, Object> pushSettings = getPushSettings(activity, pushConfiguration); 
        
        mPushable.queryPush(pushSettings, new Pushable.PushConfigurationCallback() {
			@Override
			public void onSuccess(PushConfiguration response) {
				Logger.d(TAG, "queryPush().onSuccess()");
				
				// The language code is cleared before the response reaches the caller, so a query
				// never reports it.
				response.displayLanguageCode = null;
				
				callback.onCallback(response, null);
			}

			@Override
			public void onError(GamebaseException error) {
				Logger.w(TAG, "queryPush().onError()");
                Logger.w(TAG, error.toString());
				callback.onCallback(null, error);
			}
		});    	

    }
    
    /** 
     * 런칭 정보가 갱신되면 푸시 앱키를 업데이트한다.  
     */
    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo) {
    	
    	// Stores the app key registered under "push". It only reaches the adapter the next time
    	// initializePushSettings runs.
    	mTcPushAppKey = launchingInfo.getAppKey("push");
    	
	}
    
    //////////////////////////////////////////////////////////////////
    //
    // Push 조회 영역 끝
    //
    //////////////////////////////////////////////////////////////////
}
