/*
 * Holds a wish gift setup as Gson maps it from JSON: the current wish items, the last configured
 * items, and lists of gift ids, amounts and reward texts. Gift ids become gift data through the
 * shared config lookup. To cross a Parcel, it writes a marker int and then its whole state as
 * JSON, and the creator reads them back in that order.
 */
package qsbk.app.live.ui.wish.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import qsbk.app.core.model.GiftData
import qsbk.app.core.utils.ConfigInfoUtil

class WishGiftConfig : Parcelable {

    @SerializedName("wish")
    var curWish: List<WishGiftItem>? = null


    @SerializedName("last_gifts")
    var lastConfigs: List<WishGiftItem> = emptyList()

    @SerializedName("gifts")
    var giftIds: List<Long> = emptyList()

    @SerializedName("cnt_lst")
    var giftAmounts: List<Long> = emptyList()

    @SerializedName("rwd_text")
    var rewardTexts: List<String> = emptyList()


    /**
     * True only when the current wish has at least one item; null and empty both count as no wish.
     */
    fun hasWish(): Boolean {
        return !curWish.isNullOrEmpty()
    }

    fun updateCurWish(curWish: List<WishGiftItem>?) {
        this.curWish = curWish
    }

    fun getGiftSelectData(): List<GiftData> {

        val list = mutableListOf<GiftData>()
        // Ids with no gift data in the lookup are skipped, so the result can be shorter than
        // giftIds while keeping their order.
        for (id in giftIds) {
            val data = ConfigInfoUtil.instance().getGiftDataById(id)
            if (data != null) {
                list.add(data)
            }
        }
        return list
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Always writes 1, so createFromParcel takes the JSON branch.
        parcel.writeInt(1)
        parcel.writeString(Gson().toJson(this))
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<WishGiftConfig?> = object : Parcelable.Creator<WishGiftConfig?> {

            override fun createFromParcel(parcel: Parcel): WishGiftConfig? {
                // A leading 0 yields a null config. Any other value is followed by the config as JSON.
                return when (parcel.readInt()) {
                    0 -> null
                    else -> {
                        Gson().fromJson(parcel.readString(), WishGiftConfig::class.java)
                    }
                }
            }

            override fun newArray(size: Int): Array<WishGiftConfig?> {
                return arrayOfNulls<WishGiftConfig?>(size)
            }
        }
    }

}
