package com.elvatix.adunion.config;

import com.elvatix.adunion.core.SdkSettings;
import com.elvatix.adunion.listener.OnAuInitListener;
import com.elvatix.adunion.model.AdPosition;

/**
 * 应用配置相关的api
 */
public class ConfigApi {
    /**
     * 获取广告位配置
     *
     * @param adType 广告类型
     * @param posId  广告位id
     */
    public static AdPosition getAdPosition(String adType, String posId) {
        return AdConfigStore.getAdPosition(adType, posId);
    }

    /**
     * 初始化sdk，加载广告配置
     *
     * @param appId        应用id
     * @param initListener 初始化回调
     */
    public static void initAd(String appId, OnAuInitListener initListener) {
        // The app id is stored before loading, because stat URLs read it later through
        // SdkSettings.
        SdkSettings.setAppId(appId);
        ConfigLoader.loadEnvironment(appId, initListener);
    }
}
