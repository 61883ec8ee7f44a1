package com.elvatix.adunion.model;

import java.io.Serializable;

/**
 * A channel platform's app id and secret from the config's "channels" section.
 */
public class PlatformConfig implements Serializable {
    /**
     * Serializable because PlatformCache keeps instances in a CacheStore file.
     */
    public String platform;
    public String appId;
    public String channelSecret;

    public PlatformConfig(String platform, String appId, String channelSecret) {
        this.platform = platform;
        this.appId = appId;
        this.channelSecret = channelSecret;
    }

    @Override
    public String toString() {
        // channelSecret is left out, so printing or logging this object never shows it.
        return "PlatformConfig{platform=" + platform + ", appId=" + appId + "}";
    }
}
