/*
 * Receives the outcome of ConfigApi.initAd: success, or failure with a message.
 */
package com.elvatix.adunion.listener;

/**
 * 初始化回调(宿主应用实现)
 */
public interface OnAuInitListener {
    void onSucceed();

    void onFailed(String message);
}
