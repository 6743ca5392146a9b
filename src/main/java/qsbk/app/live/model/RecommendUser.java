/*
 * A serializable plain holder whose public fields are set directly, with no checks.
 */
package qsbk.app.live.model;

import java.io.Serializable;

import qsbk.app.core.model.User;

/**
 * 推荐的一对一主播：主播、每分钟价格和标签。
 */
public class RecommendUser implements Serializable {
    public User author;
    public int price;
    public String label;
}
