/*
 * Shows face stickers during a live push one at a time, queuing those that arrive while another is
 * in progress. If a sticker's bundle is already unpacked in the beauty bundle cache, it is handed
 * to the activity's render presenter as an effect. A runnable is then posted for the sticker's
 * bundle time; when it runs, it reopens the gate and applies the next queued message. Missing
 * bundles are downloaded to a temp file named by the bundle MD5, unzipped into the cache and then
 * applied again, under a posted timeout that cancels the download and requeues its message. PK
 * punish stickers bypass the gate, take their bundle fields from StickerDataManager, and are kept
 * so they can be reapplied when the queue runs empty.
 */
package qsbk.app.live.utils;

import com.liulishuo.okdownload.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.io.FilesKt;

import qsbk.app.core.stat.QbStatService;
import qsbk.app.core.utils.CachePath;
import qsbk.app.core.utils.CompressUtils;
import qsbk.app.core.utils.DownloadHelper;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.live.model.LiveBundleData;
import qsbk.app.live.model.LiveFacePictureMessage;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.ye.videotools.camera.EffectNode;

public final class StickerHelper {
    /**
     * Host screen that supplies the render presenter and the postDelayed/removeDelayed scheduling
     * used for every timer here.
     */
    private LivePushActivity activity;
    /**
     * One helper serves all downloads, and each handleSticker download replaces its listener.
     */
    private DownloadHelper fileDownloadHelper;
    /**
     * Gate for normal stickers. It is false while one is shown or downloading, and true when the
     * next may start.
     */
    private volatile boolean isAvailable;
    /**
     * FIFO of normal stickers waiting for the gate. It also takes back messages whose download was
     * cancelled.
     */
    private ArrayList<LiveFacePictureMessage> picList = new ArrayList<>();
    /**
     * Last punish sticker. It is kept until its own display time ends or until it is cleared, so
     * retrieveFirstMessage can bring it back.
     */
    private LiveFacePictureMessage mPkPunishMessage;
    /**
     * True only while the sticker most recently put on screen is the punish one.
     */
    private boolean isShowingPkPunishPic;

    /**
     * Download in flight, if any. Its tag is the message, which cancelCurrentTask requeues.
     */
    private DownloadTask mCurrentDownloadTask;

