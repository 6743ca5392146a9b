package qsbk.app.core.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Sorts the device into a performance level for the stream settings: 1 low, 2 middle, 3 high, by
 * CPU cores and memory.
 */
public class Themis {

    private static final long GB = 1024L * 1024 * 1024;

    public static int judgeDeviceLevel(Context context) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        int cores = Runtime.getRuntime().availableProcessors();
        if (cores >= 8 && memory.totalMem >= 4 * GB) {
            return 3;
        }
        return cores >= 4 && memory.totalMem >= 2 * GB ? 2 : 1;
    }
}
