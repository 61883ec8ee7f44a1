/*
 * Sends a stat URL through AdRequestManager without waiting, and only logs the reply or error
 * under "STAT", so callers get no signal of success or failure.
 */
package com.elvatix.adunion.stats;

import ad.net.AdCallback;
import ad.net.AdRequestManager;
import com.android.volley.VolleyError;
import ad.util.AdLog;

/**
 * 统计上报请求器
 */
class StatRequester {


    /**
     * 发送异步请求
     *
     * @param url 上报请求地址
     */
    public static void send(String url) {
        AdRequestManager.getInstance().addRequest(url, new AdCallback<String>() {
            @Override
            public void onError(VolleyError e) {
                // A null error is ignored rather than logged.
                if (e == null)
                    return;
                AdLog.logTagged("STAT", e.getMessage());
            }

            @Override
            public void onResponse(String result) {
                AdLog.logTagged("STAT", result);
            }

        });
    }

}
