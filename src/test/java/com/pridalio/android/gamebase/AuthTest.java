/*
 * Drives Gamebase's public auth API end to end under Robolectric. Each test initializes, makes
 * calls through Result callbacks, awaits them, and checks both the callback data and the SDK's own
 * getters. The server object's records show which payloads were sent, and its ban method sets up
 * server-side state. The helpers at the bottom log out before a credential login, read one part of
 * the last payload recorded for an API id, and compare the mapping list ignoring order. Refusals
 * are checked by their error codes: 2, 3, 7, 3102, 3202, 3302 and 3305.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountFailInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Gamebase's auth calls on the game-server stand-in. Members made from credential maps get IdP
 * accounts of their own, so the methods do not depend on each other's state.
 */
public class AuthTest extends GamebaseTestCase {

    /**
     * After the first login, the getters must agree with the returned token, and "guest" must be
     * recorded as the last provider so the resumed login below can use it.
     */
    @Test
    public void guestLoginIsResumedByTokenLoginAfterRestart() {
        initialize();
        AuthToken token = login("guest");
        String userId = token.getUserId();
        assertFalse(TextUtils.isEmpty(userId));
        assertEquals(userId, Gamebase.getUserID());
        assertEquals(token.getAccessToken(), Gamebase.getAccessToken());
        assertEquals("guest", Gamebase.getLastLoggedInProvider());

        initialize(); // as after a restart: the session comes back from the stored token only
        Result<AuthToken> resumed = new Result<>();
        Gamebase.loginForLastLoggedInProvider(activity, resumed);
        // The resumed login must give back the same user id, not create a new guest member.
        assertEquals(userId, await(resumed).require().getUserId());
        assertEquals(userId, Gamebase.getUserID());
    }

    @Test
    public void additionalInfoIsSentAsExtraParams() {
        initialize();
        // Starts logged out, so the login below is the one whose idPLogin payload is read.
        logoutIfLoggedIn();
        Map<String, Object> info = new HashMap<>();
        info.put("channel", "test-channel");
        Result<AuthToken> login = new Result<>();
        Gamebase.login(activity, "guest", info, login);
        await(login).require();
        // The info map must arrive under idPInfo.extraParams of the newest idPLogin record.
        assertEquals("test-channel", lastPayload("idPLogin", "idPInfo").getAsJsonObject("extraParams")
                .get("channel").getAsString());

        Result<AuthToken> resumed = new Result<>();
        Gamebase.loginForLastLoggedInProvider(activity, resumed);
        await(resumed).require();
        // The token login sends the same extraParams without being given the map again, so the SDK
        // must have kept it from the first login.
        assertEquals("test-channel", lastPayload("tokenLogin", "tokenInfo").getAsJsonObject("extraParams")
                .get("channel").getAsString());
    }

    @Test
    public void googleLoginGoesThroughTheSignInScreen() {
        initialize();
        AuthToken token = login("google");
        assertEquals("google", Gamebase.getLastLoggedInProvider());
        // A google login alone must already add the mapping and expose the IdP user id, both
        // directly and through the profile.
        assertTrue(Gamebase.getAuthMappingList().contains("google"));
        String googleId = Gamebase.getAuthProviderUserID("google");
        assertNotNull(googleId);
        assertEquals(googleId, Gamebase.getAuthProviderProfile("google").getUserId());
        // The sign-in screen's server auth code is the credential the server got.
        assertEquals(Gamebase.getAuthProviderAccessToken("google"),
                lastPayload("idPLogin", "idPInfo").get("authorizationCode").getAsString());
        assertEquals(token.getUserId(), Gamebase.getUserID());
    }

    @Test
    public void credentialMapLogsInWithTheGivenIdPToken() {
        initialize();
        // A random token gives each run its own IdP account, so the member is new and does not
        // depend on other tests.
        String idPToken = "cred-" + UUID.randomUUID();
        AuthToken token = await(credentialLogin("google", idPToken)).require();
        assertEquals(token.getUserId(), Gamebase.getUserID());
        assertEquals("google", Gamebase.getLastLoggedInProvider());
        // The access_token from the credential map must reach the server unchanged as
        // idPInfo.accessToken.
        assertEquals(idPToken, lastPayload("idPLogin", "idPInfo").get("accessToken").getAsString());

        logoutIfLoggedIn();
        // An unknown provider name is refused with 3202.
        assertEquals(3202, await(credentialLogin("nosuchidp", idPToken)).error.getCode());
    }

