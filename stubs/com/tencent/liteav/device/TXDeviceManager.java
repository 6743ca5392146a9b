package com.tencent.liteav.device;

/**
 * Stand-in for Tencent's TRTC SDK (not served): the camera the SDK previews from, a device, so it
 * only takes the switch.
 */
public class TXDeviceManager {

    public void switchCamera(boolean frontCamera) {
    }
}
