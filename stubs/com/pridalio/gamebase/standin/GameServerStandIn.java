// Stand-in for the game server (launching, gateway, presence) that the SDK reaches over its WebSocket.
// The real server is not rebuilt: this one keeps members, IdP mappings, tokens, transfer accounts and bans in memory.
package com.pridalio.gamebase.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Game-server stand-in on ws://127.0.0.1:{port}/lh. Every answer is computed from the request and the state
 * kept here. Frames: see WebSocketClient (request) and WebSocketResponse (reply).
 */
public class GameServerStandIn {
    private static final String TAG = "GameServerStandIn";
    private static final Logger LOG = Logger.getLogger(TAG);
    public static final int DEFAULT_PORT = 17443;
    private static final String LAUNCHING_PROPERTY = "gamebase.standin.launching";

    private static final int BAD_REQUEST = -4000001;
    private static final int INVALID_TOKEN = -4010101;
    private static final int BANNED = -4010205;
    private static final int MAPPED_TO_OTHER = -4010301;
    private static final int ALREADY_MAPPED = -4010302;
    private static final int INVALID_FORCING_KEY = -4010303;
    private static final int NOT_MAPPED = -4010304;
    private static final int LAST_MAPPING = -4010305;
    private static final int WRONG_TRANSFER_ACCOUNT = -4010401;
    private static final int TRANSFER_ALREADY_ISSUED = -4010402;
    private static final int TRANSFER_NOT_ISSUED = -4010403;
    private static final int TRANSFER_ID_TAKEN = -4010404;
    private static final int NOT_A_MEMBER = -4100401;

    private static final int MAX_TRANSFER_FAILS = 5;
    private static final long TRANSFER_BLOCK_MILLIS = TimeUnit.MINUTES.toMillis(10);
    private static final long TRANSFER_VALID_MILLIS = TimeUnit.DAYS.toMillis(365);
    private static final long TICKET_VALID_MILLIS = TimeUnit.MINUTES.toMillis(10);

    private final int mPort;
    private final JsonObject mData;
    private int mStatusCode;
    private String mStatusMessage;
    private long mStatusSince = System.currentTimeMillis();
    private boolean mNoticeOn;
    private long mNoticeTime = System.currentTimeMillis();

    private final Map<String, Member> mMembers = new HashMap<>();
    /** "idPCode authKey" → userId. */
    private final Map<String, String> mMappings = new HashMap<>();
    /** access token → [userId, idPCode]. */
    private final Map<String, String[]> mTokens = new HashMap<>();
    private final Map<String, String> mTransferIds = new HashMap<>();
    private final Map<String, JsonObject> mTickets = new HashMap<>();
    private final Map<String, JsonObject> mBans = new HashMap<>();
    private final Map<String, List<JsonObject>> mRecords = new HashMap<>();

    private Server mServer;
    private long mStamp;

    private static final class Member {
        final String userId;
        final Map<String, JsonObject> authList = new LinkedHashMap<>();
        JsonObject transfer;
        int failCount;
        long blockEndDate;

        Member(String userId) {
            this.userId = userId;
        }
    }

    private static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public GameServerStandIn() {
        this(DEFAULT_PORT);
    }

    public GameServerStandIn(int port) {
        mPort = port;
        mData = loadLaunchingData();
        JsonObject status = mData.getAsJsonObject("status");
        mStatusCode = status.get("code").getAsInt();
        mStatusMessage = str(status, "message");
        mNoticeOn = mData.has("noticeOn") && mData.get("noticeOn").getAsBoolean();
    }

