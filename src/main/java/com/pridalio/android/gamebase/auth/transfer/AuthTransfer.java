/*
 * Runs the account-transfer operations over the shared Gamebase web socket: querying or issuing
 * transfer info for a logged-in user, renewing that info, and moving an account onto an IdP login.
 * Each method builds a request carrying the serverApiVersion and appId fixed at construction,
 * sends it through mGamebaseWebSocket, and reports through the caller's listener. Each response
 * callback checks three cases in order: a transport exception is passed on unchanged, an
 * unsuccessful server reply becomes an error through AuthErrorManager, and a successful reply is
 * parsed from JSON, with parse failures wrapped as error code 4. Every onFail call here passes
 * null as its first argument.
 */
package com.pridalio.android.gamebase.auth.transfer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.AuthErrorManager;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.request.AskTransferAccountRequest;
import com.pridalio.android.gamebase.auth.request.IssueTransferAccountRequest;
import com.pridalio.android.gamebase.auth.request.RenewTransferAccountRequest;
import com.pridalio.android.gamebase.auth.request.TransferAccountWithIdPLoginRequest;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountFailInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.Map;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AuthTransfer implements Transferable {

    /**
     * Log tag shared by every Logger call in this class.
     */
    private static final String TAG = AuthTransfer.class.getSimpleName();

    /**
     * 계정 이전 실패 정보 Key
     */
    public static final String ERROR_KEY_FAIL_TRANSFER_ACCOUNT = "failTransferAccount";

    /**
     * Fully qualified class name, passed as the error domain to every GamebaseError and
     * AuthErrorManager call so errors point back to this class.
     */
    private static final String DOMAIN = AuthTransfer.class.getCanonicalName();

    /**
     * Transport for all four operations; it returns results asynchronously through
     * WebSocketRequestCallback.
     */
    private final GamebaseWebSocket mGamebaseWebSocket;
    /**
     * Copied into every request object built here, together with appId.
     */
    private final String serverApiVersion;

    /**
     * Only letters, digits and the listed symbols are allowed, and matches() requires the whole
     * string to fit; for example "abc!12" passes and "ab cd" fails on the space. Because the
     * quantifier is *, an empty string also passes.
     */
    public static final String REGEX_VALID_PASSWORD = "[a-zA-Z0-9\\!@#\\$%\\^&*()_\\+\\-\\=~]*";

    private final String appId;

    /**
     * Stores the three values without checks; each request later reads them.
     */
    public AuthTransfer(final GamebaseWebSocket gamebaseWebSocket, String serverApiVersion, final String appId) {
        this.mGamebaseWebSocket = gamebaseWebSocket;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
    }

    /**
     * 계정 이전 관련 정보를 조회
     */
    @Override
    public void queryTransferAccount(@NonNull String userId, @NonNull String accessToken,
            @NonNull final OnAskTransferAccount onAskTransferAccount) {

        Logger.d(TAG, "askTransferAccount()");

        // Combines the caller's credentials with the stored version and appId.
        AskTransferAccountRequest askTransferAccountRequest =
                new AskTransferAccountRequest(userId, accessToken, serverApiVersion, appId);

        // The callback may run after this method has returned, so the listener must stay valid
        // until it is called.
        mGamebaseWebSocket.request(askTransferAccountRequest, new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse webSocketResponse,
                    @Nullable GamebaseException webSocketException) {
                // Transport-level failure: the exception goes to the listener as it is and the
                // response is not read.
                if (webSocketException != null) {
                    Logger.d(TAG, "askTransferAccount failed(" + webSocketException.toString() + ").");
                    onAskTransferAccount.onFail(null, webSocketException);
                    return;
                }

                // The server replied but reported failure; the error is built from that reply
                // under the API name "getTransferAccount".
                if (!webSocketResponse.isSuccess()) {
                    Logger.v(TAG, "Request askTransferAccount failed ("
                            + webSocketResponse.getResponseData()
                            + ")");
                    GamebaseException exception = AuthErrorManager.newErrorByResponse(DOMAIN, "getTransferAccount",
                            webSocketResponse);
                    onAskTransferAccount.onFail(null, exception);
                    return;
                }

                // An exception thrown by onSuccess inside this try is also caught below and
                // reported through onFail.
                try {
                    // responseData.transfer => 계정정보
                    Map<String, Object> jsonTransferData = webSocketResponse.getTransfer();
                    // The transfer object is serialized back to a string because
                    // ValueObject.fromJson takes JSON text, not a Map.
                    String jsonStringTransferData = JsonUtil.toJSONString(jsonTransferData);
                    // Turns the transfer object from the reply into a TransferAccountInfo.
                    TransferAccountInfo transferAccountInfo =
                            ValueObject.fromJson(jsonStringTransferData, TransferAccountInfo.class);

                    onAskTransferAccount.onSuccess(transferAccountInfo);
                } catch (Exception e) {
                    Logger.e(TAG, "An exception occur when try to askTransferAccount : " + e.getMessage());
                    // Parse failures become error code 4 with the cause attached.
                    final GamebaseException unknownError = GamebaseError.newError(DOMAIN, 4, e);
                    onAskTransferAccount.onFail(null, unknownError);
                }
            }
        });
    }

    /**
     * 현재 계정에 대한 계정이전 코드 생성
     */
    @Override
    public void issueTransferAccount(@NonNull String userId, @NonNull String accessToken,
            @NonNull final OnIssueTransferAccount onIssueTransferAccount) {

        Logger.d(TAG, "issueTransferAccount()");

        // Same request shape as the query, but it asks the server to create a transfer code for
        // this account.
        IssueTransferAccountRequest issueTransferAccountRequest =
                new IssueTransferAccountRequest(userId, accessToken, serverApiVersion, appId);

        mGamebaseWebSocket.request(issueTransferAccountRequest, new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse webSocketResponse,
                    @Nullable GamebaseException webSocketException) {
                if (webSocketException != null) {
                    Logger.d(TAG, "issueTransferAccount failed(" + webSocketException.toString() + ").");
                    onIssueTransferAccount.onFail(null, webSocketException);
                    return;
                }

                // The error from the reply is labelled "issueTransferAccount" for
                // AuthErrorManager.
                if (!webSocketResponse.isSuccess()) {
                    Logger.v(TAG, "Request issueTransferAccount failed ("
                            + webSocketResponse.getResponseData()
                            + ")");
                    GamebaseException exception =
                            AuthErrorManager.newErrorByResponse(DOMAIN, "issueTransferAccount", webSocketResponse);
                    onIssueTransferAccount.onFail(null, exception);
                    return;
                }

                try {
                    // responseData.transfer => 계정정보
                    Map<String, Object> jsonTransferData = webSocketResponse.getTransfer();
                    // Same Map-to-JSON-text round trip as the query, because fromJson takes text.
                    String jsonStringTransferData = JsonUtil.toJSONString(jsonTransferData);
                    TransferAccountInfo transferAccountInfo =
                            ValueObject.fromJson(jsonStringTransferData, TransferAccountInfo.class);

                    onIssueTransferAccount.onSuccess(transferAccountInfo);
                } catch (Exception e) {
                    Logger.e(TAG, "An exception occur when try to issueTransferAccount : " + e.getMessage());
                    // As in the query, a parse failure or an exception from onSuccess is reported
                    // as code 4.
                    final GamebaseException unknownError = GamebaseError.newError(DOMAIN, 4, e);
                    onIssueTransferAccount.onFail(null, unknownError);
                }
            }
        });
    }

    /**
     * 계정이전 정보를 갱신하는 요청
     */
    @Override
    public void renewTransferAccount(String userId, String accessToken,
            TransferAccountRenewConfiguration transferAccountRenewConfiguration,
            final OnRenewTransferAccount onRenewTransferAccount) {

        // These values are read before validation, so transferAccountRenewConfiguration must not
        // be null.
        RenewalModeType renewalModeType = transferAccountRenewConfiguration.getRenewalModeType();
        RenewalTargetType renewalTargetType = transferAccountRenewConfiguration.getRenewalTargetType();
        String accountId = transferAccountRenewConfiguration.getAccountId();
        String accoutPassword = transferAccountRenewConfiguration.getAccoutPassword();

        Logger.d(TAG, "renewTransferAccount()");

        // Validation runs before any network call; on failure, onFail is called right away in the
        // calling thread with code 3 and no request is sent.
        if (isValidTransferAccountRenewConfiguration(transferAccountRenewConfiguration) == false) {
            onRenewTransferAccount.onFail(null,
                    GamebaseError.newErrorWithAppendMessage(DOMAIN, 3,
                            "The Account Password should be alphabet or number or one of the !@#$%^&*()_+-=."));
            return;
        }

        // Unlike the other requests, this one also carries the renewal mode, target, account id
        // and password.
        RenewTransferAccountRequest renewTransferAccountRequest =
                new RenewTransferAccountRequest(userId, accessToken, renewalModeType, renewalTargetType, accountId,
                        accoutPassword, serverApiVersion, appId);

        mGamebaseWebSocket.request(renewTransferAccountRequest, new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse webSocketResponse,
                    @Nullable GamebaseException webSocketException) {
                if (webSocketException != null) {
                    Logger.d(TAG, "renewTransferAccount failed(" + webSocketException.toString() + ").");
                    onRenewTransferAccount.onFail(null, webSocketException);
                    return;
                }

                if (!webSocketResponse.isSuccess()) {
                    Logger.v(TAG, "renewTransferAccount failed."
                            + "(" + webSocketResponse.getResponseData() + ").");
                    // Failure replies are labelled "renewTransferAccount" for AuthErrorManager.
                    GamebaseException exception = AuthErrorManager.newErrorByResponse(DOMAIN, "renewTransferAccount",
                            webSocketResponse);
                    onRenewTransferAccount.onFail(null, exception);
                    return;
                }

                try {
                    // The renewed info is parsed from the transfer object, as in the query.
                    Map<String, Object> jsonTransferData = webSocketResponse.getTransfer();
                    String jsonStringTransferData = JsonUtil.toJSONString(jsonTransferData);
                    final TransferAccountInfo transferAccountInfo =
                            ValueObject.fromJson(jsonStringTransferData, TransferAccountInfo.class);

                    onRenewTransferAccount.onSuccess(transferAccountInfo);
                } catch (Exception e) {
                    Logger.e(TAG, "An exception occurred from renewTransferAccount : " + e.getMessage());
                    final GamebaseException unknownError = GamebaseError.newError(DOMAIN, 4, e);
                    onRenewTransferAccount.onFail(null, unknownError);
                }
            }
        });
    }

    /**
     * 선택한 IdP 로그인 정보를 이용하여 계정을 이전하기 위해 기존 계정과 IdP 인증 정보를 넘김
     */
    @Override
    public void transferAccountWithIdPLogin(String accountId, String accountPassword,
            AuthProviderConfiguration authProviderConfiguration, AuthProviderCredential authProviderCredential,
            final OnTransferAccountWithIdPLogin onTransferAccountWithIdPLogin) {

        Logger.d(TAG, "requestTransferAccountWithIdpLogin()");

        // No local password check here, unlike the renew path; both account fields and the IdP
        // details go to the server.
        TransferAccountWithIdPLoginRequest transferAccountWithIdPLoginRequest =
                new TransferAccountWithIdPLoginRequest(accountId, accountPassword, authProviderConfiguration,
                        authProviderCredential, serverApiVersion, appId);

        mGamebaseWebSocket.request(transferAccountWithIdPLoginRequest, new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse webSocketResponse,
                    @Nullable GamebaseException webSocketException) {
                if (webSocketException != null) {
                    Logger.d(TAG, "requestTransferAccountWithIdpLogin failed(" + webSocketException.toString() + ").");
                    onTransferAccountWithIdPLogin.onFail(null, webSocketException);
                    return;
                }

                // Set transfer account failure information
                if (!webSocketResponse.isSuccess()) {
                    Logger.v(TAG, "requestTransferAccountWithIdpLogin failed."
                            + "(" + webSocketResponse.getResponseData() + ").");
                    // The error is created before the failure details are parsed, so they can be
                    // attached to it as an extra.
                    GamebaseException exception = AuthErrorManager.newErrorByResponse(DOMAIN, "transferAccountWithIdPLogin",
                            webSocketResponse);
                    // Any failure while parsing the details is only logged, so the server error
                    // still reaches onFail, just without the extra.
                    try {
                        if (webSocketResponse.getFailTransferAccount() != null) {
                            Map<String, Object> jsonData = webSocketResponse.getFailTransferAccount();
                            // The null check above guarantees jsonData is present.
                            String jsonString = JsonUtil.toJSONString(jsonData);
                            TransferAccountFailInfo failTransferAccountInfo =
                                    ValueObject.fromJson(jsonString, TransferAccountFailInfo.class);
                            // Callers read the parsed details from the exception using
                            // ERROR_KEY_FAIL_TRANSFER_ACCOUNT.
                            exception.putExtra(ERROR_KEY_FAIL_TRANSFER_ACCOUNT, failTransferAccountInfo);
                            Logger.d(TAG, failTransferAccountInfo.toString());
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, "Exception occur when parsing requestTransferAccountWithIdpLogin field("
                                + e.getMessage() + ")");
                    }
                    onTransferAccountWithIdPLogin.onFail(null, exception);
                    return;
                }

                try {
                    // On success the whole response data becomes an AuthToken, not the transfer
                    // sub-object used by the other operations.
                    AuthToken authToken = ValueObject.fromJson(webSocketResponse.getResponseData(), AuthToken.class);
                    onTransferAccountWithIdPLogin.onSuccess(authToken);
                } catch (Exception e) {
                    Logger.e(TAG, "An exception occurred from requestTransferAccountWithIdpLogin : " + e.getMessage());
                    final GamebaseException unknownError = GamebaseError.newError(DOMAIN, 4, e);
                    onTransferAccountWithIdPLogin.onFail(null, unknownError);
                }
            }
        });
    }

    /**
     * Decides whether a renew configuration may be sent by checking its password.
     */
    public boolean isValidTransferAccountRenewConfiguration(
            TransferAccountRenewConfiguration transferAccountRenewConfiguration) {
        // Only AUTO mode with a null password skips the pattern check. For example, AUTO with null
        // gives true, AUTO with "a b" gives false, and any other mode with null reaches the
        // matcher below.
        if (transferAccountRenewConfiguration.getAccoutPassword() == null &&
                transferAccountRenewConfiguration.getRenewalModeType() == RenewalModeType.AUTO) {
            return true;
        }

        return isValidRenewTransferAccountPassword(transferAccountRenewConfiguration.getAccoutPassword());
    }

    /**
     * A null str throws NullPointerException from Pattern.matcher, so null can pass only through
     * the AUTO shortcut above.
     */
    public boolean isValidRenewTransferAccountPassword(String str) {
        // The pattern is compiled again on each call.
        Pattern ps = Pattern.compile(REGEX_VALID_PASSWORD);
        Matcher ms = ps.matcher(str);
        return ms.matches();
    }
}
