/*
 * Int codes for customer-service events, a private base of 100 plus 1 and 10, giving 101 and 110.
 */
package com.draviza.sdk.event.interenal;

public class CustomerServicesEventKey {
    private static final int CUSTOMER_SERVICES_EVENT_KEY = 100;

    public static final int SUBMIT_QUESTION_SUCCESS = CUSTOMER_SERVICES_EVENT_KEY + 1;

    public static final int RELOAD_QUESTION_DATA = CUSTOMER_SERVICES_EVENT_KEY + 10;
}
