package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle SDK's constants.
 */
public interface TTAdConstant {
    int VERTICAL = 1;
}
