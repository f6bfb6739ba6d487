/*
 * Builds one OkHttpClient with two logging interceptors, eight-second timeouts and, on older
 * Android versions, a TLS 1.2 socket factory, then seeds a header set from the game info held by
 * ApiUrls. Each request method stamps a fresh sign header, builds an OkHttp request tagged
 * bbg-req, and either enqueues it with the caller's callback or, for getSync, executes it on the
 * calling thread. The token variants set a token header first and then reuse a plain method.
 * cancelAll stops queued and running calls carrying that tag.
 */
package com.draviza.sdk.lib.network;

import android.os.Build;

import com.draviza.sdk.api.ApiUrls;
import com.draviza.sdk.lib.network.interceptor.BodyLoggingInterceptor;
import com.draviza.sdk.lib.network.interceptor.SdkLoggingInterceptor;
import com.draviza.sdk.log.LogHelper;
import com.draviza.sdk.util.DateUtil;
import com.draviza.sdk.util.DeviceUtil;
import com.draviza.sdk.util.Md5Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.net.ssl.SSLContext;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

/**
 * Process-wide HTTP client reached through getInstance. Every request shares one header builder,
 * which is only touched under the client's lock. A header set for one request, including sign,
 * accessToken and refreshToken, stays on all later requests until it is overwritten.
 */
public class BbgHttpClient {
    /**
     * Content type of every request body built here, for POST, PUT and DELETE.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private OkHttpClient okHttpClient;
    /**
     * build() produces a separate Headers object, so each request keeps the values present when it
     * was built even if later calls change this builder.
     */
    private Headers.Builder headers;

    private SdkLoggingInterceptor logInterceptor;

    /**
     * Both interceptors use the same tag and get the same print level, set in the constructor and
     * raised together by enableFullLogging.
     */
    private BodyLoggingInterceptor loggingInterceptor;

    /**
     * set replaces every existing value for the name; the lock is the same one the request methods
     * hold while they read headers.
     */
    public synchronized void setHeader(String name, String value) {
        headers.set(name, value);
    }

    private BbgHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        logInterceptor = new SdkLoggingInterceptor("BBGSDK");
        loggingInterceptor = new BodyLoggingInterceptor("BBGSDK");
        // The print level follows LogHelper.isEnabled() once, when the singleton is built;
        // afterwards only enableFullLogging changes it.
        if (LogHelper.isEnabled()) {
            logInterceptor.setPrintLevel(SdkLoggingInterceptor.PrintLevel.BODY);
            loggingInterceptor.setPrintLevel(BodyLoggingInterceptor.PrintLevel.BODY);
        } else {
            logInterceptor.setPrintLevel(SdkLoggingInterceptor.PrintLevel.NONE);
            loggingInterceptor.setPrintLevel(BodyLoggingInterceptor.PrintLevel.NONE);
        }

        logInterceptor.setLogLevel(Level.INFO);
        builder.addInterceptor(logInterceptor);
        loggingInterceptor.setLogLevel(Level.INFO);

        builder.addInterceptor(loggingInterceptor);

        builder.readTimeout(8L, TimeUnit.SECONDS);
        builder.writeTimeout(8L, TimeUnit.SECONDS);
        builder.connectTimeout(8L, TimeUnit.SECONDS);

        okHttpClient = enableTls12(builder).build();

