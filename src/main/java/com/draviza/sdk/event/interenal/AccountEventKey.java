/*
 * Int codes for internal account actions, each a private base of 100 plus an offset, so the codes
 * run from 101 up to 502 with wide gaps.
 */
package com.draviza.sdk.event.interenal;

public class AccountEventKey {
    private static final int ACCOUNT_EVENT_KEY = 100;

    /**
     * Resolves to 101, the same value as CustomerServicesEventKey.SUBMIT_QUESTION_SUCCESS.
     */
    public static final int DO_FACEBOOK_LOG_IN = ACCOUNT_EVENT_KEY + 1;

    public static final int DO_GOOGLE_LOG_IN = ACCOUNT_EVENT_KEY + 2;

    public static final int DO_DEVICE_LOG_IN = ACCOUNT_EVENT_KEY + 3;

    public static final int DO_GET_USER_INFO = ACCOUNT_EVENT_KEY + 5;

    public static final int DO_SHOW_AGREEMENT = ACCOUNT_EVENT_KEY + 301;

    public static final int DO_CHANGE_PASSWORD = ACCOUNT_EVENT_KEY + 202;

    public static final int DO_BIND_EMAIL = ACCOUNT_EVENT_KEY + 203;

    public static final int DO_ACCOUNT_LOG_OUT = ACCOUNT_EVENT_KEY + 105;

    public static final int DO_FACEBOOK_BINDING = ACCOUNT_EVENT_KEY + 401;
    public static final int DO_GOOGLE_BINDING = ACCOUNT_EVENT_KEY + 402;


}
