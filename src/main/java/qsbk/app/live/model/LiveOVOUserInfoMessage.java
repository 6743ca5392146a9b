/*
 * Live message wrapping a User, built through the parent constructor with 0 and -3.
 */
package qsbk.app.live.model;

import qsbk.app.core.model.User;

public class LiveOVOUserInfoMessage extends LiveMessage {
    public User user;

    public LiveOVOUserInfoMessage() {

    }

    public LiveOVOUserInfoMessage(User user) {
        super(0, -3);
        this.user = user;
    }
}
