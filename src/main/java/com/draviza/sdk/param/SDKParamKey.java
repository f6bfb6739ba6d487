/*
 * String keys under which parameters travel in an SDKParams bundle, covering role and zone
 * details, versions, payment fields, sharing content and feature switches. DmmPayActivity reads
 * its whole bundle from the intent extra named by SDK_PARAMS. It then looks up the payment and
 * role keys defined here, passing an empty-string default to each lookup. Keys prefixed BOOL_ are
 * documented as boolean values, except server_address, which its own comment marks as a String.
 */
package com.draviza.sdk.param;

public class SDKParamKey {

    //基础参数
    public static final String STRING_ROLE_ID = "role_id";//游戏角色ID
    public static final String STRING_ROLE_NAME = "role_name";
    public static final String STRING_ROLE_LEVEL = "role_level";
    /**
     * DmmPayActivity treats an empty zone_id or an empty role_id as a reason to take all four role
     * and zone fields of the order from locally stored role info.
     */
    public static final String STRING_ZONE_ID = "zone_id";
    public static final String STRING_ZONE_NAME = "zone_name";
    public static final String GAME_CHANNEL = "game_channel";//游戏渠道
    public static final String GAME_REGION = "game_region";//游戏地区
    public static final String GAME_VERSION = "game_version";//游戏版本号
    public static final String PAY_VERSION = "pay_version";// 业务版本代码
    public static final String SDK_Version = "sdk_version";// SDK版本号
    public static final String GOOGLE_AD_ID = "google_ad_id";
    /**
     * Unlike most keys here, gameId and packageId use camelCase values, so the exact string
     * matters when a bundle is built without these constants.
     */
    public static final String GAME_ID = "gameId";
    public static final String PACKAGE_ID = "packageId";

    public static final String FIREBASE_SENDER_ID = "firebase_sender_id";
    public static final String APPSFLYER_KEY = "af_key";
    /**
     * Sent as notifyUrl in the DMM create-order request; an empty value is passed along unchecked.
     */
    public static final String NOTIFY_URL = "notify_url";
    /**
     * Name of the intent extra that carries the serialized SDKParams into DmmPayActivity. If the
     * extra is absent, the payment ends with a parameter error before any billing setup.
     */
    public static final String SDK_PARAMS = "sdk_params";
    public static final String INHERITANCES_CODE = "inheritances_code";
    /**
     * DmmPayActivity forwards this value unchanged as the attach field of the create-order
     * request.
     */
    public static final String CALLBACK_INFO = "callback_info"; // Callback传输参数
    public static final String PRIVACY_AGREEMENT_URL = "privacy_agreement_url";
    public static final String SERVER_AGREEMENT_URL = "server_agreement_url";
    public static final String EVENT_ACHIEVED_LEVEL = "event_level_achieved";
    public static final String EVENT_RATED = "event_rated";
    public static final String EVENT_COMPLETED_REGISTRATION = "event_complete_registration";
    public static final String EVENT_UNLOCKED_ACHIEVEMENT = "event_achievement_unlocked";
    public static final String EVENT_COMPLETED_TUTORIAL = "event_tutorial_completion";
    /**
     * pay_way, cp_order_id and product_id are the three values DmmPayActivity requires. An empty
     * value for any of them publishes a parameter error before billing starts.
     */
    public static final String PAY_WAY = "pay_way";//支付方式

    public static final String PRODUCT_ID = "product_id";//商品ID
    public static final String CP_ORDER_ID = "cp_order_id";//游戏订单号
    public static final String PRODUCT_NAME = "product_name";

    public static final String BOOL_AGREEMENT_ENABLE = "agreement_enable";//账号是否需要登录界面同意协议；参数：boolean
    public static final String BOOL_ONESTORE_DEBUG_ENABLE = "bool_onestore_debug_enable";//OneStore : 是否开启内购测试环境，参数boolean
    public static final String BOOL_SAMSUNG_DEBUG_ENABLE = "bool_samsung_debug_enable";//SAMSUNG : 是否开启内购测试环境，参数boolean

    public static final String ONESTORE_APP_ID = "onestore_app_id";  // [onestore]One Store 的App ID
    public static final String ONESTORE_PUBLIC_KEY = "onestore_public_key";  // [onestore]One Store 应用的应用密钥
    public static final String FACEBOOK_INVITE_CONTENT = "facebook_invite_content";//Facebook邀请内容
    public static final String FACEBOOK_SHARE_IMAGE_URI = "facebook_share_image_uri";//Facebook分享图片
    public static final String FACEBOOK_SHARE_CONTENT_URL = "facebook_share_content_url";//Facebook分享链接
    public static final String FACEBOOK_SHARE_QUOTE = "facebook_share_quote";//Facebook分享备注
    public static final String FACEBOOK_SHARE_TAG = "facebook_share_tag";//Facebook分享Tag
    public static final String TWITTER_SHARE_CONTENT_URL = "twitter_share_content_url";//Twitter分享链接
    public static final String TWITTER_SHARE_QUOTE = "twitter_share_quote";// |Twitter分享备注
    public static final String TWITTER_SHARE_PIC = "twitter_share_pic";//Twitter分享图片
    public static final String TWITTER_SHARE_TAG = "twitter_share_tag";//Twitter分享Tag
    public static final String LINE_SHARE_CONTENT_URL = "line_share_content_url";//Line分享链接
    public static final String LINE_SHARE_QUOTE = "line_share_quote";//Line分享备注
    public static final String LINE_SHARE_TAG = "line_share_tag"; // |  Line分享Tag
    public static final String PASSWORD_CODE = "password_code";//密码代码
    /**
     * This value is singular (inheritance_action), while INHERITANCES_CODE uses the plural
     * inheritances_code. Use the constants rather than retyping either string.
     */
    public static final String INHERITANCES_ACTION = "inheritance_action";//   |  激活继承动作
    public static final String DEVICE_BIND_ACTION = "device_bind_action";//绑定动作
    public static final String SOCIAL_ACTION = "social_action";//社交分享动作, String
    public static final String TWITTER_ACTION = "twitter_action";//Twitter动作
    public static final String ACCOUNT_MANAGER = "account_manager";
    public static final String BOOL_SERVER_ADDRESS = "server_address";// 服务器地址, String;
    public static final String BOOL_TEST_SERVER_ENABLE = "test_server_enable";//server_address服务器地址是否是沙盒地址：true时为沙盒地址；参数：boolean
    public static final String BOOL_GUEST_LOGIN_ENABLE = "guest_login_enable";//游客登录模式：true时游客登录；参数：boolean
    public static final String DEVICE_BIND_TO_FACEBOOK = "device_bind_to_facebook";//绑定到Facebook
    public static final String DEVICE_BIND_TO_GOOGLE = "device_bind_to_google";//绑定到Google
}
