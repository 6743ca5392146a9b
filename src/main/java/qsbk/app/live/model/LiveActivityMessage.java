/*
 * Activity notice message whose getters read the show time and web address from its content. They
 * fall back to 0 and to an empty string when the content or the address is absent.
 */
package qsbk.app.live.model;

/**
 * 活动通知
 */
public class LiveActivityMessage extends LiveMessage {

    public LiveActivityMessageContent m;

    @Override
    public LiveActivityMessageContent getLiveMessageContent() {
        return m;
    }

    public long getShowTime() {
        LiveActivityMessageContent content = getLiveMessageContent();
        return content != null ? content.t : 0;
    }

    public String getWebUrl() {
        LiveActivityMessageContent content = getLiveMessageContent();
        return content != null && content.e != null ? content.e : "";
    }
}
