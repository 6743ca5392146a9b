package qsbk.app.live.model;

import java.io.Serializable;
import java.util.Map;

import qsbk.app.live.ui.wish.model.WishGiftConfig;

/**
 * The live room's websocket data from the room's server lookup: the server address, the room id,
 * image templates for messages, the viewer's balance and the room's state.
 */
public class LiveRoom implements Serializable {
    public String srvIP;
    public long roomID;
    public Map<String, String> template;
    public long balance;
    public long package_coin;
    public RoomStatus room_status;
    public String pkCloseTips;
    public String sys_msg; // the room's system notice, shown once as the first message
    public WishGiftConfig wish_info; // the anchor's wish settings and current wish

    public LiveRoom() {
    }

    /** A room known by its id before its server is looked up (the one-to-one calls). */
    public LiveRoom(long roomId) {
        roomID = roomId;
    }

    public static class RoomStatus implements Serializable {
        public int status;
    }
}