        headers = new Headers.Builder();
        // The singleton is built on the first getInstance call, so game info must be set in
        // ApiUrls before then. If it is null at that moment, no identity headers are ever added
        // and each sign string becomes the hour followed by @null five times.
        if (ApiUrls.getInstance().getGameInfo() != null) {
            String adid = ApiUrls.getInstance().getGameInfo().getAppsflyerId();
            String packageId = ApiUrls.getInstance().getGameInfo().getPackageId();
            String channelId = ApiUrls.getInstance().getGameInfo().getGameChannel();
            String gameId = ApiUrls.getInstance().getGameInfo().getGameId();
            String versionId = ApiUrls.getInstance().getGameInfo().getVersionId();
            String devuniqueId = ApiUrls.getInstance().getGameInfo().getDeviceId();
            String areaId = ApiUrls.getInstance().getGameInfo().getGameRegion();

            // The builder is fresh, so add here leaves exactly one value per name; the v header
            // carries a fixed string.
            headers.add("adId", adid)
                    .add("packageId", packageId)
                    .add("channelId", channelId)
                    .add("gameId", gameId)
                    .add("versionId", versionId)
                    .add("devUniqueId", devuniqueId)
                    .add("areaId", areaId)
                    .add("os", "android")
                    .add("osVersion", DeviceUtil.getSdkVersion())
                    .add("model", DeviceUtil.getModel())
                    .add("v", "1.8.0@android");
        }
    }


    /**
     * Only acts on API levels 16 to 21 inclusive; for example a device on API 19 gets the TLS 1.2
     * socket factory and connection specs, while on API 22 and above the builder is returned
     * unchanged.
     */
    public static OkHttpClient.Builder enableTls12(OkHttpClient.Builder client) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                // Null arguments make the context use the default key managers, trust managers and
                // random source.
                sc.init(null, null, null);
                client.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()));

                // A builder's spec list replaces the default one, so COMPATIBLE_TLS and CLEARTEXT
                // are added after the TLS 1.2 spec to keep older TLS servers and plain http URLs
                // reachable.
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                client.connectionSpecs(specs);
            } catch (Exception exc) {
                // Failure is only logged; the builder is returned with whatever settings were
                // applied before the exception.
                LogHelper.logError("Error while setting TLS 1.2 : " + exc.toString());
            }
        }

        return client;
    }

    public void enableFullLogging() {
        logInterceptor.setPrintLevel(SdkLoggingInterceptor.PrintLevel.BODY);
        loggingInterceptor.setPrintLevel(BodyLoggingInterceptor.PrintLevel.BODY);
    }

    /**
     * Blocks the calling thread, so it must not run on the Android main thread; the caller owns
     * the returned Response and must close it. The accesstoken argument is sent as the
     * refreshToken header.
     */
    public Response getSync(String url, Map<String, String> params, String accesstoken) throws IOException {
        Request request;
        // The shared headers are read and set under the client's lock, as the other requests do;
        // the blocking call itself runs outside it.
        synchronized (this) {
            String signTime = DateUtil.formatDate(System.currentTimeMillis(), "yyyyMMddHH");

            // Every request method builds the same sign: the lowercase MD5 of the hour, gameId,
            // packageId, versionId, areaId and adId joined by @, so every request built within the
            // same hour carries the same sign.
            String signStr = signTime + "@" + headers.get("gameId") + "@" + headers.get("packageId") + "@" + headers.get("versionId") + "@"+headers.get("areaId")+"@" + headers.get("adId");
            String md5 = Md5Util.md5(signStr).toLowerCase();
            headers.set("sign", md5);
            headers.set("refreshToken", accesstoken);
            // HttpUrl.parse returns null for a malformed or non-http URL, and newBuilder then
            // throws NullPointerException.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();

            if (params != null) {
                for (String key : params.keySet()) {
                    urlBuilder.addQueryParameter(key, params.get(key));
                }
            }
            request = new Request.Builder().url(urlBuilder.build()).tag("bbg-req").get().headers(headers.build())
                    .build();
        }
        // Executed outside the lock so other threads can build and enqueue requests while this one
        // waits for the network.
        return okHttpClient.newCall(request).execute();
    }

    /**
     * Java locks are reentrant, so calling the synchronized get while holding the lock is allowed,
     * and no other thread can change the headers between setting the token and building the
     * request.
     */
    public synchronized void getWithAccessToken(String url, Map<String, String> params, String accesstoken, Callback callback) {
        headers.set("accessToken", accesstoken);
        get(url, params, callback);
    }

    public synchronized void get(String url, Map<String, String> params, Callback callback) {
        String signTime = DateUtil.formatDate(System.currentTimeMillis(), "yyyyMMddHH");

        String signStr = signTime + "@" + headers.get("gameId") + "@" + headers.get("packageId") + "@" + headers.get("versionId") + "@"+headers.get("areaId")+ "@"+headers.get("adId");
        String md5 = Md5Util.md5(signStr).toLowerCase();
        headers.set("sign", md5);
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();

        if (params != null) {
            for (String key : params.keySet()) {
                urlBuilder.addQueryParameter(key, params.get(key));
            }
        }
        Request request = new Request.Builder().url(urlBuilder.build()).tag("bbg-req").get().headers(headers.build())
                .build();
        // enqueue returns at once; OkHttp runs the callback on one of its own background threads,
        // so UI work there must be posted to the main thread.
        okHttpClient.newCall(request).enqueue(callback);
    }

    public synchronized void postJson(String url, Map<String, String> params, Callback callback) {

        String signTime = DateUtil.formatDate(System.currentTimeMillis(), "yyyyMMddHH");

        String signStr = signTime + "@" + headers.get("gameId") + "@" + headers.get("packageId")
                + "@" + headers.get("versionId") + "@"+headers.get("areaId") + "@" + headers.get("adId");

        String md5 = Md5Util.md5(signStr).toLowerCase();
        headers.set("sign", md5);
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE,
                GsonHelper.getGson().toJson(params, Map.class));

        Request request = new Request.Builder().url(url).tag("bbg-req").headers(headers.build())
                .post(requestBody).build();

        okHttpClient.newCall(request).enqueue(callback);

    }

    /**
     * The map's values are serialized by Gson as they are, so nested maps and lists become nested
     * JSON.
     */
    public synchronized void postObject(String url, boolean isEncrypt, Map<String, Object> params, Callback callback) {

        String signTime = DateUtil.formatDate(System.currentTimeMillis(), "yyyyMMddHH");

        String signStr = signTime + "@" + headers.get("gameId") + "@" + headers.get("packageId")
                + "@" + headers.get("versionId") + "@"+headers.get("areaId") + "@"+headers.get("adId");
        String md5 = Md5Util.md5(signStr).toLowerCase();
        headers.set("sign", md5);

        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE,
                GsonHelper.getGson().toJson(params, Map.class));

        Request request = new Request.Builder().url(url).tag("bbg-req").headers(headers.build())
                .post(requestBody).build();

        okHttpClient.newCall(request).enqueue(callback);

    }

    public synchronized void postJsonWithToken(String url, Map<String, String> params, String accesstoken, Callback callback) {
        headers.set("accessToken", accesstoken);
        postJson(url, params, callback);
    }

    public synchronized void putJsonWithToken(String url, Map<String, String> params, String accesstoken, Callback callback) {
        headers.set("accessToken", accesstoken);
        putJson(url, params, callback);
    }

    public synchronized void putJson(String url, Map<String, String> params, Callback callback) {
        String signTime = DateUtil.formatDate(System.currentTimeMillis(), "yyyyMMddHH");

        String signStr = signTime + "@" + headers.get("gameId") + "@" + headers.get("packageId")
                + "@" + headers.get("versionId") + "@"+headers.get("areaId")+ "@"+headers.get("adId");

        String md5 = Md5Util.md5(signStr).toLowerCase();
        headers.set("sign", md5);
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE,
                GsonHelper.getGson().toJson(params, Map.class));

        Request request = new Request.Builder().url(url).tag("bbg-req").headers(headers.build())
                .put(requestBody).build();

        okHttpClient.newCall(request).enqueue(callback);

    }

    /**
     * Unlike the other token variants, this one computes the sign itself rather than delegating,
     * and sends the JSON body with the DELETE.
     */
    public synchronized void deleteJsonWithToken(String url, Map<String, String> params, String accesstoken, Callback callback) {
        headers.set("accessToken", accesstoken);
        String signTime = DateUtil.formatDate(System.currentTimeMillis(), "yyyyMMddHH");

        String signStr = signTime + "@" + headers.get("gameId") + "@" + headers.get("packageId")
                + "@" + headers.get("versionId") + "@"+headers.get("areaId") + "@"+headers.get("adId");

        String md5 = Md5Util.md5(signStr).toLowerCase();
        headers.set("sign", md5);
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE,
                GsonHelper.getGson().toJson(params, Map.class));
        Request request = new Request.Builder().url(url).tag("bbg-req").headers(headers.build())
                .delete(requestBody).build();
        okHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * The JVM initializes this holder class only on the first getInstance call and does so once
     * across threads, which gives a lazy single instance without locking.
     */
    private static class SingletonHolder {
        static final BbgHttpClient INSTANCE = new BbgHttpClient();
    }

    public static BbgHttpClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Every call this client makes carries the bbg-req tag, so all of them are cancelled; each
     * ends with an IOException, delivered to its callback or thrown from getSync's execute.
     */
    public void cancelAll() {
        List<Call> activeCalls = okHttpClient.dispatcher().queuedCalls();
        for (Call call : activeCalls)
            if (call.request().tag().equals("bbg-req"))
                call.cancel();
        // runningCalls returns a snapshot taken now, so calls that moved from the queue to running
        // after the first list was read are still caught here.
        activeCalls = okHttpClient.dispatcher().runningCalls();
        for (Call call : activeCalls)
            if (call.request().tag().equals("bbg-req"))
                call.cancel();
    }
}
