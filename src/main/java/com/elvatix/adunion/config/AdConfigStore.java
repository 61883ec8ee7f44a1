/*
 * Turns the "data" object of the home config response into two in-memory maps, ad positions keyed
 * by ad type and position id and platform credentials keyed by channel id, and writes positions to
 * AdPositionCache and platforms to PlatformCache. applyConfig is the entry point: it wipes prior
 * state, parses "channels" and then "adInfo", saves the platforms, and then starts device
 * reporting and the heartbeat. getAdPosition reads the map first and falls back to the cache, so a
 * lookup can still find a position the map lacks.
 */
package com.elvatix.adunion.config;

import android.util.Log;

import com.elvatix.adunion.channel.AdTypes;
import com.elvatix.adunion.channel.ChannelNames;
import com.elvatix.adunion.model.AdPosition;
import com.elvatix.adunion.model.ChannelItem;
import com.elvatix.adunion.model.PlatformConfig;
import com.elvatix.adunion.platform.PlatformCache;
import com.elvatix.adunion.stats.StatHeartbeat;
import com.elvatix.adunion.stats.StatReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class AdConfigStore {
    private static Map<String, AdPosition> positionMap = new ConcurrentHashMap<>();
    private static Map<String, PlatformConfig> platformMap = new ConcurrentHashMap<>();

    public static AdPosition getAdPosition(String adType, String posId) {
        String key = buildPositionKey(adType, posId);
        AdPosition adPosition = positionMap.get(key);
        // Falls back to the persisted store when the map has no entry; the result is null when
        // neither holds the key.
        if (adPosition == null) {
            adPosition = AdPositionCache.getPosition(key);
        }
        return adPosition;
    }


    /**
     * Clears the persisted positions as well as both maps, so a position missing from a new
     * response cannot be served from either source afterwards.
     */
    private static void clearAll() {
        AdPositionCache.clearPositions();
        positionMap.clear();
        platformMap.clear();
    }

    /**
     * For one ad type, reads an object whose keys are position ids and whose values are arrays of
     * channel entries; through the opt getters, missing strings become "" and a missing timeLimit
     * becomes 0.
     */
    private static void parseAdPositions(String adType, JSONObject adInfoObj) {
        JSONObject posObj = adInfoObj.optJSONObject(adType);
        if (posObj == null)
            return;
        Iterator<String> adPosIds = posObj.keys();
        while (adPosIds.hasNext()) {
            String adPosId = adPosIds.next();
            JSONArray channelJsonArray = posObj.optJSONArray(adPosId);
            if (channelJsonArray != null) {
                int len = channelJsonArray.length();
                List<ChannelItem> channelData = new ArrayList<>();
                ChannelItem channelItem;
                for (int i = 0; i < len; i += 1) {
                    JSONObject channelJson = channelJsonArray.optJSONObject(i);
                    Log.i("apiservice", String.format("channelJson = auPosId =%s, platform = %s, position= %s, limitTime = %d",
                            adPosId, channelJson.opt("channel"), channelJson.opt("channelPosId"), channelJson.optLong("timeLimit")));
                    String channel = channelJson.optString("channel");
                    String channelPosId = channelJson.optString("channelPosId");
                    String channelPlacementId = channelJson.optString("channelPlacementId");
                    long timeLimit = channelJson.optLong("timeLimit");
                    channelItem = new ChannelItem(channel, channelPosId, adPosId, channelPlacementId, timeLimit);
                    channelData.add(channelItem);

                    // The entry is rewritten after each item is appended, so the last write covers
                    // every channel item in the array; a position with an empty array gets no
                    // entry at all.
                    String key = buildPositionKey(adType, adPosId);
                    AdPosition adPosition = new AdPosition(adPosId, channelData);
                    positionMap.put(key, adPosition);
                    AdPositionCache.savePosition(key, adPosition);
                }
            }
        }
    }


    /**
     * Clearing comes first so stale entries are dropped, and both parse steps finish before
     * PlatformCache.save, so the saved map holds only this response's platforms.
     */
    protected static void applyConfig(JSONObject response) {
        clearAll();
        JSONObject channelObject = response.optJSONObject("channels");
        parsePlatforms(channelObject);
        JSONObject adInfoObject = response.optJSONObject("adInfo");
        parseAdInfo(adInfoObject);
        PlatformCache.save(platformMap);
        StatReporter.reportDeviceStatus();
        StatHeartbeat.getInstance().start();
    }

    /**
     * For example, type "X" and id "100" give the key "X_100".
     */
    private static String buildPositionKey(String adType, String adPosId) {
        return adType + "_" + adPosId;
    }

    /**
     * Only ids from ChannelNames.getChannelIds are read, so entries under other keys are ignored;
     * absent credentials are stored as "".
     */
    private static void parsePlatforms(JSONObject channelObj) {
        if (channelObj == null)
            return;
        String[] platforms = ChannelNames.getChannelIds();
        for (String platform : platforms) {
            JSONObject platformConfig = channelObj.optJSONObject(platform);
            if (platformConfig == null)
                continue;
            String appId = platformConfig.optString("channelAppId");
            String channelSecret = platformConfig.optString("channelSecret");
            PlatformConfig platformData = new PlatformConfig(platform, appId, channelSecret);
            platformMap.put(platform, platformData);
            Log.i("apiservice", "platformData=" + platformData);
        }
    }

    /**
     * Only the ad types returned by AdTypes.getAdTypes are parsed; other keys in adInfo are
     * ignored.
     */
    private static final void parseAdInfo(JSONObject adInfoObj) {
        if (adInfoObj == null)
            return;
        String[] adTypes = AdTypes.getAdTypes();
        for (String adType : adTypes) {
            parseAdPositions(adType, adInfoObj);
        }
    }
}
