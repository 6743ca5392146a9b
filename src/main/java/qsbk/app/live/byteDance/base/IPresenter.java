/*
 * The two calls a beauty-panel presenter gets around its view's life.
 */
package qsbk.app.live.byteDance.base;

public interface IPresenter {
    void attachView(IView view);

    void detachView();
}
