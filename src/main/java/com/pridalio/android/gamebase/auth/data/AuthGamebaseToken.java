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

    static class Token {
        String sourceIdPCode;
        String accessToken;
    }

    static class Member {
        String userId;
        List<AuthMappingInfo> authList;
    }

    /**
     * One IdP account mapped to the member.
     */
    public static class AuthMappingInfo {
        private String idPCode;

        public String getIdPCode() {
            return idPCode;
        }
    }
}
