package com.pridalio.android.gamebase.auth.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.annotation.ShouldDeallocAfterUseIt;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;

/**
 * {@code Google} 계정 정보로 인증처리 하기 위한 Auth 플러그인 클래스입니다.
 */
public class AuthGoogle implements
        AuthProvider,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /** the tag of log */
    private static final String TAG = "AuthGoogle";
    /** the domain */
    private static final String DOMAIN = AuthGoogle.class.getCanonicalName();

    /** the request code of sign in */
    private static final int RC_SIGN_IN = 1000;
    /** request code for auto-managed resolve any connection errors */
    private static final int REQUEST_RESOLVE_ERROR = 1001;

    /** Operating state type */
    private enum OperatingState {
        /**
         * NONE means no operation is pending, so onConnected() does nothing.
         */
        NONE,
        LOGIN,
        LOGOUT,
        WITHDRAW,
    }

    /** operating state */
    private OperatingState mOperatingState;

    /** the activity which is provided from client */
    private Activity mActivity;

    /** the Google Api Client */
    private GoogleApiClient mGoogleApiClient;

    /** the credential */
    private AuthProviderCredential mCredential;

    /** the profile */
    private AuthGoogleProfile mProfile;

    /** the listener of login */
    @ShouldDeallocAfterUseIt
    private LoginCallback mLoginCallback;

    /** the name of provider */
    private String mProviderName;

    /**
     * Initialize API with the data from .json.
     * Base Class의 AuthManager를 통해 Plugin 초기화를 수행합니다. 사용자가 직접 호출할 필요는 없습니다.
     *
     * @param applicationContext the application {@code Context}
     * @param authProviderInfo the auth provider {@code Configuration}
     */
    @Override
    public void initialize(Context applicationContext, AuthProviderConfiguration authProviderInfo) {
        Logger.d(TAG, "initialize()");
        Validate.notNull(applicationContext, "applicationContext");
        Validate.notNull(authProviderInfo, "authProviderInfo");

        // Read only for logging.
        int google_play_services_version = applicationContext.getResources().getInteger(R.integer.google_play_services_version);

        Logger.d(TAG, "Auth Google Adapter Version: " + AuthAdapterVersion.BUILD);
        Logger.d(TAG, "Google Play Service Version: " + google_play_services_version);

        mProviderName = authProviderInfo.getProviderName();
        String clientId = authProviderInfo.getClientId();
        // A non-empty client id is required. The same id is passed for both the ID token and the
        // server auth code requests.
        Validate.notNullOrEmpty(clientId, "clientId");
        Logger.i(TAG, "clientId: " + clientId);

        // Build the sign-in options with the default sign-in, requesting an ID token
        // and a server auth code for the given client ID.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestServerAuthCode(clientId)
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(applicationContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Starts in NONE so a connection that completes before any request performs no operation.
        mOperatingState = OperatingState.NONE;
    }

    /**
     * login process.
     *
     * @param activity the activity which is provided from client
     * @param loginParam the parameter for login
     * @param loginCallback the callback for login
     */
    @Override
    public void login(Activity activity, @NonNull AuthProviderConfiguration loginParam, @Nullable LoginCallback loginCallback) {
        Logger.d(TAG, "login()");

        // Kept for startActivityForResult() and connection resolution. It is released by
        // onLoginSuccess, onLoginCancel and onLoginError.
        mActivity = activity;
        mLoginCallback = loginCallback;

        invokeSignInApiByState(OperatingState.LOGIN);
    }

    /**
     * logout process.
     *
     * @param activity the activity which is provided from client
     * @param logoutCallback the callback of logout
     */
    @Override
    public void logout(@NonNull Activity activity, @Nullable LogoutCallback logoutCallback) {
        Logger.d(TAG, "logout()");

        // Sign-out runs asynchronously, or only after a later connect when the client is offline.
        // The credential is cleared and success is reported before Google confirms the result.
        invokeSignInApiByState(OperatingState.LOGOUT);
        mCredential = null;
        mProfile = null;

        if (logoutCallback != null) {
            logoutCallback.onSuccess();
        }
    }

    /**
     * withdraw(unlink) process.
     *
     * @param activity the activity which is provided from client
     * @param withdrawCallback the callback of withdraw
     */
    @Override
    public void withdraw(@NonNull Activity activity, @Nullable WithdrawCallback withdrawCallback) {
        Logger.d(TAG, "withdraw()");

        // As with logout, success is reported before revokeAccess() finishes and whatever its
        // Status is.
        invokeSignInApiByState(OperatingState.WITHDRAW);
        mCredential = null;
        mProfile = null;

        if (withdrawCallback != null) {
            withdrawCallback.onSuccess();
        }
    }

    /**
     * 플러그인의 provider name을 반환합니다.
     *
     * @return providerName the name of provider
     */
    @Override
    public String getProviderName() {
        return mProviderName;
    }

    /**
     * 플러그인의 Access Token을 반환합니다.
     *
     * @return accessToken the access token
     */
    @Override
    public String getAccessToken() {
        // Null before the first successful login and after logout or withdraw.
        if (mCredential == null) {
            return null;
        }
        return mCredential.getAuthorizationCode();
    }

    /**
     * 플러그인의 User ID를 반환합니다.
     *
     * @return userId the user ID
     */
    @Override
    public String getUserId() {
        // Null before the first successful login and after logout or withdraw.
        if (mProfile == null) {
            return null;
        }
        return mProfile.getUserId();
    }

    /**
     * 플러그인의 Profile을 반환합니다.
     *
     * @return userProfile the profile
     */
    @Override
    public AuthProviderProfile getProfile() {
        return mProfile;
    }

    /**
     * Auth 연동 Plugin에 State에 따라 SignIn을 처리합니다.<br/>
     * 마지막 작업 상태를 저장하고, 연결되지 않은 상태이면 Connection을 시도합니다(연결 후 onConnected()에서 다시 호출됨).
     * 연결된 상태이면 작업 상태에 따라 signIn(), signOut(), revokeAccess()를 수행합니다.
     *
     * @param operatingState Auth 연동 Plugin 작업 상태
     */
    private void invokeSignInApiByState(OperatingState operatingState) {
        Logger.d(TAG, "invokeSignInApiByState(" + operatingState + ")");

        // The state is stored before connecting because onConnected() replays it. A call made
        // while a connection is still pending replaces the earlier request, so only the last one
        // runs.
        mOperatingState = operatingState;

        if (!isConnected()) {
            connect();
        } else {
            switch (operatingState) {
                case LOGIN:
                    signIn();
                    break;

                case LOGOUT:
                    signOut();
                    break;

                case WITHDRAW:
                    revokeAccess();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Google Api Client를 연결합니다.<br/>
     */
    private void connect() {
        Logger.d(TAG, "connect()");

        mGoogleApiClient.connect();
    }

    /**
     * Google Api Client의 연결 상태를 확인합니다.<br/>
     */
    private boolean isConnected() {
        return mGoogleApiClient.isConnected();
    }

    /**
     * 사용자가 Google Login을 시도할 수 있도록 intent를 실행합니다.<br/>
     */
    private void signIn() {
        Logger.d(TAG, "signIn()");

        // Connection Check
        if (isConnected()) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            // The host activity must forward onActivityResult() with RC_SIGN_IN for
            // handleSignInResult() to run.
            mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    /**
     * signOut() Google 계정의 연결을 해제합니다.
     */
    private void signOut() {
        Logger.d(TAG, "signOut()");

        // Connection Check
        if (isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    Logger.d(TAG, "signOut result(" + status.getStatusCode() + "): " + status.getStatusMessage());
                    // The state returns to NONE only when sign-out completes, not when it is
                    // requested.
                    mOperatingState = OperatingState.NONE;
                }
            });
        }
    }

    /**
     * Google 계정과의 Authentication을 해제합니다.
     */
    private void revokeAccess() {
        Logger.d(TAG, "revokeAccess()");

        // Connection Check
        if (isConnected()) {
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    Logger.d(TAG, "revokeAccess result(" + status.getStatusCode() + "): " + status.getStatusMessage());
                    // The state returns to NONE only when the revoke completes, not when it is
                    // requested.
                    mOperatingState = OperatingState.NONE;
                }
            });
        }
    }

    /**
     * Google login 완료 결과에 대한 처리를 수행합니다.<br/>
     * 로그인 결과 완료 시 Credential과 Profile 정보를 생성합니다.<br/>
     *
     * @param result the Google sign-in result
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Logger.d(TAG, "handleSignInResult: " + (result == null ? "null" : result.isSuccess()));

        // A null result is reported as a cancel, not an error.
        if (result == null) {
            onLoginCancel();
        } else if (result.isSuccess()) {
            Logger.v(TAG, "Signed in successfully.");

            GoogleSignInAccount acct = result.getSignInAccount();
            Validate.notNull(acct, "acct");
            String personName = acct.getDisplayName();
            String personGivenName = acct.getGivenName();
            String personFamilyName = acct.getFamilyName();
            String personEmail = acct.getEmail();
            String personId = acct.getId();
            Uri personPhoto = acct.getPhotoUrl();
            String idToken = acct.getIdToken();
            String serverAuthCode = acct.getServerAuthCode();

            Logger.i(TAG, "personName: " + personName);
            Logger.i(TAG, "personGivenName: " + personGivenName);
            Logger.i(TAG, "personFamilyName: " + personFamilyName);
            Logger.i(TAG, "personEmail: " + personEmail);
            Logger.i(TAG, "personId: " + personId);
            Logger.i(TAG, "personPhoto: " + personPhoto);
            // Tokens are secrets: log only whether they are present.
            Logger.i(TAG, "idToken: " + (idToken == null ? "null" : "<redacted>"));
            Logger.i(TAG, "serverAuthCode: " + (serverAuthCode == null ? "null" : "<redacted>"));

            // The server auth code becomes the credential, and getAccessToken() returns it.
            // Without it the login fails with error 3009 even though Google reported success.
            if (serverAuthCode == null) {
                Logger.w(TAG, "Google serverAuthCode is null");
                onLoginError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3009, "Google serverAuthCode is null"));
            } else {
                mCredential = new AuthProviderCredential(mProviderName, serverAuthCode);

                mProfile = new AuthGoogleProfile();
                mProfile.setDisplayName(personName);
                mProfile.setGivenName(personGivenName);
                mProfile.setFamilyName(personFamilyName);
                mProfile.setEmail(personEmail);
                mProfile.setUserId(personId);
                // The photo URL is optional; when it is absent, the profile's photo URL is left
                // unset.
                if (personPhoto != null) {
                    mProfile.setPhotoUrl(personPhoto.toString());
                }

                onLoginSuccess(mCredential, mProfile);
            }
        } else {
            // Sign-in failed.
            Logger.v(TAG, "Signed out.");

            int resultStatusCode = result.getStatus().getStatusCode();
            String resultStatusMessage = result.getStatus().getStatusMessage();

            Logger.v(TAG, "resultStatusCode: " + resultStatusCode);
            Logger.v(TAG, "resultStatusMessage: " + resultStatusMessage);

            // Status 12501 is reported as a cancel instead of an error. Every other failing status
            // is wrapped with its own code and message under error 3009.
            if (resultStatusCode == 12501) {
                // The user canceled.
                onLoginCancel();
            }
            else {
                GamebaseException exception = new GamebaseException(DOMAIN, result.getStatus().getStatusCode(), result.getStatus().getStatusMessage());
                onLoginError(GamebaseError.newError(DOMAIN, 3009, exception));
            }
        }

        // Reset after every outcome so a later onConnected() does not open the sign-in screen
        // again.
        mOperatingState = OperatingState.NONE;
    }

    /**
     * Auth 연동 Plugin의 onActivtyResult 연결 메소드. 유효성 체크 후 signInResult 진행.
     * @param requestCode the request code
     * @param resultCode the result code
     * @param data the data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", " + (data == null ? "null" : data.toString()) + ")");

        // The callback is nulled after the first success, cancel or error. Any later or unrelated
        // activity result is dropped, so each login is answered at most once.
        if (mLoginCallback == null) {
            Logger.d(TAG, "login callback is null. do not proceed further sign-in process.");
            return;
        }

        // A completed connection resolution connects again and resumes the login; a cancelled
        // one cancels it.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else if (requestCode == REQUEST_RESOLVE_ERROR) {
            if (resultCode == Activity.RESULT_OK) {
                invokeSignInApiByState(OperatingState.LOGIN);
            } else {
                onLoginCancel();
            }
        }
    }

    /**
     * onConnected() Auth 연동 Plugin과 Google server 간의 connection이 연결 되었을 때 마지막 작업 상태를 확인하어 해당 작업으로 수행하도록 한다.<br/>
     * Connection Callback 연결 메소드
     *
     * @param connectionHint the connect hint
     */
    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        Logger.d(TAG, "onConnected()");

        // Replays whatever operation was requested before the client connected. With NONE the
        // switch does nothing, so a reconnect after an operation has finished starts nothing.
        invokeSignInApiByState(mOperatingState);
    }

    /**
     * onConnectionSuspended() Auth 연동 Plugin과 Google server 간의 connection이 끊겼을 때 로그만 남긴다.<br/>
     * Connection Callback 연결 메소드
     *
     * @param cause the suspended cause
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Logger.d(TAG, "onConnectionSuspended()");
    }

    /**
     * onConnectionFailed() Auth 연동 Plugin과 Google server 간의 connection이 연결 실패하였을 때,
     * Auth 연동 Plugin 초기 상태로 반환한다.<br/>
     * Connection Callback 연결 메소드
     *
     * @param result the connection result
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Logger.d(TAG, "onConnectionFailed()");

        // The resolution needs the login's activity; without one the failure is handled below.
        if (result.hasResolution() && mActivity != null) {
            try {
                Logger.v(TAG, "Start resolution for result.");

                // To handle resolve any connection errors
                result.startResolutionForResult(mActivity, REQUEST_RESOLVE_ERROR);
            } catch (IntentSender.SendIntentException e) {
                Logger.v(TAG, "There was an error with the resolution intent. Try again.");

                // There was an error with the resolution intent. Try again.
                mGoogleApiClient.connect();
            }
        } else {
            // The Play services error dialog is shown only for a login, never for logout or
            // withdraw.
            if (mOperatingState == OperatingState.LOGIN) {
                Logger.v(TAG, "Show dialog using GoogleApiAvailability.getErrorDialog().");

                showErrorDialog(result.getErrorCode());
            }

            // The error goes to the login callback only while a login is still waiting. Logout and
            // withdraw failures are only logged.
            if (mLoginCallback != null) {
                GamebaseException exception = new GamebaseException(DOMAIN, result.getErrorCode(), result.getErrorMessage());
                onLoginError(GamebaseError.newError(DOMAIN, 3009, exception));
            }
        }

        // Clears the pending operation so a later successful connect does not replay it.
        mOperatingState = OperatingState.NONE;
    }

    /**
     * Google Play 서비스의 Connection Error 발생 시 error code에 대응되는 Error diaglog를 생성.<br/>
     *
     * @param errorCode Google Connection callback으로 반환되는 error code
     */
    private void showErrorDialog(int errorCode) {
        // mActivity is null outside an active login because every login outcome clears it.
        if (mActivity != null) {
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(mActivity, errorCode, REQUEST_RESOLVE_ERROR);
            // There is no dialog for an error that the user cannot resolve.
            if (errorDialog != null) {
                errorDialog.show();
            }
        }
    }

    /**
     * Google login 및 plugin 내부 처리까지 로그인 성공했을 경우 callback을 통해 성공을 알린다.<br/>
     * Listener Variable 및 Activity reference를 초기화 한다.
     * Parameter로 수신된 인증 정보를 인증 처리 완료 후 login listener에 제공.<br/>
     *
     * @param credential 사용자 인증을 위한 credential 정보
     * @param profile Google server를 통해 수신받은 사용자 profile 정보
     */
    private void onLoginSuccess(AuthProviderCredential credential, AuthProviderProfile profile) {
        if (mLoginCallback != null) {
            mLoginCallback.onSuccess(credential, profile);
            // The callback is used once and then dropped, so later results for the same login are
            // ignored.
            mLoginCallback = null;
        }
        mActivity = null;
    }

    /**
     * Google login 및 plugin 내부 처리까지 로그인을 취소한경우 callback을 통해 알린다.<br/>
     * Listener Variable 및 Activity reference를 초기화 한다.
     */
    private void onLoginCancel() {
        if (mLoginCallback != null) {
            mLoginCallback.onCancel();
            mLoginCallback = null;
        }
        mActivity = null;
    }

    /**
     * Plugin에서 Login 처리 시 error가 발생했을 경우 login listener에 에러 내용을 전달한다.<br/>
     * Listener Variable 및 Activity reference를 초기화 한다.
     *
     * @param error Google Adapter 내에서 처리 시 발생한 에러 정보
     */
    private void onLoginError(GamebaseException error) {
        if (mLoginCallback != null) {
            mLoginCallback.onError(error);
            mLoginCallback = null;
        }
        mActivity = null;
    }
}
