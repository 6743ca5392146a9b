/*
 * Each setter stores one part and returns the builder for chaining. build wraps the parts in an
 * anonymous listener that reads the builder's fields at every call, not at build time, so setters
 * called after build still change that listener. The adapter and response parts are used without a
 * null check, so they must be set before the list calls them.
 */
package qsbk.app.core.widget;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import qsbk.app.core.net.response.BaseResponse;

/**
 * Builds the {@link RefreshRecyclerView.RefreshLogicListener} of a paged list from its parts:
 * {@code new RefreshLogicBuilder<T>().adapter(...).requestUrl(...).params(...).onSuccess(...).tag(...).build()}.
 */
public class RefreshLogicBuilder<T> {

    private AdapterProvider<T> mAdapter;
    private String mRequestUrl;
    private ParamsProvider mParams;
    private ResponseParser<T> mOnSuccess;
    private String mTag;

    public RefreshLogicBuilder<T> adapter(AdapterProvider<T> adapter) {
        mAdapter = adapter;
        return this;
    }

    public RefreshLogicBuilder<T> requestUrl(String requestUrl) {
        mRequestUrl = requestUrl;
        return this;
    }

    public RefreshLogicBuilder<T> params(ParamsProvider params) {
        mParams = params;
        return this;
    }

    public RefreshLogicBuilder<T> onSuccess(ResponseParser<T> onSuccess) {
        mOnSuccess = onSuccess;
        return this;
    }

    public RefreshLogicBuilder<T> tag(String tag) {
        mTag = tag;
        return this;
    }

    public RefreshRecyclerView.RefreshLogicListener<T> build() {
        return new RefreshRecyclerView.RefreshLogicListener<T>() {
            @Override
            public RecyclerView.Adapter<?> getAdapter(List<T> data) {
                // Delegates on every call, passing the list's current data.
                return mAdapter.getAdapter(data);
            }

            @Override
            public String getRequestUrl() {
                return mRequestUrl;
            }

            @Override
            public List<T> onSuccess(BaseResponse response) {
                return mOnSuccess.onSuccess(response);
            }

            @Override
            public Map<String, String> getRequestParams() {
                // Params are optional: with no provider the listener returns a null map.
                return mParams != null ? mParams.getParams() : null;
            }

            @Override
            public String getTag() {
                return mTag;
            }
        };
    }

    /**
     * Each provider has a single method, so lambdas fit.
     */
    public interface AdapterProvider<T> {
        RecyclerView.Adapter<?> getAdapter(List<T> data);
    }

    public interface ParamsProvider {
        Map<String, String> getParams();
    }

    public interface ResponseParser<T> {
        List<T> onSuccess(BaseResponse response);
    }
}
