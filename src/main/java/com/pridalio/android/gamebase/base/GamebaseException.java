/*
 * An SDK exception that carries a domain string and an int code alongside the usual message and
 * optional cause. It also holds a mutable map of extra values that factories such as
 * GamebaseError.newErrorByServerError fill after construction. toString prints all of these in a
 * single line.
 */
package com.pridalio.android.gamebase.base;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK error: a domain, a code and a message, with an optional cause and extra values.
 */
public class GamebaseException extends Exception {
    private final String domain;
    private final int code;
    /**
     * The map is created empty for each instance and only filled through putExtra and putExtras; a
     * later value for the same key replaces the earlier one.
     */
    private final Map<String, Object> extras = new HashMap<>();

    public GamebaseException(String domain, int code, String message) {
        super(message);
        this.domain = domain;
        this.code = code;
    }

    public GamebaseException(String domain, int code, String message, Throwable cause) {
        super(message, cause);
        this.domain = domain;
        this.code = code;
    }

    public String getDomain() {
        return domain;
    }

    public int getCode() {
        return code;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    public void putExtras(Map<String, Object> values) {
        // A null map is ignored, so callers can pass optional extras through without checking them
        // first.
        if (values != null) {
            extras.putAll(values);
        }
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("GamebaseException{domain=").append(domain)
                .append(", code=").append(code)
                .append(", message=").append(getMessage());
        // Empty extras and a null cause are left out, so a plain error prints only domain, code
        // and message.
        if (!extras.isEmpty()) {
            sb.append(", extras=").append(extras);
        }
        if (getCause() != null) {
            sb.append(", cause=").append(getCause());
        }
        return sb.append('}').toString();
    }
}
