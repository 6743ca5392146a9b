package qsbk.app.live.utils;

import qsbk.app.core.utils.PreferenceUtils;

/**
 * Texts and switches under A/B test, as the config last saved them.
 */
public class AbTestConfig {

    /** The text of the video-call button of the show-video list. */
    public static CharSequence getOvoCallBtnTextConfig() {
        return PreferenceUtils.instance().getString("ab_ovo_call_btn_text", "视频聊天");
    }

    /** Whether the call screen's date guide is the strong one (white page, only the button leads on). */
    public static boolean getGuideDateConfig() {
        return PreferenceUtils.instance().getBoolean("ab_guide_date_strong", false);
    }
}
