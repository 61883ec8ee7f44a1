/*
 * A Volley string request that decodes every response body as UTF-8 and sends headers built by
 * HeaderBuilder from the SDK context.
 */
package ad.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import ad.util.HeaderBuilder;

import com.elvatix.adunion.core.SdkSettings;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 返回String的请求类
 *
 */

public class AdStringRequest extends StringRequest {

    public AdStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    /**
     * 重写，解析网络请求结果，返回String类型
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The body is decoded as UTF-8 whatever charset the response headers declare; the
            // catch falls back to the platform default charset.
            parsed = new String(response.data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // The cache entry is derived from the response's cache-control headers, so Volley's cache
        // follows them.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() {
        return HeaderBuilder.buildHeaders(SdkSettings.getContext());
    }

}
