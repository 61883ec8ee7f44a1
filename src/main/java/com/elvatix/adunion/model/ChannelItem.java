package com.elvatix.adunion.model;

import java.io.Serializable;

/**
 * One channel of an ad position, in the order the config lists it.
 */
public class ChannelItem implements Serializable {
    /**
     * A channel id as a string, e.g. "5"; ChannelNames maps it to a name.
     */
    public String channel;
    public String channelPosId;
    /**
     * The SDK's own position id. channelPosId is the channel's id for that position.
     */
    public String posId;
    public String channelPlacementId;
    /**
     * Taken from the config entry; test items built by hand pass 0.
     */
    public long timeLimit;

    public ChannelItem(String channel, String channelPosId, String posId, String channelPlacementId, long timeLimit) {
        this.channel = channel;
        this.channelPosId = channelPosId;
        this.posId = posId;
        this.channelPlacementId = channelPlacementId;
        this.timeLimit = timeLimit;
    }
}
