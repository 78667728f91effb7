/*
 * Sends a form-encoded POST through Volley and turns the reply body into a JSONObject. The
 * constructor stores the map that getParams hands to Volley for the body. parseNetworkResponse
 * decodes and parses the reply, and deliverResponse passes the parsed object to the stored
 * listener.
 */
package com.bm.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表单POST请求，返回JSONObject
 */
public class PostRequest extends Request<JSONObject> {
    private Response.Listener<JSONObject> mListener;
    // 为null时不带请求体
    private Map<String, String> mMap;

    public PostRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
                       Map<String, String> map) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mMap = map;
    }

    @Override
    protected Map<String, String> getParams() {
        return mMap;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the Content-Type header, or UTF-8 when none is
            // given; the cache headers are kept so Volley can cache the reply.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
}
