package com.draviza.sdk.exception;

/**
 * Thrown by the SDK calls that need an activity when they are given null.
 */
public class ActivityNullPointerException extends Exception {
    public ActivityNullPointerException(String message) {
        super(message);
    }
}
