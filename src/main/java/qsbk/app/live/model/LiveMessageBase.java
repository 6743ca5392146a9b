/*
 * Base fields shared by live messages: type, client message id, creation time, user id and user
 * channel. The constructor stamps the client id and creation time from one clock reading, and the
 * getters are kept out of JSON.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import qsbk.app.core.provider.UserInfoProviderHelper;

public class LiveMessageBase implements Serializable {
    public int p;//消息类型
    public long d;//客户端消息id
    public long t;//创建时间
    public long i;//用户id
    public long o;//用户渠道

    public LiveMessageBase() {
    }

    public LiveMessageBase(long userId, int messageType) {
        // Both d and t get this same millisecond value.
        d = System.currentTimeMillis();
        this.i = userId;
        this.p = messageType;
        o = UserInfoProviderHelper.getUserOrigin();
        this.t = d;
    }

    @JsonIgnore
    public int getMessageType() {
        return p;
    }

    @JsonIgnore
    public long getClientMessageId() {
        return d;
    }


    @JsonIgnore
    public long getCreatedAt() {
        return t;
    }
}
