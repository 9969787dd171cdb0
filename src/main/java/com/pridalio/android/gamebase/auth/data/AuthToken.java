package com.pridalio.android.gamebase.auth.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.pridalio.android.gamebase.base.ValueObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An auth reply: the Gamebase token and member (kept as {@link AuthGamebaseToken}), plus the ban
 * info of a ban refusal and the forcing mapping ticket of a refused mapping.
 */
public class AuthToken extends ValueObject {

    private AuthGamebaseToken.Token token;
    private AuthGamebaseToken.Member member;
    private BanInfo ban;
    private JsonObject forcingMappingTicket;

    public AuthToken() {
    }

    @NonNull
    public AuthGamebaseToken getGamebaseToken() {
        return new AuthGamebaseToken(token, member);
    }

    public void setGamebaseToken(@Nullable AuthGamebaseToken gamebaseToken) {
        token = gamebaseToken == null ? null : gamebaseToken.getToken();
        member = gamebaseToken == null ? null : gamebaseToken.getMember();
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
    public List<AuthGamebaseToken.AuthMappingInfo> getAuthMappingList() {
        return member == null ? null : member.authList;
    }

    public void setAuthMappingList(@Nullable List<AuthGamebaseToken.AuthMappingInfo> authMappingList) {
        if (member == null) {
            member = new AuthGamebaseToken.Member();
        }
        member.authList = authMappingList;
    }

    /**
     * The IdP codes mapped to the member, e.g. ["guest", "google"].
     */
    @NonNull
    public List<String> getAuthMappingInfoKeyList() {
        List<String> keys = new ArrayList<>();
        List<AuthGamebaseToken.AuthMappingInfo> list = getAuthMappingList();
        if (list != null) {
            for (AuthGamebaseToken.AuthMappingInfo info : list) {
                keys.add(info.getIdPCode());
            }
        }
        return keys;
    }

    @Nullable
    public BanInfo getBanInfo() {
        return ban;
    }

    /**
     * The forcing mapping ticket as JSON text, or null when the reply has none.
     */
    @Nullable
    public String getAuthMappingTicket() {
        return forcingMappingTicket == null ? null : forcingMappingTicket.toString();
    }

    @Override
    public String toString() {
        // The access token is left out, as everywhere else in the logs.
        return "AuthToken{userId=" + getUserId()
                + ", sourceIdPCode=" + (token == null ? null : token.sourceIdPCode)
                + ", authMappingList=" + getAuthMappingInfoKeyList()
                + ", ban=" + (ban == null ? null : ban.toJsonString())
                + ", forcingMappingTicket=" + getAuthMappingTicket() + "}";
    }
}