    @Test
    public void mappingIsAddedRefusedForcedAndRemoved() {
        initialize();
        String googleOwner = login("google").getUserId(); // the sign-in screen's account now has a member
        // credentialLogin logs the google member out first, so addMapping below runs for this
        // guest member.
        String userId = await(credentialLogin("guest", "GAMEBASE" + UUID.randomUUID())).require().getUserId();
        assertNotEquals(googleOwner, userId);

        Result<AuthToken> refused = new Result<>();
        Gamebase.addMapping(activity, "google", refused);
        GamebaseException error = await(refused).error;
        // The google account already belongs to googleOwner, so plain addMapping is refused with
        // 3302. The error's forcingMappingTicket extra carries JSON text naming that owner.
        assertEquals(3302, error.getCode());
        JsonObject ticket = JsonParser.parseString((String) error.getExtra("forcingMappingTicket")).getAsJsonObject();
        assertEquals(googleOwner, ticket.get("mappedUserId").getAsString());

        Result<AuthToken> forced = new Result<>();
        // The ticket's forcingMappingKey lets addMappingForcibly take the google account over. The
        // current member stays logged in and now has both providers.
        Gamebase.addMappingForcibly(activity, "google", ticket.get("forcingMappingKey").getAsString(), forced);
        assertEquals(userId, await(forced).require().getUserId());
        assertEquals(userId, Gamebase.getUserID());
        assertMappings("guest", "google");

        Result<Void> removed = new Result<>();
        // Removing google and then adding it again shows that plain addMapping succeeds once the
        // account is free.
        Gamebase.removeMapping(activity, "google", removed);
        await(removed).require();
        assertMappings("guest");

        Result<AuthToken> added = new Result<>();
        Gamebase.addMapping(activity, "google", added);
        await(added).require();
        assertMappings("guest", "google");
    }

    @Test
    public void logoutClearsTheSession() {
        initialize();
        login("guest");
        Result<Void> logout = new Result<>();
        Gamebase.logout(activity, logout);
        await(logout).require();
        assertTrue(TextUtils.isEmpty(Gamebase.getUserID()));
        assertTrue(TextUtils.isEmpty(Gamebase.getAccessToken()));

        Result<AuthToken> resumed = new Result<>();
        Gamebase.loginForLastLoggedInProvider(activity, resumed);
        // After logout, loginForLastLoggedInProvider has nothing to resume, and it fails with 3102
        // instead of restoring the member.
        assertEquals(3102, await(resumed).error.getCode());

        Result<AuthToken> mapping = new Result<>();
        Gamebase.addMapping(activity, "google", mapping);
        // Mapping needs a logged-in member. Without one it fails with code 2.
        assertEquals(2, await(mapping).error.getCode());
    }

    @Test
    public void withdrawnGuestComesBackAsANewMember() {
        initialize();
        String userId = login("guest").getUserId();
        Result<Void> withdraw = new Result<>();
        Gamebase.withdraw(activity, withdraw);
        await(withdraw).require();
        assertTrue(TextUtils.isEmpty(Gamebase.getUserID()));

        // The next guest login on this device does not get the withdrawn member back; it gets a
        // different id.
        String newUserId = login("guest").getUserId();
        assertFalse(TextUtils.isEmpty(newUserId));
        assertNotEquals(userId, newUserId);
    }

    @Test
    public void transferAccountMovesTheMemberToAnotherDevice() {
        initialize();
        // The issuing member's only IdP account is its own, so this device's guest belongs to someone else.
        String userId = await(credentialLogin("google", "transfer-" + UUID.randomUUID())).require().getUserId();

        Result<TransferAccountInfo> issued = new Result<>();
        // Issue and query must agree on the account id, and that id stays the same through both
        // renewals below.
        Gamebase.issueTransferAccount(issued);
        String id = await(issued).require().getAccount().getId();
        Result<TransferAccountInfo> queried = new Result<>();
        Gamebase.queryTransferAccount(queried);
        assertEquals(id, await(queried).require().getAccount().getId());

        Result<TransferAccountInfo> auto = new Result<>();
        // Auto renewal of the PASSWORD target lets the server pick a new password, which must
        // differ from the issued one while the id is kept.
        Gamebase.renewTransferAccount(
                TransferAccountRenewConfiguration.newAutoRenewConfiguration(RenewalTargetType.PASSWORD), auto);
        assertNotEquals(issued.data.getAccount().getPassword(), await(auto).require().getAccount().getPassword());
        assertEquals(id, auto.data.getAccount().getId());
        Result<TransferAccountInfo> renewed = new Result<>();
        Gamebase.renewTransferAccount(TransferAccountRenewConfiguration.newManualRenewConfiguration("s3cret!"), renewed);
        assertEquals("s3cret!", await(renewed).require().getAccount().getPassword());
        Result<TransferAccountInfo> badChars = new Result<>();
        // "no space" contains a space and is rejected with code 3. "s3cret!" stays the password
        // that the transfer below succeeds with.
        Gamebase.renewTransferAccount(TransferAccountRenewConfiguration.newManualRenewConfiguration("no space"), badChars);
        assertEquals(3, await(badChars).error.getCode());

        // The transfer runs while logged out, as it would on a new device.
        logoutIfLoggedIn();
        Result<AuthToken> wrong = new Result<>();
        Gamebase.transferAccountWithIdPLogin(id, "wrong", wrong);
        assertEquals(3305, await(wrong).error.getCode());
        // A wrong password gives 3305, with the failure count in the failTransferAccount extra.
        // This is the first failure, so the count is 1.
        TransferAccountFailInfo fail = (TransferAccountFailInfo) wrong.error.getExtra("failTransferAccount");
        assertEquals(1, fail.getFailCount());

        Result<AuthToken> moved = new Result<>();
        // With the right password the device logs in as the issuing member. The last provider is
        // recorded as guest, not as the google provider the member was created with.
        Gamebase.transferAccountWithIdPLogin(id, "s3cret!", moved);
        assertEquals(userId, await(moved).require().getUserId());
        assertEquals(userId, Gamebase.getUserID());
        assertEquals("guest", Gamebase.getLastLoggedInProvider());
    }

