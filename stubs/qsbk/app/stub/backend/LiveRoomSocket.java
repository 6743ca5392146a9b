package qsbk.app.stub.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the live room's websocket server (path /access on the backend stand-in): it
 * relays the room's messages between the connections of a room and answers them from
 * {@link BackendStore}. On connect a viewer gets the room's notice (type 13) and its operation
 * entry (type 61) if it has one, and the room hears the viewer enter (type 2; the anchor's own
 * enter is not sent back to the anchor). A chat (type 1) needs
 * a signed-in sender; a gift (type 6) is paid from the sender's balance and counts toward the
 * anchor's wish (the room hears the wish's progress, 160, and its completion, 161); a close (type 12),
 * a suspend (33) or a continue (34) from the anchor goes to the room. Refusals come back as a send
 * error (type 9) with the message's id.
 * A user kicked from the room is refused the connection (HTTP 403).
 */
final class LiveRoomSocket {

    private final BackendStore mStore;
    private final Map<Long, List<Connection>> mRooms = new HashMap<>();
    private final List<String> mReceived = new ArrayList<>();
    /** The PK: the anchor's PK messages (111), the PK's part of gifts, a running round for a newcomer. */
    final LivePkRounds mPk;

    LiveRoomSocket(BackendStore store) {
        mStore = store;
        mPk = new LivePkRounds(store, this);
    }

    /** The upgrade answer for a connect with room_id, source_id and source. */
    MockResponse connect(long roomId, long originId, long origin) {
        JsonObject room = mStore.socketRoom(roomId);
        if (room == null) {
            return new MockResponse().setResponseCode(404);
        }
        JsonObject user = mStore.userByOrigin(originId, origin);
        if (user != null && mStore.isKickedFromRoom(roomId, user.get("id").getAsLong())) {
            return new MockResponse().setResponseCode(403);
        }
        return new MockResponse().withWebSocketUpgrade(new Connection(roomId, user));
    }

    /** The frames received so far from the room's connections, each once handled, oldest first. */
    synchronized List<String> received() {
        return new ArrayList<>(mReceived);
    }

    /** Closes every connection of the room with the code, as a restarting server does. */
    synchronized void drop(long roomId, int code) {
        for (Connection c : new ArrayList<>(room(roomId))) {
            c.mSocket.close(code, "server restart");
        }
    }

    /** Sends a message of the server's to every connection of the room. */
    void send(long roomId, int type, JsonObject content) {
        broadcast(roomId, null, message(type, content));
    }

    private List<Connection> room(long roomId) {
        return mRooms.computeIfAbsent(roomId, k -> new ArrayList<>());
    }

    synchronized void broadcast(long roomId, Connection except, JsonObject message) {
        for (Connection c : room(roomId)) {
            if (c != except) {
                c.mSocket.send(message.toString());
            }
        }
    }

    /** A user as a room message names its sender (u). */
    static JsonObject liveUser(JsonObject user) {
        JsonObject u = new JsonObject();
        u.add("i", user.get("originId"));
        u.add("or", user.get("origin"));
        u.add("n", user.get("name"));
        u.add("a", user.get("avatar"));
        u.add("l", user.get("level"));
        return u;
    }

    static JsonObject message(int type, JsonObject content) {
        JsonObject m = new JsonObject();
        m.addProperty("p", type);
        m.addProperty("t", System.currentTimeMillis());
        m.add("m", content);
        return m;
    }

    private final class Connection extends WebSocketListener {
        private final long mRoomId;
        private final JsonObject mUser;
        private WebSocket mSocket;

        Connection(long roomId, JsonObject user) {
            mRoomId = roomId;
            mUser = user;
        }

