/*
 * Prefixes a relative path with the SDK service base address, appending it as is.
 */
package com.elvatix.adunion.config;

public final class ApiUrls {
    public static String buildUrl(String path) {
        return "https://union.adsdk.example/" + path;
    }
}
