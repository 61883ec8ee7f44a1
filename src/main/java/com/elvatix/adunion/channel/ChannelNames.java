/*
 * Maps the channel id strings "1", "3", "5" and "6" to fixed platform names and lists those same
 * ids; any other id, null included, maps to "other".
 */
package com.elvatix.adunion.channel;

/**
 * 渠道名称
 */
public final class ChannelNames {
    /**
     * 获取渠道名称
     *
     * @param channelId "1"=>GDT,</br>
     *                  "3"=>MTG </br>
     *                  "5"=>TOUTIAO</br>
     *                  "6"=>KUAISHOU</br>
     *                  "不匹配的ChannelId"=>other
     */
    public static final String getChannelName(String channelId) {
        String channelName;
        if ("1".equals(channelId)) {
            channelName = "GDT";
        } else if ("3".equals(channelId)) {
            channelName = "MTG";
        } else if ("5".equals(channelId)) {
            channelName = "TOUTIAO";
        } else if ("6".equals(channelId)) {
            channelName = "KUAISHOU";
        } else {
            channelName = "other";
        }
        return channelName;
    }

    /**
     * Returns exactly the ids that getChannelName recognises, as a new array on each call;
     * AdConfigStore walks it to choose which platform entries to read.
     */
    public final static String[] getChannelIds() {
        return new String[]{"1", "3", "5", "6"};
    }
}
