/*
 * Pk effect message whose getters read its content m, returning 0 when m is null.
 */
package qsbk.app.live.model;

import qsbk.app.core.model.User;

public class LivePkEffectMessage extends LiveMessage {
    public LivePkEffectMessageContent m;
    /**
     * transient keeps animRes out of Java serialization.
     */
    public transient String animRes;

    @Override
    public LivePkEffectMessageContent getLiveMessageContent() {
        return m;
    }

    public int getType() {
        return m != null ? m.s : 0;
    }

    public long getRoomId() {
        return m != null ? m.tr : 0;
    }

    /**
     * Copies the sender through LiveUser.convertToUser, then replaces originId and origin with the
     * content's d and o; null when there is no user.
     */
    public User getGiftUser() {
        LiveUser user = getUser();
        if (user != null) {
            User model = user.convertToUser();
            model.originId = m.d;
            model.origin = m.o;
            return model;
        }

        return null;
    }
}
