/*
 * Each setter stores its value under a fixed key in the map inherited from AuthProviderProfile,
 * and getUserId reads back the entry under "userId".
 */
package com.pridalio.android.gamebase.auth.google;

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

/**
 * The Google account's profile, kept in the profile's information map.
 */
public class AuthGoogleProfile extends AuthProviderProfile {

    public void setDisplayName(String displayName) {
        put("displayName", displayName);
    }

    public void setGivenName(String givenName) {
        put("givenName", givenName);
    }

    public void setFamilyName(String familyName) {
        put("familyName", familyName);
    }

    public void setEmail(String email) {
        put("email", email);
    }

    /**
     * The key must match the one getUserId reads, or the id is lost.
     */
    public void setUserId(String userId) {
        put("userId", userId);
    }

    public void setPhotoUrl(String photoUrl) {
        put("photoUrl", photoUrl);
    }

    @Override
    public String getUserId() {
        // The cast expects a String under "userId"; setUserId is the only setter here that writes
        // that key.
        return (String) get("userId");
    }
}
