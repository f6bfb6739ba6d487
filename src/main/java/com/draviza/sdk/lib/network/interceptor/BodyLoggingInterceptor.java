package com.draviza.sdk.lib.network.interceptor;

/**
 * The second logging interceptor of BbgHttpClient; it logs the same way as SdkLoggingInterceptor.
 */
public class BodyLoggingInterceptor extends SdkLoggingInterceptor {

    public BodyLoggingInterceptor(String tag) {
        super(tag);
    }
}
