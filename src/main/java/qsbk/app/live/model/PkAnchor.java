/*
 * Serializable PK anchor record with identity, score, audience, gift ranking, cooldown, streak,
 * and mic and room placement, which can be converted into a core User.
 */
package qsbk.app.live.model;

import java.io.Serializable;
import java.util.List;

import qsbk.app.core.model.User;

public class PkAnchor implements Serializable {
    // 主播UID
    public long AnchorId;
    // 主播头像
    public String Avatar;
    // 主播昵称
    public String Name;
    // 主播PK积分和
    public long point;
    // 主播观众数
    public long visitor;
    // 在线礼物榜
    public List<LiveOnlineUser> gift_rank;
    // 剩余冷却时间
    public int CoolDown;
    public String NewbieIcon;
    // 本次胜利连胜时长
    public long win_time = -1;
    // 麦位ID(1/2/3...)
    public int mic_id;
    // 房间ID
    public long room_id;
    // 房间所属用户平台Type
    public long AnchorSource;
    // 房间状态
    public int PKStatus;

    @Override
    public String toString() {
        // Identifies the anchor by anchor id, mic id and room id, e.g. PkAnchor#7#2#100.
        return "PkAnchor#" + AnchorId + "#" + mic_id + "#" + room_id;
    }

    /**
     * Copies only the name, the avatar and the platform source, plus the anchor id as originId; no
     * other User field is set here.
     */
    public User convertToUser() {
        User user = new User();
        user.name = this.Name;
        user.headUrl = this.Avatar;
        user.origin = AnchorSource;
        user.originId = AnchorId;
        return user;
    }
}
