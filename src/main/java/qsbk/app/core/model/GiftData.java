/*
 * Serializable gift record with short field names, filled by Gson from a server response. The type
 * code s is read by the is* methods: each tests one value, and isClickJumpGift groups several of
 * them. Equality and hashing use only the gift id gd, so copies of one gift match in sets and maps
 * whatever their count or selection. The transient sendGift* fields hold statistics for one send;
 * they are filled before sending and cleared afterwards by resetSendGiftStatFields, and like
 * mAnimator they are not serialized.
 */
package qsbk.app.core.model;

import android.animation.AnimatorSet;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GiftData implements Serializable {

    public static final long ID_PK_FROG = 213;
    public static final long ID_PK_HEALING_SALVE = 214;
    public static final long ID_PK_ERASE_BOTTLE = 300;

    public long gd; // 礼物id
    public String gn; // 礼物名称
    public long pr; // 价格
    public long pp;
    public String ig; // 礼物图标
    public String svga;
    public int pgd; // PK礼物持续时间
    /**
     * 礼物类型：
     * 0：普通礼物
     * 1：红包
     * 2：免费礼物
     * 8：pk青蛙礼物
     */
    public int s;
    /**
     * Gson fills this from either the "desc" key or the "de" key.
     */
    @SerializedName(value = "desc", alternate = {"de"})
    public String desc;
    @SerializedName(value = "expire_time", alternate = {"et"})
    public String expire_time; //过期时间

    public long classify_id; // 礼物分类
    public boolean cb; // 是否可批量赠送


    public int isSendInCrystal; // 是否以水晶送出


    // 赠送按钮下面的礼物袋小礼物资源
    public String tb;

    // 动效1，礼物飞到人物身上，
    public FrameAnimationData[] ga;

    // 动效2，礼物不飞到人物身上
    public FrameAnimationData[] gb;

    // 动效3，全屏动效
    public FrameAnimationData[] gc;

    public FrameAnimationData gv2; //全屏动效2

    public String toast;
    public String rurl;
    public long e; // 过期时长
    public long c; // 数量

    //从礼物盒子里面发送的礼物
    public boolean isOutOfBox = false;

    // 礼物选中或者定位
    public boolean selected;

    // 批量赠送状态
    public int l;

    // -- 是不是涂鸦礼物
    public int gr;

    // -- 礼物心愿单
    public boolean isSendInWish;

    public  boolean isClickJumpGift(){
        // True for type codes 1, 6, 7, 11, 12, 13 and 14; for example, the PK frog (s = 8) and
        // normal gifts (s = 0) return false.
        return isRedEnvelope() || isWebTransparent() || isWebNormal() || isLottery()
                || isMiningGold() || isMiningSilver() || isCrystal();
    }

    public boolean isNormalGift(){
        return s == 0;
    }

    public boolean isRedEnvelope() {
        return s == 1;
    }

    public boolean isFreeGift(){
        return s == 2;
    }

    public boolean isWebTransparent(){
        return s == 6;
    }

    public boolean isWebNormal(){
        return s == 7;
    }

    public boolean isPKFrog(){
        return s == 8;
    }

    /**
     * Reads gr rather than s, so a gift of any type code can also be a doodle gift.
     */
    public boolean isDoodleGift(){
        return gr == 1;
    }

    public boolean isMagicBox() {
        return s == 10;
    }

    public boolean isLottery() {
        return s == 11;
    }

    public boolean isMiningGold() {
        return s == 12;
    }

    public boolean isMiningSilver() {
        return s == 13;
    }

    public boolean isCrystal() {
        return s == 14;
    }

    /**
     * Transient, so Java serialization skips it, and Gson skips it by default.
     */
    public transient AnimatorSet mAnimator;

    public long getId() {
        return gd;
    }

    public void setId(long id) {
        this.gd = id;
    }

    public String getName() {
        return gn;
    }

    public void setName(String name) {
        this.gn = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GiftData giftData = (GiftData) o;

        // Only the id is compared, so two instances with different counts, prices or selection
        // state are equal.
        return gd == giftData.gd;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its high and low halves, the same way
        // Long.hashCode does, which keeps it consistent with equals.
        return (int) (gd ^ (gd >>> 32));
    }

    public long getPrice(){
        return pr;
    }

    public long getExpr(){
        return e;
    }

    public String getWebUrl() {
        return rurl;
    }

    // 增加支持同时给多个人送同样礼物
    public boolean canGroupSend() {
        // All conditions must hold: the gift is selected, cb allows batch sending, l is 0, there
        // is no ga animation, and gv2 is absent or has an empty r. For example, with cb true and l
        // = 0 but gv2.r non-empty, the result is false.
        if (selected && cb && l == 0
                && ga == null // 大屏动效1
                && (gv2 == null || TextUtils.isEmpty(gv2.r)) // 送出款不显示大屏动效
                ) {
            return true;
        }
        return false;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Transient send statistics; their initial values match what resetSendGiftStatFields restores.
     */
    public transient long sendGiftRoundId = 0;
    public transient boolean sendGiftIsContinue = false;
    public transient boolean sendGiftIsManual = false;
    public transient int sendGiftNumber = 1;
    public transient int sendGiftLuckyReward = 0;
    public transient int sendGiftPosition = 0;
    public transient int sendGiftCategory = 0;  //pk 中送出礼物的类别，0 默认值
    public transient String sendGiftPlace = "";
    // 送完礼物，清除统计参数
    public void resetSendGiftStatFields(boolean clearPosition) {
        sendGiftRoundId = 0;
        sendGiftIsContinue = false;
        sendGiftIsManual = false;
        sendGiftNumber = 1;
        sendGiftLuckyReward = 0;
        // sendGiftPosition is kept unless clearPosition is true; every other field returns to its
        // declared default.
        if (clearPosition)
            sendGiftPosition = 0;
        sendGiftCategory = 0;
        sendGiftPlace = "";
    }

}
