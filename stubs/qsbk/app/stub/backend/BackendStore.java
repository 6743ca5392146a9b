package qsbk.app.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's backend: the in-memory store of {@link BackendServer}, filled from
 * seed.json (users, live rooms, banners, gift records, balances) and queried per request.
 * Times in the seed are relative ("started_min_ago", "hours_ago") and fixed at load.
 */
public class BackendStore {

    /** Gift-rank periods (param "period"): 1 day, 2 week, 3 month, anything else all time. */
    private static final long[] PERIOD_HOURS = {24, 24 * 7, 24 * 30};

    private final JsonObject mConfig;
    private final Map<Long, JsonObject> mUsers = new HashMap<>();
    private final Map<Long, Long> mBalances = new HashMap<>();
    private final Map<String, Long> mTokens = new HashMap<>();
    private final List<JsonObject> mRooms = new ArrayList<>();
    private final JsonArray mBanners;
    private final List<JsonObject> mGifts = new ArrayList<>();
    private final JsonObject mOvo;
    private final Map<Long, Integer> mFreeAccostCards = new HashMap<>();
    private final Map<Long, Integer> mFreeVideoCards = new HashMap<>();
    private final Map<Long, Set<Long>> mGreetings = new HashMap<>();
    private final Set<Long> mPopupShown = new HashSet<>();
    private final JsonObject mRoomSocket;
    private final JsonObject mRoot;
    private final JsonObject mInRoom;

