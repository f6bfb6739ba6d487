/*
 * Describes a server reply as a message, a status code and a payload, and names the JSON keys and
 * status codes used to read such replies, as IntegrityChecker does with the code and data keys.
 */
package com.draviza.sdk.api.model;

/**
 * base response
 */
public class ResultModel {

    public final static String MSG_KEY = "desc";
    public final static String RESULT_KEY = "data";
    public final static String STATUS_CODE_KEY = "code";
    public final static int SUCCESS_CODE = 0;
    public final static int FAIL_CODE = -1;
    public final static int PARAM_NULL = 110002;
    public final static int PARAM_ERROR = 50001;
    public final static int ACCESS_TOKEN_ERROR = 110112;
    public final static int REFRESH_TOKEN = 110113;
    public final static int TWITTER_ACCOUT_ERROR = 540102;
    public final static int ORDER_EXIST = 520107;
    public final static int ORDER_IS_NOT_EXIST = 520109;
    public final static int USER_IS_NOT_EXIST = 510135;
    public final static int GOOGLE_BILLING_UNAVAILABLE = 10001;

    /**
     * ACCOUNT_OR_PWD_ERROR_CODE and ACCOUNT_EXIST share the value 2, so a status of 2 alone cannot
     * tell them apart.
     */
    public final static int ACCOUNT_OR_PWD_ERROR_CODE = 2;
    public final static int ACCOUNT_EXIST = 2;

    /**
     * A new instance's status code is 0, which equals SUCCESS_CODE, so a reply reads as success
     * until this or setStatusCode marks it otherwise.
     */
    public void setFailCode() {
        this.statusCode = FAIL_CODE;
    }

    private String msg;
    private int statusCode;
    private Object data;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
