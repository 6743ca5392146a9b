/*
 * String keys for list and tab screens, kept as interface constants so callers share one spelling.
 */
package qsbk.app.core.widget;

public interface TabIndex {
    String FOLLOW_LIST = "followlist";
    String RCMD_LIST = "recommendlist";
    String LIVE_LIST = "livelist";
    String NEW_LIST = "newlist";
    String AUDIO_LIST = "audiolist";
    String RANK = "rank";
    String OVO_LIST = "ovolist";
    String FEED_FEATURE_LIST = "jingxuanlist";
    /**
     * Has the same value as FOLLOW_LIST, so a string comparison matches both constants.
     */
    String FEED_FOLLOW_LIST = "followlist";
    String FEED_ALL_LIST = "alllist";
    String MALE_USER_LIST = "maleuserlist";
}
