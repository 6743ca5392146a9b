package qsbk.app.live.model;

/**
 * 涂鸦礼物的画面。
 */
public class LiveGiftDoodle {
}
