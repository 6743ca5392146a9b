/*
 * Models one wish entry: a gift id, its goal count, the reward text and the progress so far, named
 * for both Jackson and Gson. checkValid returns 0 when valid, 2 for a goal outside 1..1000 and 3
 * for a blank reward, and inValidStr turns those codes into a message string. The Parcel code
 * writes and reads the four fields in constructor order.
 */
package qsbk.app.live.ui.wish.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.annotations.SerializedName

import qsbk.app.core.ext.CommonExt
import qsbk.app.live.R

data class WishGiftItem(
    @param:JsonProperty("gid")
    @field:SerializedName("gid")
    var giftId: Long = 0,

    @param:JsonProperty("cnt")
    @field:SerializedName("cnt")
    var goalCount: Long = 0,

    @param:JsonProperty("rwd")
    @field:SerializedName("rwd")
    var awardText: String? = "",

    @param:JsonProperty("progress_cnt")
    @field:SerializedName("progress_cnt")
    var progressCount: Long = 0
) : Parcelable {

    /**
     * Also true when goalCount is 0 or below, e.g. a cleared item with progress 0 and goal 0.
     */
    val isCompleted: Boolean
        get() = progressCount >= goalCount

    val inValidStr: String?
        get() {
            when (checkValid()) {
                0 -> return null
                2 -> {
                    return if (goalCount <= 0) {
                        CommonExt.toStr(R.string.wish_add_gift_illegal_count)
                    } else if (goalCount > 1000) {
                        CommonExt.toStr(R.string.wish_add_gift_illegal_count_max)
                    } else {
                        null
                    }
                }
                3 -> return CommonExt.toStr(R.string.wish_add_gift_illegal_award)
            }
            return null
        }

    val isInvalidCount: Boolean
        get() {
           return goalCount <= 0 || goalCount > 1000
        }

    fun checkValid(): Int {
        // The count is checked before the text, so a goal of 0 with a blank reward reports 2, not
        // 3.
        if (isInvalidCount) return 2

        //当文案为空时提示文案不合法
        if (awardText.isNullOrBlank()) return 3
        return 0
    }

    fun clear() {
        giftId = 0
        goalCount = 0
        progressCount = 0
        awardText = ""
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<WishGiftItem> {
        override fun createFromParcel(parcel: Parcel): WishGiftItem {
            // Reads giftId, goalCount, awardText and progressCount in the order writeToParcel
            // writes them; changing one side alone shifts every field.
            return WishGiftItem(parcel.readLong(), parcel.readLong(), parcel.readString(), parcel.readLong())
        }

        override fun newArray(size: Int): Array<WishGiftItem?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(giftId)
        parcel.writeLong(goalCount)
        parcel.writeString(awardText)
        parcel.writeLong(progressCount)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WishGiftItem> = Creator()

        /**
         * awardText stays empty, so checkValid returns 3 for this item when goalCount is within
         * 1..1000.
         */
        fun fake(giftId: Long, goalCount: Long): WishGiftItem {
            val item = WishGiftItem()
            item.giftId = giftId
            item.goalCount = goalCount
            return item
        }
    }
}
