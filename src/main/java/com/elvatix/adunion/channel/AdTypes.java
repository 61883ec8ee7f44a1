package com.elvatix.adunion.channel;

/**
 * 广告类型
 */
public final class AdTypes {
    /**
     * A new array is built on each call, so callers may change it.
     */
    public final static String[] getAdTypes() {
        // Five fixed lower-case names. Edits to one returned array never reach another.
        return new String[]{"banner", "interstitial", "splash", "native", "video"};
    }
}
