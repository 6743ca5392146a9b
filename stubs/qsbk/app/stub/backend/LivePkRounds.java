package qsbk.app.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the PK part of the live room's websocket server: the PK messages (type 111) an anchor
 * sends, and the PK's room messages (112) and effects (134) to both rooms. The anchors of the other
 * rooms are the stand-in's own (seed "pk"): an invited anchor answers after "answer_seconds", rejecting
 * when "rejects" names them, else accepting; a random match finds, after "match_seconds", the first
 * free live anchor of "random_match", who invites the requester in turn (111/17). An accepted
 * invitation starts a round in both rooms (112/6) that runs "show_seconds", gives its result (112/8)
 * from the points the rooms' gifts earned, punishes for "punish_seconds" (112/9) and ends (112/10).
 * While a round runs a gift adds its price to the receiving side's points (112/11; the round's first
 * gift also as effect 134), the fog (213) and healing salve (214) props work on that side for
 * "prop_seconds" (112/13, 112/14). An anchor's close (111/12) ends the round at once, the other room
 * hearing the close (112/12).
 */
final class LivePkRounds {

    private final BackendStore mStore;
    private final LiveRoomSocket mSocket;
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "pk-rounds");
        t.setDaemon(true);
        return t;
    });
    private final Map<Long, Round> mRounds = new HashMap<>();
    private final Map<Long, ScheduledFuture<?>> mPending = new HashMap<>();
    private long mNextRound = 7001;

    private final class Round {
        final long mId = mNextRound++;
        final JsonObject[] mAnchors;
        final long[] mPoints = new long[2];
        int mStatus;
        long mEndsAt;
        boolean mHadGift;
        ScheduledFuture<?> mNext;

        Round(JsonObject initiator, JsonObject receiver) {
            mAnchors = new JsonObject[]{initiator, receiver};
        }

        long room(int side) {
            return mAnchors[side].get("room_id").getAsLong();
        }
    }

    LivePkRounds(BackendStore store, LiveRoomSocket socket) {
        mStore = store;
        mSocket = socket;
    }

    private int seconds(String key) {
        return mStore.pkSettings().get(key).getAsInt();
    }

    private boolean named(String key, JsonObject anchor) {
        return mStore.pkSettings().getAsJsonArray(key).contains(anchor.get("uid"));
    }

    /** The candidates of the anchor's PK list, with their state, the random match's seconds and the anchor's switch. */
    synchronized JsonObject candidates(long userId) {
        JsonArray anchors = new JsonArray();
        for (JsonObject anchor : mStore.pkAnchors(userId)) {
            anchor.addProperty("PKStatus", mRounds.containsKey(anchor.get("room_id").getAsLong()) ? 6 : 0);
            anchors.add(anchor);
        }
        JsonObject out = new JsonObject();
        out.add("anchors", anchors);
        out.addProperty("rand_match_wait", seconds("rand_match_wait"));
        out.addProperty("rand_match_timeout", seconds("rand_match_timeout"));
        out.addProperty("show_random_match", true);
        out.addProperty("only_followers", mStore.pkTrigger(userId, 2));
        return out;
    }

    /** A PK message (111) from the anchor of the room. */
    synchronized void onMessage(long roomId, JsonObject in) {
        JsonObject self = mStore.pkAnchorOfRoom(roomId);
        if (self == null) {
            return;
        }
        switch (in.get("ps").getAsInt()) {
            case 1: // invite the receiver
                JsonObject other = mStore.pkAnchorOfRoom(in.get("rr").getAsLong());
                if (other == null || mRounds.containsKey(roomId) || mRounds.containsKey(other.get("room_id").getAsLong())) {
                    mSocket.broadcast(roomId, null, LiveRoomSocket.message(111, anchors(-253, self, self)));
                    return;
                }
                JsonObject invited = anchors(1, self, other);
                invited.addProperty("pl", seconds("answer_seconds") + seconds("invite_seconds"));
                mSocket.broadcast(roomId, null, LiveRoomSocket.message(111, invited));
                pend(roomId, () -> {
                    if (named("rejects", other)) {
                        mSocket.broadcast(roomId, null, LiveRoomSocket.message(111, anchors(5, self, other)));
                    } else {
                        start(self, other, 4);
                    }
                }, seconds("answer_seconds"));
                break;
            case 2: // the invitation or the random match cancelled
            case 18:
                cancelPending(roomId);
                break;
            case 17: // random match: a free anchor invites the requester
                pend(roomId, () -> {
                    for (JsonElement uid : mStore.pkSettings().getAsJsonArray("random_match")) {
                        JsonObject found = mStore.pkAnchorOfUser(uid.getAsLong());
                        if (found != null && found.get("room_id").getAsLong() != roomId && !mRounds.containsKey(found.get("room_id").getAsLong())) {
                            JsonObject invite = anchors(17, found, self);
                            invite.addProperty("pl", seconds("invite_seconds"));
                            mSocket.broadcast(roomId, null, LiveRoomSocket.message(111, invite));
                            return;
                        }
                    }
                    JsonObject miss = anchors(21, self, self);
                    miss.addProperty("cnt", -1);
                    mSocket.broadcast(roomId, null, LiveRoomSocket.message(111, miss));
                }, seconds("match_seconds"));
                break;
            case 19: // the random match's invitation accepted
                JsonObject inviter = mStore.pkAnchorOfRoom(in.get("ir").getAsLong());
                if (inviter != null && !mRounds.containsKey(roomId) && !mRounds.containsKey(inviter.get("room_id").getAsLong())) {
                    start(inviter, self, 0);
                }
                break;
            case 12: // close
                Round round = mRounds.get(roomId);
                if (round != null) {
                    round.mNext.cancel(false);
                    mSocket.broadcast(round.room(round.room(0) == roomId ? 1 : 0), null, LiveRoomSocket.message(112, round(round, 12)));
                    end(round);
                }
                break;
            default:
                break;
        }
    }

    /** Starts a round between the two anchors (a test's arrangement, or an accepted invitation: ack 4 to the initiator). */
    synchronized void start(JsonObject initiator, JsonObject receiver, int ack) {
        Round round = new Round(initiator, receiver);
        mRounds.put(round.room(0), round);
        mRounds.put(round.room(1), round);
        if (ack != 0) {
            JsonObject accepted = anchors(ack, initiator, receiver);
            accepted.addProperty("c", "pk" + round.mId);
            mSocket.broadcast(round.room(0), null, LiveRoomSocket.message(111, accepted));
        }
        phase(round, 6, seconds("show_seconds"));
    }

    /** The state of a round running in the room, for a newcomer; null when there is none. */
    synchronized JsonObject stateOf(long roomId) {
        Round round = mRounds.get(roomId);
        return round != null && (round.mStatus == 6 || round.mStatus == 9) ? LiveRoomSocket.message(112, round(round, round.mStatus)) : null;
    }

    /** A gift sent in the room: points, the first gift's effect and the props while a round runs. */
    synchronized void onGift(long roomId, long giftId, long count, JsonObject sender) {
        Round round = mRounds.get(roomId);
        if (round == null || round.mStatus != 6) {
            return;
        }
        int side = round.room(0) == roomId ? 0 : 1;
        round.mPoints[side] += mStore.giftPrice(giftId) * count;
        if (!round.mHadGift) {
            round.mHadGift = true;
            JsonObject effect = new JsonObject();
            effect.addProperty("s", 1);
            effect.addProperty("tr", roomId);
            effect.add("d", sender.get("i"));
            effect.add("o", sender.get("or"));
            effect.add("u", sender);
            broadcast(round, LiveRoomSocket.message(134, effect));
        }
        JsonObject update = round(round, 11);
        int props = seconds("prop_seconds");
        if (giftId == 213) {
            update.addProperty("ps", 13);
            for (int i = 0; i < 2; i++) {
                JsonObject fog = new JsonObject();
                fog.addProperty("ms", i == side ? props : 0);
                fog.addProperty("ss", 0);
                update.add(i == 0 ? "ift" : "rft", fog);
            }
        } else if (giftId == 214) {
            update.addProperty("ps", 14);
            update.addProperty(side == 0 ? "ict" : "rct", props);
            update.addProperty(side == 0 ? "rct" : "ict", 0);
        }
        broadcast(round, LiveRoomSocket.message(112, update));
    }

    private void pend(long roomId, Runnable action, int seconds) {
        cancelPending(roomId);
        mPending.put(roomId, mTimer.schedule(() -> {
            synchronized (LivePkRounds.this) {
                mPending.remove(roomId);
                action.run();
            }
        }, seconds, TimeUnit.SECONDS));
    }

    private void cancelPending(long roomId) {
        ScheduledFuture<?> pending = mPending.remove(roomId);
        if (pending != null) {
            pending.cancel(false);
        }
    }

    private void phase(Round round, int status, int seconds) {
        round.mStatus = status;
        round.mEndsAt = System.currentTimeMillis() + seconds * 1000L;
        broadcast(round, LiveRoomSocket.message(112, round(round, status)));
        if (status == 6) {
            round.mNext = schedule(round, () -> {
                broadcast(round, LiveRoomSocket.message(112, round(round, 8)));
                phase(round, 9, seconds("punish_seconds"));
            }, seconds);
        } else if (status == 9) {
            round.mNext = schedule(round, () -> end(round), seconds);
        }
    }

    private ScheduledFuture<?> schedule(Round round, Runnable action, int seconds) {
        return mTimer.schedule(() -> {
            synchronized (LivePkRounds.this) {
                if (mRounds.get(round.room(0)) == round) {
                    action.run();
                }
            }
        }, seconds, TimeUnit.SECONDS);
    }

    private void end(Round round) {
        round.mStatus = 10;
        broadcast(round, LiveRoomSocket.message(112, round(round, 10)));
        mRounds.remove(round.room(0));
        mRounds.remove(round.room(1));
    }

    private void broadcast(Round round, JsonObject message) {
        mSocket.broadcast(round.room(0), null, message);
        mSocket.broadcast(round.room(1), null, message);
    }

    /** A 111 content: the status with the initiator's and the receiver's ids, rooms, names and mics. */
    private static JsonObject anchors(int status, JsonObject initiator, JsonObject receiver) {
        JsonObject m = new JsonObject();
        m.addProperty("ps", status);
        String[][] keys = {{"AnchorId", "i"}, {"AnchorSource", "s"}, {"room_id", "r"}, {"mic_id", "m"}, {"Name", "n"}, {"Avatar", "a"}};
        for (String[] k : keys) {
            m.add("i" + k[1], initiator.get(k[0]));
            m.add("r" + k[1], receiver.get(k[0]));
        }
        return m;
    }

    /** A 112 content: the round's status, both sides with their points, the seconds left and the result. */
    private JsonObject round(Round round, int status) {
        JsonObject m = anchors(status, round.mAnchors[0], round.mAnchors[1]);
        m.addProperty("c", "pk" + round.mId);
        m.addProperty("r", round.mId);
        m.addProperty("ip", round.mPoints[0]);
        m.addProperty("rp", round.mPoints[1]);
        m.add("iv", round.mAnchors[0].get("visitor"));
        m.add("rv", round.mAnchors[1].get("visitor"));
        m.addProperty("pl", Math.max(0, (round.mEndsAt - System.currentTimeMillis() + 999) / 1000));
        m.addProperty("pr", Long.compare(round.mPoints[0], round.mPoints[1]) > 0 ? 1 : round.mPoints[1] > round.mPoints[0] ? 2 : 0);
        m.addProperty("ty", 3);
        return m;
    }
}
