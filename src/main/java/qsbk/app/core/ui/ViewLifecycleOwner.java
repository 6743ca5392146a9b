package qsbk.app.core.ui;

import androidx.lifecycle.LifecycleOwner;

/**
 * A view that owns a lifecycle of its own (attach, visibility, detach); see
 * {@link ViewLifecycleOwnerDelegate}.
 */
public interface ViewLifecycleOwner extends LifecycleOwner {
}
