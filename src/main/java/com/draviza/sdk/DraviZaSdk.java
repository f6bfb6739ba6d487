/*
 * Public entry point of the SDK: one lazily created instance whose methods either check the
 * caller's Activity and forward to SdkCore, or build an explicit Intent that names an SDK activity
 * by class-name string. The SDKParams go along under the "sdk_params" extra. The inheritance,
 * Twitter and share calls differ only in an action string they write into those params before
 * launching. login and pay are gated by ToastUtil.checkClickInterval. Event receivers registered
 * here are kept by SdkCore.
 */
package com.draviza.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.draviza.sdk.event.SDKEventReceiver;
import com.draviza.sdk.exception.ActivityNullPointerException;
import com.draviza.sdk.param.SDKParams;
import com.draviza.sdk.util.ToastUtil;

public class DraviZaSdk {

    /**
     * Holder idiom: instance is built when SdkHolder is first initialised, which happens on the
     * first defaultSdk call, and JVM class initialisation makes that happen once even with several
     * threads.
     */
    private static class SdkHolder {
        static final DraviZaSdk instance = new DraviZaSdk();
    }

    private DraviZaSdk() {}

    public static DraviZaSdk defaultSdk() {
        return SdkHolder.instance;
    }


    public void initSdk(Activity activity, SDKParams params) throws ActivityNullPointerException {
        SdkCore.getInstance().init(activity, params);
    }

    public void login(Activity activity, SDKParams params) throws ActivityNullPointerException {
        // When checkClickInterval returns false the login is dropped without an exception or
        // event, so a rapid second tap does nothing.
        if (ToastUtil.checkClickInterval()) {
            SdkCore.getInstance().login(activity, params);
        }
    }

    public void submitRoleData(Activity activity, SDKParams params) throws ActivityNullPointerException {
        SdkCore.getInstance().submitRoleData(activity, params);
    }

    public void pay(Activity activity, SDKParams params) throws ActivityNullPointerException {
        // Checks run in a fixed order: a null activity throws ActivityNullPointerException first,
        // then null params or a missing "pay_way" throw IllegalArgumentException. A value other
        // than "google" or "dmm", e.g. "apple", reaches the default branch and throws as well.
        SdkCore.getInstance().ensureActivity(activity);
        if (params == null) {
            throw new IllegalArgumentException("sdkParams can't be null");
        }
        String payWay = params.get("pay_way", null);
        if (payWay == null) {
            throw new IllegalArgumentException("PAY_WAY can't be null");
        }
        Intent intent = new Intent();
        switch (payWay) {
            case "google":
                intent.setClassName(activity, "com.draviza.sdk.pay.google.GooglePayActivity");
                break;
            case "dmm":
                intent.setClassName(activity, "com.draviza.sdk.pay.dmm.DmmPayActivity");
                break;
            default:
                throw new IllegalArgumentException("PAY_WAY must be choose");
        }
        // The click throttle is tested only after validation, so bad params still throw even
        // inside the interval, while valid repeated calls inside it start nothing.
        if (ToastUtil.checkClickInterval()) {
            intent.putExtra("sdk_params", params);
            activity.startActivity(intent);
        }
    }


    public void logout(Activity activity, SDKParams params) throws ActivityNullPointerException {
        SdkCore.getInstance().logout(activity, params);
    }

    public void openCustomserService(Activity activity, SDKParams params) throws ActivityNullPointerException {
        SdkCore.getInstance().openCustomerService(activity, params);
    }

    // web twitter start

    public void goToTwitter(Activity activity, SDKParams params) throws ActivityNullPointerException {
        SdkCore.getInstance().ensureActivity(activity);
        Intent intent = new Intent();
        intent.setClassName(activity, "com.draviza.sdk.common.MAPITwitterActivity");
        intent.putExtra("sdk_params", params);
        activity.startActivity(intent);
    }

    // web twitter end


    // inheritances start

    public void inheritances(Activity activity, SDKParams params) throws ActivityNullPointerException {
        SdkCore.getInstance().ensureActivity(activity);
        Intent intent = new Intent();
        intent.setClassName(activity, "com.draviza.sdk.common.InheritancesActivity");
        intent.putExtra("sdk_params", params);
        activity.startActivity(intent);
    }

