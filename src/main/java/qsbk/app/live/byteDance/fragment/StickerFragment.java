/*
 * Lists one type's stickers in a five-column grid and applies the picked one through
 * IStickerCallback. Once the availability check passes, a tap on the none item or on a sticker
 * already unpacked applies at once. Otherwise the item becomes mDownloading, its row spins, and
 * its zip is fetched to a temp file and unpacked into the sticker folder. When a download
 * finishes, only the last tapped item is applied, and mRunning keeps a second tap from starting
 * the same download twice. A failure clears the spinner and shows a toast only for that last item.
 */
package qsbk.app.live.byteDance.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.io.FilesKt;

import qsbk.app.core.utils.CachePath;
import qsbk.app.core.utils.CompressUtils;
import qsbk.app.core.utils.DownloadHelper;
import qsbk.app.core.utils.DownloadTask;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.R;
import qsbk.app.live.byteDance.ResourceHelper;
import qsbk.app.live.byteDance.adapter.StickerRVAdapter;
import qsbk.app.live.byteDance.base.BaseFragment;
import qsbk.app.live.byteDance.contract.StickerContract;
import qsbk.app.live.byteDance.contract.presenter.StickerPresenter;
import qsbk.app.live.byteDance.model.StickerItem;
import qsbk.app.live.presenter.ByteDanceRenderPresenter;

/**
 * A sticker panel of one type (256 stickers, 512 animoji, 768 AR scan): the grid of its items.
 * Picking one downloads and unzips its bundle into the sticker folder once, then hands the folder
 * to the IStickerCallback; the "none" item hands null.
 */
public class StickerFragment extends BaseFragment<StickerContract.Presenter> implements StickerContract.View {

    private static final String TAG = "StickerFragment";

    public interface IStickerCallback {
        void onStickerSelected(File file);
    }

    protected int mType;
    private IStickerCallback mCallback;
    private ByteDanceRenderPresenter.ICheckAvailableCallback mCheckAvailableCallback;

    private List<StickerItem> mItems;
    private StickerRVAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private final DownloadHelper mDownloadHelper = new DownloadHelper();
    /**
     * The item whose bundle should be applied once it is ready; a later tap replaces it and
     * onClose clears it, and it is compared by reference.
     */
    private StickerItem mDownloading;
    /**
     * Items with a download or unzip in flight; StickerItem keeps Object's equality, so the set
     * matches only the same instance.
     */
    private final Set<Object> mRunning = new HashSet<>();

    public StickerFragment setCheckAvailableCallback(ByteDanceRenderPresenter.ICheckAvailableCallback callback) {
        mCheckAvailableCallback = callback;
        return this;
    }

    public StickerFragment setType(int type) {
        mType = type;
        return this;
    }

    public void setCallback(IStickerCallback callback) {
        mCallback = callback;
    }

