package qsbk.app.live.presenter.stream;

/**
 * 推流、拉流过程的回调；具体回调见各子接口。
 */
public interface OnStreamMediaListener {
}
