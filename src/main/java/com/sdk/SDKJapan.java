/*
 * Connects a Unity game to a native account and payment SDK on Android. Init stores the Activity
 * and registers one event receiver. Its annotated handlers turn the SDK's init, login, logout and
 * payment callbacks into a map with a numeric "code", which onUserActionResult sends to Unity as
 * JSON. The other callbacks (inheritance codes, Twitter binding, sharing) only reach showToastMsg.
 * The Unity-facing methods parse a JSON string from the game into a map, copy its fields into
 * SDKParams under the SDK's key names, and call the SDK. Every method relies on the static
 * activity, so Init must run first.
 */
package com.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.draviza.sdk.DraviZaSdk;
import com.draviza.sdk.api.model.ResultModel;
import com.draviza.sdk.event.SDKEventKey;
import com.draviza.sdk.event.SDKEventReceiver;
import com.draviza.sdk.event.Subscribe;
import com.draviza.sdk.exception.ActivityNullPointerException;
import com.draviza.sdk.param.SDKParams;
import com.unity3d.player.UnityPlayer;
import com.jallenia.util.FastJsonTools;

import java.util.HashMap;
import java.util.Map;

public class SDKJapan
{
    /**
     * Null until Init runs. Methods such as sdkLogin call activity.runOnUiThread directly, so
     * calling them before Init throws NullPointerException.
     */
    private static Activity activity;

    private static String TAG = "Unity";

    /**
     * GameObject name that UnitySendMessage targets. Unity only receives results if a GameObject
     * with this name exists in the scene.
     */
    private static String UnityObject = "SDKManager";

    /**
     * Kept so that onDestory can unregister the same instance and sdkRegister does not build a
     * second receiver while one exists.
     */
    private static SDKEventReceiver sdkEventReceiver = null;

    /**
     * Only read by getChannelId. Nothing in this class changes it.
     */
    private static int channelID = 1001;

    /**
     * Values sent in the "code" field. Each failure code is its success code plus one: init 0/1,
     * login 10/11, logout 30/31, pay 100/101. The switch-account and exit codes are never sent by
     * this class.
     */
    static class UserActionResultCode {
        public static final int INIT_SUCCESS = 0;
        public static final int INIT_FAILED = 1;
        public static final int LOGIN_SUCCESS = 10;
        public static final int LOGIN_FAILED = 11;
        public static final int SWITCH_ACCOUNT_SUCCESS = 20;
        public static final int SWITCH_ACCOUNT_FAILED = 21;
        public static final int LOGOUT_SUCCESS = 30;
        public static final int LOGOUT_FAILED = 31;
        public static final int EXIT_SUCCESS = 40;
        public static final int EXIT_FAIL = 41;
        public static final int PAY_SUCCESS = 100;
        public static final int PAY_FAILED = 101;
    }

    /**
     * Entry point from Unity. It sets the shared activity before registering, because the
     * clipboard handler reads that field when its event fires.
     */
    public static void Init(Activity _activity)
    {
        activity = _activity;
        sdkRegister();
    }