        /** The sender as a room message names it (LiveUser keys). */
        private JsonObject sender() {
            return liveUser(mUser);
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            mSocket = webSocket;
            synchronized (LiveRoomSocket.this) {
                room(mRoomId).add(this);
            }
            JsonObject room = mStore.socketRoom(mRoomId);
            if (room.has("notice")) {
                JsonObject notice = new JsonObject();
                notice.add("c", room.get("notice"));
                webSocket.send(message(13, notice).toString());
            }
            if (room.has("activity")) {
                webSocket.send(message(61, room.getAsJsonObject("activity")).toString());
            }
            JsonObject pk = mPk.stateOf(mRoomId);
            if (pk != null) {
                webSocket.send(pk.toString());
            }
            if (mUser != null) { // the anchor's own enter goes to the others only
                JsonObject enter = new JsonObject();
                enter.add("u", sender());
                broadcast(mRoomId, mStore.isRoomAnchor(mRoomId, mUser.get("id").getAsLong()) ? this : null, message(2, enter));
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            handle(text);
            synchronized (LiveRoomSocket.this) { // once handled: a test that sees the frame sees its effects
                mReceived.add(text);
            }
        }

        private void handle(String text) {
            JsonObject in = JsonParser.parseString(text).getAsJsonObject();
            int type = in.get("p").getAsInt();
            long clientId = in.has("d") ? in.get("d").getAsLong() : 0;
            JsonObject content = in.has("m") && in.get("m").isJsonObject() ? in.getAsJsonObject("m") : new JsonObject();
            if (mUser == null) {
                refuse(clientId, -20, "请先登录");
                return;
            }
            long userId = mUser.get("id").getAsLong();
            switch (type) {
                case 111: // PK: only the room's anchor
                    if (!mStore.isRoomAnchor(mRoomId, userId)) {
                        refuse(clientId, -1, "不是主播");
                        return;
                    }
                    mPk.onMessage(mRoomId, content);
                    break;
                case 1: // chat
                    JsonObject chat = new JsonObject();
                    chat.add("c", content.get("c"));
                    chat.add("u", sender());
                    broadcast(mRoomId, this, message(1, chat));
                    break;
                case 6: // gift: g.i the gift, n the count, p the price of one
                    long count = content.has("n") ? content.get("n").getAsLong() : 1;
                    long price = content.has("p") ? content.get("p").getAsLong() : 0;
                    long giftId = content.getAsJsonObject("g").get("i").getAsLong();
                    if (!mStore.takeFromBag(userId, giftId, count) && !mStore.spend(userId, count * price)) {
                        refuse(clientId, -2, "余额不足");
                        return;
                    }
                    mPk.onGift(mRoomId, giftId, count, sender());
                    JsonObject gift = new JsonObject();
                    gift.add("g", content.get("g"));
                    gift.addProperty("c", count);
                    gift.add("u", sender());
                    broadcast(mRoomId, this, message(6, gift));
                    JsonObject wish = mStore.wishGift(mRoomId, userId, content.getAsJsonObject("g").get("i").getAsLong(), count);
                    if (wish != null) { // the anchor's wish grew (160); this gift completed it (161)
                        boolean done = wish.remove("done").getAsBoolean();
                        broadcast(mRoomId, null, message(160, wish));
                        if (done) {
                            JsonObject completed = new JsonObject();
                            completed.add("u", sender());
                            broadcast(mRoomId, null, message(161, completed));
                        }
                    }
                    break;
                case 12: // close: only the room's anchor (the stream itself ends when it is deleted)
                case 33: // the anchor went away for a while (a call, the app in the background)
                case 34: // and is back
                    if (!mStore.isRoomAnchor(mRoomId, userId)) {
                        refuse(clientId, -1, "不是主播");
                        return;
                    }
                    broadcast(mRoomId, this, message(type, new JsonObject()));
                    break;
                default:
                    refuse(clientId, -1, "unknown message " + type);
            }
        }

        private void refuse(long clientId, int code, String text) {
            JsonObject error = new JsonObject();
            error.addProperty("e", code);
            error.addProperty("c", text);
            JsonObject out = message(9, error);
            out.addProperty("d", clientId);
            mSocket.send(out.toString());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            leave();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            leave();
        }

        private void leave() {
            synchronized (LiveRoomSocket.this) {
                room(mRoomId).remove(this);
            }
        }
    }
}
