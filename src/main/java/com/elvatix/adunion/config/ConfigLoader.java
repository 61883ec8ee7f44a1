/*
 * Runs SDK initialisation as two chained requests: the environment list first, then the home
 * config. The env step may switch SdkSettings.env, and the home URL reads that value when it is
 * formatted, so the home request has to follow it. Only a home response with code 10000 reaches
 * AdConfigStore.applyConfig and onSucceed. A network error on either request, a non-10000 code or
 * an unparsable home body reports onFailed.
 */
package com.elvatix.adunion.config;

import ad.net.AdCallback;
import ad.net.AdRequestManager;
import com.android.volley.VolleyError;
import ad.util.Logger;
import com.elvatix.adunion.core.SdkSettings;
import com.elvatix.adunion.listener.OnAuInitListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ConfigLoader {
    /**
     * Filled in order with app id, package name, env and SDK version; for example env "1" and
     * version "1.4.2" fill the last two slots.
     */
    private final static String homeUrlFormat = ApiUrls.buildUrl("service/sdk/config/home?app_id=%s&pkg=%s&env=%s&ver=%s");
    private final static String envUrl = ApiUrls.buildUrl("service/sdk/config/env");

    public static void loadEnvironment(final String appId, final OnAuInitListener initListener) {
        // A network error here fails init and the home config is never requested.
        AdRequestManager.getInstance().addRequest(envUrl, new AdCallback<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsObj = new JSONObject(response);
                    jsObj.optInt("code");
                    jsObj.optString("message");
                    JSONArray envItemList = jsObj.optJSONArray("data");
                    if (envItemList != null) {
                        int length = envItemList.length();
                        // Entries are tried in order and the loop stops at the first one whose
                        // condition file exists, so earlier entries win; with no match the env
                        // keeps its previous value, "1" by default.
                        for (int i = 0; i < length; i += 1) {
                            JSONObject envObj = envItemList.optJSONObject(i);
                            String env = envObj.optString("env");
                            String condition = envObj.optString("condition");
                            Logger.logChain("condition = " + condition + ",env = " + env);
                            boolean isCurEnv = SdkSettings.applyEnvCondition(condition, env);
                            if (isCurEnv) {
                                Logger.logChain("current condition = " + condition + ",env = " + env);
                                break;
                            }
                        }
                    }
                    // The home config is loaded whether or not an env matched, and also when the
                    // env body is not valid JSON, so env problems never block init.
                    loadHomeConfig(appId, initListener);
                } catch (JSONException e) {
                    loadHomeConfig(appId, initListener);
                }
            }

            @Override
            public void onError(VolleyError e) {
                if (initListener != null)
                    initListener.onFailed(e.getMessage());
            }
        });
    }

    public static void loadHomeConfig(String appId, final OnAuInitListener initListener) {
        // getEnv is read at this point, after any switch made by the env step.
        String requestUrl = String.format(homeUrlFormat, appId, SdkSettings.getPackageName(), SdkSettings.getEnv(), SdkSettings.getSdkVersion());
        AdRequestManager.getInstance().addRequest(requestUrl, new AdCallback<String>() {
            @Override
            public void onError(VolleyError e) {
                if (initListener != null)
                    initListener.onFailed(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsObj = new JSONObject(response);
                    int stateCode = jsObj.optInt("code");
                    String stateDesc = jsObj.optString("message");
                    JSONObject dataObj = jsObj.optJSONObject("data");
                    // Any code other than 10000 counts as failure and passes the server message to
                    // the listener; applyConfig is skipped, so the stored config is left
                    // unchanged.
                    if (stateCode != 10000) {
                        if (initListener != null)
                            initListener.onFailed(stateDesc);
                    } else {
                        // applyConfig runs before onSucceed, so positions and platforms are
                        // already stored when the listener fires.
                        AdConfigStore.applyConfig(dataObj);
                        if (initListener != null)
                            initListener.onSucceed();
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON reports a fixed message instead of the
                    // server's.
                    if (initListener != null)
                        initListener.onFailed("SDK init failed");
                }
            }
        });
    }

}
