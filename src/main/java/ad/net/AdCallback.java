/*
 * Adapts Volley's separate success and error listener interfaces to a single object whose two
 * abstract methods subclasses implement; AdRequestManager.addRequest passes the two listener
 * fields to the request it queues.
 */
package ad.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 网络请求回调(子类实现)
 *
 */

public abstract class AdCallback<T> {


    /**
     * 请求数据成功回调
     *
     * @param response 请求响应数据
     */
    public abstract void onResponse(T response);

    /**
     * 请求数据错误回调
     *
     * @param error 请求错误信息
     */
    public abstract void onError(VolleyError error);

    /**
     * 实现volley的网络请求的成功回调接口
     */
    protected Response.Listener<T> responseListener = new Response.Listener<T>() {
        @Override
        public void onResponse(T response) {
            // The qualified this is required because the anonymous listener has its own
            // onResponse, so an unqualified call would recurse into itself.
            AdCallback.this.onResponse(response);
        }
    };

    /**
     * 实现volley的网络请求的失败回调接口
     */
    protected Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            AdCallback.this.onError(error);
        }
    };

}
