package qsbk.app;

/**
 * The app's API addresses, its version name and the reward-video ad types.
 */
public class Constants {

    private static final String API_DOMAIN = "https://api.streamapp.example";

    public static final String INDEX_CONFIG = API_DOMAIN + "/v1/index/config";

    public static final String MISSION_REEARD_VIDEO_COMPLETE = API_DOMAIN + "/v1/mission/reward_video/complete";

    /** Set from the package info at start. */
    public static String localVersionName = "";

    public interface ADType {
        String REWARD_TASK_TYPE = "reward_task";
        String REWARD_COMMENT_TYPE = "reward_comment";
        String REWARD_PUBLISHING_TYPE = "reward_publishing";
        String REWARD_PUBLISH_TOPIC_TYPE = "reward_publish_topic";
        String REWARD_PRIVACY_TYPE = "reward_privacy";
    }
}
