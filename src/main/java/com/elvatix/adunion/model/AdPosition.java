package com.elvatix.adunion.model;

import java.io.Serializable;
import java.util.List;

/**
 * An ad position with its channels in config order.
 */
public class AdPosition implements Serializable {
    /**
     * Stores key a position as adType_posId, e.g. banner_12, so the same posId may exist under
     * several types.
     */
    public String posId;
    public List<ChannelItem> channels;

    public AdPosition(String posId, List<ChannelItem> channels) {
        this.posId = posId;
        this.channels = channels;
    }
}
