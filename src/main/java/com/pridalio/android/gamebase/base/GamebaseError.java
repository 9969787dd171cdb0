/*
 * Turns numeric client error codes into GamebaseExceptions whose message is a fixed English text
 * chosen by the code. newError and newErrorWithAppendMessage build one exception with or without
 * extra detail text. newErrorByServerError first maps a game-server result code to a client code
 * with newClientErrorCode, then wraps the raw server error as the cause. The fixed texts live only
 * in newErrorMessage, so each factory produces the same wording for the same code.
 */
package com.pridalio.android.gamebase.base;

import java.util.Map;

/**
 * Builds GamebaseExceptions from client codes, and maps game-server result codes to client codes.
 */
public final class GamebaseError {
    private static final String SERVER_DOMAIN = "GamebaseServer";

    private GamebaseError() {
    }

    /**
     * The message depends only on the code; the domain is stored as given and never changes the
     * text.
     */
    public static GamebaseException newError(String domain, int code) {
        return new GamebaseException(domain, code, newErrorMessage(code));
    }

    public static GamebaseException newError(String domain, int code, Throwable cause) {
        return new GamebaseException(domain, code, newErrorMessage(code), cause);
    }

    public static GamebaseException newErrorWithAppendMessage(String domain, int code, String message) {
        return new GamebaseException(domain, code, appendMessage(code, message));
    }

    public static GamebaseException newErrorWithAppendMessage(String domain, int code, String message,
                                                              Throwable cause) {
        return new GamebaseException(domain, code, appendMessage(code, message), cause);
    }

    /**
     * Client error for a failed server reply; the server's code and message become the cause.
     */
    public static GamebaseException newErrorByServerError(String domain, String apiName, int resultCode,
                                                          String resultMessage, Map<String, Object> extras) {
        // The server's result code and message are kept unmapped in an inner exception under the
        // GamebaseServer domain, so callers can still read the raw values through getCause().
        GamebaseException serverError = new GamebaseException(SERVER_DOMAIN, resultCode,
                apiName + ": " + resultMessage);
        // For example, resultCode -4010301 with apiName "login" gives an inner exception
        // (GamebaseServer, -4010301, "login: " plus the server message) and an outer exception
        // with code 3302 and the text "The IdP account is already mapped to another member.".
        int clientCode = newClientErrorCode(resultCode, apiName);
        GamebaseException error = new GamebaseException(domain, clientCode, newErrorMessage(clientCode),
                serverError);
        // Extras are attached to the outer exception only, and null extras leave it with none.
        error.putExtras(extras);
        return error;
    }

    /**
     * Client code for a game-server result code (0 stays 0).
     */
    public static int newClientErrorCode(int serverResultCode, String apiName) {
        // Only the five listed negative codes get a specific client code, and 0 stays 0. Any other
        // result, such as -1, falls through to 8, whose text is "The server returned an error.".
        switch (serverResultCode) {
            case 0:
                return 0;
            case -4010205:
                return 7;
            case -4010301:
                return 3302;
            case -4010302:
                return 3303;
            case -4010401:
                return 3305;
            case -4010101:
                return 3101;
            default:
                return 8;
        }
    }

    /**
     * A code with no case, such as 6, yields "Unknown error (6)." instead of null, so every
     * exception built here carries a non-null message.
     */
    public static String newErrorMessage(int code) {
        switch (code) {
            case 0: return "Success.";
            case 1: return "The Gamebase SDK is not initialized.";
            case 2: return "The user is not logged in.";
            case 3: return "Invalid parameter.";
            case 4: return "Failed to parse JSON data.";
            case 5: return "The user denied the permission.";
            case 7: return "The user is banned.";
            case 8: return "The server returned an error.";
            case 9: return "Another IdP is already logged in; log out first.";
            case 10: return "The adapter for this feature is not included.";
            case 31: return "The web view was closed with a failure.";
            case 32: return "activeApp() was not called before initialize().";
            case 101: return "The socket request timed out.";
            case 110: return "Socket error.";
            case 3001: return "Login was cancelled.";
            case 3002: return "The authentication provider is not supported.";
            case 3009: return "The IdP reported an error.";
            case 3010: return "Another authentication request is in progress.";
            case 3101: return "The access token is invalid or expired.";
            case 3102: return "There is no saved access token.";
            case 3103: return "There is no last logged-in provider.";
            case 3201: return "The user is already logged in.";
            case 3202: return "There is no configuration for this authentication provider.";
            case 3302: return "The IdP account is already mapped to another member.";
            case 3303: return "This IdP is already mapped to the member.";
            case 3305: return "The transfer account is wrong or unknown.";
            case 3701: return "The game is not playable.";
            case 4001: return "The purchase module is not initialized.";
            case 4002: return "The user cancelled the purchase.";
            case 4003: return "Another purchase is in progress.";
            case 4004: return "Not enough cash.";
            case 4201: return "The in-app purchase service reported an error.";
            case 4999: return "There is no purchase adapter for this store.";
            default: return "Unknown error (" + code + ").";
        }
    }

    private static String appendMessage(int code, String message) {
        // A null or empty message keeps only the fixed text. Otherwise it is appended after one
        // space, so code 3 with "userId" gives "Invalid parameter. userId".
        return message == null || message.isEmpty() ? newErrorMessage(code) : newErrorMessage(code) + " " + message;
    }
}
