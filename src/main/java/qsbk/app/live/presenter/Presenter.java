package qsbk.app.live.presenter;

/**
 * Marks the live room's presenters (attached to and detached from their activity by BasePresenter).
 */
public interface Presenter {
}
