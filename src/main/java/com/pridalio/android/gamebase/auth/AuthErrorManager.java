/*
 * Turns a failed authentication response from the websocket layer into a chain of
 * GamebaseExceptions. newErrorByResponse wraps the server's code and message in a provider-level
 * exception. When the trace error's throwPoint names the gbId domain, makeGbIdError nests gbId and
 * IdP detail exceptions beneath it by splitting the trace's resultMessage with the parse helpers.
 * The outermost exception carries a client code derived from the server code and the auth domain,
 * plus the transaction id as an extra.
 */
package com.pridalio.android.gamebase.auth;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.HashMap;
import java.util.Map;

public final class AuthErrorManager {

    public static final String ERROR_DOMAIN_GBID = "gbId";
    public static final String ERROR_KEY_GBID = "gbId";

    public static GamebaseException newErrorByResponse(
            String responseDomain, String authDomain, WebSocketResponse response) {
        Map<String, Object> traceError = response.getTraceError();

        int errorCode = response.getResultCode();
        String errorMessage = response.getResultMessage();
        String providerName = (String) traceError.get("productId");
        String tcid = response.getTransactionId();
        String throwPoint = (String) traceError.get("throwPoint");

        GamebaseException exception;
        // Any failure while building the gbId chain falls back to a flat provider exception. For
        // example, a missing resultCode makes the cast in makeGbIdError throw in both its try and
        // its catch, and this catch then builds the flat exception.
        try {
            if (throwPoint != null && throwPoint.equalsIgnoreCase(ERROR_DOMAIN_GBID)) {
                exception = makeGbIdError(providerName, errorCode, errorMessage, traceError);
            } else {
                exception = new GamebaseException(providerName, errorCode, errorMessage);
            }
        } catch (Exception e) {
            exception = new GamebaseException(providerName, errorCode, errorMessage);
        }

        Map<String, Object> info = new HashMap<>();
        info.put("transactionId", tcid);

        // The caller-facing code and message come from GamebaseError, while the server's own code
        // survives only in the wrapped cause.
        int clientErrorCode = GamebaseError.newClientErrorCode(errorCode, authDomain);
        String clientErrorMessage = GamebaseError.newErrorMessage(clientErrorCode);
        GamebaseException newException = new GamebaseException(responseDomain,
                clientErrorCode, clientErrorMessage, exception);

        newException.putExtras(info);

        return newException;
    }

    private static GamebaseException makeGbIdError(String providerName, int errorCode,
                                                   String errorMessage, Map<String, Object> traceError) {
        GamebaseException exception;
        // Builds three levels: the provider exception, a gbId exception with the trace's
        // resultCode, and an IdP exception with code -1. For example, "Login failed :: google =
        // token expired" gives the gbId message "Login failed", the IdP domain "google" and the
        // IdP message "token expired".
        try {
            String resultMessage = (String) traceError.get("resultMessage");
            int resultCode = (int) traceError.get("resultCode");
            String message = parseGbIdErrorMessage(resultMessage);
            String idpName = parseGbIdDetailErrorDomain(resultMessage);
            String idpResultMessage = parseGbIdDetailErrorMessage(resultMessage);
            GamebaseException idpException =
                    new GamebaseException(idpName, -1, idpResultMessage, new Throwable());
            GamebaseException gbIdException =
                    new GamebaseException(ERROR_DOMAIN_GBID, resultCode, message, idpException);
            exception = new GamebaseException(providerName, errorCode, errorMessage, gbIdException);
        } catch (Exception e) {
            String resultMessage = (String) traceError.get("resultMessage");
            int resultCode = (int) traceError.get("resultCode");
            GamebaseException gbIdException =
                    new GamebaseException(ERROR_DOMAIN_GBID, resultCode, resultMessage);
            exception = new GamebaseException(providerName, errorCode, errorMessage, gbIdException);
        }

        return exception;
    }

    private static String parseGbIdErrorMessage(String message) throws InvalidGbIdErrorFormatException {
        // Limit 2 keeps any later "::" inside the tail; a message without "::" yields one element
        // and the format exception.
        String[] splitArray = message.split("::", 2);

        if (splitArray != null && splitArray.length < 2) {
            throw new InvalidGbIdErrorFormatException();
        }

        return splitArray[0].trim();
    }

    private static String parseGbIdDetailErrorDomain(String message) {
        String[] splitArray = message.split("::", 2);

        if (splitArray != null && splitArray.length < 2) {
            throw new InvalidGbIdErrorFormatException();
        }

        // The tail is split on its first "=", and the trimmed left side is the IdP domain.
        splitArray = splitArray[1].split("=", 2);
        if (splitArray != null && splitArray.length < 2) {
            throw new InvalidGbIdErrorFormatException();
        }

        return splitArray[0].trim();
    }

    private static String parseGbIdDetailErrorMessage(String message) {
        String[] splitArray = message.split("::", 2);

        if (splitArray != null && splitArray.length < 2) {
            throw new InvalidGbIdErrorFormatException();
        }

        splitArray = splitArray[1].split("=", 2);
        if (splitArray != null && splitArray.length < 2) {
            throw new InvalidGbIdErrorFormatException();
        }

        // Right side of the first "=", so the detail text may itself contain "=".
        return splitArray[1].trim();
    }

    /**
     * Unchecked, so the parse helpers throw it without declaring it and makeGbIdError's generic
     * catch handles it.
     */
    private static class InvalidErrorFormatException extends RuntimeException {
    }

    private static class InvalidGbIdErrorFormatException extends InvalidErrorFormatException {
    }
}