    /** The item type whose list this panel shows. */
    protected int getItemsType() {
        return mType;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.rv_sticker);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        // The presenter is set before getItems is read; getItemsType lets a subclass pick another
        // list.
        setPresenter(new StickerPresenter(mRecyclerView));
        mItems = mPresenter.getItems(getItemsType());
        mAdapter = new StickerRVAdapter(mItems, this::onItemClick);
        mRecyclerView.setAdapter(mAdapter);
        mDownloadHelper.setDownLoadListener(new DownloadHelper.DownLoadListener() {
            @Override
            public void onDownloadStart(Object tag) {
            }

            @Override
            public void onDownloadProgress(Object tag, int progress) {
            }

            @Override
            public void onDownloadError(Object tag, Throwable e) {
                LogUtils.e(TAG, "sticker download error " + tag, e);
                // Dropping the item from mRunning lets a later tap start the download again.
                mRunning.remove(tag);
                onDownloadFailed(tag);
            }

            @Override
            public void onDownloadCanceled(Object tag) {
                mRunning.remove(tag);
                onDownloadFailed(tag);
            }

            @Override
            public void onDownloadSuccess(Object tag) {
                StickerItem item = (StickerItem) tag;
                String zip = tempPath(item);
                try {
                    CompressUtils.unZipFile(zip, localDir(item), () -> {
                        FileUtils.deleteFileIfExist(zip);
                        mRunning.remove(item);
                        // The bundle is applied only if this is still the awaited item; if another
                        // item was tapped meanwhile, this bundle stays unpacked for a later pick.
                        if (mDownloading == item) {
                            mDownloading = null;
                            mAdapter.setLoading(-1);
                            select(mItems.indexOf(item), new File(localDir(item)));
                        }
                    });
                } catch (Throwable e) {
                    LogUtils.e(TAG, "sticker unzip error " + item.getTitle(), e);
                    // A partly unpacked folder is removed, since onItemClick treats any existing
                    // folder as downloaded.
                    FilesKt.deleteRecursively(new File(localDir(item)));
                    mRunning.remove(item);
                    onDownloadFailed(tag);
                }
            }
        });
    }

    private void onDownloadFailed(Object tag) {
        // Reference check: a failed download of an item no longer awaited shows nothing.
        if (mDownloading == tag) {
            mDownloading = null;
            mAdapter.setLoading(-1);
            ToastUtil.Short(R.string.sticker_download_fail);
        }
    }

    private void onItemClick(StickerItem item, int position) {
        // The check is asked with this panel's type and can veto the tap.
        if (mCheckAvailableCallback != null && !mCheckAvailableCallback.checkAvailable(mType)) {
            return;
        }
        // The none item has no bundle: any pending spinner is cleared and null is handed on.
        if (TextUtils.isEmpty(item.getResource())) {
            mDownloading = null;
            mAdapter.setLoading(-1);
            select(position, null);
            return;
        }
        String dir = localDir(item);
        if (FileUtils.isFileExist(dir)) {
            mDownloading = null;
            mAdapter.setLoading(-1);
            select(position, new File(dir));
            return;
        }
        mDownloading = item;
        mAdapter.setLoading(position);
        // If the download is already running, the tap only re-points mDownloading, so that
        // download applies this item when it is done.
        if (!mRunning.add(item)) {
            return;
        }
        // A leftover temp file from an earlier attempt is removed before downloading to that path.
        FileUtils.deleteFileIfExist(tempPath(item));
        mDownloadHelper.download(new DownloadTask(item.getResource(), item, tempPath(item)));
    }

    /**
     * Marks the position as picked in the grid, then hands the file to the callback if one is set.
     */
    private void select(int position, File file) {
        mAdapter.setSelected(position);
        if (mCallback != null) {
            mCallback.onStickerSelected(file);
        }
    }

    /** The folder a sticker's bundle is unzipped into. */
    private static String localDir(StickerItem item) {
        // The id names the folder, or the md5 when the id is empty; tempPath uses the same name.
        String name = !TextUtils.isEmpty(item.getId()) ? item.getId() : item.getMd5();
        return ResourceHelper.getDownloadedStickerDir() + File.separator + name;
    }

    private static String tempPath(StickerItem item) {
        return CachePath.getDownloadTempPath() + "sticker_" + (!TextUtils.isEmpty(item.getId()) ? item.getId() : item.getMd5());
    }

    /** Marks the item whose bundle lies at path as picked, without telling the callback. */
    public void setSelectItem(String path) {
        if (mAdapter == null || TextUtils.isEmpty(path)) {
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            StickerItem item = mItems.get(i);
            // Items without a bundle are skipped; the first item whose folder equals path is
            // picked and scrolled into view.
            if (!TextUtils.isEmpty(item.getResource()) && TextUtils.equals(localDir(item), path)) {
                mAdapter.setSelected(i);
                mRecyclerView.scrollToPosition(i);
                return;
            }
        }
    }

    /** Picks the sticker at path again, after another panel had closed this one. */
    public void recoverState(String path) {
        setSelectItem(path);
        if (mCallback != null) {
            // The callback gets the path even if no item matched it.
            mCallback.onStickerSelected(new File(path));
        }
    }

    /** Clears the pick on the panel; the owner keeps or drops the saved sticker itself. */
    public void onClose() {
        // With mDownloading cleared, a download still running is not applied when it ends, though
        // its bundle is still unpacked.
        mDownloading = null;
        if (mAdapter != null) {
            mAdapter.setLoading(-1);
            mAdapter.setSelected(-1);
        }
    }
}
