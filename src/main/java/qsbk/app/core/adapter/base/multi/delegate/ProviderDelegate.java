/*
 * Keeps the providers in a SparseArray keyed by each provider's own viewType(), which the adapter
 * reads both to create rows and to bind them.
 */
package qsbk.app.core.adapter.base.multi.delegate;

import android.util.SparseArray;

/**
 * The item providers of a {@link MultipleItemRvAdapter}, by view type.
 */
public class ProviderDelegate {

    private final SparseArray<BaseItemProvider> mItemProviders = new SparseArray<>();

    public void registerProvider(BaseItemProvider provider) {
        if (provider == null) {
            throw new IllegalArgumentException("ItemProvider can not be null");
        }
        // A second provider with the same viewType replaces the first.
        mItemProviders.put(provider.viewType(), provider);
    }

    public SparseArray<BaseItemProvider> getItemProviders() {
        return mItemProviders;
    }
}