    /**
     * These wrappers write their action into the caller's own params object, overwriting any
     * earlier "inheritance_action", and create an empty SDKParams when none is given. A null
     * activity makes inheritances throw, and that exception is only printed, so the caller sees no
     * launch and no error.
     */
    public void obtainInheritancesStatus(Activity activity, SDKParams params) {
        try {
            if (params == null) {
                params = new SDKParams();
            }
            params.put("inheritance_action", "action_obtain_inheritance_status");
            inheritances(activity, params);
        } catch (ActivityNullPointerException e) {
            e.printStackTrace();
        }
    }

    public void createInheritances(Activity activity, SDKParams params) {
        try {
            if (params == null) {
                params = new SDKParams();
            }
            params.put("inheritance_action", "action_create_inheritance_code");
            inheritances(activity, params);
        } catch (ActivityNullPointerException e) {
            e.printStackTrace();
        }
    }

    public void inheritancesAccount(Activity activity, SDKParams params) {
        try {
            if (params == null) {
                params = new SDKParams();
            }
            params.put("inheritance_action", "action_inheritance_create");
            inheritances(activity, params);
        } catch (ActivityNullPointerException e) {
            e.printStackTrace();
        }
    }

    // inheritances end

    public void obtainTwitterBindingStatus(Activity activity, SDKParams params) {
        try {
            if (params == null) {
                params = new SDKParams();
            }
            // 转身特殊，作为参数转递过来
            params.put("twitter_action", "action_twitter_binding_status");
            SdkCore.getInstance().ensureActivity(activity);
            Intent intent = new Intent();
            intent.setClassName(activity, "com.draviza.sdk.common.InheriAndBindActivity");
            intent.putExtra("sdk_params", params);
            activity.startActivity(intent);
        } catch (ActivityNullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bind, unbind and inheritance differ only in the "twitter_action" value put before
     * goToTwitter, and each overwrites any value already in the caller's params.
     */
    public void bindTwitter(Activity activity, SDKParams params) {
        try {
            if (params == null) {
                params = new SDKParams();
            }
            params.put("twitter_action", "action_twitter_bind");
            goToTwitter(activity, params);
        } catch (ActivityNullPointerException e) {
            e.printStackTrace();
        }
    }

    public void unbindTwitter(Activity activity, SDKParams params) {
        try {
            if (params == null) {
                params = new SDKParams();
            }
            params.put("twitter_action", "action_twitter_unbind");
            goToTwitter(activity, params);
        } catch (ActivityNullPointerException e) {
            e.printStackTrace();
        }
    }

    public void inheritancesTwitter(Activity activity, SDKParams params) {
        try {
            if (params == null) {
                params = new SDKParams();
            }
            params.put("twitter_action", "action_twitter_inheritance");
            goToTwitter(activity, params);
        } catch (ActivityNullPointerException e) {
            e.printStackTrace();
        }
    }

    // share start
    public void share(Activity activity, SDKParams params) throws ActivityNullPointerException {
        SdkCore.getInstance().ensureActivity(activity);
        if (params == null) {
            params = new SDKParams();
        }
        Intent intent = new Intent();
        // A missing "social_action" compares as "" and so routes to BbgSocialActivity. Only
        // "action_twitter_share" routes to MAPITwitterActivity, after "twitter_action" is also
        // set.
        if (params.get("social_action", "").equals("action_twitter_share")) {
            // 转身特殊，作为参数转递过来
            params.put("twitter_action", "action_twitter_share");
            intent.setClassName(activity, "com.draviza.sdk.common.MAPITwitterActivity");
        } else {
            intent.setClassName(activity, "com.draviza.sdk.common.BbgSocialActivity");
        }
        intent.putExtra("sdk_params", params);
        activity.startActivity(intent);
    }
    // share end

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        // SdkCore ignores a null receiver and does not reject duplicates.
        SdkCore.getInstance().registerReceiver(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        // Besides removing the receiver, SdkCore cancels all pending HTTP requests once init has
        // obtained its advertising id.
        SdkCore.getInstance().unregisterReceiver(receiver);
    }


    public void addLogEvent(Activity activity, String event, Bundle params) {
        SdkCore.getInstance().addLogEvent(activity, event, params);
    }

    /**
     * The varargs array is handed on unchanged to EventPublisher with the given code.
     */
    public void sendSdkEvent(int eventCode, Object... params) {
        SdkCore.getInstance().sendSdkEvent(eventCode, params);
    }

    public String getCurrentUserType(Activity activity) {
        return SdkCore.getInstance().getCurrentUserType(activity);
    }

    public String getUniqueId(){
        return SdkCore.getInstance().getUniqueId();
    }
}
