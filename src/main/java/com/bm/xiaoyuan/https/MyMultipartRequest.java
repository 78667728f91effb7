/*
 * Builds and sends a multipart/form-data POST with Volley and returns the reply as text.
 * getBodyContentType names the boundary. getBody writes every text field from the map, then each
 * file as its own part, into one in-memory byte array. parseNetworkResponse decodes the reply, and
 * deliverResponse passes it to the listener. The map may be null, but fileNames and files must not
 * be.
 */
package com.bm.xiaoyuan.https;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

/**
 * multipart/form-data 上传文件：第i个文件以fileNames的第i个名字为表单名，map中的参数为文本字段
 */
public class MyMultipartRequest extends Request<String> {
    /**
     * Static, so the boundary is fixed once when the class loads and shared by every request; the
     * content type and the body must use the same value.
     */
    private static final String BOUNDARY = "----XiaoyuanFormBoundary" + System.currentTimeMillis();
    private Response.Listener<String> mListener;
    private List<String> mFileNames;
    private List<File> mFiles;
    private Map<String, String> mMap;

    public MyMultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
                              List<String> fileNames, List<File> files, Map<String, String> map) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mFileNames = fileNames;
        mFiles = files;
        mMap = map;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            if (mMap != null) {
                for (Map.Entry<String, String> entry : mMap.entrySet()) {
                    // Each text part is a boundary line, a Content-Disposition with the key and a
                    // UTF-8 text content type, then a blank line, the UTF-8 value and a CRLF.
                    bos.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\nContent-Type: text/plain; charset=utf-8\r\n\r\n").getBytes("utf-8"));
                    bos.write(entry.getValue().getBytes("utf-8"));
                    bos.write("\r\n".getBytes("utf-8"));
                }
            }
            // 文件与名字按下标对应，发到两者中较短的一方为止
            for (int i = 0; i < mFiles.size() && i < mFileNames.size(); i++) {
                File file = mFiles.get(i);
                bos.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + mFileNames.get(i)
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes("utf-8"));
                // The whole file is copied into memory 4096 bytes at a time, so the body grows by
                // each file's full size.
                InputStream in = new FileInputStream(file);
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                in.close();
                bos.write("\r\n".getBytes("utf-8"));
            }
            // The closing boundary ends with two extra dashes, which tells the server that no
            // parts follow.
            bos.write(("--" + BOUNDARY + "--\r\n").getBytes("utf-8"));
        } catch (IOException e) {
            // On an IOException, the bytes written so far are still returned.
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset name falls back to the platform default charset instead of
            // failing.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
