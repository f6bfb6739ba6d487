/*
 * Checks ResponseCallback used as an OkHttp callback. A 200 response whose body is a JSON object
 * goes to onSuccess. An error status, a non-object body or a failed connection goes to onFailure.
 * Both callbacks run on the main looper. A loopback HttpServer picks its reply by path, and call()
 * enqueues one request and waits until a callback has written its result.
 */
package com.draviza.sdk.lib.network.callback;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class ResponseCallbackTest {

    @Test
    public void jsonObjectSucceedsElseFailsOnMainThread() throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build the base URL.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                // "/array" answers with a JSON array, and every other path answers with the object
                // {"code":0}.
                byte[] body = (path.equals("/array") ? "[1]" : "{\"code\":0}").getBytes("UTF-8");
                // "/error" gets status 500 with the same object body, so the failure comes from
                // the status alone.
                ex.sendResponseHeaders(path.equals("/error") ? 500 : 200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            assertEquals("true ok {\"code\":0}", call(base + "/ok"));
            // An HTTP error is passed on with its status, 500, as the code.
            assertEquals("true fail 500", call(base + "/error"));
            // A 200 response whose body is not a JSON object fails with code -1.
            assertEquals("true fail -1", call(base + "/array"));
        } finally {
            http.stop(0);
        }
        // Once the server is stopped the port refuses connections, and that failure also reports
        // code -1.
        assertEquals("true fail -1", call(base + "/ok")); // connection refused
    }

    private static String call(String url) throws Exception {
        // The one-element array lets the anonymous callback hand back its result; null means
        // neither callback has run yet.
        final String[] out = new String[1];
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The leading boolean records whether the callback ran on the main looper; every
                // expected string starts with "true".
                out[0] = (Looper.myLooper() == Looper.getMainLooper()) + " ok " + response;
            }

            @Override
            public void onFailure(int code, String message) {
                out[0] = (Looper.myLooper() == Looper.getMainLooper()) + " fail " + code;
            }
        });
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return out[0] != null;
            }
        });
        return out[0];
    }
}