    @Test
    public void bannedMemberGetsErrorSevenAndBanInfo() {
        initialize();
        String guestToken = "GAMEBASE" + UUID.randomUUID();
        // Creates the member, logs it out and bans it, so the login below is the first attempt
        // after the ban.
        String userId = bannedMember(guestToken);

        Result<AuthToken> login = credentialLogin("guest", guestToken);
        // The ban answer is error 7 and no session starts. The ban details are kept and readable
        // from both getBanInfo and getAuthBanInfo.
        assertEquals(7, await(login).error.getCode());
        assertTrue(TextUtils.isEmpty(Gamebase.getUserID()));
        BanInfo ban = Gamebase.getBanInfo();
        assertEquals(userId, ban.userId);
        assertEquals("TEMPORARY", ban.banType);
        assertEquals("cheating", ban.message);
        assertEquals("support@127.0.0.1", ban.csInfo);
        assertEquals(userId, Gamebase.getAuthBanInfo().userId);
    }

    @Test
    public void banPopupHoldsTheAnswerUntilClosedAndShowsTheDetailPage() {
        // With popups enabled, the ban answer is held back while the popup is on screen.
        initialize(configuration().enablePopup(true));
        String guestToken = "GAMEBASE" + UUID.randomUUID();
        bannedMember(guestToken);

        Result<AuthToken> login = credentialLogin("guest", guestToken);
        // Runs the main looper until the dialog exists. login.done still being false shows that
        // the callback waits for the popup.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(login.done);

        // The positive button opens the detail page, a WebViewActivity started for result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), detail.intent.getComponent().getClassName());
        // Resetting before the result arrives makes the next latest dialog the one shown again
        // after the page closes, not the first popup.
        ShadowAlertDialog.reset();
        // Cancelling the detail page brings the popup back instead of answering the login.
        shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_CANCELED, null);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(login.done);

        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        // Only the negative button closes the popup and releases the held error 7.
        popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(7, await(login).error.getCode());
    }

    /** Makes a guest member with the given IdP token, logs it out and bans it for an hour. */
    private String bannedMember(String guestToken) {
        String userId = await(credentialLogin("guest", guestToken)).require().getUserId();
        logoutIfLoggedIn();
        // The ban ends 3600000 ms, one hour, after now, so it stays in force for the whole test.
        server.ban(userId, "TEMPORARY", System.currentTimeMillis() + 3600000L, "cheating");
        return userId;
    }

    private Result<AuthToken> credentialLogin(String providerName, String accessToken) {
        // Logging out first means the credential map always starts a new login. The Result is
        // returned without awaiting it, so callers can check it before it completes.
        logoutIfLoggedIn();
        Map<String, Object> credential = new HashMap<>();
        credential.put("provider_name", providerName);
        credential.put("access_token", accessToken);
        Result<AuthToken> result = new Result<>();
        Gamebase.login(activity, credential, result);
        return result;
    }

    private void logoutIfLoggedIn() {
        // An empty user id counts as no session. Otherwise logout is awaited and must succeed
        // before the caller goes on.
        if (!TextUtils.isEmpty(Gamebase.getUserID())) {
            Result<Void> logout = new Result<>();
            Gamebase.logout(activity, logout);
            await(logout).require();
        }
    }

    private static JsonObject lastPayload(String apiId, String part) {
        // Takes the newest record the server kept for the API id. For example,
        // lastPayload("idPLogin", "idPInfo") gives payload.idPInfo of the latest idPLogin.
        List<JsonObject> records = server.records(apiId);
        return records.get(records.size() - 1).getAsJsonObject("payload").getAsJsonObject(part);
    }

    private static void assertMappings(String... providers) {
        List<String> list = Gamebase.getAuthMappingList();
        // Size and containment are checked instead of equality, so order does not matter but an
        // extra provider fails. The list's text is the failure message.
        assertEquals(list.toString(), providers.length, list.size());
        assertTrue(list.toString(), list.containsAll(Arrays.asList(providers)));
    }
}
