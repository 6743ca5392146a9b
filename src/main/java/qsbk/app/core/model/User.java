package qsbk.app.core.model;

import android.text.TextUtils;

import java.io.Serializable;

import qsbk.app.core.R;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.utils.AppUtils;

/**
 * A user of the app's backend. A user is known by the platform it comes from (origin) and its id
 * there (originId).
 */
public class User implements Serializable {

    public static final String GENDER_MALE = "M";
    public static final String GENDER_FEMALE = "F";

    public long id;
    public long origin;
    public long originId;
    public long platformId;
    public long remixUid;
    public String name;
    public String avatar;
    public String headUrl;
    public String intro;
    public String nickId;
    public boolean niceId;
    public String state;
    public String gender;
    public int age;
    public int level;
    public int levelAnchor;
    public String location;
    public int vip;
    public int nobleLevel;
    public long unionId;
    public String unionName;
    public boolean isFollow;
    public int isLive;
    public boolean isLiving;
    public int communityCount;
    public String trtcUserSig;
    public int isAdmin;//是否为直播间管理员
    public int isEmcee; // on an audio room's emcee seat (1) or not (0)
    public int isMysteryMan;//是否为神秘人，1为神秘人
    public String avatarBorderUrl;//头像框

    public static boolean isLegal(User user) {
        return user != null && user.originId > 0;
    }

    public long getOrigin() {
        return origin;
    }

    public String getOriginStr() {
        return String.valueOf(origin);
    }

    public long getOriginId() {
        return originId;
    }

    public String getOriginIdStr() {
        return String.valueOf(originId);
    }

    /** The id the app's own requests and stats send for this user. */
    public String getUserId() {
        return getOriginIdStr();
    }

    public long getPlatformId() {
        return platformId;
    }

    public String getPlatformIdStr() {
        return String.valueOf(platformId);
    }

    public String getRemixUid() {
        return String.valueOf(remixUid);
    }

    /** The id stats carry for this user: origin and id together. */
    public String getStatId() {
        return origin + "_" + originId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return TextUtils.isEmpty(avatar) ? headUrl : avatar;
    }

    public String getIntroOrDefault() {
        return TextUtils.isEmpty(intro) ? AppUtils.getString(R.string.user_intro_default) : intro;
    }

    public String getGender() {
        return gender;
    }

    public boolean isUndefinedGender() {
        return !GENDER_MALE.equals(gender) && !GENDER_FEMALE.equals(gender);
    }

    public boolean isMale() {
        return GENDER_MALE.equals(gender);
    }

    public boolean isFemale() {
        return GENDER_FEMALE.equals(gender);
    }

    public int getNobleLevel() {
        return nobleLevel;
    }

    public boolean isNiceId() {
        return niceId;
    }

    public boolean isFollow() {
        return isFollow;
    }

    public boolean isMe() {
        return equals(UserInfoProviderHelper.getUser());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof User)) {
            return false;
        }
        User user = (User) o;
        return origin == user.origin && originId == user.originId;
    }

    @Override
    public int hashCode() {
        return 31 * Long.hashCode(origin) + Long.hashCode(originId);
    }
}
