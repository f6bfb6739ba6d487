/*
 * An OkHttp interceptor whose output is switched by printLevel and written through
 * java.util.logging at logLevel; both fields are volatile, so a setter called from any thread
 * applies to the next intercepted request.
 */
package com.draviza.sdk.lib.network.interceptor;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each request and its response with their bodies at print level BODY, nothing at NONE.
 */
public class SdkLoggingInterceptor implements Interceptor {

    public enum PrintLevel {
        NONE, BODY
    }

    private final Logger logger;
    private volatile PrintLevel printLevel = PrintLevel.NONE;
    private volatile Level logLevel = Level.INFO;

    public SdkLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(PrintLevel level) {
        printLevel = level;
    }

    public void setLogLevel(Level level) {
        logLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // At NONE the request goes on untouched, and no body is copied or read.
        if (printLevel == PrintLevel.NONE) {
            return chain.proceed(request);
        }
        // The request body is written into a separate Buffer only to turn it into text for the
        // log.
        Buffer body = new Buffer();
        if (request.body() != null) {
            request.body().writeTo(body);
        }
        logger.log(logLevel, "--> " + request.method() + " " + request.url() + "\n" + body.readUtf8());
        Response response = chain.proceed(request);
        // peekBody copies the body, here with no size limit, so the caller can still read it in
        // full from the returned response.
        logger.log(logLevel, "<-- " + response.code() + " " + response.message() + " " + response.request().url()
                + "\n" + response.peekBody(Long.MAX_VALUE).string());
        return response;
    }
}
