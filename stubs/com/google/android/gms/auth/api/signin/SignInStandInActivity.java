// Stand-in for the Google sign-in screen: answers at once with a local account made from the client id.
// No Google service is reached.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SignInStandInActivity extends Activity {

    public static final String EXTRA_CLIENT_ID = "clientId";
    private static final String EXTRA_ACCOUNT_ID = "accountId";
    private static final String EXTRA_EMAIL = "email";
    private static final String EXTRA_DISPLAY_NAME = "displayName";
    private static final String EXTRA_GIVEN_NAME = "givenName";
    private static final String EXTRA_FAMILY_NAME = "familyName";
    private static final String EXTRA_ID_TOKEN = "idToken";
    private static final String EXTRA_SERVER_AUTH_CODE = "serverAuthCode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same client id always gives the same local account.
        String clientId = String.valueOf(getIntent().getStringExtra(EXTRA_CLIENT_ID));
        UUID uuid = UUID.nameUUIDFromBytes(clientId.getBytes(StandardCharsets.UTF_8));
        String id = "1" + (uuid.getMostSignificantBits() & Long.MAX_VALUE);
        Intent result = new Intent();
        result.putExtra(EXTRA_ACCOUNT_ID, id);
        result.putExtra(EXTRA_EMAIL, "player" + id + "@localhost");
        result.putExtra(EXTRA_DISPLAY_NAME, "Local Player");
        result.putExtra(EXTRA_GIVEN_NAME, "Local");
        result.putExtra(EXTRA_FAMILY_NAME, "Player");
        result.putExtra(EXTRA_ID_TOKEN, UUID.randomUUID().toString());
        // The game-server stand-in takes the authorization code as the IdP user id, so the same
        // account always maps to the same member.
        result.putExtra(EXTRA_SERVER_AUTH_CODE, id);
        setResult(RESULT_OK, result);
        finish();
    }

    /** The account in a sign-in answer, or null when it holds none. */
    public static GoogleSignInAccount accountFrom(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ACCOUNT_ID) == null) {
            return null;
        }
        return new GoogleSignInAccount(data.getStringExtra(EXTRA_ACCOUNT_ID), data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_GIVEN_NAME),
                data.getStringExtra(EXTRA_FAMILY_NAME), data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_SERVER_AUTH_CODE));
    }
}
