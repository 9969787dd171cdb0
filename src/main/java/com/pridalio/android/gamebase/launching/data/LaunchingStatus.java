package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

public class LaunchingStatus extends ValueObject {
    /**
     * Launching 서비스 성공
     */
    public static final int IN_SERVICE = 200;
    /**
     * Launching 서비스 성공, but 새로운 버전 존재.
     */
    public static final int RECOMMEND_UPDATE = 201;
    /**
     * Launching 서비스 성공, 테스트 클라이언트만 접속 가능
     */
    public static final int IN_SERVICE_BY_QA_WHITE_LIST = 202;
    /**
     * Launching 서비스 성공, 테스트 클라이언트만 접속 가능
     */
    public static final int IN_TEST = 203;
    /**
     * Launching 서비스 성공, 인앱 심사 상태. 우회로 실제 서비스 접속 가능
     */
    public static final int IN_REVIEW = 204;
    /**
     * Launching 서버 내부 오류
     */
    public static final int INTERNAL_SERVER_ERROR = 500;


    /**
     * 계정 블럭 처리
     */
    public static final int BLOCKED_USER = 301;
    /**
     * 서비스 종료
     */
    public static final int TERMINATED_SERVICE = 302;
    /**
     * 서비스 점검
     */
    public static final int INSPECTING_SERVICE = 303;
    /**
     * 전체 서비스 점검
     */
    public static final int INSPECTING_ALL_SERVICES = 304;
    /**
     * 강제 업데이트
     */
    public static final int REQUIRE_UPDATE = 300;


    /**
     * A fresh instance holds 0. Neither isPlayable() nor isInspectingService() accepts 0, and
     * LaunchingStatusPopup shows it as an unknown code.
     */
    int code;
    String message;

    LaunchingStatus() {
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Every code from 200 to 299 counts as playable, including codes with no constant here. For
     * example, 205 is playable while 300 and above are not.
     */
    public boolean isPlayable() {
        return ((code >= IN_SERVICE) && (code < 300));
    }

    public boolean isInspectingService() {
        switch (code) {
            case INSPECTING_SERVICE:
            case INSPECTING_ALL_SERVICES:
                return true;
            default:
                return false;
        }
    }

}