    BackendStore(InputStream seed) {
        JsonObject root = JsonParser.parseReader(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        long now = System.currentTimeMillis();
        mRoot = root;
        mConfig = root.getAsJsonObject("config");
        mIndexConfig = root.getAsJsonObject("index_config");
        for (JsonElement e : root.getAsJsonArray("users")) {
            mUsers.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("balances").entrySet()) {
            mBalances.put(Long.parseLong(e.getKey()), e.getValue().getAsLong());
        }
        for (JsonElement e : root.getAsJsonArray("rooms")) {
            JsonObject room = e.getAsJsonObject();
            room.addProperty("created_at", now / 1000 - room.remove("started_min_ago").getAsLong() * 60);
            mRooms.add(room);
        }
        mBanners = root.getAsJsonArray("banners");
        for (JsonElement e : root.getAsJsonArray("gifts")) {
            JsonObject gift = e.getAsJsonObject();
            gift.addProperty("time", now - gift.remove("hours_ago").getAsLong() * 3600_000L);
            mGifts.add(gift);
        }
        mOvo = root.getAsJsonObject("ovo");
        mRoomSocket = root.getAsJsonObject("room_socket");
        mInRoom = root.getAsJsonObject("in_room");
        for (Map.Entry<String, JsonElement> e : mOvo.getAsJsonObject("free_accost_cards").entrySet()) {
            mFreeAccostCards.put(Long.parseLong(e.getKey()), e.getValue().getAsInt());
        }
        for (Map.Entry<String, JsonElement> e : mOvo.getAsJsonObject("free_video_cards").entrySet()) {
            mFreeVideoCards.put(Long.parseLong(e.getKey()), e.getValue().getAsInt());
        }
        loadShopAndPay(root);
    }

    int streamType() {
        return mConfig.get("stream_type").getAsInt();
    }

    /** True while the given app version is one of the versions under store review. */
    boolean isInReview(int versionCode) {
        for (JsonElement v : mConfig.getAsJsonArray("review_versions")) {
            if (v.getAsInt() == versionCode) {
                return true;
            }
        }
        return false;
    }

    JsonArray banners() {
        return mBanners;
    }

    /** A user as the app reads it ("id" also as "platformId", "avatar" also as "headUrl"), or null. */
    synchronized JsonObject user(long platformId) {
        JsonObject user = mUsers.get(platformId);
        if (user == null) {
            return null;
        }
        JsonObject out = user.deepCopy();
        out.add("platformId", user.get("id"));
        if (user.has("avatar")) {
            out.add("headUrl", user.get("avatar"));
        }
        return out;
    }

    synchronized JsonObject userByOrigin(long originId, long origin) {
        for (JsonObject u : mUsers.values()) {
            if (u.get("originId").getAsLong() == originId && u.get("origin").getAsLong() == origin) {
                return user(u.get("id").getAsLong());
            }
        }
        return null;
    }

    synchronized JsonObject userByName(String name) {
        for (JsonObject u : mUsers.values()) {
            if (u.get("name").getAsString().equals(name)) {
                return user(u.get("id").getAsLong());
            }
        }
        return null;
    }

    synchronized long balance(long platformId) {
        return mBalances.getOrDefault(platformId, 0L);
    }

    /** Signs a user in: a new token that maps back to the user. */
    synchronized String signIn(long platformId) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, platformId);
        return token;
    }

    synchronized JsonObject userByToken(String token) {
        Long id = token != null ? mTokens.get(token) : null;
        return id != null ? user(id) : null;
    }

    /** Rooms now live, ordered by the given key, largest first. */
    synchronized List<JsonObject> liveRooms(String orderKey) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject room : mRooms) {
            if (room.get("status").getAsInt() == 1) {
                list.add(room(room));
            }
        }
        list.sort(Comparator.comparingLong((JsonObject r) -> r.get(orderKey).getAsLong()).reversed());
        return list;
    }

    /** The creator's live room, else their latest ended one, else null. */
    synchronized JsonObject latestRoomOf(long platformId) {
        JsonObject best = null;
        for (JsonObject room : mRooms) {
            if (room.get("author").getAsLong() != platformId) {
                continue;
            }
            if (best == null || room.get("status").getAsInt() > best.get("status").getAsInt()
                    || (room.get("status").getAsInt() == best.get("status").getAsInt()
                    && room.get("created_at").getAsLong() > best.get("created_at").getAsLong())) {
                best = room;
            }
        }
        return best != null ? room(best) : null;
    }

    /** A room as the app reads it: author expanded, stream URLs derived from the room id. */
    private JsonObject room(JsonObject room) {
        JsonObject out = room.deepCopy();
        out.add("author", user(room.get("author").getAsLong()));
        String streamId = "qb" + room.get("id").getAsLong();
        out.addProperty("stream_id", streamId);
        out.addProperty("rtmp_live_url", "rtmp://pull.live.example/live/" + streamId);
        out.addProperty("hdl_live_url", "https://pull.live.example/live/" + streamId + ".flv");
        return out;
    }

    /**
     * Gift rank over the period: type 1 ranks senders, type 2 receivers, by summed gift value.
     * Entries are GiftRankData: b user id, n name, t/a avatar template and path, l level,
     * s score, r 1-based rank, live whether the user has a live room now. A non-zero anchor counts
     * only the gifts to that anchor.
     */
    synchronized List<JsonObject> giftRank(int type, int period, long anchor) {
        long since = period >= 1 && period <= 3
                ? System.currentTimeMillis() - PERIOD_HOURS[period - 1] * 3600_000L : Long.MIN_VALUE;
        Map<Long, Long> scores = new HashMap<>();
        for (JsonObject gift : mGifts) {
            if (gift.get("time").getAsLong() >= since && (anchor == 0 || gift.get("to").getAsLong() == anchor)) {
                scores.merge(gift.get(type == 1 ? "from" : "to").getAsLong(), gift.get("value").getAsLong(), Long::sum);
            }
        }
        List<Map.Entry<Long, Long>> sorted = new ArrayList<>(scores.entrySet());
        sorted.sort(Map.Entry.<Long, Long>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<Long, Long> e : sorted) {
            JsonObject user = mUsers.get(e.getKey());
            JsonObject item = new JsonObject();
            item.addProperty("b", e.getKey());
            item.add("n", user.get("name"));
            if (user.has("avatar")) {
                String avatar = user.get("avatar").getAsString();
                int slash = avatar.lastIndexOf('/');
                item.addProperty("t", avatar.substring(0, slash + 1) + "%s");
                item.addProperty("a", avatar.substring(slash + 1));
            }
            item.add("l", user.get(type == 1 ? "level" : "levelAnchor"));
            item.addProperty("s", e.getValue());
            item.addProperty("r", list.size() + 1);
            item.addProperty("live", hasLiveRoom(e.getKey()));
            list.add(item);
        }
        return list;
    }

    private boolean hasLiveRoom(long platformId) {
        for (JsonObject room : mRooms) {
            if (room.get("author").getAsLong() == platformId && room.get("status").getAsInt() == 1) {
                return true;
            }
        }
        return false;
    }

    int ovoPageSize() {
        return mOvo.get("page_size").getAsInt();
    }

    /**
     * The 1v1 anchors as the viewer (0 = nobody signed in) sees them, in list order: the author
     * with age, status, price, state, city, cover, "live" when the anchor has a live room now,
     * jump_type 2 with a show video, the call (free while the viewer holds free date cards), and
     * the say-hi button: biz_type 2 (chat) once the viewer greeted the anchor, else 1 (greet), free
     * while the viewer holds free greeting cards. With nested, the call fields sit under
     * "anchor_1v1" (list_v2), else at the top (the grid list).
     */
    synchronized List<JsonObject> ovoAnchors(long viewer, boolean nested) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : mOvo.getAsJsonArray("anchors")) {
            JsonObject seed = e.getAsJsonObject();
            long id = seed.get("user").getAsLong();
            JsonObject author = user(id);
            author.add("age", seed.get("age"));
            JsonObject ovo = new JsonObject();
            ovo.add("author", author);
            ovo.add("status", seed.get("status"));
            ovo.add("state", seed.get("state"));
            ovo.add("location", author.get("location"));
            ovo.add("cover_url", seed.get("cover_url"));
            ovo.addProperty("live", hasLiveRoom(id) ? 1 : 0);
            ovo.addProperty("jump_type", seed.has("show_video") ? 2 : 1);
            JsonObject call = nested ? new JsonObject() : ovo;
            call.add("price", seed.get("price"));
            call.addProperty("can_free", freeVideoCards(viewer) > 0);
            if (seed.has("show_video")) {
                call.add("show_video", seed.get("show_video"));
                call.add("preview", seed.get("preview"));
            }
            if (nested) {
                ovo.add("anchor_1v1", call);
            }
            JsonObject button = new JsonObject();
            button.addProperty("biz_type", mGreetings.getOrDefault(viewer, Set.of()).contains(id) ? 2 : 1);
            button.addProperty("can_free", freeAccostCards(viewer) > 0 ? 1 : 0);
            JsonArray buttons = new JsonArray();
            buttons.add(button);
            ovo.add("buttons", buttons);
            list.add(ovo);
        }
        return list;
    }

    JsonObject ovoEntry() {
        return mOvo.getAsJsonObject("entry");
    }

    /** Live rooms pinned into the 1v1 list: stick_rank (1-based) and the room as a JSON string. */
    synchronized JsonArray ovoStickLives() {
        JsonArray out = new JsonArray();
        for (JsonElement e : mOvo.getAsJsonArray("stick_lives")) {
            long roomId = e.getAsJsonObject().get("room").getAsLong();
            for (JsonObject room : mRooms) {
                if (room.get("id").getAsLong() == roomId && room.get("status").getAsInt() == 1) {
                    JsonObject stick = new JsonObject();
                    stick.add("stick_rank", e.getAsJsonObject().get("stick_rank"));
                    stick.addProperty("feed", room(room).toString());
                    out.add(stick);
                }
            }
        }
        return out;
    }

    synchronized int freeAccostCards(long viewer) {
        return mFreeAccostCards.getOrDefault(viewer, 0);
    }

    synchronized int freeVideoCards(long viewer) {
        return mFreeVideoCards.getOrDefault(viewer, 0);
    }

    /** A call starts with one of the user's free date cards, if the user holds one: true when one was used up. */
    synchronized boolean useFreeVideoCard(long user) {
        int cards = freeVideoCards(user);
        if (cards > 0) {
            mFreeVideoCards.put(user, cards - 1);
        }
        return cards > 0;
    }

    /**
     * The viewer greets the anchor: a free greeting card is used if the viewer holds one
     * (cost_type 2), else hit_on_price coins are paid (cost_type 1). Returns null, leaving
     * balances as they were, when the viewer can pay neither.
     */
    synchronized JsonObject hitOn(long viewer, long anchor) {
        int cards = freeAccostCards(viewer);
        int costType;
        if (cards > 0) {
            mFreeAccostCards.put(viewer, --cards);
            costType = 2;
        } else {
            long price = mOvo.get("hit_on_price").getAsLong();
            if (balance(viewer) < price) {
                return null;
            }
            mBalances.put(viewer, balance(viewer) - price);
            costType = 1;
        }
        mGreetings.computeIfAbsent(viewer, k -> new HashSet<>()).add(anchor);
        JsonObject out = new JsonObject();
        out.addProperty("cost_type", costType);
        out.addProperty("card_total", cards);
        out.addProperty("coin", balance(viewer));
        return out;
    }

    /** The start-up window's picture, once per signed-in viewer; null after that or for nobody. */
    synchronized String ovoPopup(long viewer) {
        return viewer != 0 && mPopupShown.add(viewer) ? mOvo.get("popup_url").getAsString() : null;
    }

    /**
     * A 1v1 anchor's status for the viewer: price, privilege (1 for a listed anchor), room and
     * hold flags, and what the anchor's entry offers: a call while online, chat always, say-hi
     * until the viewer has greeted the anchor (free while the viewer holds free greeting cards).
     * Null for a user who is no 1v1 anchor.
     */
    synchronized JsonObject ovoAnchorInfo(long viewer, long anchor) {
        for (JsonElement e : mOvo.getAsJsonArray("anchors")) {
            JsonObject seed = e.getAsJsonObject();
            if (seed.get("user").getAsLong() != anchor) {
                continue;
            }
            JsonObject out = new JsonObject();
            out.add("price", seed.get("price"));
            out.addProperty("privilege", 1);
            out.addProperty("room_id", ovoRoomOf(anchor));
            out.addProperty("call_on_hold", mOvoOnHold.contains(anchor) ? 1 : 0);
            JsonObject call = new JsonObject();
            call.addProperty("show_call", seed.get("status").getAsInt() == 1 ? 1 : 0);
            out.add("call", call);
            JsonObject chat = new JsonObject();
            chat.addProperty("show_chat", 1);
            out.add("chat", chat);
            JsonObject hitOn = new JsonObject();
            hitOn.addProperty("show_hit_on", mGreetings.getOrDefault(viewer, Set.of()).contains(anchor) ? 0 : 1);
            hitOn.addProperty("can_free", freeAccostCards(viewer) > 0 ? 1 : 0);
            out.add("hit_on", hitOn);
            return out;
        }
        return null;
    }

    // ads and teen mode
    private final JsonObject mIndexConfig;
    private final Set<String> mRewardTransactions = new HashSet<>();

    synchronized JsonObject indexConfig() {
        return mIndexConfig;
    }

    /** Credits a watched reward video to the viewer; null when the transaction was already credited. */
    synchronized Long rewardVideoComplete(long viewer, String transId, int amount) {
        if (transId == null || !mRewardTransactions.add(transId)) {
            return null;
        }
        mBalances.put(viewer, balance(viewer) + amount);
        return balance(viewer);
    }

    // ---- shop and backpack, level, remote config, recharge, withdraw account and records ----

    private JsonObject mMarket;
    private JsonObject mLevel;
    private JsonObject mAppConfig;
    private JsonObject mRecharge;
    private JsonObject mWithdraw;
    private final Map<Long, JsonArray> mBackpacks = new HashMap<>();
    private final Map<String, JsonObject> mOrders = new HashMap<>();
    private final Map<Long, JsonObject> mBindings = new HashMap<>();

    private void loadShopAndPay(JsonObject root) {
        mMarket = root.getAsJsonObject("market");
        mLevel = root.getAsJsonObject("level");
        mAppConfig = root.getAsJsonObject("app_config");
        mRecharge = root.getAsJsonObject("recharge");
        mWithdraw = root.getAsJsonObject("withdraw");
        for (Map.Entry<String, JsonElement> e : mMarket.getAsJsonObject("backpacks").entrySet()) {
            mBackpacks.put(Long.parseLong(e.getKey()), e.getValue().getAsJsonArray());
        }
    }

    private JsonObject goods(long id) {
        for (JsonElement e : mMarket.getAsJsonArray("goods")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A goods category {type, name, list}: the shop lists the goods of the type on sale, the
     * backpack the viewer's own with their state ("enable") and days left.
     */
    synchronized JsonObject marketCategory(String type, long viewer, boolean backpack) {
        JsonObject out = new JsonObject();
        out.addProperty("type", type);
        out.add("name", mMarket.getAsJsonObject("names").get(type));
        JsonArray list = new JsonArray();
        if (backpack) {
            for (JsonElement e : mBackpacks.getOrDefault(viewer, new JsonArray())) {
                JsonObject item = goods(e.getAsJsonObject().get("id").getAsLong()).deepCopy();
                if (item.get("type").getAsString().equals(type)) {
                    item.add("enable", e.getAsJsonObject().get("enable"));
                    item.add("exprie_day", e.getAsJsonObject().get("valid_days"));
                    list.add(item);
                }
            }
        } else {
            for (JsonElement e : mMarket.getAsJsonArray("goods")) {
                if (e.getAsJsonObject().get("type").getAsString().equals(type) && !"medal".equals(type)) {
                    list.add(e);
                }
            }
        }
        out.add("list", list);
        return out;
    }

    /**
     * Turns the viewer's goods (by id, or a medal by its name) on or off; turning one on turns the
     * others of its type off, medals aside. False when the viewer does not own it.
     */
    synchronized boolean enableGoods(long viewer, long id, String medalName, boolean enable) {
        JsonObject owned = null;
        for (JsonElement e : mBackpacks.getOrDefault(viewer, new JsonArray())) {
            JsonObject g = goods(e.getAsJsonObject().get("id").getAsLong());
            if (medalName != null ? medalName.equals(g.has("medalname") ? g.get("medalname").getAsString() : null)
                    : g.get("id").getAsLong() == id) {
                owned = e.getAsJsonObject();
            }
        }
        if (owned == null) {
            return false;
        }
        String type = goods(owned.get("id").getAsLong()).get("type").getAsString();
        for (JsonElement e : mBackpacks.get(viewer)) {
            if (enable && !"medal".equals(type) && goods(e.getAsJsonObject().get("id").getAsLong()).get("type").getAsString().equals(type)) {
                e.getAsJsonObject().addProperty("enable", false);
            }
        }
        owned.addProperty("enable", enable);
        return true;
    }

    /**
     * The viewer buys goods on sale for coins: they go to the backpack (or add their days to the
     * owned ones). Returns the new balance, -1 for goods not on sale, -2 when coins are too few.
     */
    synchronized long buyGoods(long viewer, long id, String type) {
        JsonObject g = goods(id);
        if (g == null || !g.get("type").getAsString().equals(type) || g.get("rt").getAsInt() != 16) {
            return -1;
        }
        long price = g.get("coin").getAsLong();
        if (balance(viewer) < price) {
            return -2;
        }
        mBalances.put(viewer, balance(viewer) - price);
        JsonArray backpack = mBackpacks.computeIfAbsent(viewer, k -> new JsonArray());
        for (JsonElement e : backpack) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                JsonObject owned = e.getAsJsonObject();
                owned.addProperty("valid_days", owned.get("valid_days").getAsInt() + g.get("exprie_day").getAsInt());
                return balance(viewer);
            }
        }
        JsonObject owned = new JsonObject();
        owned.addProperty("id", id);
        owned.addProperty("enable", false);
        owned.add("valid_days", g.get("exprie_day"));
        backpack.add(owned);
        return balance(viewer);
    }

    /**
     * The level data of a user (by origin id): level l, exp e of a (user) and la, ea of eb
     * (anchor), where a level needs (level + 1) times the per-level exp; upriv the privileges.
     * Null for nobody.
     */
    synchronized JsonObject levelData(long originId) {
        for (JsonObject u : mUsers.values()) {
            if (u.get("originId").getAsLong() != originId) {
                continue;
            }
            JsonObject exp = mLevel.getAsJsonObject("exp").getAsJsonObject(u.get("id").getAsString());
            int level = u.get("level").getAsInt();
            int anchorLevel = u.get("levelAnchor").getAsInt();
            JsonObject out = new JsonObject();
            out.addProperty("l", level);
            out.addProperty("e", exp != null ? exp.get("e").getAsInt() : 0);
            out.addProperty("a", (level + 1) * mLevel.get("per_level").getAsInt());
            out.addProperty("la", anchorLevel);
            out.addProperty("ea", exp != null ? exp.get("ea").getAsInt() : 0);
            out.addProperty("eb", (anchorLevel + 1) * mLevel.get("per_level_anchor").getAsInt());
            out.add("upriv", mLevel.get("upriv"));
            return out;
        }
        return null;
    }

    JsonObject appConfig() {
        return mAppConfig.deepCopy();
    }

    /** The recharge page for the viewer: balance, the diamond packs and the help text. */
    synchronized JsonObject recharge(long viewer) {
        JsonObject out = new JsonObject();
        out.addProperty("balance", String.valueOf(balance(viewer)));
        out.add("feed", mRecharge.get("feed"));
        out.add("help_msg", mRecharge.get("help_msg"));
        out.add("help_url", mRecharge.get("help_url"));
        return out;
    }

    /** A new unpaid order of the viewer for a diamond pack on sale; null for no such pack. */
    synchronized String createOrder(long viewer, long packId, int payWay) {
        for (JsonElement e : mRecharge.getAsJsonArray("feed")) {
            JsonObject pack = e.getAsJsonObject();
            if (pack.get("pd").getAsLong() == packId && !(pack.has("mt") && pack.get("mt").getAsInt() == 1)) {
                String orderId = "o" + (mOrders.size() + 1) + "-" + viewer;
                JsonObject order = new JsonObject();
                order.addProperty("viewer", viewer);
                order.add("cn", pack.get("cn"));
                order.addProperty("pay_way", payWay);
                order.addProperty("credited", false);
                mOrders.put(orderId, order);
                return orderId;
            }
        }
        return null;
    }

    /**
     * The viewer's order once the payment service took the money: its diamonds are credited once.
     * Returns the new balance, -1 for no such order, -2 while unpaid.
     */
    synchronized long settleOrder(long viewer, String orderId, boolean paid) {
        JsonObject order = mOrders.get(orderId);
        if (order == null || order.get("viewer").getAsLong() != viewer) {
            return -1;
        }
        if (!paid) {
            return -2;
        }
        if (!order.get("credited").getAsBoolean()) {
            order.addProperty("credited", true);
            mBalances.put(viewer, balance(viewer) + order.get("cn").getAsLong());
        }
        return balance(viewer);
    }

    synchronized void bindAccount(long viewer, String account, String name) {
        JsonObject binding = new JsonObject();
        binding.addProperty("account", account);
        binding.addProperty("name", name);
        mBindings.put(viewer, binding);
    }

    synchronized JsonObject binding(long viewer) {
        return mBindings.get(viewer);
    }

    /** The viewer's withdraw ("withdraw_records") or exchange ("exchange_records") records, newest first. */
    synchronized List<JsonObject> records(long viewer, String key) {
        List<JsonObject> list = new ArrayList<>();
        JsonArray all = mWithdraw.getAsJsonObject(key).getAsJsonArray(String.valueOf(viewer));
        for (int i = all != null ? all.size() - 1 : -1; i >= 0; i--) {
            list.add(all.get(i).getAsJsonObject());
        }
        return list;
    }

    // live room websocket

    /** The room by id (as the app reads it, plus its notice, operation entries and kicked users), or null. */
    synchronized JsonObject socketRoom(long roomId) {
        for (JsonObject room : mRooms) {
            if (room.get("id").getAsLong() == roomId) {
                JsonObject out = room(room);
                out.add("notice", mRoomSocket.get("notice"));
                JsonObject extra = mRoomSocket.getAsJsonObject("rooms").getAsJsonObject(String.valueOf(roomId));
                if (extra != null) {
                    for (Map.Entry<String, JsonElement> e : extra.entrySet()) {
                        out.add(e.getKey(), e.getValue());
                    }
                }
                return out;
            }
        }
        return null;
    }

    /** The live room of the anchor (origin id) whose stream id is given, or null. */
    synchronized JsonObject socketRoomOfStream(long anchorOriginId, String streamId) {
        for (JsonObject room : mRooms) {
            JsonObject author = mUsers.get(room.get("author").getAsLong());
            if (author.get("originId").getAsLong() == anchorOriginId && ("qb" + room.get("id").getAsLong()).equals(streamId)) {
                return socketRoom(room.get("id").getAsLong());
            }
        }
        return null;
    }

    /** The room's websocket server lookup: address, room id, image templates, state, the viewer's balance. */
    synchronized JsonObject roomServer(JsonObject room, long viewer) {
        JsonObject out = new JsonObject();
        out.add("srvIP", mRoomSocket.get("server"));
        out.add("roomID", room.get("id"));
        out.add("template", mRoomSocket.get("templates"));
        JsonObject status = new JsonObject();
        status.add("status", room.get("status"));
        out.add("room_status", status);
        if (room.has("activities")) {
            out.add("activities", room.get("activities"));
        }
        if (viewer != 0) {
            out.addProperty("balance", balance(viewer));
            out.addProperty("package_coin", 0);
        }
        return out;
    }

    synchronized boolean isKickedFromRoom(long roomId, long platformId) {
        JsonObject room = mRoomSocket.getAsJsonObject("rooms").getAsJsonObject(String.valueOf(roomId));
        return room != null && room.has("kicked") && room.getAsJsonArray("kicked").contains(new com.google.gson.JsonPrimitive(platformId));
    }

    /** Takes the amount from the user's balance; false (and nothing taken) when it is short. */
    synchronized boolean spend(long platformId, long amount) {
        long balance = balance(platformId);
        if (amount > balance) {
            return false;
        }
        mBalances.put(platformId, balance - amount);
        return true;
    }

    synchronized boolean isRoomAnchor(long roomId, long platformId) {
        for (JsonObject room : mRooms) {
            if (room.get("id").getAsLong() == roomId && room.get("author").getAsLong() == platformId) {
                return true;
            }
        }
        return false;
    }

    // push screen

    /** The anchor's uploaded cover, "" when none. */
    synchronized String coverOf(long platformId) {
        JsonElement cover = mRoot.getAsJsonObject("anchor_covers").get(String.valueOf(platformId));
        return cover != null ? cover.getAsString() : "";
    }

    private int mCoverUploads;

    /** Saves a new cover for the anchor under a new address and gives that address. */
    synchronized String uploadCover(long platformId) {
        JsonObject covers = mRoot.getAsJsonObject("anchor_covers");
        String url = "https://img.app.example/cover/anchor-" + platformId + "-" + (++mCoverUploads) + ".jpg";
        covers.addProperty(String.valueOf(platformId), url);
        return url;
    }

    /**
     * The anchor's room goes live: their live room again (a retry), else a new room. The answer is
     * the room as the app reads it, its push URL and stream id, and whether it is their first live.
     */
    synchronized JsonObject createStream(long platformId, String content, String city) {
        if (platformId == 0) {
            return null;
        }
        JsonObject live = null;
        boolean first = true;
        long lastId = 0;
        for (JsonObject room : mRooms) {
            lastId = Math.max(lastId, room.get("id").getAsLong());
            if (room.get("author").getAsLong() == platformId) {
                first = false;
                if (room.get("status").getAsInt() == 1) {
                    live = room;
                }
            }
        }
        if (live == null) {
            live = new JsonObject();
            live.addProperty("id", lastId + 1);
            live.addProperty("author", platformId);
            live.addProperty("status", 1);
            live.addProperty("visitors_count", 0);
            live.addProperty("created_at", System.currentTimeMillis() / 1000);
            mRooms.add(live);
        }
        live.addProperty("content", content != null ? content : "");
        live.addProperty("location", city != null ? city : "");
        JsonObject user = mUsers.get(platformId);
        String cover = coverOf(platformId);
        if (!cover.isEmpty() || user.has("avatar")) {
            live.addProperty("thumbnail_url", cover.isEmpty() ? user.get("avatar").getAsString() : cover);
        }
        JsonObject out = room(live);
        out.addProperty("rtmp_publish_url", pushUrl(live));
        out.addProperty("is_first", first);
        return out;
    }

    /** A new push URL for the anchor's live room, null when they have none. */
    synchronized String refetchStream(long platformId) {
        for (JsonObject room : mRooms) {
            if (room.get("author").getAsLong() == platformId && room.get("status").getAsInt() == 1) {
                room.addProperty("push_seq", pushSeq(room) + 1);
                return pushUrl(room);
            }
        }
        return null;
    }

    /** Ends the anchor's live room of that stream id. */
    synchronized boolean deleteStream(long platformId, String streamId) {
        for (JsonObject room : mRooms) {
            if (room.get("author").getAsLong() == platformId && ("qb" + room.get("id").getAsLong()).equals(streamId)
                    && room.get("status").getAsInt() == 1) {
                room.addProperty("status", 0);
                return true;
            }
        }
        return false;
    }

    JsonObject stickers() {
        return mRoot.getAsJsonObject("stickers").deepCopy();
    }

    private static String pushUrl(JsonObject room) {
        return "rtmp://push.live.example/live/qb" + room.get("id").getAsLong() + "?seq=" + pushSeq(room);
    }

    private static int pushSeq(JsonObject room) {
        return room.has("push_seq") ? room.get("push_seq").getAsInt() : 0;
    }

    // In-room features: admins, audio rooms

    /**
     * The room's admins ("admins") or an audio room's emcee seats ("emcees") as LiveAdmin rows
     * (a avatar, n name, l level, s_id origin id, s origin); an empty seat has s_id 0.
     */
    synchronized List<JsonObject> admins(String kind, long roomId) {
        List<JsonObject> list = new ArrayList<>();
        JsonArray ids = mInRoom.getAsJsonObject(kind).getAsJsonArray(String.valueOf(roomId));
        for (int i = 0; ids != null && i < ids.size(); i++) {
            JsonObject user = mUsers.get(ids.get(i).getAsLong());
            JsonObject item = new JsonObject();
            if (user == null) {
                item.addProperty("s_id", 0);
                list.add(item);
                continue;
            }
            item.add("a", user.get("avatar"));
            item.add("n", user.get("name"));
            item.add("l", user.get("level"));
            item.add("s_id", user.get("originId"));
            item.add("s", user.get("origin"));
            list.add(item);
        }
        return list;
    }

    /** Removes the admin (by origin id and origin) when the requester is the room's anchor. */
    synchronized boolean cancelAdmin(long roomId, long requester, long originId, long origin) {
        JsonObject room = null;
        for (JsonObject r : mRooms) {
            if (r.get("id").getAsLong() == roomId) {
                room = r;
            }
        }
        JsonArray ids = mInRoom.getAsJsonObject("admins").getAsJsonArray(String.valueOf(roomId));
        if (room == null || ids == null || room.get("author").getAsLong() != requester) {
            return false;
        }
        for (int i = 0; i < ids.size(); i++) {
            JsonObject user = mUsers.get(ids.get(i).getAsLong());
            if (user.get("originId").getAsLong() == originId && user.get("origin").getAsLong() == origin) {
                ids.remove(i);
                return true;
            }
        }
        return false;
    }
    // In-room features: gifts, the mining game

    private final Map<Long, Map<Long, Long>> mMineDug = new HashMap<>();

    /** The gift box's config as the viewer has it: their bag in "bag" (gift id to count). */
    synchronized JsonObject giftConfig(long viewer) {
        giftConfigWithPkProps();
        JsonObject config = mInRoom.getAsJsonObject("gift_config").deepCopy();
        JsonObject bag = config.getAsJsonObject("bag").getAsJsonObject(String.valueOf(viewer));
        config.add("bag", bag != null ? bag : new JsonObject());
        return config;
    }

    /** The viewer's level (l), the experience a level takes (a) and what they have of it (e). */
    private JsonObject giftOf(long giftId) {
        for (JsonElement e : mInRoom.getAsJsonObject("gift_config").getAsJsonArray("gifts")) {
            if (e.getAsJsonObject().get("gd").getAsLong() == giftId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject mining() {
        return mInRoom.getAsJsonObject("mining");
    }

    private int freeDraws(long viewer, int mineType) {
        JsonObject free = mining().getAsJsonObject("free").getAsJsonObject(String.valueOf(viewer));
        return free != null && free.has(String.valueOf(mineType)) ? free.get(String.valueOf(mineType)).getAsInt() : 0;
    }

    /** How much of the mine is dug, in percent. */
    private int mineProgress(JsonObject mine) {
        return mMineDug.getOrDefault(mine.get("round_id").getAsLong(), new HashMap<>()).size() * 100 / mine.getAsJsonArray("prizes").size();
    }

    /** A mine's cell: its gift, and once dug by whom (dug cells show their gift to everyone). */
    private JsonObject mineItem(JsonObject mine, int index) {
        JsonArray prize = mine.getAsJsonArray("prizes").get(index).getAsJsonArray();
        JsonObject item = new JsonObject();
        item.add("a", mine.get("area"));
        item.addProperty("i", index);
        if (mMineDug.getOrDefault(mine.get("round_id").getAsLong(), new HashMap<>()).containsKey((long) index)) {
            JsonObject gift = giftOf(prize.get(0).getAsLong());
            item.add("g", gift.get("gd"));
            item.add("gi", gift.get("ig"));
            item.add("n", gift.get("gn"));
            item.add("c", prize.get(1));
            item.addProperty("big", gift.get("pr").getAsLong() * prize.get(1).getAsLong() >= 500 ? 1 : 0);
        }
        return item;
    }

    /** The mining page: gold (mine_tp 1) and silver (2) mines with their cells, costs, the viewer's free draws and balance. */
    synchronized JsonObject minePage(long viewer) {
        JsonObject out = new JsonObject();
        JsonArray gold = new JsonArray();
        JsonArray silver = new JsonArray();
        for (JsonElement e : mining().getAsJsonArray("mines")) {
            JsonObject mine = e.getAsJsonObject();
            JsonObject info = new JsonObject();
            JsonArray items = new JsonArray();
            int cells = mine.getAsJsonArray("prizes").size();
            for (int i = 0; i < cells; i++) {
                items.add(mineItem(mine, i));
            }
            info.add("items", items);
            info.add("round_id", mine.get("round_id"));
            info.add("area", mine.get("area"));
            info.add("mine_tp", mine.get("mine_tp"));
            info.addProperty("process_bar", mineProgress(mine));
            (mine.get("mine_tp").getAsInt() == 1 ? gold : silver).add(info);
        }
        out.add("g_mine_info_all", gold);
        out.add("s_mine_info_all", silver);
        out.add("g_cost", mining().getAsJsonObject("cost").get("1"));
        out.add("s_cost", mining().getAsJsonObject("cost").get("2"));
        out.addProperty("g_free_cnt", freeDraws(viewer, 1));
        out.addProperty("s_free_cnt", freeDraws(viewer, 2));
        out.addProperty("show_g", 3);
        out.addProperty("coin", balance(viewer));
        out.addProperty("package_coin", 0);
        return out;
    }

    /**
     * Digs the cell: with a free draw or for the mine's cost; the gift goes to the viewer's bag and
     * the answer carries the dug cell as the room hears it ("room_update", 222: the mine's round r,
     * type t, area a and progress pb, the cell i with its gift g, icon p, name n, count c, big b).
     * Null when the cell is gone or unknown; an "err" answer when the balance is short.
     */
    synchronized JsonObject mineDraw(long viewer, int mineType, int index, long roundId) {
        for (JsonElement e : mining().getAsJsonArray("mines")) {
            JsonObject mine = e.getAsJsonObject();
            if (mine.get("round_id").getAsLong() != roundId || mine.get("mine_tp").getAsInt() != mineType
                    || index < 0 || index >= mine.getAsJsonArray("prizes").size()) {
                continue;
            }
            Map<Long, Long> dug = mMineDug.computeIfAbsent(roundId, k -> new HashMap<>());
            if (dug.containsKey((long) index)) {
                return null;
            }
            int free = freeDraws(viewer, mineType);
            int cost = 0;
            if (free > 0) {
                JsonObject frees = mining().getAsJsonObject("free").getAsJsonObject(String.valueOf(viewer));
                frees.addProperty(String.valueOf(mineType), free - 1);
            } else {
                cost = mining().getAsJsonObject("cost").get(String.valueOf(mineType)).getAsInt();
                if (!spend(viewer, cost)) {
                    JsonObject out = new JsonObject();
                    out.addProperty("err", -275);
                    out.addProperty("err_msg", "余额不足");
                    return out;
                }
            }
            dug.put((long) index, viewer);
            JsonArray prize = mine.getAsJsonArray("prizes").get(index).getAsJsonArray();
            JsonObject bags = mInRoom.getAsJsonObject("gift_config").getAsJsonObject("bag");
            JsonObject bag = bags.has(String.valueOf(viewer)) ? bags.getAsJsonObject(String.valueOf(viewer)) : new JsonObject();
            String gift = prize.get(0).getAsString();
            bag.addProperty(gift, (bag.has(gift) ? bag.get(gift).getAsLong() : 0) + prize.get(1).getAsLong());
            bags.add(String.valueOf(viewer), bag);
            JsonObject out = new JsonObject();
            out.add("draw_item", mineItem(mine, index));
            out.addProperty("g_free_cnt", freeDraws(viewer, 1));
            out.addProperty("s_free_cnt", freeDraws(viewer, 2));
            out.addProperty("coin", balance(viewer));
            out.addProperty("package_coin", 0);
            out.addProperty("cost", cost);
            JsonObject cell = mineItem(mine, index);
            JsonObject update = new JsonObject();
            update.add("r", mine.get("round_id"));
            update.add("t", mine.get("mine_tp"));
            update.add("a", mine.get("area"));
            update.addProperty("pb", mineProgress(mine));
            update.addProperty("i", index);
            update.add("g", cell.get("g"));
            update.add("p", cell.get("gi"));
            update.add("n", cell.get("n"));
            update.add("c", cell.get("c"));
            update.add("b", cell.get("big"));
            out.add("room_update", update);
            return out;
        }
        return null;
    }

    /** The big rewards dug so far, per mine, as notices. */
    synchronized JsonObject mineRecords() {
        JsonObject out = new JsonObject();
        JsonArray gold = new JsonArray();
        JsonArray silver = new JsonArray();
        for (JsonElement e : mining().getAsJsonArray("mines")) {
            JsonObject mine = e.getAsJsonObject();
            for (Map.Entry<Long, Long> dug : mMineDug.getOrDefault(mine.get("round_id").getAsLong(), new HashMap<>()).entrySet()) {
                JsonObject item = mineItem(mine, dug.getKey().intValue());
                if (item.get("big").getAsInt() == 1) {
                    (mine.get("mine_tp").getAsInt() == 1 ? gold : silver).add(mUsers.get(dug.getValue()).get("name").getAsString()
                            + " " + item.get("n").getAsString() + " x" + item.get("c").getAsInt());
                }
            }
        }
        out.add("g_records", gold);
        out.add("s_records", silver);
        out.addProperty("itv_ts", 60);
        return out;
    }

    // ---- 1v1 calls: anchors' rooms, prices and settings, call rounds, grades and reports ----

    private JsonObject mOvoCall;
    private final Map<Long, Long> mOvoRooms = new HashMap<>();
    private final Map<Long, Integer> mOvoPrices = new HashMap<>();
    private final Set<Long> mOvoOnHold = new HashSet<>();
    private final Map<Long, Integer> mShowVideoStatus = new HashMap<>();
    private final Map<Long, JsonObject> mRounds = new HashMap<>();
    private final List<JsonObject> mReports = new ArrayList<>();
    private final Map<Long, Integer> mRecommendCursor = new HashMap<>();
    private long mNextOvoId = 80001;

    /** Seeds the call part: every online list anchor has a room, every list anchor its price. */
    private synchronized JsonObject ovoCall() {
        if (mOvoCall == null) {
            JsonObject root = JsonParser.parseReader(new InputStreamReader(
                    BackendStore.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
            mOvoCall = root.getAsJsonObject("ovo_call");
            for (JsonElement e : mOvo.getAsJsonArray("anchors")) {
                JsonObject seed = e.getAsJsonObject();
                long id = seed.get("user").getAsLong();
                mOvoPrices.put(id, seed.get("price").getAsInt());
                if (seed.get("status").getAsInt() == 1) {
                    mOvoRooms.put(id, 70000 + id);
                }
                if (seed.has("show_video")) {
                    mShowVideoStatus.put(id, 4);
                }
            }
        }
        return mOvoCall;
    }

    private JsonObject ovoSeedOf(long anchor) {
        for (JsonElement e : mOvo.getAsJsonArray("anchors")) {
            if (e.getAsJsonObject().get("user").getAsLong() == anchor) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    synchronized boolean hasOvoPrivilege(long user) {
        for (JsonElement e : ovoCall().getAsJsonArray("privileged")) {
            if (e.getAsLong() == user) {
                return true;
            }
        }
        return false;
    }

    synchronized int ovoPrice(long anchor) {
        ovoCall();
        return mOvoPrices.getOrDefault(anchor, 20);
    }

    synchronized long ovoRoomOf(long anchor) {
        ovoCall();
        return mOvoRooms.getOrDefault(anchor, 0L);
    }

    /** The anchor whose call room this is, 0 for none. */
    synchronized long ovoAnchorOfRoom(long room) {
        ovoCall();
        for (Map.Entry<Long, Long> e : mOvoRooms.entrySet()) {
            if (e.getValue() == room) {
                return e.getKey();
            }
        }
        return 0;
    }

    /** The anchor's setup screen: cover, price and range, today's income, texts, show video. */
    synchronized JsonObject ovoSetup(long anchor) {
        JsonObject setup = ovoCall().getAsJsonObject("setup");
        JsonObject seed = ovoSeedOf(anchor);
        JsonObject out = new JsonObject();
        out.addProperty("my_price", ovoPrice(anchor));
        out.addProperty("income", ovoIncomeToday(anchor));
        out.add("cover", seed != null ? seed.get("cover_url") : mUsers.get(anchor).get("avatar"));
        out.add("tips", setup.get("tips"));
        out.add("date_tips", setup.get("date_tips"));
        out.add("price_range", setup.get("price_range"));
        out.add("price_intro", setup.get("price_intro"));
        out.addProperty("allow_free_card", true);
        out.add("free_card_intro", setup.get("free_card_intro"));
        out.addProperty("callOnHold", mOvoOnHold.contains(anchor));
        out.add("callOnHoldIntro", setup.get("call_on_hold_intro"));
        out.add("permission_req", setup.get("permission_req"));
        JsonObject video = new JsonObject();
        int status = mShowVideoStatus.getOrDefault(anchor, 1);
        video.addProperty("st", status);
        if (status != 1 && seed != null && seed.has("show_video")) {
            video.add("vurl", seed.get("show_video"));
            video.add("preview", seed.get("preview"));
        }
        out.add("show_video", video);
        return out;
    }

    private long ovoIncomeToday(long anchor) {
        long income = 0;
        for (JsonObject round : mRounds.values()) {
            if (round.get("anchor").getAsLong() == anchor) {
                income += round.get("coupon").getAsLong() + round.get("gift").getAsLong();
            }
        }
        return income;
    }

    /** A user's profile as /user/info gives it, with the show video of an anchor who has one passed. */
    synchronized JsonObject ovoUserInfo(long originId, long origin) {
        JsonObject user = userByOrigin(originId, origin);
        if (user == null) {
            return null;
        }
        long id = user.get("id").getAsLong();
        user.addProperty("is_follow", false);
        JsonObject seed = ovoSeedOf(id);
        if (seed != null && seed.has("show_video") && mShowVideoStatus.getOrDefault(id, 1) == 4) {
            JsonObject video = new JsonObject();
            video.addProperty("st", 4);
            video.add("vurl", seed.get("show_video"));
            video.add("preview", seed.get("preview"));
            user.add("show_video", video);
        }
        return user;
    }

    /** The next online anchor with a room (not the viewer), round robin per viewer, as a call card. */
    synchronized JsonObject ovoRecommend(long viewer) {
        List<Long> online = new ArrayList<>();
        for (JsonElement e : mOvo.getAsJsonArray("anchors")) {
            long id = e.getAsJsonObject().get("user").getAsLong();
            if (id != viewer && ovoRoomOf(id) > 0 && e.getAsJsonObject().get("status").getAsInt() == 1) {
                online.add(id);
            }
        }
        if (online.isEmpty()) {
            return null;
        }
        int cursor = mRecommendCursor.merge(viewer, 1, Integer::sum) - 1;
        return ovoCard(viewer, online.get(cursor % online.size()));
    }

    /** An anchor as a call card: author, price, room, the preview stream and the viewer's free date cards. */
    synchronized JsonObject ovoCard(long viewer, long anchor) {
        JsonObject seed = ovoSeedOf(anchor);
        JsonObject author = user(anchor);
        JsonObject ovo = new JsonObject();
        ovo.add("author", author);
        ovo.addProperty("price", ovoPrice(anchor));
        ovo.addProperty("room_id", ovoRoomOf(anchor));
        ovo.addProperty("status", seed != null ? seed.get("status").getAsInt() : 1);
        ovo.add("state", seed != null ? seed.get("state") : null);
        ovo.addProperty("live", hasLiveRoom(anchor) ? 1 : 0);
        ovo.addProperty("hdl_live_url", "https://pull.live.example/ovo/" + anchor + ".flv");
        ovo.addProperty("free_cnt", freeVideoCards(viewer));
        if (seed != null && seed.has("show_video")) {
            ovo.addProperty("show_type", 2);
            ovo.add("show_video", seed.get("show_video"));
            ovo.add("preview", seed.get("preview"));
        }
        JsonArray extras = new JsonArray();
        JsonObject hobby = new JsonObject();
        hobby.addProperty("n", 2);
        JsonArray items = new JsonArray();
        JsonObject item = new JsonObject();
        item.add("v", author.get("location"));
        items.add(item);
        hobby.add("items", items);
        extras.add(hobby);
        ovo.add("extra", extras);
        return ovo;
    }

    /** Whether the viewer can call the anchor: signed in, not oneself, the anchor's room open, a minute paid for or a free date card. */
    synchronized int ovoCallValid(long viewer, long anchor) {
        if (viewer == 0) {
            return -401;
        } else if (anchor == viewer || ovoRoomOf(anchor) == 0) {
            return -430;
        }
        return balance(viewer) >= ovoPrice(anchor) || freeVideoCards(viewer) > 0 ? 0 : -421;
    }

    synchronized JsonElement ovoCallSeed(String key) {
        return ovoCall().get(key);
    }

    synchronized JsonObject ovoMarkLabels() {
        return ovoCall().getAsJsonObject("mark_labels");
    }

    /**
     * A grade of a call round by one of its two sides: 0, or -400 for no star, -501 for a round
     * the grader was not part of, -502 for a round already graded by the grader.
     */
    synchronized int ovoMark(long grader, long roundId, int score) {
        JsonObject round = mRounds.get(roundId);
        if (score < 1 || score > 5) {
            return -400;
        } else if (round == null || (round.get("anchor").getAsLong() != grader && round.get("user").getAsLong() != grader)) {
            return -501;
        } else if (round.has("graded_" + grader)) {
            return -502;
        }
        round.addProperty("graded_" + grader, score);
        return 0;
    }

    synchronized void ovoReport(long reporter, long roundId, long reported, String comment) {
        JsonObject report = new JsonObject();
        report.addProperty("reporter", reporter);
        report.addProperty("round", roundId);
        report.addProperty("reported", reported);
        report.addProperty("comment", comment);
        mReports.add(report);
    }

    synchronized List<JsonObject> ovoReports() {
        return new ArrayList<>(mReports);
    }

    /** Sets the anchor's price to one of the offered prices; false for anyone else or another price. */
    synchronized boolean ovoSetPrice(long anchor, String price) {
        if (!hasOvoPrivilege(anchor) || price == null
                || !ovoCall().getAsJsonObject("setup").getAsJsonArray("price_range").contains(new JsonPrimitive(price))) {
            return false;
        }
        mOvoPrices.put(anchor, Integer.parseInt(price));
        return true;
    }

    /** Opens the anchor's call room (the same one while it stays open) and returns its id. */
    synchronized long ovoCreateRoom(long anchor) {
        long room = ovoRoomOf(anchor);
        if (room == 0) {
            room = mNextOvoId++;
            mOvoRooms.put(anchor, room);
        }
        return room;
    }

    /** Closes the anchor's call room; false when none was open. */
    synchronized boolean ovoCloseRoom(long anchor) {
        ovoCall();
        return mOvoRooms.remove(anchor) != null;
    }

    /** Call-on-hold needs an open room to switch on. */
    synchronized boolean ovoSwitchOnHold(long anchor, boolean on) {
        if (on && ovoRoomOf(anchor) == 0) {
            return false;
        }
        if (on) {
            mOvoOnHold.add(anchor);
        } else {
            mOvoOnHold.remove(anchor);
        }
        return true;
    }

    /** Deletes the anchor's show video; false when there was none. */
    synchronized boolean ovoDeleteShowVideo(long anchor) {
        ovoCall();
        Integer status = mShowVideoStatus.put(anchor, 1);
        return status != null && status != 1;
    }

    synchronized void ovoShowVideoUploaded(long anchor) {
        ovoCall();
        mShowVideoStatus.put(anchor, 2);
    }

    private OvoCallSocket mOvoCallSocket;

    /** The call rooms' websocket (/access1v1). */
    synchronized OvoCallSocket ovoCallSocket() {
        if (mOvoCallSocket == null) {
            mOvoCallSocket = new OvoCallSocket(this);
        }
        return mOvoCallSocket;
    }

    /** A new call round in the anchor's room, ringing, called by the anchor or by the user. */
    synchronized JsonObject ovoStartRound(long room, long anchor, long user, boolean byAnchor) {
        JsonObject round = new JsonObject();
        round.addProperty("id", mNextOvoId++);
        round.addProperty("room", room);
        round.addProperty("anchor", anchor);
        round.addProperty("user", user);
        round.addProperty("status", 2);
        round.addProperty("by_anchor", byAnchor);
        round.addProperty("coupon", 0L);
        round.addProperty("gift", 0L);
        mRounds.put(round.get("id").getAsLong(), round);
        return round;
    }

    /** The user pays a minute of the call as far as the balance goes; the anchor earns it as coupons. */
    synchronized void ovoPayMinute(JsonObject round, long price) {
        long user = round.get("user").getAsLong();
        long paid = Math.min(price, balance(user));
        mBalances.put(user, balance(user) - paid);
        round.addProperty("coupon", round.get("coupon").getAsLong() + paid);
    }

    /** A call room as the app looks it up: server, id, open (status 1) or closed, the anchor, the viewer's balance and free date cards. */
    synchronized JsonObject ovoRoomServer(long room, long viewer) {
        long anchor = ovoAnchorOfRoom(room);
        JsonObject user = anchor != 0 ? user(anchor) : null;
        if (user == null) {
            return null;
        }
        JsonObject out = new JsonObject();
        out.add("srvIP", ovoCall().get("socket_server"));
        out.addProperty("roomID", room);
        JsonObject status = new JsonObject();
        status.addProperty("status", 1);
        out.add("room_status", status);
        out.addProperty("balance", balance(viewer));
        out.addProperty("freeCardCnt", freeVideoCards(viewer));
        JsonObject info = new JsonObject();
        info.add("remix_uid", user.get("id"));
        info.add("user_id", user.get("originId"));
        info.add("source", user.get("origin"));
        info.add("name", user.get("name"));
        info.add("avatar", user.get("avatar"));
        info.addProperty("price", ovoPrice(anchor));
        info.addProperty("audio_price", ovoPrice(anchor));
        out.add("anchor_info", info);
        return out;
    }

    private final Map<Long, long[]> mUploads = new HashMap<>();

    /** A file uploaded by the user (its size kept): its id. */
    synchronized long ovoUpload(long owner, long size) {
        long id = mNextOvoId++;
        mUploads.put(id, new long[]{owner, size});
        return id;
    }

    /** Publishes the owner's upload; as the show video it waits for review (status 2). */
    synchronized boolean ovoDeliver(long owner, long uploadId, boolean asShowVideo) {
        long[] upload = mUploads.get(uploadId);
        if (upload == null || upload[0] != owner) {
            return false;
        }
        if (asShowVideo) {
            ovoShowVideoUploaded(owner);
        }
        return true;
    }

    // PK (area B)
    private final Map<Long, Map<Integer, Integer>> mPkTriggers = new HashMap<>();

    /** Sets one of a signed-in anchor's PK switches (type 2: only followers may invite); false for a visitor. */
    synchronized boolean setPkTrigger(long userId, int type, int value) {
        if (user(userId) == null) {
            return false;
        }
        mPkTriggers.computeIfAbsent(userId, k -> new HashMap<>()).put(type, value);
        return true;
    }

    // ---- wishes (area K): the anchors' wishes, their progress and helpers ----

    private JsonObject wish() {
        return mRoot.getAsJsonObject("wish");
    }

    /** The anchor's current wish (gid, cnt, rwd, progress_cnt), null for none. */
    private JsonArray wishOf(long anchor) {
        JsonElement wish = wish().getAsJsonObject("wishes").get(String.valueOf(anchor));
        return wish != null && !wish.getAsJsonArray().isEmpty() ? wish.getAsJsonArray() : null;
    }

    /** The room's wish settings (LiveRoom.wish_info): wishable gifts, count presets, award texts, the last and the current wish. */
    synchronized JsonObject wishInfo(JsonObject room) {
        long anchor = room.getAsJsonObject("author").get("id").getAsLong();
        JsonObject out = new JsonObject();
        for (String key : new String[]{"gifts", "cnt_lst", "rwd_text"}) {
            out.add(key, wish().get(key));
        }
        JsonElement last = wish().has("last") ? wish().getAsJsonObject("last").get(String.valueOf(anchor)) : null;
        out.add("last_gifts", last != null ? last : new JsonArray());
        if (wishOf(anchor) != null) {
            out.add("wish", wishOf(anchor).deepCopy());
        }
        return out;
    }

    /**
     * The signed-in anchor's new wish from its JSON ([{gid, cnt, rwd}]): each a wishable gift once,
     * a count of 1..1000 and an award. It starts at no progress and no helpers and becomes the
     * anchor's last wish too. Gives the refusal's text, null when made.
     */
    synchronized String makeWish(long anchor, String json) {
        if (user(anchor) == null) {
            return "请先登录";
        }
        JsonArray items;
        try {
            items = JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            return "心愿格式不对";
        }
        if (items.isEmpty()) {
            return "请添加心愿礼物";
        }
        JsonArray wish = new JsonArray();
        Set<Long> gifts = new HashSet<>();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            long gift = item.get("gid").getAsLong();
            long count = item.get("cnt").getAsLong();
            String award = item.has("rwd") ? item.get("rwd").getAsString().trim() : "";
            if (!wish().getAsJsonArray("gifts").contains(new JsonPrimitive(gift)) || !gifts.add(gift)) {
                return "该礼物不能许愿";
            }
            if (count < 1 || count > 1000 || award.isEmpty()) {
                return "心愿数量或奖励不对";
            }
            JsonObject made = new JsonObject();
            made.addProperty("gid", gift);
            made.addProperty("cnt", count);
            made.addProperty("rwd", award);
            wish.add(made);
        }
        String key = String.valueOf(anchor);
        if (!wish().has("last")) {
            wish().add("last", new JsonObject());
        }
        wish().getAsJsonObject("last").add(key, wish.deepCopy());
        for (JsonElement e : wish) {
            e.getAsJsonObject().addProperty("progress_cnt", 0);
        }
        wish().getAsJsonObject("wishes").add(key, wish);
        wish().getAsJsonObject("helpers").add(key, new JsonObject());
        return null;
    }

    /** The anchor's live room, 0 for none. */
    synchronized long liveRoomOf(long anchor) {
        JsonObject room = latestRoomOf(anchor);
        return room != null && room.get("status").getAsInt() == 1 ? room.get("id").getAsLong() : 0;
    }

    /** The room's wish update (type 160): the anchor's wish items with their progress in "wd". */
    synchronized JsonObject wishUpdate(long anchor) {
        JsonObject out = new JsonObject();
        out.add("wd", wishOf(anchor) != null ? wishOf(anchor).deepCopy() : new JsonArray());
        return out;
    }

    /**
     * A gift sent in the room toward its anchor's wish: that wished gift's progress grows up to its
     * goal and the sender's coins count as help. Gives the wish update with "done" true when this
     * gift completed the whole wish; null when the wish has no such gift still to reach.
     */
    synchronized JsonObject wishGift(long roomId, long sender, long giftId, long count) {
        JsonObject room = socketRoom(roomId);
        long anchor = room.getAsJsonObject("author").get("id").getAsLong();
        JsonArray wish = wishOf(anchor);
        JsonObject wished = null;
        boolean done = true;
        for (JsonElement e : wish != null ? wish : new JsonArray()) {
            JsonObject item = e.getAsJsonObject();
            long goal = item.get("cnt").getAsLong();
            long progress = item.get("progress_cnt").getAsLong();
            if (item.get("gid").getAsLong() == giftId && progress < goal) {
                wished = item;
                progress = Math.min(goal, progress + count);
                item.addProperty("progress_cnt", progress);
            }
            done &= progress >= goal;
        }
        if (wished == null) {
            return null;
        }
        JsonObject gift = giftOf(giftId);
        long coins = count * (gift != null ? gift.get("pr").getAsLong() : 0);
        JsonObject helpers = wish().getAsJsonObject("helpers");
        if (!helpers.has(String.valueOf(anchor))) {
            helpers.add(String.valueOf(anchor), new JsonObject());
        }
        JsonObject ofAnchor = helpers.getAsJsonObject(String.valueOf(anchor));
        String key = String.valueOf(sender);
        ofAnchor.addProperty(key, (ofAnchor.has(key) ? ofAnchor.get(key).getAsLong() : 0) + coins);
        JsonObject update = wishUpdate(anchor);
        update.addProperty("done", done);
        return update;
    }

    /**
     * The anchor's wish as the wish dialog asks for it (by origin): its gifts' progress
     * (wishProgressList) and its top 3 helpers by coins (wishGiftRank, GiftRankData).
     */
    synchronized JsonObject wishedGift(long originId, long origin) {
        JsonObject anchor = userByOrigin(originId, origin);
        long anchorId = anchor != null ? anchor.get("id").getAsLong() : 0;
        JsonObject out = new JsonObject();
        out.add("wishProgressList", wishUpdate(anchorId).get("wd"));
        JsonObject helpers = wish().getAsJsonObject("helpers").getAsJsonObject(String.valueOf(anchorId));
        List<Map.Entry<String, JsonElement>> sorted = new ArrayList<>(helpers != null ? helpers.entrySet() : new HashSet<>());
        sorted.sort(Comparator.comparingLong((Map.Entry<String, JsonElement> e) -> e.getValue().getAsLong()).reversed());
        JsonArray rank = new JsonArray();
        for (Map.Entry<String, JsonElement> e : sorted.subList(0, Math.min(3, sorted.size()))) {
            JsonObject user = mUsers.get(Long.parseLong(e.getKey()));
            JsonObject item = new JsonObject();
            item.addProperty("b", Long.parseLong(e.getKey()));
            item.add("n", user.get("name"));
            item.add("a", user.get("avatar"));
            item.add("c", e.getValue());
            item.addProperty("r", rank.size() + 1);
            rank.add(item);
        }
        out.add("wishGiftRank", rank);
        return out;
    }

    // PK between anchors (area H): the rounds themselves are LivePkRounds'
    private boolean mPkPropsAdded;

    /** The seed's PK settings ("pk"). */
    JsonObject pkSettings() {
        return mRoot.getAsJsonObject("pk");
    }

    /** The anchor of a live (video) room as a PK side (PkAnchor keys, uid their user id), or null. */
    private JsonObject pkAnchor(JsonObject room) {
        if (room.get("status").getAsInt() != 1 || (room.has("room_type") && room.get("room_type").getAsInt() == 1)) {
            return null;
        }
        JsonObject user = mUsers.get(room.get("author").getAsLong());
        JsonObject anchor = new JsonObject();
        anchor.add("uid", user.get("id"));
        anchor.add("AnchorId", user.get("originId"));
        anchor.add("AnchorSource", user.get("origin"));
        anchor.add("Name", user.get("name"));
        anchor.add("Avatar", user.get("avatar"));
        anchor.add("room_id", room.get("id"));
        anchor.add("mic_id", user.get("id"));
        anchor.add("visitor", room.get("visitors_count"));
        return anchor;
    }

    synchronized JsonObject pkAnchorOfRoom(long roomId) {
        for (JsonObject room : mRooms) {
            if (room.get("id").getAsLong() == roomId) {
                return pkAnchor(room);
            }
        }
        return null;
    }

    synchronized JsonObject pkAnchorOfUser(long platformId) {
        for (JsonObject room : mRooms) {
            JsonObject anchor = room.get("author").getAsLong() == platformId ? pkAnchor(room) : null;
            if (anchor != null) {
                return anchor;
            }
        }
        return null;
    }

    /** The anchors live now but the user. */
    synchronized List<JsonObject> pkAnchors(long platformId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject room : mRooms) {
            JsonObject anchor = room.get("author").getAsLong() != platformId ? pkAnchor(room) : null;
            if (anchor != null) {
                list.add(anchor);
            }
        }
        return list;
    }

    synchronized int pkTrigger(long platformId, int type) {
        return mPkTriggers.getOrDefault(platformId, new HashMap<>()).getOrDefault(type, 0);
    }

    /** The gift config with the PK props and the bags that hold them (seed "pk": props, bag), put in once. */
    private JsonObject giftConfigWithPkProps() {
        JsonObject config = mInRoom.getAsJsonObject("gift_config");
        if (!mPkPropsAdded) {
            mPkPropsAdded = true;
            config.getAsJsonArray("gifts").addAll(pkSettings().getAsJsonArray("props").deepCopy());
            for (Map.Entry<String, JsonElement> e : pkSettings().getAsJsonObject("bag").entrySet()) {
                JsonObject bag = config.getAsJsonObject("bag").getAsJsonObject(e.getKey());
                if (bag == null) {
                    config.getAsJsonObject("bag").add(e.getKey(), e.getValue().deepCopy());
                } else {
                    for (Map.Entry<String, JsonElement> g : e.getValue().getAsJsonObject().entrySet()) {
                        bag.add(g.getKey(), g.getValue());
                    }
                }
            }
        }
        return config;
    }

    /** Takes count of the gift from the user's bag; false (and nothing taken) when the bag holds fewer. */
    synchronized boolean takeFromBag(long platformId, long giftId, long count) {
        JsonObject bag = giftConfigWithPkProps().getAsJsonObject("bag").getAsJsonObject(String.valueOf(platformId));
        String gift = String.valueOf(giftId);
        if (bag == null || !bag.has(gift) || bag.get(gift).getAsLong() < count) {
            return false;
        }
        bag.addProperty(gift, bag.get(gift).getAsLong() - count);
        return true;
    }

    /** The price of one of the gift (diamonds), 0 for an unknown one. */
    synchronized long giftPrice(long giftId) {
        giftConfigWithPkProps();
        JsonObject gift = giftOf(giftId);
        return gift != null ? gift.get("pr").getAsLong() : 0;
    }

    /**
     * The sticker bundle of that id as /sticker/list names it: a zip of one folder (the sticker's
     * name) holding the sticker's entry as JSON; null for no such sticker.
     */
    synchronized byte[] stickerBundle(long sid) {
        JsonObject stickers = mRoot.getAsJsonObject("stickers");
        for (String list : new String[]{"stickers", "punish"}) {
            for (JsonElement e : stickers.getAsJsonArray(list)) {
                JsonObject sticker = e.getAsJsonObject();
                if (sticker.get("sid").getAsLong() != sid) {
                    continue;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    zip.putNextEntry(new ZipEntry(sticker.get("name").getAsString() + "/sticker.json"));
                    zip.write(sticker.toString().getBytes(StandardCharsets.UTF_8));
                } catch (IOException ex) {
                    throw new UncheckedIOException(ex);
                }
                return bytes.toByteArray();
            }
        }
        return null;
    }
}
