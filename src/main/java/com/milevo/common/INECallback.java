package com.milevo.common;

/**
 * Answer of an in-app purchase call: the result and, on success, its data.
 */
public interface INECallback {
    void onCallback(INEResult result, Object data);
}
