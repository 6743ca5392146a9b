package qsbk.app.live.ui.helper;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import qsbk.app.live.R;

/**
 * Level badges: "Lv.N" in the colour of the level's tier (every ten levels a tier).
 */
public class LevelHelper {

    private static final int[] USER_TIER_COLORS = {R.color.live_level_tier0, R.color.live_level_tier1, R.color.live_level_tier2, R.color.live_level_tier3};
    private static final int[] ANCHOR_TIER_COLORS = {R.color.live_anchor_level_tier0, R.color.live_anchor_level_tier1, R.color.live_anchor_level_tier2, R.color.live_anchor_level_tier3};

    public static void setLevelText(TextView textView, int level) {
        setLevelText(textView, level, USER_TIER_COLORS, true);
    }

    /**
     * @param withBackground true paints the tier colour behind white text, false colours the text
     */
    public static void setLevelText(TextView textView, int level, boolean withBackground) {
        setLevelText(textView, level, USER_TIER_COLORS, withBackground);
    }

    /**
     * @param withBackground true paints the tier colour behind white text, false colours the text
     */
    public static void setAnchorLevelText(TextView textView, int level, boolean withBackground) {
        setLevelText(textView, level, ANCHOR_TIER_COLORS, withBackground);
    }

    private static void setLevelText(TextView textView, int level, int[] tierColors, boolean withBackground) {
        int color = ContextCompat.getColor(textView.getContext(), tierColors[Math.min(Math.max(level, 0) / 10, tierColors.length - 1)]);
        textView.setText(textView.getContext().getString(R.string.live_level_text, level));
        if (withBackground) {
            textView.setBackgroundColor(color);
            textView.setTextColor(0xFFFFFFFF);
        } else {
            textView.setBackground(null);
            textView.setTextColor(color);
        }
    }
}
