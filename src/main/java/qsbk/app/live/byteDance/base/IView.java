package qsbk.app.live.byteDance.base;

/**
 * 美颜面板里由 presenter 驱动的界面。
 */
public interface IView {
}