    /** Starts listening on 127.0.0.1 and returns once the socket is bound. */
    public void start() {
        final CountDownLatch started = new CountDownLatch(1);
        final Exception[] failure = new Exception[1];
        mServer = new Server(started, failure);
        mServer.setReuseAddr(true);
        mServer.setDaemon(true);
        mServer.start();
        try {
            if (!started.await(10, TimeUnit.SECONDS) || failure[0] != null) {
                throw new IllegalStateException("The stand-in could not listen on port " + mPort, failure[0]);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        LOG.info("listening on ws://127.0.0.1:" + mPort + "/lh");
    }

    public void stop() {
        if (mServer == null) {
            return;
        }
        try {
            mServer.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mServer = null;
    }

    public int getPort() {
        return mPort;
    }

    /** Changes the launching status; 303/304 start a maintenance window now. */
    public synchronized void setLaunchingStatus(int code, String message) {
        if (isMaintenance(code) && !isMaintenance(mStatusCode)) {
            mStatusSince = System.currentTimeMillis();
        }
        mStatusCode = code;
        mStatusMessage = message;
    }

    /** Turns the notice of the launching data on (as a new notice) or off. */
    public synchronized void setNotice(boolean on) {
        mNoticeOn = on;
        mNoticeTime = System.currentTimeMillis();
    }

    /** Bans a member: its logins and heartbeats are refused with -4010205 until endMillis (PERMANENT: always). */
    public synchronized void ban(String userId, String banType, long endMillis, String message) {
        JsonObject ban = new JsonObject();
        ban.addProperty("userId", userId);
        ban.addProperty("banType", banType);
        ban.addProperty("beginDate", System.currentTimeMillis());
        ban.addProperty("endDate", endMillis);
        ban.addProperty("message", message);
        mBans.put(userId, ban);
    }

    /**
     * Pushes a server message to every connection the member logged in over.
     *
     * @param popupMessages language → {"title", "message"}; null or empty for no popup
     * @return the number of connections it was sent to
     */
    public int kickout(String userId, String type, String resultJson, Map<String, Map<String, String>> popupMessages) {
        return push(userId, null, type, resultJson, popupMessages);
    }

    /** The presence and gateway requests received with this apiId: {productId, apiId, parameters, headers, payload (parsed)}. */
    public synchronized List<JsonObject> records(String apiId) {
        List<JsonObject> list = mRecords.get(apiId);
        return list == null ? new ArrayList<JsonObject>() : new ArrayList<>(list);
    }

    public static void main(String[] args) throws InterruptedException {
        GameServerStandIn server = new GameServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        server.start();
        System.out.println(TAG + " listening on ws://127.0.0.1:" + server.getPort() + "/lh (Ctrl-C ends it)");
        Thread.currentThread().join();
    }

    private final class Server extends WebSocketServer {
        private final CountDownLatch mStarted;
        private final Exception[] mFailure;

        Server(CountDownLatch started, Exception[] failure) {
            super(new InetSocketAddress("127.0.0.1", mPort));
            mStarted = started;
            mFailure = failure;
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            if (!conn.getResourceDescriptor().startsWith("/lh")) {
                conn.close(CloseFrame.POLICY_VALIDATION, "unknown path");
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            LOG.fine("<< " + message);
            String reply = handle(conn, message);
            LOG.fine(">> " + reply);
            conn.send(reply);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null && mStarted.getCount() > 0) {
                mFailure[0] = ex;
                mStarted.countDown();
            } else {
                LOG.warning("socket error: " + ex);
            }
        }

        @Override
        public void onStart() {
            mStarted.countDown();
        }
    }

    private synchronized String handle(WebSocket conn, String text) {
        JsonObject parts = new JsonObject();
        String transactionId = null;
        String productId = null;
        int code = 0;
        String message = "SUCCESS";
        try {
            JsonObject request = JsonParser.parseString(text).getAsJsonObject();
            productId = str(request, "productId");
            String apiId = str(request, "apiId");
            JsonObject params = obj(request, "parameters");
            JsonObject headers = obj(request, "headers");
            transactionId = str(headers, "X-TCGB-Transaction-Id");
            String token = str(headers, "X-TCGB-Access-Token");
            String payloadText = str(request, "payload");
            JsonObject payload = payloadText == null ? new JsonObject() : JsonParser.parseString(payloadText).getAsJsonObject();
            if ("presence".equals(productId) || "gateway".equals(productId)) {
                JsonObject record = request.deepCopy();
                record.add("payload", payload);
                mRecords.computeIfAbsent(apiId, k -> new ArrayList<>()).add(record);
            }
            dispatch(conn, productId + "/" + apiId, params, token, payload, parts);
        } catch (Refusal r) {
            code = r.code;
            message = r.getMessage();
        } catch (RuntimeException e) {
            code = BAD_REQUEST;
            message = "bad request: " + e;
        }
        JsonObject header = new JsonObject();
        header.addProperty("transactionId", transactionId);
        header.addProperty("isSuccessful", code == 0);
        header.addProperty("resultCode", code);
        header.addProperty("resultMessage", message);
        if (code != 0) {
            JsonObject trace = new JsonObject();
            trace.addProperty("productId", productId);
            trace.addProperty("resultCode", code);
            trace.addProperty("resultMessage", message);
            trace.addProperty("throwPoint", "gateway");
            header.add("traceError", trace);
        }
        JsonObject reply = new JsonObject();
        reply.add("header", header);
        for (Map.Entry<String, JsonElement> e : parts.entrySet()) {
            reply.add(e.getKey(), e.getValue());
        }
        return reply.toString();
    }

    private void dispatch(WebSocket conn, String api, JsonObject params, String token, JsonObject payload, JsonObject out)
            throws Refusal {
        long now = System.currentTimeMillis();
        switch (api) {
            case "launching/getLaunching":
                out.add("launching", launching(params));
                out.add("tcProduct", mData.get("tcProduct").deepCopy());
                out.add("tcIap", mData.get("tcIap").deepCopy());
                JsonObject request = new JsonObject();
                // The display language the client asks for, else the default.
                request.addProperty("language", languageOf(params, "displayLanguage"));
                out.add("request", request);
                return;
            case "launching/getLaunchingStatus": {
                JsonObject launching = new JsonObject();
                launching.add("status", status());
                out.add("launching", launching);
                return;
            }
            case "gateway/idPLogin": {
                JsonObject idP = obj(payload, "idPInfo");
                String idPCode = idPCode(idP);
                String key = mappingKey(idPCode, authKey(idP));
                Member member = mMembers.get(mMappings.get(key));
                if (member == null) {
                    member = new Member(newId(20));
                    mMembers.put(member.userId, member);
                    addMapping(member, idPCode, key, now);
                }
                checkBan(member.userId, out);
                login(conn, member, idPCode, out);
                return;
            }
            case "gateway/tokenLogin": {
                JsonObject tokenInfo = obj(payload, "tokenInfo");
                String[] owner = mTokens.get(token);
                Member member = owner == null ? null : mMembers.get(owner[0]);
                String idPCode = lower(str(tokenInfo, "idPCode"));
                if (member == null || !member.authList.containsKey(idPCode)) {
                    throw new Refusal(INVALID_TOKEN, "invalid or expired access token");
                }
                checkBan(member.userId, out);
                owner[1] = idPCode;
                conn.setAttachment(member.userId);
                out.add("token", token(idPCode, token));
                out.add("member", member(member));
                return;
            }
            case "gateway/addMapping": {
                Member member = member(token, str(params, "userId"));
                checkBan(member.userId, out);
                JsonObject idP = obj(payload, "idPInfo");
                String idPCode = idPCode(idP);
                String key = mappingKey(idPCode, authKey(idP));
                String ownerId = mMappings.get(key);
                if (member.userId.equals(ownerId) || member.authList.containsKey(idPCode)) {
                    throw new Refusal(ALREADY_MAPPED, "the member already has a " + idPCode + " mapping");
                }
                if (ownerId != null) {
                    boolean forcing = params.has("forcing") && params.get("forcing").getAsBoolean();
                    if (!forcing) {
                        JsonObject ticket = new JsonObject();
                        ticket.addProperty("userId", member.userId);
                        ticket.addProperty("mappedUserId", ownerId);
                        ticket.addProperty("idPCode", idPCode);
                        ticket.addProperty("forcingMappingKey", newId(32));
                        ticket.addProperty("expirationDate", now + TICKET_VALID_MILLIS);
                        mTickets.put(str(ticket, "forcingMappingKey"), ticket);
                        out.add("forcingMappingTicket", ticket);
                        throw new Refusal(MAPPED_TO_OTHER, "the " + idPCode + " account is mapped to another member");
                    }
                    JsonObject ticket = mTickets.remove(str(params, "forcingMappingKey"));
                    if (ticket == null || !member.userId.equals(str(ticket, "userId"))
                            || !idPCode.equals(str(ticket, "idPCode")) || !ownerId.equals(str(ticket, "mappedUserId"))
                            || ticket.get("expirationDate").getAsLong() < now) {
                        throw new Refusal(INVALID_FORCING_KEY, "invalid or expired forcingMappingKey");
                    }
                    mMembers.get(ownerId).authList.remove(idPCode);
                }
                addMapping(member, idPCode, key, now);
                out.add("token", token(idPCode, token));
                out.add("member", member(member));
                return;
            }
            case "gateway/removeMapping": {
                Member member = member(token, str(params, "userId"));
                String idPCode = lower(str(params, "idPCode"));
                JsonObject auth = member.authList.get(idPCode);
                if (auth == null) {
                    throw new Refusal(NOT_MAPPED, "the member has no " + idPCode + " mapping");
                }
                if (member.authList.size() == 1) {
                    throw new Refusal(LAST_MAPPING, "the last mapping of a member can't be removed");
                }
                member.authList.remove(idPCode);
                mMappings.remove(mappingKey(idPCode, str(auth, "authKey")));
                out.add("token", token(mTokens.get(token)[1], token));
                out.add("member", member(member));
                return;
            }
            case "gateway/logout": {
                Member member = member(token, str(params, "userId"));
                mTokens.remove(token);
                if (member.userId.equals(conn.getAttachment())) {
                    conn.setAttachment(null);
                }
                return;
            }
            case "gateway/withdraw": {
                if (!mMembers.containsKey(str(params, "userId"))) {
                    throw new Refusal(NOT_A_MEMBER, "not a member");
                }
                Member member = member(token, str(params, "userId"));
                mMembers.remove(member.userId);
                for (JsonObject auth : member.authList.values()) {
                    mMappings.remove(mappingKey(str(auth, "idPCode"), str(auth, "authKey")));
                }
                mTokens.values().removeIf(owner -> owner[0].equals(member.userId));
                mTransferIds.values().remove(member.userId);
                if (member.userId.equals(conn.getAttachment())) {
                    conn.setAttachment(null);
                }
                return;
            }
            case "gateway/getTransferAccount": {
                Member member = member(token, str(params, "userId"));
                if (member.transfer == null) {
                    throw new Refusal(TRANSFER_NOT_ISSUED, "no transfer account was issued");
                }
                out.add("transfer", member.transfer.deepCopy());
                return;
            }
            case "gateway/issueTransferAccount": {
                Member member = member(token, str(params, "userId"));
                if (member.transfer != null) {
                    throw new Refusal(TRANSFER_ALREADY_ISSUED, "a transfer account was already issued");
                }
                setTransfer(member, newTransferId(), newId(8), "AUTO", "ID_PASSWORD", now);
                out.add("transfer", member.transfer.deepCopy());
                return;
            }
            case "gateway/renewTransferAccount": {
                Member member = member(token, str(params, "userId"));
                if (member.transfer == null) {
                    throw new Refusal(TRANSFER_NOT_ISSUED, "no transfer account was issued");
                }
                String mode = str(payload, "renewalModeType");
                String target = str(payload, "renewalTargetType");
                JsonObject account = obj(payload, "account");
                JsonObject current = obj(member.transfer, "account");
                boolean renewId = "ID_PASSWORD".equals(target);
                String id = str(current, "id");
                String password;
                if ("MANUAL".equals(mode)) {
                    password = str(account, "password");
                    if (renewId) {
                        id = str(account, "id");
                    }
                    if (password == null || id == null) {
                        throw new Refusal(BAD_REQUEST, "MANUAL renewal needs the account's " + (id == null ? "id" : "password"));
                    }
                    String holder = mTransferIds.get(id);
                    if (holder != null && !holder.equals(member.userId)) {
                        throw new Refusal(TRANSFER_ID_TAKEN, "the transfer account id is taken");
                    }
                } else if ("AUTO".equals(mode)) {
                    password = newId(8);
                    if (renewId) {
                        id = newTransferId();
                    }
                } else {
                    throw new Refusal(BAD_REQUEST, "unknown renewalModeType " + mode);
                }
                mTransferIds.remove(str(current, "id"));
                setTransfer(member, id, password, mode, str(member.transfer, "accountType"), now);
                out.add("transfer", member.transfer.deepCopy());
                return;
            }
            case "gateway/transferAccountWithIdPLogin": {
                JsonObject account = obj(payload, "account");
                Member member = mMembers.get(mTransferIds.get(str(account, "id")));
                if (member == null) {
                    throw new Refusal(WRONG_TRANSFER_ACCOUNT, "unknown transfer account");
                }
                JsonObject transfer = obj(member.transfer, "account");
                String failResult = null;
                if (now < member.blockEndDate) {
                    failResult = "BLOCKED";
                } else if (!str(transfer, "password").equals(str(account, "password"))) {
                    failResult = "WRONG_PASSWORD";
                    if (++member.failCount >= MAX_TRANSFER_FAILS) {
                        member.blockEndDate = now + TRANSFER_BLOCK_MILLIS;
                    }
                } else if (member.transfer.get("validTime").getAsLong() < now) {
                    failResult = "EXPIRED";
                }
                if (failResult != null) {
                    JsonObject fail = new JsonObject();
                    fail.addProperty("failCount", member.failCount);
                    fail.addProperty("blockEndDate", member.blockEndDate);
                    fail.addProperty("failResult", failResult);
                    out.add("failTransferAccount", fail);
                    throw new Refusal(WRONG_TRANSFER_ACCOUNT, "transfer account refused: " + failResult);
                }
                member.failCount = 0;
                member.blockEndDate = 0;
                checkBan(member.userId, out);
                JsonObject idP = obj(payload, "idPInfo");
                String idPCode = idPCode(idP);
                String key = mappingKey(idPCode, authKey(idP));
                Member previous = mMembers.get(mMappings.get(key));
                if (previous != null) {
                    previous.authList.remove(idPCode);
                }
                JsonObject old = member.authList.remove(idPCode);
                if (old != null) {
                    mMappings.remove(mappingKey(idPCode, str(old, "authKey")));
                }
                addMapping(member, idPCode, key, now);
                login(conn, member, idPCode, out);
                Map<String, Map<String, String>> popup = new HashMap<>();
                Map<String, String> en = new HashMap<>();
                en.put("title", "");
                en.put("message", "Your account was moved to another device.");
                popup.put("en", en);
                push(member.userId, conn, "transferKickout", "{}", popup);
                return;
            }
            case "presence/heartbeat":
                checkBan(str(params, "userId"), null);
                return;
            case "presence/login":
            case "presence/levelUp":
            case "presence/completePurchase":
                if (!mMembers.containsKey(str(params, "userId"))) {
                    throw new Refusal(NOT_A_MEMBER, "not a member");
                }
                return;
            default:
                throw new Refusal(BAD_REQUEST, "unknown api " + api);
        }
    }

    /** The language the client gives under the key, else the launching data's default. */
    private String languageOf(JsonObject params, String key) {
        String language = str(params, key);
        return language == null || language.isEmpty() ? str(mData, "defaultLanguage") : language;
    }

    private JsonObject launching(JsonObject params) {
        JsonObject launching = new JsonObject();
        launching.add("status", status());
        JsonObject app = mData.getAsJsonObject("app").deepCopy();
        JsonObject language = new JsonObject();
        language.addProperty("deviceLanguage", languageOf(params, "deviceLanguage"));
        app.add("language", language);
        launching.add("app", app);
        long lastChecked = params.has("lastCheckedNoticeTime") ? params.get("lastCheckedNoticeTime").getAsLong() : 0;
        if (mNoticeOn && lastChecked < mNoticeTime) {
            launching.add("notice", mData.get("notice").deepCopy());
        }
        if (isMaintenance(mStatusCode)) {
            JsonObject maintenance = mData.getAsJsonObject("maintenance").deepCopy();
            long minutes = maintenance.remove("durationMinutes").getAsLong();
            ZoneId zone = ZoneId.of(str(maintenance, "timezone"));
            long end = mStatusSince + TimeUnit.MINUTES.toMillis(minutes);
            maintenance.addProperty("beginDate", isoDate(mStatusSince, zone));
            maintenance.addProperty("endDate", isoDate(end, zone));
            maintenance.addProperty("localBeginDate", mStatusSince);
            maintenance.addProperty("localEndDate", end);
            launching.add("maintenance", maintenance);
        }
        launching.add("tcgbClient", mData.get("tcgbClient").deepCopy());
        return launching;
    }

    private JsonObject status() {
        JsonObject status = new JsonObject();
        status.addProperty("code", mStatusCode);
        status.addProperty("message", mStatusMessage);
        return status;
    }

    /** The member the access token belongs to, which must be the given userId. */
    private Member member(String accessToken, String userId) throws Refusal {
        String[] owner = accessToken == null ? null : mTokens.get(accessToken);
        Member member = owner == null ? null : mMembers.get(owner[0]);
        if (member == null || !member.userId.equals(userId)) {
            throw new Refusal(INVALID_TOKEN, "invalid or expired access token");
        }
        return member;
    }

    private void checkBan(String userId, JsonObject out) throws Refusal {
        JsonObject ban = mBans.get(userId);
        if (ban != null && ("PERMANENT".equals(str(ban, "banType"))
                || ban.get("endDate").getAsLong() > System.currentTimeMillis())) {
            if (out != null) {
                out.add("ban", ban.deepCopy());
            }
            throw new Refusal(BANNED, "banned member");
        }
    }

    private void login(WebSocket conn, Member member, String idPCode, JsonObject out) {
        String accessToken = "GBT" + newId(40);
        mTokens.put(accessToken, new String[]{member.userId, idPCode});
        conn.setAttachment(member.userId);
        out.add("token", token(idPCode, accessToken));
        out.add("member", member(member));
    }

    private void addMapping(Member member, String idPCode, String key, long now) {
        JsonObject auth = new JsonObject();
        auth.addProperty("idPCode", idPCode);
        auth.addProperty("authKey", key.substring(idPCode.length() + 1));
        auth.addProperty("regDate", now);
        member.authList.put(idPCode, auth);
        mMappings.put(key, member.userId);
    }

    private void setTransfer(Member member, String id, String password, String issuedType, String accountType, long now) {
        JsonObject account = new JsonObject();
        account.addProperty("id", id);
        account.addProperty("password", password);
        JsonObject transfer = new JsonObject();
        transfer.add("account", account);
        transfer.addProperty("issuedType", issuedType);
        transfer.addProperty("accountType", accountType);
        transfer.addProperty("validTime", now + TRANSFER_VALID_MILLIS);
        member.transfer = transfer;
        member.failCount = 0;
        member.blockEndDate = 0;
        mTransferIds.put(id, member.userId);
    }

    private String newTransferId() {
        String id;
        do {
            id = newId(8);
        } while (mTransferIds.containsKey(id));
        return id;
    }

    private int push(String userId, WebSocket except, String type, String resultJson,
                     Map<String, Map<String, String>> popupMessages) {
        boolean popup = popupMessages != null && !popupMessages.isEmpty();
        JsonObject serverPush = new JsonObject();
        serverPush.addProperty("type", type);
        serverPush.addProperty("version", "1.0");
        synchronized (this) {
            serverPush.addProperty("stamp", System.currentTimeMillis() + "-" + (++mStamp));
        }
        serverPush.addProperty("disconnect", true);
        serverPush.addProperty("stopHeartbeat", true);
        serverPush.addProperty("popup", popup);
        serverPush.addProperty("logout", true);
        JsonObject header = new JsonObject();
        header.addProperty("isSuccessful", true);
        header.addProperty("resultCode", 0);
        header.addProperty("resultMessage", "SUCCESS");
        header.add("serverPush", serverPush);
        JsonObject frame = new JsonObject();
        frame.add("header", header);
        frame.addProperty("result", resultJson);
        if (popup) {
            JsonObject messages = new JsonObject();
            for (Map.Entry<String, Map<String, String>> e : popupMessages.entrySet()) {
                JsonObject text = new JsonObject();
                text.addProperty("title", e.getValue().get("title"));
                text.addProperty("message", e.getValue().get("message"));
                messages.add(e.getKey(), text);
            }
            JsonObject popupPart = new JsonObject();
            popupPart.addProperty("defaultLanguage", popupMessages.containsKey("en") ? "en" : popupMessages.keySet().iterator().next());
            popupPart.add("messages", messages);
            frame.add("popup", popupPart);
        }
        int sent = 0;
        Server server = mServer;
        if (server != null) {
            for (WebSocket conn : server.getConnections()) {
                if (conn != except && userId.equals(conn.getAttachment()) && conn.isOpen()) {
                    conn.send(frame.toString());
                    sent++;
                }
            }
        }
        return sent;
    }

    private JsonObject loadLaunchingData() {
        String path = System.getProperty(LAUNCHING_PROPERTY);
        try {
            if (path != null) {
                return read(Files.newInputStream(new File(path).toPath()));
            }
            return read(GameServerStandIn.class.getResourceAsStream("launching.json"));
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in's launching data could not be read", e);
        }
    }

    private static JsonObject read(InputStream in) throws Exception {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static JsonObject token(String idPCode, String accessToken) {
        JsonObject token = new JsonObject();
        token.addProperty("sourceIdPCode", idPCode);
        token.addProperty("accessToken", accessToken);
        return token;
    }

    private static JsonObject member(Member member) {
        JsonArray authList = new JsonArray();
        for (JsonObject auth : member.authList.values()) {
            authList.add(auth.deepCopy());
        }
        JsonObject json = new JsonObject();
        json.addProperty("userId", member.userId);
        json.add("authList", authList);
        return json;
    }

    private String idPCode(JsonObject idP) throws Refusal {
        String idPCode = lower(str(idP, "idPCode"));
        if (idPCode == null || !mData.getAsJsonObject("app").getAsJsonObject("idP").has(idPCode)) {
            throw new Refusal(BAD_REQUEST, "unknown idPCode " + idPCode);
        }
        return idPCode;
    }

    /** The IdP's user id: the access token (guest: "GAMEBASE" + uuid) or else the authorization code. */
    private static String authKey(JsonObject idP) throws Refusal {
        String key = str(idP, "accessToken");
        if (key == null || key.isEmpty()) {
            key = str(idP, "authorizationCode");
        }
        if (key == null || key.isEmpty()) {
            throw new Refusal(BAD_REQUEST, "idPInfo has neither accessToken nor authorizationCode");
        }
        return key;
    }

    private static String mappingKey(String idPCode, String authKey) {
        return idPCode + " " + authKey;
    }

    private static boolean isMaintenance(int code) {
        return code == 303 || code == 304;
    }

    private static String isoDate(long millis, ZoneId zone) {
        return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(Instant.ofEpochMilli(millis).truncatedTo(ChronoUnit.SECONDS).atZone(zone));
    }

    private static String newId(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < length; i++) {
            id.append(chars.charAt(ThreadLocalRandom.current().nextInt(chars.length())));
        }
        return id.toString();
    }

    private static String lower(String text) {
        return text == null ? null : text.toLowerCase();
    }

    private static String str(JsonObject json, String key) {
        JsonElement e = json == null ? null : json.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject obj(JsonObject json, String key) {
        JsonElement e = json == null ? null : json.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }
}
