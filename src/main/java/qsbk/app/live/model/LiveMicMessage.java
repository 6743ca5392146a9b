package qsbk.app.live.model;

import qsbk.app.core.provider.UserInfoProviderHelper;

/**
 * The anchor's mic message (type 35): status 1 invites the user (origin and id) to the mic; the
 * asking side's origin and nick id go with it.
 */
public class LiveMicMessage extends LiveMessage {
    public LiveMicInviteContent m;

    public LiveMicMessage() {
    }

    public LiveMicMessage(String reqOrigin, int status, String reqNickId, String toOrigin, String toNickId) {
        super(UserInfoProviderHelper.getUserId(), LiveMessage.TYPE_MIC);
        m = new LiveMicInviteContent();
        m.ro = reqOrigin;
        m.s = status;
        m.rn = reqNickId;
        m.to = toOrigin;
        m.tn = toNickId;
    }

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }

    public static class LiveMicInviteContent extends LiveCommonMessageContent {
        public String ro;//邀请方渠道
        public int s;//连麦状态，1 邀请
        public String rn;//邀请方靓号
        public String to;//被邀请方渠道
        public String tn;//被邀请方id
    }
}
