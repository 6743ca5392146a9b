/*
 * Plain Serializable data holder: public fields, no behaviour of its own.
 */
package qsbk.app.core.model;

import java.io.Serializable;

/**
 * 用户收到的一种礼物：图标、名称和数量。
 */
public class UserGiftData implements Serializable {
    public String ig;//礼物图标
    public String gift_name;
    public int cnt;
}
