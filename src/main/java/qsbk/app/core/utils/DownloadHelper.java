/*
 * Starts okdownload tasks and turns their events into the listener's five callbacks. The first
 * download sets up the okdownload singleton once per process with a connection factory built from
 * the app's OkHttp client. After that each call builds a task from the DownloadTask, attaches its
 * tag and enqueues it. Progress is given as a whole percentage, and every end cause other than
 * completed or canceled becomes an error.
 */
package qsbk.app.core.utils;

import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.io.File;

import qsbk.app.core.net.okhttp.OkHttpHelper;

/**
 * Downloads files (okdownload over the app's OkHttp client) and tells one listener, on the main
 * thread, how each goes; the task's tag comes back with every call.
 */
public class DownloadHelper {

    public interface DownLoadListener {
        void onDownloadStart(Object tag);

        void onDownloadProgress(Object tag, int progress);

        void onDownloadError(Object tag, Throwable e);

        void onDownloadCanceled(Object tag);

        void onDownloadSuccess(Object tag);
    }

    /**
     * Static, so the okdownload singleton is configured once for all DownloadHelper instances.
     */
    private static boolean sInitialized;

    /**
     * Each instance has one listener. Setting a new one redirects the events of tasks that are
     * already running, and null silences them.
     */
    private DownLoadListener mListener;

    public void setDownLoadListener(DownLoadListener listener) {
        mListener = listener;
    }

    /**
     * The path is split into a parent directory and a file name because the okdownload builder
     * takes them separately. The returned okdownload task lets the caller keep or cancel it.
     */
    public com.liulishuo.okdownload.DownloadTask download(DownloadTask task) {
        init();
        File file = new File(task.path);
        com.liulishuo.okdownload.DownloadTask download = new com.liulishuo.okdownload.DownloadTask.Builder(task.url, file.getParentFile())
                .setFilename(file.getName())
                .build();
        download.setTag(task.tag);
        download.enqueue(new DownloadListener1() {
            @Override
            public void taskStart(com.liulishuo.okdownload.DownloadTask t, Listener1Assist.Listener1Model model) {
                if (mListener != null) {
                    mListener.onDownloadStart(t.getTag());
                }
            }

            @Override
            public void retry(com.liulishuo.okdownload.DownloadTask t, ResumeFailedCause cause) {
            }

            @Override
            public void connected(com.liulishuo.okdownload.DownloadTask t, int blockCount, long currentOffset, long totalLength) {
            }

            @Override
            public void progress(com.liulishuo.okdownload.DownloadTask t, long currentOffset, long totalLength) {
                // Unknown or zero total length produces no progress call and avoids dividing by
                // zero. For example, 512 of 2048 bytes gives (512 * 100) / 2048 = 25.
                if (mListener != null && totalLength > 0) {
                    mListener.onDownloadProgress(t.getTag(), (int) (currentOffset * 100 / totalLength));
                }
            }

            @Override
            public void taskEnd(com.liulishuo.okdownload.DownloadTask t, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
                // Without a listener the end of the task goes unreported.
                if (mListener == null) {
                    return;
                }
                if (cause == EndCause.COMPLETED) {
                    mListener.onDownloadSuccess(t.getTag());
                } else if (cause == EndCause.CANCELED) {
                    mListener.onDownloadCanceled(t.getTag());
                } else {
                    // Ends without an exception still reach onDownloadError, with an Exception
                    // whose message is the end cause's name.
                    mListener.onDownloadError(t.getTag(), realCause != null ? realCause : new Exception(cause.name()));
                }
            }
        });
        return download;
    }

    /**
     * Synchronized, with the flag set before the build, so concurrent first downloads configure
     * the singleton only once.
     */
    private static synchronized void init() {
        if (!sInitialized) {
            sInitialized = true;
            OkDownload.setSingletonInstance(new OkDownload.Builder(AppUtils.getInstance().getAppContext())
                    .connectionFactory(new DownloadOkHttp3Connection.Factory().setBuilder(OkHttpHelper.getOkHttpClient().newBuilder()))
                    .build());
        }
    }
}
