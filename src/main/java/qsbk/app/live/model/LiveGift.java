package qsbk.app.live.model;

/**
 * 直播间收到的礼物。
 */
public class LiveGift extends LiveGiftBase {
}
