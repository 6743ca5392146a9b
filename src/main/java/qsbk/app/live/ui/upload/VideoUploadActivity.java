/*
 * Lets the user pick a video and returns it to the caller as a local copy. initData opens the
 * system picker at once, and onActivityResult copies the picked content into the cache directory
 * on a pool thread. It then sets the result and finishes on the UI thread. A cancel or a failed
 * copy finishes without a result, which the caller sees as cancelled.
 */
package qsbk.app.live.ui.upload;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import qsbk.app.core.AsyncTask;
import qsbk.app.core.model.FeedItem;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.R;

/**
 * Picks a video to upload: the system's video picker opens, the chosen video is copied into the
 * app's cache off the main thread, and the caller gets it back as a {@link FeedItem} (extra
 * "data", its video_url the local file).
 */
public class VideoUploadActivity extends BaseActivity {

    private static final int REQ_PICK_VIDEO = 1;

    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, VideoUploadActivity.class), requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_empty_activity;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");
        startActivityForResult(Intent.createChooser(pick, getString(R.string.feed_video_select_hint)), REQ_PICK_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result that carries no URI, finishes at once with no result set.
        if (requestCode == REQ_PICK_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The timestamp keeps each pick in its own file; the extension is .mp4 whatever type
            // was picked.
            File file = new File(getCacheDir(), "upload_video_" + System.currentTimeMillis() + ".mp4");
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try (InputStream in = getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    FeedItem item = new FeedItem();
                    item.video_url = file.getAbsolutePath();
                    // Posted from the same thread before the finish below, so the result is set
                    // before the activity finishes.
                    runOnUiThread(() -> setResult(RESULT_OK, new Intent().putExtra("data", item)));
                } catch (Exception e) {
                    LogUtils.e("VideoUploadActivity", "copy " + data.getData(), e);
                    ToastUtil.Short(R.string.video_upload_fail);
                }
                runOnUiThread(this::finish);
            });
            // Returning keeps the finish below from running before the copy ends.
            return;
        }
        finish();
    }
}
