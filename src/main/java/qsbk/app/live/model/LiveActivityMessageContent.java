/*
 * Content of an activity notice: a show time and a web address.
 */
package qsbk.app.live.model;

public class LiveActivityMessageContent extends LiveCommonMessageContent {
    //展示时间
    public long t;
    //web地址
    public String e;
}
