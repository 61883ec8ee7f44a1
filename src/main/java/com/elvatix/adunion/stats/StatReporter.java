/*
 * Builds stat URLs from SdkSettings values and event data and hands each to StatRequester, which
 * does not wait for a reply. Media events (request, show, click and video outcomes) go through
 * reportEvent to the media log with the channel item's ids and an action label. Device reports go
 * to the device log with a type code, device id, app id and env. reportDeviceStatus sends types
 * "1" and "2" together, while the heartbeat sends only "2".
 */
package com.elvatix.adunion.stats;

import ad.util.DeviceId;
import ad.util.QueryBuilder;
import com.elvatix.adunion.core.SdkSettings;
import com.elvatix.adunion.model.ChannelItem;

import java.util.LinkedHashMap;
import java.util.Map;

public class StatReporter {


    /***
     *
     * @param appId 应用id
     * @param adType 广告类型
     * @param channel 渠道
     * @param posId 广告位id
     * @param cPosId 渠道广告位id
     * @param actionType 统计行为类型
     * @return 上报地址
     */
    private static String buildMediaUrl(String appId, String adType, String channel, String posId, String cPosId, String actionType) {
        // LinkedHashMap keeps insertion order, so the parameters appear in the URL in the order
        // they are put here.
        Map<String, String> optionsMap = new LinkedHashMap<>();
        optionsMap.put("appId", appId);
        optionsMap.put("adType", adType);
        optionsMap.put("channel", channel);
        optionsMap.put("posId", posId);
        optionsMap.put("cPosId", cPosId);
        // For example, SDK version "1.4.2" is sent as "V1.4.2".
        optionsMap.put("version", "V" + SdkSettings.getSdkVersion());
        optionsMap.put("source", actionType);
        optionsMap.put("env", SdkSettings.getEnv());
        String paramsString = QueryBuilder.toQueryString(optionsMap);
        return "https://stat.adsdk.example/mobile_union/media.log?" + paramsString;

    }

    /** 上报设备状态 */
    public static void reportDeviceStatus() {
        reportDevice("1");
        reportDevice("2");
    }

    /**
     * 上报请求次数
     */
    public static void reportRequest(ChannelItem channel, String adType) {
        reportEvent(channel, adType, "req");
    }

    /**
     * 事件统计
     *
     * @param channel    渠道配置
     * @param adType     广告类型
     * @param actionType 上报事件类型
     */
    public static void reportEvent(ChannelItem channel, String adType, String actionType) {
        // A null channel item sends nothing.
        if (channel == null)
            return;
        // The app id is read from SdkSettings at send time, so it is null until setAppId has run.
        String requestUrl = buildMediaUrl(SdkSettings.getAppId(), adType, channel.channel, channel.posId, channel.channelPosId, actionType);
        StatRequester.send(requestUrl);
    }


    /**
     * 上报启动统计进度
     */
    public static void reportDevice(String type) {
        Map<String, String> optionsMap = new LinkedHashMap<>();
        optionsMap.put("type", type);
        optionsMap.put("appId", SdkSettings.getAppId());
        optionsMap.put("env", SdkSettings.getEnv());
        // The device id is derived from the context stored in SdkSettings.
        String deviceId = DeviceId.getDeviceId(SdkSettings.getContext());
        optionsMap.put("device", deviceId);
        String paramsString = QueryBuilder.toQueryString(optionsMap);
        StatRequester.send("https://stat.adsdk.example/mobile-union/device.log?" + paramsString);
    }

    public static void reportHeartbeat() {
        reportDevice("2");
    }

    /**
     * show统计
     */
    public static void reportShow(ChannelItem channel, String adType) {
        reportEvent(channel, adType, "show");
    }

    /**
     * 视频未播放，未观看完成统计
     */
    public static void reportVideoIncomplete(ChannelItem channel, String adType) {
        reportEvent(channel, adType, "video_not_complete");
    }

    /**
     * 视频播放错误
     */
    public static void reportVideoError(ChannelItem channel, String adType) {
        reportEvent(channel, adType, "video_error");
    }

    /***
     * 点击统计上报
     */
    public static void reportClick(ChannelItem channel, String adType) {
        reportEvent(channel, adType, "click");
    }
}
