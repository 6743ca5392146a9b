package qsbk.app.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import qsbk.app.stub.billing.BillingService;

/**
 * Stand-in for the app's backend (the APIs under *.example hosts): a loopback server that routes
 * by path and computes each answer from {@link BackendStore} and the request. The app's network
 * layer sends every *.example request here (system property "qsbk.backend"), keeping path and
 * query. Answers are JSON objects with "err" (0 = ok) and "err_msg" on error.
 */
public final class BackendServer {

    public static final String PROPERTY = "qsbk.backend";

    private static MockWebServer sServer;
    private static BackendStore sStore;
    private static LiveRoomSocket sSocket;
    private static final List<String> sRequests = new ArrayList<>();
    private static final Map<String, Long> sDelays = new HashMap<>();

    private BackendServer() {
    }

    /** Starts the server once, points the app at it and returns its base URL. */
    public static synchronized String start() {
        if (sServer == null) {
            MockWebServer server = new MockWebServer();
            sStore = new BackendStore(BackendServer.class.getResourceAsStream("seed.json"));
            sSocket = new LiveRoomSocket(sStore);
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return answer(request).setHeadersDelay(delayOf(request), TimeUnit.MILLISECONDS);
                }
            });
            try {
                server.start(InetAddress.getLoopbackAddress(), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            sServer = server;
        }
        String base = "http://127.0.0.1:" + sServer.getPort();
        System.setProperty(PROPERTY, base);
        return base;
    }

    /** The paths (with their parameters) of the requests of that path answered so far, oldest first. */
    public static synchronized List<String> requests(String path) {
        List<String> list = new ArrayList<>();
        for (String r : sRequests) {
            if (r.startsWith(path + "?") || r.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The frames the live room websocket has received and handled so far, oldest first. */
    public static List<String> roomFrames() {
        return sSocket.received();
    }

    /** Closes the room's websocket connections with the code, as a restarting room server does. */
    public static void dropRoom(long roomId, int code) {
        sSocket.drop(roomId, code);
    }

    /** Starts a PK round between the anchors of two live rooms, as if one had invited the other (a test's arrangement). */
    public static void startPk(long initiatorRoomId, long receiverRoomId) {
        sSocket.mPk.start(sStore.pkAnchorOfRoom(initiatorRoomId), sStore.pkAnchorOfRoom(receiverRoomId), 0);
    }

    /** Answers the requests of that path so many milliseconds late from now on, as a slow server does (a test's arrangement; 0 ends it). */
    public static synchronized void delay(String path, long millis) {
        sDelays.put(path, millis);
    }

    private static synchronized long delayOf(RecordedRequest request) {
        return sDelays.getOrDefault(request.getRequestUrl().encodedPath(), 0L);
    }

    public static synchronized void stop() {
        if (sServer != null) {
            try {
                sServer.shutdown();
            } catch (IOException ignored) {
            }
            sServer = null;
            sStore = null;
            System.clearProperty(PROPERTY);
        }
    }

    private static MockResponse answer(RecordedRequest request) {
        Map<String, String> p = params(request);
        BackendStore store = sStore;
        JsonObject out = new JsonObject();
        String path = request.getRequestUrl().encodedPath();
        synchronized (BackendServer.class) {
            sRequests.add(p.isEmpty() ? path : path + "?" + new TreeMap<>(p));
        }
        switch (path) {
            case "/v1/live/stream/qb/list": // hot: most visitors first
            case "/v1/live/stream/qb/new/list": // newest first
                List<JsonObject> rooms = store.liveRooms(path.endsWith("/new/list") ? "created_at" : "visitors_count");
                page(out, "feeds", rooms, p, 10);
                if (out.get("page").getAsInt() == 1) {
                    out.add("banners", store.banners());
                }
                out.addProperty("stream_type", store.streamType());
                break;
            case "/v1/live/stream/in/list": // the room list swiped through in a live room
                page(out, "feeds", store.liveRooms("visitors_count"), p, 20);
                out.addProperty("stream_type", store.streamType());
                break;
            case "/v1/live/gift/rank": // type 1 senders, 2 receivers; period 1 day, 2 week, 3 month; anchor_id: one anchor's gifts
                page(out, "feeds", store.giftRank(intParam(p, "type", 1), intParam(p, "period", 2), longParam(p, "anchor_id")), p, 20);
                break;
            case "/v1/review/mask/info":
                boolean review = store.isInReview(intParam(p, "version_code", 0));
                out.addProperty("review", review ? 1 : 0);
                out.addProperty("show1v1", review ? 0 : 1);
                break;
            case "/v1/live/stream/detail": // "liveDetail": the creator's room, status 0 when not live
                JsonObject creator = store.userByOrigin(longParam(p, "creator_id"), longParam(p, "creator_source"));
                if (creator == null) {
                    return error(out, 404, "no such user");
                }
                JsonObject room = store.latestRoomOf(creator.get("id").getAsLong());
                if (room != null) {
                    out = room;
                } else {
                    out.addProperty("status", 0);
                    out.add("author", creator);
                }
                out.addProperty("err", 0);
                break;
            case "/v1/user/signin": // a seed user by "id" (platform id) or "name"
                JsonObject user = p.containsKey("id") ? store.user(longParam(p, "id")) : store.userByName(p.get("name"));
                if (user == null) {
                    return error(out, 404, "no such user");
                }
                long id = user.get("id").getAsLong();
                out.add("user", user);
                out.addProperty("token", store.signIn(id));
                out.addProperty("coin", store.balance(id));
                break;
            case "/v1/onematch/list_v2": // the 1v1 card list: cursor paging, banners and pinned lives on page 1
                int page2 = Math.max(1, intParam(p, "page", 1));
                int count2 = Math.max(1, intParam(p, "count", store.ovoPageSize()));
                page(out, "objects", store.ovoAnchors(viewer(request, store), true), p, store.ovoPageSize());
                if (page2 == 1) {
                    JsonObject extra = new JsonObject();
                    extra.add("banners", store.banners());
                    extra.add("stick_lives", store.ovoStickLives());
                    out.add("extra", extra);
                }
                out.addProperty("next_page", page2 + 1);
                out.addProperty("next_count", count2);
                out.addProperty("next_offset", String.valueOf(page2 * count2));
                out.addProperty("next_order", "");
                break;
            case "/v1/onematch/list": // the 1v1 grid: feeds, banners and the entry card on page 1
                page(out, "feeds", store.ovoAnchors(viewer(request, store), false), p, store.ovoPageSize());
                if (out.get("page").getAsInt() == 1) {
                    out.add("banners", store.banners());
                    out.add("one_enter", store.ovoEntry());
                }
                break;
            case "/im/hit_on": // say hi to an anchor (to_source_id, to_source): free card or coins
                long greeter = viewer(request, store);
                JsonObject anchor = store.userByOrigin(longParam(p, "to_source_id"), longParam(p, "to_source"));
                if (greeter == 0) {
                    return error(out, -401, "请先登录");
                } else if (anchor == null) {
                    return error(out, 404, "no such user");
                }
                JsonObject result = store.hitOn(greeter, anchor.get("id").getAsLong());
                if (result == null) {
                    return error(out, -8, "余额不足");
                }
                out = result;
                break;
            case "/v1/onematch/anchor/info": // a 1v1 anchor's status and entry offers for the viewer
                JsonObject info = store.ovoAnchorInfo(viewer(request, store), longParam(p, "user_id"));
                if (info == null) {
                    return error(out, 404, "no such anchor");
                }
                out = info;
                break;
            case "/v1/onematch/popup_window": // the 1v1 start-up window, once per user
                String popupUrl = store.ovoPopup(viewer(request, store));
                if (popupUrl != null) {
                    JsonObject window = new JsonObject();
                    window.addProperty("popup_url", popupUrl);
                    out.add("popupwindow", window);
                }
                break;
            // ads and teen mode
            case "/v1/index/config": // the app's settings: ad sources and ratios, reward-video ratio, teen mode
                out.add("config", store.indexConfig());
                break;
            case "/v1/mission/reward_video/complete": // a watched reward video: the viewer gets reward_amount coins once per trans_id
                long watcher = viewer(request, store);
                if (watcher == 0) {
                    return error(out, -401, "请先登录");
                }
                Long coins = store.rewardVideoComplete(watcher, p.get("trans_id"), intParam(p, "reward_amount", 0));
                if (coins == null) {
                    return error(out, -9, "奖励已领取");
                }
                out.addProperty("coin", coins);
                break;
            // ---- shop and backpack, level, remote config, recharge, withdraw account and records ----
            case "/v2/mall/avatar/frame": // a shop or backpack category: {type, name, list}
            case "/v2/mall/chat/effect":
            case "/v2/mall/join/scene":
            case "/v2/mall/props":
            case "/v2/backpack/avatar/frame":
            case "/v2/backpack/chat/effect":
            case "/v2/backpack/join/scene":
            case "/v2/backpack/props":
            case "/v2/backpack/medal":
                String type = path.substring(path.indexOf('/', 4) + 1).replace('/', '_');
                out = store.marketCategory(type, viewer(request, store), path.startsWith("/v2/backpack/"));
                break;
            case "/v2/backpack/enable/medal": // a medal by name, on or off ("enable")
            case "/v2/backpack/enable/chat/effect": // goods by id, on or off; the answer carries the balance
            case "/v2/backpack/enable/avatar/frame":
            case "/user/backpack/enable/effect": // an enter effect on
            case "/user/backpack/enable/noble": // a noble card on
            case "/v2/backpack/off/join/scene": // an enter effect off
                long owner = viewer(request, store);
                boolean enable = !path.contains("/off/") && !"false".equals(p.get("enable"));
                if (owner == 0) {
                    return error(out, -401, "请先登录");
                } else if (!store.enableGoods(owner, longParam(p, "id"), path.endsWith("/medal") ? p.get("name") : null, enable)) {
                    return error(out, 404, "no such goods in the backpack");
                }
                out.addProperty("coin", store.balance(owner));
                break;
            case "/v2/mall/pay/goods": // buy goods (id, type) for coins
                long buyer = viewer(request, store);
                long coin = buyer == 0 ? -3 : store.buyGoods(buyer, longParam(p, "id"), p.get("type"));
                if (coin < 0) {
                    return coin == -3 ? error(out, -401, "请先登录") : coin == -2 ? error(out, -8, "余额不足") : error(out, 404, "no such goods on sale");
                }
                out.addProperty("coin", coin);
                break;
            case "/user/expr": // a user's level and exp (user_id: origin id)
                JsonObject level = store.levelData(longParam(p, "user_id"));
                if (level == null) {
                    return error(out, 404, "no such user");
                }
                out = level;
                break;
            case "/v1/config/info": // the remote config
                out = store.appConfig();
                break;
            case "/res": // a resource file (name): its bytes stand for the file
                return new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody("res:" + p.get("name"));
            case "/v1/pay/recharge/list":
                out = store.recharge(viewer(request, store));
                break;
            case "/v1/pay/order": // a new order for a diamond pack (pd, pay_way)
                long payer = viewer(request, store);
                String orderId = payer == 0 ? null : store.createOrder(payer, longParam(p, "pd"), intParam(p, "pay_way", 0));
                if (orderId == null) {
                    return error(out, payer == 0 ? -401 : 404, payer == 0 ? "请先登录" : "no such pack on sale");
                }
                out.addProperty("order_id", orderId);
                break;
            case "/v1/pay/order/query": // the order once paid (asked of the payment service): the new balance
                String queried = p.get("order_id");
                long balance = store.settleOrder(viewer(request, store), queried, BillingService.isPaid(queried));
                if (balance < 0) {
                    return balance == -2 ? error(out, -9, "未支付") : error(out, 404, "no such order");
                }
                out.addProperty("coin", balance);
                break;
            case "/user/bind/account": // bind the withdraw account (account, name)
                long binder = viewer(request, store);
                if (binder == 0) {
                    return error(out, -401, "请先登录");
                } else if (p.getOrDefault("account", "").isEmpty() || p.getOrDefault("name", "").isEmpty()) {
                    return error(out, -1, "账号和姓名不能为空");
                }
                store.bindAccount(binder, p.get("account"), p.get("name"));
                break;
            case "/user/withdraw/record": // the viewer's records, paged
            case "/user/exchange/record":
                String key = path.contains("withdraw") ? "withdraw_records" : "exchange_records";
                page(out, "records", store.records(viewer(request, store), key), p, 10);
                break;
            // live room: its websocket server (viewers by room, anchors by stream) and the room websocket
            case "/select": // room_id: the room's websocket server, image templates and the viewer's balance
            case "/create": // userID (the anchor's origin id), streamID: the anchor's room's websocket server
                JsonObject live = path.equals("/select") ? store.socketRoom(longParam(p, "room_id"))
                        : store.socketRoomOfStream(longParam(p, "userID"), p.get("streamID"));
                if (live == null) {
                    return error(out, -50, "直播间不存在");
                }
                out = store.roomServer(live, viewer(request, store));
                out.add("wish_info", store.wishInfo(live));
                break;
            case "/access": // the room websocket: room_id, source_id, source
                return sSocket.connect(longParam(p, "room_id"), longParam(p, "source_id"), longParam(p, "source"));
            // ---- 1v1 calls: the call screens' endpoints (the dial itself runs on /access1v1) ----
            case "/v1/onematch/anchor/prepare4date": // the signed-in anchor's setup screen
                long setupOf = viewer(request, store);
                if (setupOf == 0) {
                    return error(out, -401, "请先登录");
                }
                out.add("data1v1", store.ovoSetup(setupOf));
                break;
            case "/user/info": // a profile by origin (query_source_id, query_source)
                JsonObject profile = store.ovoUserInfo(longParam(p, "query_source_id"), longParam(p, "query_source"));
                if (profile == null) {
                    return error(out, 404, "no such user");
                }
                out = profile;
                break;
            case "/v1/onematch/recommend": // the pick-anchor screen: the next online anchor for this viewer
                JsonObject recommended = store.ovoRecommend(viewer(request, store));
                if (recommended != null) {
                    out.add("recommend_list", recommended);
                }
                out.add("stream_type", store.ovoCallSeed("stream_type"));
                out.add("popup_ts", store.ovoCallSeed("popup_ts"));
                break;
            case "/v1/onematch/call/valid": // may the viewer call this anchor now
                JsonObject callee = store.userByOrigin(longParam(p, "query_source_id"), longParam(p, "query_source"));
                int valid = store.ovoCallValid(viewer(request, store), callee != null ? callee.get("id").getAsLong() : 0);
                if (valid != 0) {
                    return error(out, valid, valid == -421 ? "余额不足，请先充值" : valid == -401 ? "请先登录" : "对方暂时无法接听");
                }
                break;
            case "/v1/onematch/fakecall/hangup": // a system call hung up: nothing to undo
                if (viewer(request, store) == 0) {
                    return error(out, -401, "请先登录");
                }
                break;
            case "/v1/onematch/marklabel": // grade labels per star
                out.add("data", store.ovoMarkLabels());
                break;
            case "/v1/onematch/user/mark": // grade a call round
                int marked = store.ovoMark(viewer(request, store), longParam(p, "round_id"), intParam(p, "score", 0));
                if (marked != 0) {
                    return error(out, marked, marked == -400 ? "请选择评分" : marked == -501 ? "约会不存在" : "已经评价过了");
                }
                break;
            case "/v1/onematch/user/report": // report the peer of a call round
                JsonObject reported = store.userByOrigin(longParam(p, "to_id"), longParam(p, "to_source"));
                if (reported == null) {
                    return error(out, 404, "no such user");
                }
                store.ovoReport(viewer(request, store), longParam(p, "round_id"), reported.get("id").getAsLong(), p.get("comment"));
                break;
            case "/v1/onematch/modify/price": // the anchor's price (type 0 video), one of the offered prices
                if (!store.ovoSetPrice(viewer(request, store), p.get("val"))) {
                    return error(out, -400, "价格不可用");
                }
                break;
            case "/v1/onematch/create1v1": // open the anchor's call room
                long ovoAnchor = viewer(request, store);
                if (!store.hasOvoPrivilege(ovoAnchor)) {
                    return error(out, -403, "没有视频聊天权限");
                }
                long ovoRoom = store.ovoCreateRoom(ovoAnchor);
                out.addProperty("roomID", ovoRoom);
                out.addProperty("room_id", ovoRoom);
                break;
            case "/v1/onematch/close1v1": // close the anchor's call room
                if (!store.ovoCloseRoom(viewer(request, store))) {
                    return error(out, -404, "房间已关闭");
                }
                break;
            case "/v1/onematch/call_on_hold/switch": // stay reachable off the call screen (needs an open room)
                if (!store.ovoSwitchOnHold(viewer(request, store), "1".equals(p.get("call_on_hold")))) {
                    return error(out, -404, "请先开启房间");
                }
                break;
            case "/v1/onematch/stream/close": // the anchor's waiting stream stops
                break;
            case "/v1/onematch/select1v1": // a call room (room_id): its websocket server, state, anchor, the viewer's balance
                JsonObject callRoom = store.ovoRoomServer(longParam(p, "room_id"), viewer(request, store));
                if (callRoom == null) {
                    return error(out, -404, "房间不存在");
                }
                out = callRoom;
                break;
            case "/v1/community/upload/video": // an upload's token and the upload service's address
                long uploader = viewer(request, store);
                if (uploader == 0) {
                    return error(out, -401, "请先登录");
                }
                out.addProperty("token", store.signIn(uploader));
                out.addProperty("upload_url", "https://upload.app.example/v1/upload/file");
                break;
            case "/v1/upload/file": // the upload service: the file is the body, token and params in the query
                JsonObject fileOwner = store.userByToken(p.get("token"));
                if (fileOwner == null || request.getBodySize() <= 0) {
                    return error(out, -403, "上传凭证无效");
                }
                out.addProperty("id", store.ovoUpload(fileOwner.get("id").getAsLong(), request.getBodySize()));
                break;
            case "/v1/community/deliver": // publish uploads (ids); as_auth_video=1 makes one the anchor's show video
                if (!store.ovoDeliver(viewer(request, store), longParam(p, "ids"), "1".equals(p.get("as_auth_video")))) {
                    return error(out, -404, "没有这个上传");
                }
                out.addProperty("msg", "发布成功，审核通过后展示");
                break;
            case "/access1v1": // the call room's websocket: room_id, source_id, source
                return store.ovoCallSocket().connect(longParam(p, "room_id"), longParam(p, "source_id"), longParam(p, "source"));
            case "/v1/onematch/scattered/video": // action=del: delete the anchor's show video
                if (!"del".equals(p.get("action")) || !store.ovoDeleteShowVideo(viewer(request, store))) {
                    return error(out, -404, "没有展示视频");
                }
                break;
            // push screen (the anchor going live): cover, stream create/refetch/delete, stickers
            case "/v1/anchorcover/cover/data": // the cover the anchor last uploaded, "" for none
                out.addProperty("cover_url", store.coverOf(viewer(request, store)));
                break;
            case "/v1/onematch/anchor/cover/upload": // the 1v1 setup's cover (form field type 0): the same upload
            case "/v1/anchorcover/cover/upload": // multipart "file": the anchor's new cover
                String contentType = request.getHeader("Content-Type");
                if (contentType == null || !contentType.startsWith("multipart/form-data") || request.getBodySize() == 0) {
                    return error(out, -1, "没有上传图片");
                }
                out.addProperty("url", store.uploadCover(viewer(request, store)));
                break;
            case "/v1/live/stream/new": // content, enable (1 the first time), city: the anchor's room goes live
                JsonObject stream = store.createStream(viewer(request, store), p.get("content"), p.get("city"));
                if (stream == null) {
                    return error(out, -20, "请先登录");
                }
                out = stream;
                break;
            case "/v1/live/stream/refetch": // a new push URL for the anchor's live stream
                String pushUrl = store.refetchStream(viewer(request, store));
                if (pushUrl == null) {
                    return error(out, -1, "没有正在进行的直播");
                }
                out.addProperty("rtmp_publish_url", pushUrl);
                break;
            case "/v1/live/stream/delete": // stream_id: the anchor ends the live
                if (!store.deleteStream(viewer(request, store), p.get("stream_id"))) {
                    return error(out, -1, "直播不存在");
                }
                break;
            case "/sticker/list": // the face-sticker bundles and the PK punish ones
                out = store.stickers();
                break;
            // in the room: admins, audio rooms
            case "/user/manager/list": // rid: the room's admins
                page(out, "managers", store.admins("admins", longParam(p, "rid")), p, 100);
                break;
            case "/audio/room/emcees": // rid: the audio room's emcee seats
                page(out, "emcees", store.admins("emcees", longParam(p, "rid")), p, 100);
                break;
            case "/user/manager/cancel": // rid, cm_uid, cm_source: the anchor cancels an admin
                if (!store.cancelAdmin(longParam(p, "rid"), viewer(request, store), longParam(p, "cm_uid"), longParam(p, "cm_source"))) {
                    return error(out, -1, "不能取消该管理员");
                }
                break;
            // in the room: gifts, the mining game
            case "/v1/gift/config": // the gift box's config with the viewer's bag
                out = store.giftConfig(viewer(request, store));
                break;
            case "/v1/user/balance":
                out.addProperty("balance", store.balance(viewer(request, store)));
                out.addProperty("package_coin", 0);
                break;
            case "/mine/page/info": // room_id: the mines as the viewer sees them
                out = store.minePage(viewer(request, store));
                break;
            case "/mine/draw": // mine_tp, mine_idx, round_id, room_id: dig a cell; the room hears it (222)
                long digger = viewer(request, store);
                JsonObject drawn = store.mineDraw(digger, intParam(p, "mine_tp", 0), intParam(p, "mine_idx", -1), longParam(p, "round_id"));
                if (drawn == null) {
                    return error(out, -1, "矿已被挖走");
                }
                JsonElement dug = drawn.remove("room_update");
                if (dug != null) {
                    dug.getAsJsonObject().add("u", LiveRoomSocket.liveUser(store.user(digger)));
                    sSocket.send(longParam(p, "room_id"), 222, dug.getAsJsonObject());
                }
                out = drawn;
                break;
            case "/mine/draw/bigrecord":
                out = store.mineRecords();
                break;
            case "/mine/page/exit":
                break;
            // PK (area B)
            case "/pk/trigger/op": // type (2: only followers may invite me), val 1/0: the anchor's PK switch
                if (!store.setPkTrigger(viewer(request, store), intParam(p, "type", 0), intParam(p, "val", 0))) {
                    return error(out, -1, "请先登录");
                }
                break;
            // ---- streams (area E): the TRTC push presenter's look-up of a PK anchor ----
            case "/user/remixuid": // source_id, source: the user's id in the TRTC rooms (remix uid)
                JsonObject remixUser = store.userByOrigin(longParam(p, "source_id"), longParam(p, "source"));
                if (remixUser == null) {
                    return error(out, 404, "no such user");
                }
                out.add("remix_uid", remixUser.get("id"));
                break;
            // wishes (area K): the anchor makes a wish, the wish dialog's progress and helpers
            case "/user/wish/gift": // wish: the signed-in anchor's new wish as JSON [{gid, cnt, rwd}]; the live room hears it (160)
                long wisher = viewer(request, store);
                String refused = store.makeWish(wisher, p.getOrDefault("wish", ""));
                if (refused != null) {
                    return error(out, -1, refused);
                }
                sSocket.send(store.liveRoomOf(wisher), 160, store.wishUpdate(wisher));
                break;
            case "/user/wished/gift": // t_id, t_s: the anchor's (origin id, origin) wish progress and top helpers
                out = store.wishedGift(longParam(p, "t_id"), longParam(p, "t_s"));
                break;
            // ---- PK between anchors (area H) ----
            case "/pk/list": // the anchor's PK candidates, the random match's seconds and the anchor's switch
                out = sSocket.mPk.candidates(viewer(request, store));
                break;
            case "/sticker/bundle": // sid: a bundle that /sticker/list names, as a small zip made here
                byte[] bundle = store.stickerBundle(longParam(p, "sid"));
                if (bundle == null) {
                    return error(out, 404, "no such sticker").setResponseCode(404);
                }
                MockResponse zip = new MockResponse().setHeader("Content-Type", "application/zip");
                return request.getMethod().equals("HEAD") ? zip.setHeader("Content-Length", bundle.length) : zip.setBody(new Buffer().write(bundle));
            case "/box": // a web entry's page, as probed before it shows (no page is drawn here)
                return new MockResponse().setHeader("Content-Type", "text/html").setBody("<html></html>");
            default:
                return error(out, 404, "no such endpoint").setResponseCode(404);
        }
        if (!out.has("err")) {
            out.addProperty("err", 0);
        }
        return json(out);
    }

    /** One page of the list under key, with "page", "count", "total" and "has_more". */
    private static void page(JsonObject out, String key, List<JsonObject> all, Map<String, String> p, int defCount) {
        int page = Math.max(1, intParam(p, "page", 1));
        int count = Math.max(1, intParam(p, "count", defCount));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(all.size(), page * count); i++) {
            items.add(all.get(i));
        }
        out.add(key, items);
        out.addProperty("page", page);
        out.addProperty("count", count);
        out.addProperty("total", all.size());
        out.addProperty("has_more", page * count < all.size());
    }

    /** The platform id of the user whose token the request carries, 0 for nobody. */
    private static long viewer(RecordedRequest request, BackendStore store) {
        JsonObject user = store.userByToken(request.getHeader("token"));
        return user != null ? user.get("id").getAsLong() : 0;
    }

    /** Query parameters plus a form body. */
    private static Map<String, String> params(RecordedRequest request) {
        Map<String, String> p = new HashMap<>();
        HttpUrl url = request.getRequestUrl();
        for (String name : url.queryParameterNames()) {
            p.put(name, url.queryParameter(name));
        }
        String type = request.getHeader("Content-Type");
        String body = type == null || type.startsWith("application/x-www-form-urlencoded") ? request.getBody().readUtf8().trim() : "";
        if (!body.isEmpty()) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return p;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static int intParam(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static long longParam(Map<String, String> p, String key) {
        try {
            return Long.parseLong(p.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static MockResponse error(JsonObject out, int err, String msg) {
        out.addProperty("err", err);
        out.addProperty("err_msg", msg);
        return json(out);
    }

    private static MockResponse json(JsonObject out) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(out.toString());
    }
}