    /**
     * Kept separate from Init, so the game chooses when SDK init starts. The outcome arrives
     * through the ON_INIT_SUCCESS and ON_INIT_FAILED handlers. If the call throws
     * ActivityNullPointerException, the exception is only printed and Unity gets no code.
     */
    public static void sdkInit()
    {

        try {
            DraviZaSdk.defaultSdk().initSdk(activity, null);
        } catch (ActivityNullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * The receiver is built only when the field is null. The register call after the null check
     * runs on every call, including repeat calls that reuse the existing receiver.
     */
    public static void sdkRegister()
    {
        if (sdkEventReceiver == null) {
            // Anonymous receiver. The SDK routes each event to the method whose @Subscribe
            // annotation names that event key.
            sdkEventReceiver = new SDKEventReceiver() {
                @Subscribe(event = SDKEventKey.ON_INIT_SUCCESS)
                void onSdkInitSuccess() {
                    showToastMsg("开始游戏");
                    Map<String, Object> msgMap = new HashMap<>();
                    // Unity receives {"code":0}. The init-failure handler below sends {"code":1},
                    // and its message only goes to the toast.
                    msgMap.put("code", UserActionResultCode.INIT_SUCCESS);
                    onUserActionResult(msgMap);
                }

                @Subscribe(event = SDKEventKey.ON_INIT_FAILED)
                void onSdkInitFailed(final String msg) {
                    showToastMsg(msg);
                    Map<String, Object> msgMap = new HashMap<>();
                    msgMap.put("code", UserActionResultCode.INIT_FAILED);
                    onUserActionResult(msgMap);
                }


                // Payment failure and cancellation both send PAY_FAILED (101), and the ResultModel
                // is dropped, so Unity cannot tell the two cases apart.
                @Subscribe(event = SDKEventKey.ON_ORDER_PAY_FAIL)
                void onSdkOrderPayUserExit(ResultModel resultModel) {

                    Log.d(TAG, "onSdkPayUserExit: ON_ORDER_PAY_FAIL");
                    Map<String, Object> msgMap = new HashMap<>();
                    msgMap.put("code", UserActionResultCode.PAY_FAILED);
                    onUserActionResult(msgMap);
                }

                @Subscribe(event = SDKEventKey.ON_ORDER_PAY_CANCLE)
                void onSdkOrderPayUserCancle(ResultModel resultModel) {
                    Log.d(TAG, "onSdkPayUserExit: ON_ORDER_PAY_CANCLE");
                    Map<String, Object> msgMap = new HashMap<>();
                    msgMap.put("code", UserActionResultCode.PAY_FAILED);
                    onUserActionResult(msgMap);
                }

                @Subscribe(event = SDKEventKey.ON_ORDER_PAY_SUCC)
                void onSdkPaySuccess(ResultModel resultModel) {
                    // resultModel.getMsg() only feeds the toast. Unity receives just {"code":100}.
                    showToastMsg(resultModel.getMsg());

                    Map<String, Object> msgMap = new HashMap<>();
                    msgMap.put("code", UserActionResultCode.PAY_SUCCESS);
                    onUserActionResult(msgMap);
                }


                // This is the only handler that adds a second field. With sessionId "abc", Unity
                // receives {"code":10,"token":"abc"}.
                @Subscribe(event = SDKEventKey.ON_LOGIN_SUCCESS)
                void onSdkLoginSuccess(String sessionId) {
                    showToastMsg("token=" + sessionId);
                    Map<String, Object> msgMap = new HashMap<>();
                    msgMap.put("code", UserActionResultCode.LOGIN_SUCCESS);
                    msgMap.put("token", sessionId);
                    onUserActionResult(msgMap);
                }

                // The failure message only goes to showToastMsg, so Unity receives only
                // {"code":11}.
                @Subscribe(event = SDKEventKey.ON_LOGIN_FAILED)
                void onSdkLoginFailed(String message) {
                    showToastMsg("登录失败：" + message);
                    Map<String, Object> msgMap = new HashMap<>();
                    msgMap.put("code", UserActionResultCode.LOGIN_FAILED);
                    onUserActionResult(msgMap);
                }



                // Logout success sends code 30. The failure handler below sends 31 and keeps the
                // message local.
                @Subscribe(event = SDKEventKey.ON_LOGOUT_SUCCESS)
                void onSdkLogoutSuccess() {
                    showToastMsg("登出成功！");
                    Map<String, Object> msgMap = new HashMap<>();
                    msgMap.put("code", UserActionResultCode.LOGOUT_SUCCESS);
                    onUserActionResult(msgMap);
                }

                @Subscribe(event = SDKEventKey.ON_LOGOUT_FAILED)
                void onSdkLogoutFailed(String message) {
                    showToastMsg("登出失败: " + message);
                    Map<String, Object> msgMap = new HashMap<>();
                    msgMap.put("code", UserActionResultCode.LOGOUT_FAILED);
                    onUserActionResult(msgMap);
                }


                // None of the handlers from here down notify Unity. Their outcomes only pass
                // through showToastMsg, apart from the clipboard copy here.
                @Subscribe(event = SDKEventKey.CREATE_INHERITANCES_CODE_SUCCESS)
                void onSdkCreateInheritancesSuccess(String passWord,String inheritancesCode) {
                    showToastMsg("密码:"+passWord+"\n生成引继码成功："+inheritancesCode+"\n已复制进剪贴板");
                    // Reads the static activity, so this relies on Init having run. The trimmed
                    // code is copied to the clipboard even though the toast shows nothing.
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(inheritancesCode.trim());
                }

                @Subscribe(event = SDKEventKey.CREATE_INHERITANCES_CODE_FAIL)
                void onSdkCreateInheritancesFail(String message ) {
                    showToastMsg(message);

                }

                @Subscribe(event = SDKEventKey.INHERITANCES_ACCOUNT_SUCCESS)
                void onSdkInheritancesAccountSuccess() {
                    showToastMsg("引继帐号成功");
                }

                @Subscribe(event = SDKEventKey.INHERITANCES_ACCOUNT_FAIL)
                void onSdkInheritancesAccountFail(String message ) {
                    showToastMsg(message);

                }

                @Subscribe(event = SDKEventKey.OBTAIN_INHERITANCES_CODE_STATUS_SUCCESS)
                void onInheritancesStatusSuccess(String inheritanceCode) {

                    // A null code also takes the first branch, because "".equals(null) is false.
                    if (!"".equals(inheritanceCode)) {
                        showToastMsg("账户已存在引继码:"+inheritanceCode);
                    } else {
                        showToastMsg("账户未生成引继码");
                     }

                }

                @Subscribe(event = SDKEventKey.OBTAIN_INHERITANCES_CODE_STATUS_FAIL)
                void onInheritancesStatusFail(String message ) {
                    showToastMsg(message);
                }

                @Subscribe(event = SDKEventKey.OBTAIN_TWITTER_BINDING_STATUS_SUCCESS)
                void onTwitterBindingStatusSuccess(int type,String twitterAccount) {

                    // Only types 1 and 0 produce a message. Any other type value falls through
                    // both checks silently.
                    if (type == 1) {
                        showToastMsg("已绑定Twitter,Twitter账号:"+twitterAccount);
                    }

                    if (type == 0) {
                        showToastMsg("该用户没有绑定Twitter账号");
                    }


                }

                @Subscribe(event = SDKEventKey.OBTAIN_TWITTER_BINDING_STATUS_FAIL)
                void onTwitterBindingStatusFail(String message ) {
                    showToastMsg(message);
                }





                // The bind, unbind and Twitter-inheritance handlers that follow take either an
                // account name or an error message, and only build toast text.
                @Subscribe(event = SDKEventKey.BIND_TWITTER_SUCCESS)
                void onBindTwitterSuccess(String twitterAccount) {
                    showToastMsg("绑定Twitter成功,Twitter账号为:"+twitterAccount);
                }

                @Subscribe(event = SDKEventKey.BIND_TWITTER_FAIL)
                void onBindTwitterFail(String message ) {
                    showToastMsg(message);

                }

                @Subscribe(event = SDKEventKey.UNBIND_TWITTER_SUCCESS)
                void onUnbindTwitterSuccess(String twitterAccount) {
                    showToastMsg("解绑Twitter成功,Twitter账号为:"+twitterAccount);
                }

                @Subscribe(event = SDKEventKey.UNBIND_TWITTER_FAIL)
                void onUnbindTwitterFail(String message ) {
                    showToastMsg(message);

                }



                @Subscribe(event = SDKEventKey.INHERITANCES_TWITTER_SUCCESS)
                void onSdkInheritancesTwitterSuccess(String twitterAccount) {
                    showToastMsg("Twitter引继成功,Twitter账号为:"+twitterAccount);

                }

                @Subscribe(event = SDKEventKey.INHERITANCES_TWITTER_FAIL)
                void onSdkInheritancesTwitterFail(String message ) {
                    showToastMsg(message);

                }

                // The Twitter, Line and Facebook share results are handled the same way: a message
                // for showToastMsg and no code to Unity.
                @Subscribe(event = SDKEventKey.ON_TWITTER_SHARE_SUCCESS)
                void onTwitterShareSuccess() {
                    showToastMsg("Twitter分享成功");

                }

                @Subscribe(event = SDKEventKey.ON_TWITTER_SHARE_FAILED)
                void onTwitterShareFail(String message ) {
                    showToastMsg(message);

                }

                @Subscribe(event = SDKEventKey.ON_LINE_SHARE_SUCCESS)
                void onLineShareSuccess() {
                    showToastMsg("Line分享成功");

                }

                @Subscribe(event = SDKEventKey.ON_LINE_SHARE_FAILED)
                void onLineShareFail(String message ) {
                    showToastMsg(message);

                }

                @Subscribe(event = SDKEventKey.ON_FACEBOOK_SHARE_SUCCESS)
                void onFacebookShareSuccess() {
                    showToastMsg("Facebook 分享成功");
                }


                @Subscribe(event = SDKEventKey.ON_FACEBOOK_SHARE_FAILED)
                void onFacebookShareFailed(String msg) {
                    showToastMsg("Facebook 分享失败"+msg);
                }


            };
        }

        // Registration happens outside the null check, so a receiver cleared and rebuilt after
        // onDestory is registered again here.
        DraviZaSdk.defaultSdk().registerSDKEventReceiver(sdkEventReceiver);

    }


    /**
     * Unregistering and then clearing the field lets a later Init or sdkRegister build and
     * register a fresh receiver.
     */
    public static void onDestory()
    {
        DraviZaSdk.defaultSdk().unregisterSDKEventReceiver(sdkEventReceiver);
        sdkEventReceiver = null;
    }


    public static void sdkLogin() {
        // The SDK login call is posted to the UI thread. The result comes back through the
        // ON_LOGIN_SUCCESS and ON_LOGIN_FAILED handlers.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    DraviZaSdk.defaultSdk().login(activity, null);
                } catch (ActivityNullPointerException e) {
                    e.printStackTrace();
                }
            }


        });

    }


    /**
     * Unlike sdkLogin, this calls the SDK on the caller's thread. The result arrives through the
     * logout handlers.
     */
    public static void sdkLogout()
    {

        try {
            DraviZaSdk.defaultSdk().logout(activity, null);
        } catch (ActivityNullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects JSON with the keys serverId, serverName, roleId, roleName and level. These are
     * renamed to the SDK keys zone_id, zone_name, role_id, role_name and role_level.
     */
    public static void recordUserRole(String roleEditorStr) {

        Log.d(TAG, "recordUserRole: " + roleEditorStr);

        HashMap<String,String>editorMap = FastJsonTools.parseJsonToHashMap(roleEditorStr);

        // A key missing from the JSON gives null here, and that null is put into params unchanged.
        String serverId = editorMap.get("serverId");
        String serverName =  editorMap.get("serverName");
        String roleId =  editorMap.get("roleId");
        String roleName =  editorMap.get("roleName");
        String level =  editorMap.get("level");

        SDKParams params = new SDKParams();
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("role_level", level);
        params.put("zone_id", serverId);
        params.put("zone_name", serverName);
        try {
            DraviZaSdk.defaultSdk().submitRoleData(activity, params);
        } catch (ActivityNullPointerException e) {
            e.printStackTrace();
        } catch(Exception e){
            Log.d(TAG, "Exception: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Reads the order fields from JSON. Only the role, zone, channel product id, order id,
     * callback string and optional notify URL reach the SDK. Only the SDK pay call is inside a try
     * block.
     */
    public static void pay(String payStr)
    {
        Log.d(TAG, "pay: " + payStr);

        HashMap<String,String>payMap = FastJsonTools.parseJsonToHashMap(payStr

        );
        String serverId = payMap.get("serverId");

        String cpOrderId = payMap.get("orderId");
        String serverName = payMap.get("serverName");
        String roleId = payMap.get("roleId");
        String roleIdToServer = payMap.get("roleIdToServer");
        String roleName = payMap.get("roleName");
        String level = payMap.get("level");
        // Integer.parseInt throws NumberFormatException on a missing or non-numeric value. The
        // same applies to money and diamond below, so bad input aborts before the SDK is called.
        Integer levelValue = Integer.parseInt(level);

        String vip = payMap.get("vip");

        String productId = payMap.get("productId");
        String chanelProductIdAndroid = payMap.get("chanelProductIdAndroid");

        String money = payMap.get("money");
        Integer moneyValue = Integer.parseInt(money);


        String productName = payMap.get("productName");
        String productDesc = payMap.get("productDesc");

        String extension = payMap.get("extension");

        String notifyUrl = payMap.get("payNotifyUrl");

        String diamond = payMap.get("diamond");
        Integer diamonds = Integer.parseInt(diamond);

        SDKParams params = new SDKParams();
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("zone_id", serverId);
        params.put("zone_name", serverName);
        // The payment channel is fixed here and does not come from the input JSON.
        params.put("pay_way","google");
        // The channel-specific id is sent as product_id. The game's own productId only appears
        // inside callback_info.
        params.put("product_id", chanelProductIdAndroid);
        params.put("cp_order_id", cpOrderId);
        // roleIdToServer_productId_serverId_money_Google
        params.put("callback_info",roleIdToServer+"_"+productId+"_"+serverId+"_"+(moneyValue)+"_Google");


        // notify_url is added only for a non-empty value. Otherwise the key is left out of params
        // entirely.
        if (notifyUrl != null && !notifyUrl.isEmpty())
        {
            params.put("notify_url",notifyUrl);
        }

        try {
            DraviZaSdk.defaultSdk().pay(activity, params);
        } catch (ActivityNullPointerException e) {
            e.printStackTrace();

        }
    }

    /**
     * Runs on the UI thread and first targets the store app for this package. resolveActivity
     * checks that a handler exists before startActivity is called.
     */
    public static void ResquestReview() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
                    marketIntent.setPackage("com.android.vending");
                    if (marketIntent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(marketIntent);
                    } else {
                        // GooglePlay is not installed on the user's phone
                        Intent webIntent = new Intent(Intent.ACTION_VIEW);
                        webIntent.setData(Uri.parse(
                                "https://play.google.com/store/apps/details?id="
                                        + activity.getPackageName()));
                        // If neither the store app nor a browser can handle its intent, nothing
                        // happens and no result is reported.
                        if (webIntent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(webIntent);
                        }
                    }
                } catch (ActivityNotFoundException anf) {
                    Log.e(TAG,"GoogleMarket Intent not found");
                }
            }
        });
    }




    /**
     * Builds a browser URL carrying the role and server fields as query parameters.
     */
    public static void JumpExternalLinks(String msg) {
        Log.d(TAG, "JumpExternalLinks: " + msg);

        HashMap<String,String>paramMap = FastJsonTools.parseJsonToHashMap(msg);

        String serverId = paramMap.get("serverId");
        String roleLevel = paramMap.get("roleLevel");
        String roleId = paramMap.get("roleId");
        String roleName = paramMap.get("roleName");


        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Each value goes through Uri.encode, so spaces or '&' in a role name cannot split or
        // break the query string.
        Uri uri = Uri.parse("https://campaign.example/campaign?"
                + "roleId=" + Uri.encode(roleId) + "&roleName=" + Uri.encode(roleName)
                + "&roleLevel=" + Uri.encode(roleLevel) + "&serverId=" + Uri.encode(serverId));
        intent.setData(uri);
        // There is no resolveActivity check or try block here, unlike ResquestReview, so an
        // ActivityNotFoundException propagates to the caller.
        activity.startActivity(intent);

    }

    public static int getChannelId() {
        return channelID;
    }

    /**
     * Uses the same key mapping as recordUserRole, minus the level. The SDK method name
     * openCustomserService is spelled as the SDK declares it.
     */
    public static void openCustomerService(String msg)
    {
        Log.d(TAG, "openCustomerService: " + msg);


        HashMap<String,String>paramMap = FastJsonTools.parseJsonToHashMap(msg);
        String serverId = paramMap.get("serverId");
        String serverName = paramMap.get("serverName");
        String roleId = paramMap.get("roleId");
        String roleName = paramMap.get("roleName");





        SDKParams params = new SDKParams();
        params.put("role_id", roleId);
        params.put("role_name", roleName);


        params.put("zone_id", serverId);
        params.put("zone_name", serverName);

        try {
            DraviZaSdk.defaultSdk().openCustomserService(activity, params);
        } catch (ActivityNullPointerException e) {
            e.printStackTrace();
        }
    }




    /**
     * These three calls pass null options, and their results only reach the toast-only handlers
     * above.
     */
    public static void obtainTwitter() {
        DraviZaSdk.defaultSdk().obtainTwitterBindingStatus(activity,null);
    }
    public static void inheritancesAccount() {
        DraviZaSdk.defaultSdk().inheritancesAccount(activity,null);
    }
    public static void inheritancesTwitter() {
        DraviZaSdk.defaultSdk().inheritancesTwitter(activity,null);
    }

    /**
     * Serializes the map twice, once for the log and once for the message. OnSDKActionResult on
     * the GameObject named by UnityObject receives a JSON string such as {"code":100}.
     */
    public static void onUserActionResult(Map<String, Object> msgMap) {
        Log.d(TAG, "onUserActionResult: " + FastJsonTools.createJsonString(msgMap));
        UnityPlayer.UnitySendMessage(UnityObject, "OnSDKActionResult",  FastJsonTools.createJsonString(msgMap));
    }

    // Toast display is disabled
    public static void showToastMsg(String msg) {

    }


}
