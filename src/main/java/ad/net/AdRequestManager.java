/*
 * Holds one process-wide Volley request queue for ad requests. init sets the default HTTPS socket
 * factory and then creates the queue; addRequest wraps a URL and callback in an AdStringRequest
 * and queues it.
 */
package ad.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class AdRequestManager {

    private RequestQueue requestQueue;


    private AdRequestManager() {

    }

    /**
     * Holder-class idiom: the instance is created on the first call, and class initialization
     * makes that thread-safe.
     */
    public static AdRequestManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        public static final AdRequestManager INSTANCE = new AdRequestManager();
    }

    public void init(Context context) {
        DelegatingTrustManager.install();
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public void addRequest(String uri, AdCallback<String> adCallback) {

        AdStringRequest adStringRequest = new AdStringRequest(uri, adCallback.responseListener, adCallback.errorListener);
        // A request added before init is dropped without calling either callback.
        if(requestQueue != null) {
            requestQueue.add(adStringRequest);
        }
    }

}
