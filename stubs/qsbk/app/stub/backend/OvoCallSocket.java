package qsbk.app.stub.backend;

import android.os.SystemClock;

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
 * Stand-in for the one-to-one call's websocket server (path /access1v1 on the backend stand-in):
 * it plays the dial protocol (type 122) in an anchor's call room between the room's connections.
 * A side with no connection of its own is played here: an anchor of the seed answers a call at
 * once, and a user back in a room with no call (an invited user: a new connection, not one whose
 * call has just ended) is called by its anchor. Dial
 * statuses sent: 1 ringing (to the caller, t seconds), 2 / 10 a call from the user / the anchor,
 * 3 prepare (the mic channel and ids), 4 cancelled, 5 ended (duration, the coupons paid, gifts),
 * 8 alert (alert type 1: the user's balance runs out within the duration), 999 the round's status
 * for a heartbeat. Requests carry the content's short keys (p the status); responses the content's
 * field names, as the app's message factory (Gson) reads them. The user pays the anchor's price per started minute: the first when the call
 * starts, the others at its end (a call made with one of the user's free date cards, which it uses up, is not charged); a user who
 * can't pay it and holds no free date card is refused with a send error (type 9, -421). Calls are timed on the clock the app's call screen counts by (SystemClock).
 */
final class OvoCallSocket {

    /** Round statuses as the app numbers them. */
    private static final int IDLE = 0, RINGING = 2, CALLING = 3, OVER = 4;
    private static final int RING_SECONDS = 30;

    private final BackendStore mStore;
    private final Map<Long, List<Connection>> mRooms = new HashMap<>();
    private final Map<Long, JsonObject> mRounds = new HashMap<>();

    OvoCallSocket(BackendStore store) {
        mStore = store;
    }

    /** The upgrade answer for a connect to a call room with room_id, source_id and source. */
    MockResponse connect(long roomId, long originId, long origin) {
        JsonObject user = mStore.userByOrigin(originId, origin);
        if (user == null || mStore.ovoAnchorOfRoom(roomId) == 0) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().withWebSocketUpgrade(new Connection(roomId, user.get("id").getAsLong()));
    }

    private List<Connection> room(long roomId) {
        return mRooms.computeIfAbsent(roomId, k -> new ArrayList<>());
    }

    /** Sends to the newest connection of that side of the room (the screen it is on now); false when the side is played here. */
    private boolean send(long roomId, long platformId, JsonObject message) {
        List<Connection> room = room(roomId);
        for (int i = room.size() - 1; i >= 0; i--) {
            if (room.get(i).mUserId == platformId) {
                room.get(i).mSocket.send(message.toString());
                return true;
            }
        }
        return false;
    }

    private void sendBoth(JsonObject round, JsonObject message) {
        long roomId = round.get("room").getAsLong();
        send(roomId, round.get("anchor").getAsLong(), message);
        send(roomId, round.get("user").getAsLong(), message);
    }

    /** A dial response (type 122) of that status about the round, with both sides' profiles. */
    private JsonObject dial(int status, JsonObject round, long seconds) {
        JsonObject anchor = mStore.user(round.get("anchor").getAsLong());
        JsonObject user = mStore.user(round.get("user").getAsLong());
        JsonObject m = new JsonObject();
        m.addProperty("type", status);
        m.add("roundId", round.get("id"));
        m.add("anchorId", anchor.get("originId"));
        m.add("anchorSource", anchor.get("origin"));
        m.add("anchorName", anchor.get("name"));
        m.add("anchorAvatar", anchor.get("avatar"));
        m.add("userId", user.get("originId"));
        m.add("userSource", user.get("origin"));
        m.add("userName", user.get("name"));
        m.add("userAvatar", user.get("avatar"));
        m.addProperty("callType", 1);
        m.addProperty("duration", seconds);
        m.add("couponCount", round.get("coupon"));
        m.add("giftCount", round.get("gift"));
        JsonObject out = new JsonObject();
        out.addProperty("p", 122);
        out.addProperty("t", System.currentTimeMillis());
        out.add("m", m);
        return out;
    }

    /** The call starts: the first minute is paid (or a free date card used), both sides get the mic channel. */
    private void prepare(JsonObject round) {
        round.addProperty("status", CALLING);
        round.addProperty("started", SystemClock.elapsedRealtime());
        long price = mStore.useFreeVideoCard(round.get("user").getAsLong()) ? 0 : mStore.ovoPrice(round.get("anchor").getAsLong());
        round.addProperty("price", price);
        mStore.ovoPayMinute(round, price);
        JsonObject prepare = dial(3, round, 0);
        JsonObject m = prepare.getAsJsonObject("m");
        m.addProperty("micChannel", "ovo_" + round.get("id").getAsLong());
        m.add("micAnchorId", round.get("anchor"));
        m.add("micUserId", round.get("user"));
        sendBoth(round, prepare);
        long balance = mStore.balance(round.get("user").getAsLong());
        if (balance < price) {
            JsonObject alert = dial(8, round, 60);
            alert.getAsJsonObject("m").addProperty("alertType", 1);
            alert.getAsJsonObject("m").addProperty("content", "余额不足，约会将在1分钟后结束");
            sendBoth(round, alert);
        }
    }

    /** How long the round's call has run, in seconds. */
    private static long callSeconds(JsonObject round) {
        return (SystemClock.elapsedRealtime() - round.get("started").getAsLong()) / 1000;
    }

    private final class Connection extends WebSocketListener {
        private final long mRoomId;
        private final long mUserId;
        private WebSocket mSocket;
        /** Whether this connection has dialled or been invited: its later reconnects only ask where the round stands. */
        private boolean mHadRound;

        Connection(long roomId, long userId) {
            mRoomId = roomId;
            mUserId = userId;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            mSocket = webSocket;
            synchronized (OvoCallSocket.this) {
                room(mRoomId).add(this);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject in = JsonParser.parseString(text).getAsJsonObject();
            JsonObject m = in.has("m") && in.get("m").isJsonObject() ? in.getAsJsonObject("m") : new JsonObject();
            if (in.get("p").getAsInt() != 122) {
                return;
            }
            synchronized (OvoCallSocket.this) {
                onDial(m.has("p") ? m.get("p").getAsInt() : 0, in.has("d") ? in.get("d").getAsLong() : 0);
            }
        }

        private void onDial(int status, long clientId) {
            long anchor = mStore.ovoAnchorOfRoom(mRoomId);
            boolean isAnchor = anchor == mUserId;
            JsonObject round = mRounds.get(mRoomId);
            boolean open = round != null && round.get("status").getAsInt() != OVER;
            switch (status) {
                case 999: // heartbeat: the server's status of the round
                    JsonObject beat = new JsonObject();
                    beat.addProperty("type", 999);
                    beat.addProperty("status", open ? round.get("status").getAsInt() : IDLE);
                    JsonObject out = new JsonObject();
                    out.addProperty("p", 122);
                    out.add("m", beat);
                    mSocket.send(out.toString());
                    break;
                case 1: // the user dials the room's anchor
                    if (open) {
                        refuse(clientId, -433, "对方正忙");
                    } else if (mStore.ovoCallValid(mUserId, anchor) != 0) {
                        int refused = mStore.ovoCallValid(mUserId, anchor);
                        refuse(clientId, refused, refused == -421 ? "余额不足，请先充值" : "对方暂时无法接听");
                    } else {
                        round = mStore.ovoStartRound(mRoomId, anchor, mUserId, false);
                        mRounds.put(mRoomId, round);
                        mHadRound = true;
                        mSocket.send(dial(1, round, RING_SECONDS).toString());
                        if (!send(mRoomId, anchor, dial(2, round, RING_SECONDS))) {
                            prepare(round); // a played anchor answers at once
                        }
                    }
                    break;
                case 6: // back on the socket: where the round stands, or a played anchor's invitation
                    if (open) {
                        boolean byAnchor = round.get("by_anchor").getAsBoolean();
                        int state = round.get("status").getAsInt() == CALLING ? 3 : isAnchor == byAnchor ? 1 : byAnchor ? 10 : 2;
                        mSocket.send(dial(state, round, state == 3 ? callSeconds(round) : RING_SECONDS).toString());
                    } else if (!isAnchor && !mHadRound) {
                        round = mStore.ovoStartRound(mRoomId, anchor, mUserId, true);
                        mRounds.put(mRoomId, round);
                        mHadRound = true;
                        mSocket.send(dial(10, round, RING_SECONDS).toString());
                    }
                    break;
                case 3: // the called side answers
                    if (open && round.get("status").getAsInt() == RINGING) {
                        prepare(round);
                    }
                    break;
                case 5: // hang up
                    if (open && round.get("status").getAsInt() == CALLING) {
                        for (long m = (SystemClock.elapsedRealtime() - round.get("started").getAsLong() + 59_999) / 60_000; m > 1; m--) {
                            mStore.ovoPayMinute(round, round.get("price").getAsLong()); // each started minute after the first
                        }
                        long seconds = callSeconds(round);
                        round.addProperty("status", OVER);
                        JsonObject end = dial(5, round, seconds);
                        end.getAsJsonObject("m").addProperty("closeDesc", isAnchor ? "主播挂断" : "用户挂断");
                        sendBoth(round, end);
                    } else if (open) {
                        round.addProperty("status", OVER);
                        JsonObject cancel = dial(4, round, 0);
                        cancel.getAsJsonObject("m").addProperty("content", "对方已挂断");
                        send(mRoomId, isAnchor ? round.get("user").getAsLong() : anchor, cancel);
                    }
                    break;
                default:
                    refuse(clientId, -400, "unknown dial " + status);
            }
        }

        private void refuse(long clientId, int code, String text) {
            JsonObject error = new JsonObject();
            error.addProperty("e", code);
            error.addProperty("c", text);
            JsonObject out = new JsonObject();
            out.addProperty("p", 9);
            out.addProperty("d", clientId);
            out.add("m", error);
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
            synchronized (OvoCallSocket.this) {
                room(mRoomId).remove(this);
            }
        }
    }
}
