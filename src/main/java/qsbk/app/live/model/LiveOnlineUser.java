/*
 * Online user in a live room, read from short JSON keys. convertToUser copies id, avatar, channel
 * and mystery flag into a core User and builds the border URL from template and path.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.ConfigInfoUtil;

/**
 * 直播间在线用户
 */
public class LiveOnlineUser {
    @JsonProperty("i")
    public long id;
    @JsonProperty("s")
    public long source;//用户渠道
    @JsonProperty("av")
    public String avatar;//头像地址
    @JsonProperty("c")
    public long cp;
    @JsonProperty("l")
    public int level;
    @JsonProperty("f")
    public String avatarBorderPath;
    @JsonProperty("pt")
    public String avatarBorderTemplate;
    @JsonProperty("ms")
    public int mysteryMan;//是否为神秘人，1为神秘人

    /**
     * Fills the border path into the template through ConfigInfoUtil.templateReplace.
     */
    public String getAvatarBorderUrl() {
        return ConfigInfoUtil.templateReplace(avatarBorderTemplate, avatarBorderPath);
    }

    /**
     * Level and cp are not copied into the User.
     */
    public User convertToUser() {
        User user = new User();
        user.id = id;
        user.headUrl = avatar;
        user.origin = source;
        user.isMysteryMan = mysteryMan;
        user.avatarBorderUrl = getAvatarBorderUrl();
        return user;
    }
}
