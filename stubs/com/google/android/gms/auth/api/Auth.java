// Stand-in for Google Play services' Auth entry point: sign-in goes to a local stand-in screen,
// no Google service is reached.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.SignInStandInActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class Auth {

    /** Status code of a sign-in the user canceled. */
    private static final int SIGN_IN_CANCELLED = 12501;

    public static final Object GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";

    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    public static final class SignInApi {

        private SignInApi() {
        }

        /** An Intent for the stand-in sign-in screen, carrying the client's server client id. */
        public Intent getSignInIntent(GoogleApiClient client) {
            Intent intent = new Intent(client.getContext(), SignInStandInActivity.class);
            if (client.getSignInOptions() != null) {
                intent.putExtra(SignInStandInActivity.EXTRA_CLIENT_ID, client.getSignInOptions().getServerClientId());
            }
            return intent;
        }

        public PendingStatus signOut(GoogleApiClient client) {
            return new PendingStatus();
        }

        public PendingStatus revokeAccess(GoogleApiClient client) {
            return new PendingStatus();
        }

        /** The account the stand-in screen answered with; no account counts as a cancel. */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            GoogleSignInAccount account = SignInStandInActivity.accountFrom(data);
            if (account == null) {
                return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "Sign-in canceled"));
            }
            return new GoogleSignInResult(account, new Status(0, "Success"));
        }
    }

    /** A finished sign-out or revoke: the stand-in keeps no session, so both succeed at once. */
    public static final class PendingStatus {

        private PendingStatus() {
        }

        public void setResultCallback(ResultCallback<Status> callback) {
            callback.onResult(new Status(0, "Success"));
        }
    }
}
