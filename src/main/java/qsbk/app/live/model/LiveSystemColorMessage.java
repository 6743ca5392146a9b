/*
 * System message made of coloured text runs. The content's txt list holds items pairing a colour
 * string with text. getColors and getTexts map it into parallel lists, and getShowContent joins
 * the texts. The outer message adds null guards, white as the fallback colour and an expiry check
 * against the ets timestamp. Redirect type 19 chooses a separate background drawable.
 */
package qsbk.app.live.model;

import android.graphics.Color;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.ext.CommonExt;
import qsbk.app.live.R;

/**
 * 直播带颜色的系统消息实体
 */
public class LiveSystemColorMessage extends LiveMessage implements ILiveMessageItemBackground {
    public LiveSystemColorMessageContent m;


    @Override
    public int getContentBackgroundResource() {
        // Redirect type 19 picks one rounded drawable; any other type, or no redirect, picks the
        // black one.
        return (getRedirectType() == 19) ? R.drawable.bg_corner_12dp_80da0b70 : R.drawable.bg_corner_12dp_black;
    }

    public static class LiveSystemColorMessageContent extends LiveCommonMessageContent {
        //消息体业务定义字段
        public List<LiveColorMessageContentItem> txt;//消息文本
        /**
         * isExpire multiplies this by 1000 before comparing with the millisecond clock, so it is
         * in seconds; 0 or less means it never expires.
         */
        @SerializedName("ets")
        @JsonProperty("ets")
        public long expire;

        /**
         * Returns null, not an empty list, for a missing or empty txt; indices line up with
         * getTexts.
         */
        public List<Integer> getColors() {
            if (txt == null || txt.isEmpty()) {
                return null;
            }
            List<Integer> colors = new ArrayList<>();
            for (LiveColorMessageContentItem item : txt) {
                colors.add(item.getColor());
            }
            return colors;
        }

        public List<String> getTexts() {
            if (txt == null || txt.isEmpty()) {
                return null;
            }
            List<String> texts = new ArrayList<>();
            for (LiveColorMessageContentItem item : txt) {
                texts.add(item.getText());
            }
            return texts;
        }

        /**
         * Unlike the list getters, returns an empty string rather than null when there is no text.
         */
        public String getShowContent() {
            if (txt == null || txt.isEmpty()) {
                return "";
            }
            StringBuilder result = new StringBuilder();
            for (LiveColorMessageContentItem item : txt) {
                result.append(item.getText());
            }
            return result.toString();
        }
    }

    public static class LiveColorMessageContentItem {
        public String r;//字体颜色
        public String c;//消息文本

        public String getText() {
            return c;
        }

        public int getColor() {
            // White is passed as the default to CommonExt.toColorInt.
            return CommonExt.toColorInt(r, Color.WHITE);
        }
    }

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }

    /**
     * Valid only when there is at least one text item; an item whose text is null still counts.
     */
    public boolean isValid() {
        List<String> texts = getTexts();
        return texts != null && !texts.isEmpty();
    }

    private int getRedirectType() {
        return redirect == null ? 0 : redirect.type;
    }

    public List<Integer> getColors() {
        return m == null ? null : m.getColors();
    }

    /**
     * Example: with two items, index 1 gives the second item's colour and index 2 gives white.
     */
    public int getColor(int index) {
        if (m == null) {
            return Color.WHITE;
        }
        List<Integer> colors = getColors();
        if (colors == null || colors.isEmpty()) {
            return Color.WHITE;
        }
        if (index >= colors.size()) {
            return Color.WHITE;
        }
        return colors.get(index);
    }

    public List<String> getTexts() {
        return m == null ? null : m.getTexts();
    }

    /**
     * Example: ets 100 counts as expired once the clock reaches 100000 ms; null content or ets 0
     * never expires.
     */
    public boolean isExpire() {
        if (m == null) {
            return false;
        }
        if (m.expire <= 0) {
            return false;
        }
        long current = System.currentTimeMillis();
        long expire = m.expire;
        return current - expire * 1000 >= 0;
    }
}
