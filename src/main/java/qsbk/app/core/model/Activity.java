package qsbk.app.core.model;

import java.io.Serializable;

/**
 * 直播间活动入口（一对一主播配置里的 activities）。
 */
public class Activity implements Serializable {
}