    public StickerHelper(LivePushActivity activity) {
        this.activity = activity;
        setAvailable(true);
        fileDownloadHelper = new DownloadHelper();
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    public final void applySticker(final LiveFacePictureMessage liveFacePictureMessage) {
        //PK惩罚贴纸立刻显示，普通贴纸必须等当前贴纸展示结束后才可展示
        final boolean pkPunishPic = liveFacePictureMessage.isPkPunishPic();
        if (pkPunishPic || isAvailable()) {
            //PK惩罚贴纸保持可用，普通贴纸展示期间置为不可用
            setAvailable(pkPunishPic);
            if (pkPunishPic) {
                // The callback copies bundle fields from the first punish item into the message
                // itself, so a saved punish message keeps them when reapplied. With a null or
                // empty list, the message keeps the fields it arrived with.
                StickerDataManager.getInstance().getPunishItems(new StickerDataManager.StickerCallback() {
                    @Override
                    public void onGetItems(List<LiveBundleData> items) {
                        LiveBundleData pkPunishItem = null;
                        if (items != null && !items.isEmpty()) {
                            pkPunishItem = items.get(0);
                        }
                        if (pkPunishItem != null) {
                            liveFacePictureMessage.m.sid = pkPunishItem.sid;
                            liveFacePictureMessage.m.dwn = pkPunishItem.dwn;
                            liveFacePictureMessage.m.md5 = pkPunishItem.m;
                            liveFacePictureMessage.m.name = pkPunishItem.name;
                        }
                        handleSticker(liveFacePictureMessage);
                    }
                });
            } else {
                handleSticker(liveFacePictureMessage);
            }
        } else {
            // Appended at the tail while retrieveFirstMessage takes from the head, so waiting
            // stickers play in arrival order.
            picList.add(liveFacePictureMessage);
        }
    }

    private void handleSticker(final LiveFacePictureMessage liveFacePictureMessage) {
        //贴纸已下载，播放贴纸
        final String bundlePath = CachePath.getBeautyBundlePath() + liveFacePictureMessage.getBundleId();
        if (FileUtils.isFileExist(bundlePath)) {
            if (activity != null) {
                EffectNode effectNode = new EffectNode(6, bundlePath + "/" + liveFacePictureMessage.getResourceName());
                activity.mRenderPresenter.setEffect(effectNode);
                // Every sticker posts the same runnable. When the bundle time passes, it reopens
                // the gate and pulls the next message.
                activity.postDelayed(mRetrieveNextMessageRunnable,
                        liveFacePictureMessage.getBundleTime());
            }

            // A normal sticker clears the showing flag but leaves mPkPunishMessage, so the punish
            // sticker returns once the queue empties.
            if (liveFacePictureMessage.isPkPunishPic()) {
                isShowingPkPunishPic = true;
                mPkPunishMessage = liveFacePictureMessage;
            } else {
                isShowingPkPunishPic = false;
            }
            return;
        }

        final String tempPath = CachePath.getDownloadTempPath() + liveFacePictureMessage.getBundleMd5();
        // Removes a leftover file with the same MD5 name before the new download writes to it.
        FileUtils.deleteFileIfExist(tempPath);
        // Cancelling the old task requeues its message, so a newer sticker takes over the download
        // without dropping the older one.
        cancelCurrentTask();
        mCurrentDownloadTask = fileDownloadHelper.download(new qsbk.app.core.utils.DownloadTask(liveFacePictureMessage.getBundlePath(), liveFacePictureMessage, tempPath));
        // Set after the download starts. Because the helper holds one listener, this replaces the
        // listener of any earlier sticker.
        fileDownloadHelper.setDownLoadListener(new DownloadHelper.DownLoadListener() {
            @Override
            public void onDownloadStart(Object tag) {

            }

            @Override
            public void onDownloadProgress(Object tag, int progress) {

            }

            @Override
            public void onDownloadError(Object tag, Throwable e) {
                if (activity == null) {
                    return;
                }
                QbStatService.onEvent("face pic download fail", LogUtils.getFormattedStackTrace(e));
                // Removes the pending timeout so it does not cancel and requeue a download that
                // has already ended.
                activity.removeDelayed(mDownloadTimeOutRunnable);
                mCurrentDownloadTask = null;
                activity.postDelayed(mRetrieveNextMessageRunnable);
            }

            @Override
            public void onDownloadCanceled(Object tag) {
                if (activity == null) {
                    return;
                }
                QbStatService.onEvent("face pic download canceled", tag);
                // Unlike the error path, this neither removes the timeout nor clears the task
                // field; it only pulls the next message.
                activity.postDelayed(mRetrieveNextMessageRunnable);
            }

            @Override
            public void onDownloadSuccess(final Object tag) {
                if (activity == null) {
                    return;
                }
                if (tag instanceof LiveFacePictureMessage) {
                    activity.removeDelayed(mDownloadTimeOutRunnable);
                    try {
                        CompressUtils.unZipFile(tempPath, bundlePath, new CompressUtils.CompressListener() {
                            @Override
                            public void onFinished() {
                                LogUtils.d("StickerRVAdapter", "onDownLoadSuccess unzip finished " + tag);
                                FileUtils.deleteFileIfExist(tempPath);
                                mCurrentDownloadTask = null;
                                // Reopens the gate, so the applySticker call below finds the
                                // unpacked bundle and shows it instead of queuing it.
                                setAvailable(true);
                                LiveFacePictureMessage message = (LiveFacePictureMessage) tag;
                                applySticker(message);
                            }
                        });
                    } catch (Throwable e) {
                        LogUtils.e("StickerRVAdapter", "onDownLoadSuccess unzip error" + tag, e);
                        QbStatService.onEvent("face pic unzip fail", LogUtils.getFormattedStackTrace(e));
                        // A partly unzipped bundle would pass as downloaded next time.
                        FilesKt.deleteRecursively(new File(bundlePath));
                        activity.postDelayed(mRetrieveNextMessageRunnable);
                    }
                }
            }
        });
        //超时中断下载
        activity.postDelayed(mDownloadTimeOutRunnable, 5000L);
    }

    private Runnable mDownloadTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace: with A downloading and B queued, the cancel makes the queue [B, A], so B is
            // applied now and A is retried after it.
            cancelCurrentTask();
            //刷新队列
            setAvailable(true);
            retrieveFirstMessage();
        }
    };

    private void cancelCurrentTask() {
        if (mCurrentDownloadTask != null) {
            final Object tag = mCurrentDownloadTask.getTag();
            if (tag instanceof LiveFacePictureMessage) {
                picList.add((LiveFacePictureMessage) tag);
            }
            mCurrentDownloadTask.cancel();
            mCurrentDownloadTask = null;
        }
    }

    private Runnable mRetrieveNextMessageRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends a punish sticker when its own time runs out, so it is not reapplied. If a
            // normal sticker was shown last, this flag is false and the saved punish message
            // survives.
            if (isShowingPkPunishPic) {
                isShowingPkPunishPic = false;
                mPkPunishMessage = null;
            }
            setAvailable(true);
            retrieveFirstMessage();
        }
    };

    public void retrieveFirstMessage() {
        // Queued normal stickers come first; the saved punish sticker is reapplied only when none
        // are waiting.
        if (!picList.isEmpty()) {
            applySticker(picList.remove(0));
        } else if (mPkPunishMessage != null) {
            applySticker(mPkPunishMessage);
        }
    }

    /**
     * True while a punish sticker is saved, whether or not it is currently on screen.
     */
    public boolean selectPicWhenPunishing() {
        return mPkPunishMessage != null;
    }

    public void clearPkPunishMessage() {
        mPkPunishMessage = null;
        // Reopens the gate only when the punish sticker is the one showing. Nothing is dequeued
        // here, so queued stickers wait for the next retrieveFirstMessage.
        if (isShowingPkPunishPic) {
            isShowingPkPunishPic = false;
            setAvailable(true);
        }
    }

    public void clear() {
        // The cancelled download's message goes back into picList, which this method does not
        // empty.
        cancelCurrentTask();
        if (mPkPunishMessage != null) {
            mPkPunishMessage = null;
        }

    }
}
