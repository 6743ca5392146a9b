package com.bytedance.msdk.api;

/**
 * Stand-in for the mediation SDK's load error: a code and a message.
 */
public class AdError {
    public static final int ERROR_CODE_NOT_INIT = 40001;
    public static final int ERROR_CODE_NETWORK_ERROR = 40002;

    public int code;
    public String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
