/*
 * Live-room user readable by both Jackson, through short keys such as i, or and n, and Gson,
 * through long names with short alternates. It implements IUser by exposing id as origin id, plus
 * origin, name and avatar. convertToUser copies those, together with level, admin flag, mystery
 * flag and border URL, into a core User. Fields without a mapping annotation are read under their
 * own short names.
 */
package qsbk.app.live.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import qsbk.app.core.model.IUser;
import qsbk.app.core.model.User;

/**
 * 直播间用户
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LiveUser implements IUser {
    @JsonProperty("i")
    @SerializedName(value = "id", alternate = {"i"})
    public long id;
    @JsonProperty("or")
    @SerializedName(value = "origin", alternate = "or")
    public long origin;     //用户渠道
    /**
     * Gson accepts a, av or avatar; Jackson reads only a.
     */
    @JsonProperty("a")
    @SerializedName(value = "avatar", alternate = {"a", "av"})
    public String avatar;//头像
    @JsonProperty("n")
    @SerializedName(value = "name", alternate = {"n", "nm"})
    public String name;//昵称
    public String b;//简要描述
    /**
     * Gson has no alternate here, so it reads only guardLevel.
     */
    @JsonProperty("gl")
    public int guardLevel;//守护等级
    @JsonProperty("l")
    @SerializedName(value = "level", alternate = {"l"})
    public int level;//等级
    @JsonProperty("t")
    @SerializedName(value = "template", alternate = {"t", "tp"})
    public String template;
    @JsonProperty("fu")
    @SerializedName(value = "avatarBorderUrl", alternate = "fu")
    public String avatarBorderUrl;
    @JsonProperty("ms")
    @SerializedName(value = "mysteryMan", alternate = "ms")
    public int mysteryMan;//是否为神秘人，1为神秘人
    public long skin_id;
    /**
     * Jackson skips pos, so it keeps -1 unless code sets it.
     */
    @JsonIgnore
    public int pos = -1;

    public int ld;//锁定天数
    public long ld2;//锁定截止时间
    public int la;//标签id
    public String lb;//标签文本

    public int lr;//进房进场动效类型，1时展示
    public int fl;//家族等级

    public int e;//等级经验进度
    public int fe;//等级经验上限

    public int m;     // 是否是用户管理员

    public int s;//座位状态

    public List<String> pu;    // 座驾相关view

    public int nl;          //贵族等级

    /**
     * Needs a non-empty name and a positive level; level 0 makes the user invalid.
     */
    @JsonIgnore
    public boolean isValid() {
        return !TextUtils.isEmpty(name) && level > 0;
    }

    /**
     * 是否展示进房进场动效
     */
    @JsonIgnore
    public boolean showFamilyEnterEffect() {
        return lr == 1;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public long getOriginId() {
        return id;
    }

    @Override
    public long getOrigin() {
        return origin;
    }

    public int getLevelExpProgress() {
        return e;
    }

    public int getLevelExpMax() {
        return fe;
    }

    /**
     * Only the value 1 counts as a mystery user.
     */
    public boolean isMysteryMan() {
        return mysteryMan == 1;
    }

    /**
     * Template, guard level and seat state are not carried over; the admin flag comes from m.
     */
    public User convertToUser() {
        User user = new User();
        user.name = this.name;
        user.headUrl = getAvatar();
        user.level = this.level;
        user.isAdmin = this.m;
        user.originId = getOriginId();
        user.origin = getOrigin();
        user.isMysteryMan = this.mysteryMan;
        user.avatarBorderUrl = this.avatarBorderUrl;
        return user;
    }
}
