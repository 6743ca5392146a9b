package qsbk.app.live.ui.helper;

import qsbk.app.core.model.User;

/**
 * What a room's message views tell the room: a tap on the avatar of a message's animation.
 */
public interface LiveMessageListener {

    void onAnimAvatarClick(User user);
}
