package qsbk.app.live.byteDance.base;

/**
 * Holds the attached view between attachView and detachView.
 */
public abstract class BasePresenter<V extends IView> implements IPresenter {

    protected V mView;

    @SuppressWarnings("unchecked")
    @Override
    public void attachView(IView view) {
        mView = (V) view;
    }

    @Override
    public void detachView() {
        mView = null;
    }
}
