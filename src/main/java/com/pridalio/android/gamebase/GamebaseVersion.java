package com.pridalio.android.gamebase;

/**
 * Gamebase SDK의 정보를 담고 있는 클래스
 */
public class GamebaseVersion {

    /**
     * SDK의 버전 정보("0.0.0" 형식)
     */
    public static final String SDK_VERSION = "2.3.0";

}
