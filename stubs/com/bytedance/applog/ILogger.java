package com.bytedance.applog;

/**
 * Stand-in for ByteDance DataRangers AppLog's logger callback (the SDK is not on Maven Central).
 */
public interface ILogger {
    void log(String msg, Throwable throwable);
}
