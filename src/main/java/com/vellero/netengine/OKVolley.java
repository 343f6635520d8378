/*
 * Keeps one shared Volley RequestQueue whose network layer sends every request through one
 * OkHttpClient with 15-second timeouts, and posts ApiParams form requests to it. init must run
 * before post or getOkHttpClient, and each init replaces both static fields. A post tags the
 * request with the handler's tag, shows the handler's loading dialog, and queues the request.
 * Volley's dispatcher threads then run it through OkHttpStack, FormRequest decodes the body as
 * UTF-8, and the handler, which is both the success and the error listener, receives the result on
 * the main thread.
 */
package com.vellero.netengine;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.StringRequest;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 网络引擎：一个Volley请求队列，底层经由同一个OkHttpClient收发。结果在主线程回调给处理者
 */
public class OKVolley {

    private static final int TIMEOUT_MS = 15000;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static OkHttpClient sOkHttpClient;
    private static RequestQueue sRequestQueue;

    private OKVolley() {
    }

    /**
     * 创建OkHttpClient和请求队列，须在发起任何请求之前调用
     */
    public static void init(Context context) {
        // A repeated init first cancels every request on the old queue and stops its threads, so
        // two queues never run at the same time.
        if (sRequestQueue != null) {
            // 再次初始化（如测试中每次新建App）时停掉旧队列，其未送达的结果不再回调
            sRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(com.android.volley.Request<?> request) {
                    // This filter accepts every request, so every pending request is canceled, and
                    // Volley does not deliver results for canceled requests.
                    return true;
                }
            });
            sRequestQueue.stop();
        }
        // A new client is built each time, so interceptors added to the previous client do not
        // carry over.
        sOkHttpClient = new OkHttpClient();
        sOkHttpClient.setConnectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        sOkHttpClient.setReadTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        sOkHttpClient.setWriteTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);

        // Cached responses go to a "volley" folder in the app cache directory. BasicNetwork
        // handles status codes and cache revalidation headers on top of OkHttpStack.
        sRequestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new OkHttpStack(sOkHttpClient)));
        // start launches the cache and network dispatcher threads that take requests from the
        // queue.
        sRequestQueue.start();
    }

    /**
     * 请求队列所用的OkHttpClient，供队列之外的请求（如上传文件）使用
     */
    public static OkHttpClient getOkHttpClient() {
        // This is null until init has run.
        return sOkHttpClient;
    }

    /**
     * 表单POST，不使用缓存
     */
    public static void postWithoutCache(String url, ApiParams params, ApiRespHandler<?> handler) {
        post(url, params, handler, false);
    }

    /**
     * 表单POST，响应按服务器的缓存头写入缓存，未过期时直接从缓存返回
     */
    public static void postWithCache(String url, ApiParams params, ApiRespHandler<?> handler) {
        post(url, params, handler, true);
    }

    private static void post(String url, ApiParams params, ApiRespHandler<?> handler, boolean shouldCache) {
        FormRequest request = new FormRequest(url, params, handler);
        // Using the handler's tag lets all of one requester's calls be canceled together through
        // Volley's cancelAll(tag).
        request.setTag(handler.getTag());
        request.setShouldCache(shouldCache);
        // 超时与OkHttpClient一致，超时后不重发，以免重复提交
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        handler.onStart();
        sRequestQueue.add(request);
    }

    /**
     * 以ApiParams为表单字段的POST请求，响应按UTF-8解码
     */
    private static class FormRequest extends StringRequest {

        private final ApiParams mParams;

        FormRequest(String url, ApiParams params, VolleyRespListener<String> listener) {
            // The handler is passed as both the success and the error listener.
            super(Method.POST, url, listener, listener);
            mParams = params;
        }

        @Override
        protected Map<String, String> getParams() {
            // StringRequest encodes these fields as an application/x-www-form-urlencoded UTF-8
            // body.
            return mParams.getParams();
        }

        /**
         * 同一地址的不同参数分别缓存
         */
        @Override
        public String getCacheKey() {
            // The parameter map's toString is appended, for example "?{uid=1, page=2}". The same
            // fields added in a different order therefore give a different key.
            return super.getCacheKey() + "?" + mParams.getParams();
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // The body is always decoded as UTF-8, whatever charset the server names.
            // parseCacheHeaders reads Cache-Control and Expires, and postWithCache relies on these
            // to decide how long an entry stays fresh.
            return Response.success(new String(response.data, UTF_8), HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * 以OkHttp收发请求的Volley传输层
     */
    private static class OkHttpStack extends BaseHttpStack {

        private final OkHttpClient mClient;

        OkHttpStack(OkHttpClient client) {
            mClient = client;
        }

        @Override
        public HttpResponse executeRequest(com.android.volley.Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
            // Request headers are added first and additionalHeaders second. builder.header
            // replaces an existing value, so BasicNetwork's cache validation headers win on a name
            // clash.
            Request.Builder builder = new Request.Builder().url(request.getUrl());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            // OkHttp rejects a body on GET and requires one on POST, PUT and PATCH, which
            // createBody matches.
            builder.method(getMethodName(request.getMethod()), createBody(request));

            // This is a blocking call on a Volley network thread. An IOException, timeouts
            // included, propagates to BasicNetwork, which turns it into a VolleyError for
            // onErrorResponse.
            com.squareup.okhttp.Response response = mClient.newCall(builder.build()).execute();

            List<Header> headers = new ArrayList<>();
            Headers okHeaders = response.headers();
            // Headers are copied by index, so repeated headers such as Set-Cookie stay as separate
            // entries.
            for (int i = 0; i < okHeaders.size(); i++) {
                headers.add(new Header(okHeaders.name(i), okHeaders.value(i)));
            }
            ResponseBody body = response.body();
            // The body is passed on as a stream and is not read here. contentLength is -1 when the
            // server sent no length.
            return new HttpResponse(response.code(), headers, (int) body.contentLength(), body.byteStream());
        }

        private static String getMethodName(int method) {
            switch (method) {
                case Method.GET:
                    return "GET";
                case Method.POST:
                    return "POST";
                case Method.PUT:
                    return "PUT";
                case Method.DELETE:
                    return "DELETE";
                case Method.HEAD:
                    return "HEAD";
                case Method.OPTIONS:
                    return "OPTIONS";
                case Method.TRACE:
                    return "TRACE";
                case Method.PATCH:
                    return "PATCH";
                default:
                    // Any other value, such as Volley's deprecated GET-or-POST constant, fails the
                    // request with this exception.
                    throw new IllegalStateException("Unknown method type: " + method);
            }
        }

        /**
         * 请求体；POST、PUT、PATCH没有参数时发送空请求体，其余方法不带请求体
         */
        private static RequestBody createBody(com.android.volley.Request<?> request) throws AuthFailureError {
            int method = request.getMethod();
            if (method != Method.POST && method != Method.PUT && method != Method.PATCH) {
                return null;
            }
            byte[] body = request.getBody();
            // For example, a POST with an empty ApiParams makes getBody return null, so an empty
            // byte array is sent with the form content type.
            return RequestBody.create(MediaType.parse(request.getBodyContentType()), body == null ? new byte[0] : body);
        }
    }
}
