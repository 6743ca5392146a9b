package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle SDK's express (template) ad; the app only names its type.
 */
public interface TTNativeExpressAd {
}
