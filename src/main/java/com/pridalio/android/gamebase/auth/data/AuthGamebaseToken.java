package com.pridalio.android.gamebase.auth.data;

import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.List;

/**
 * The part of an auth reply that is kept across restarts: the Gamebase token ("token") and the
 * member with its IdP mappings ("member").
 */
public class AuthGamebaseToken extends ValueObject {

    private Token token;
    private Member member;

    public AuthGamebaseToken() {
    }

    AuthGamebaseToken(@Nullable Token token, @Nullable Member member) {
        this.token = token;
        this.member = member;
    }

    @Nullable
    Token getToken() {
        return token;
    }

    @Nullable
    Member getMember() {
        return member;
    }

    @Nullable
    public String getUserId() {
        return member == null ? null : member.userId;
    }

    @Nullable
    public String getAccessToken() {
        return token == null ? null : token.accessToken;
    }

    @Nullable
    public String getSourceIdPCode() {
        return token == null ? null : token.sourceIdPCode;
    }

    static class Token {
        String sourceIdPCode;
        String accessToken;
    }

    static class Member {
        String userId;
        List<AuthMappingInfo> authList;
    }

    /**
     * One IdP account mapped to the member. authKey is the IdP's user id.
     */
    public static class AuthMappingInfo {
        private String idPCode;
        private String authKey;
        private long regDate;

        public String getIdPCode() {
            return idPCode;
        }
    }
}
