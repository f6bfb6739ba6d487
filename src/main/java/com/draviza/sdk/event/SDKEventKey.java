/*
 * Public int codes that identify SDK events, grouped by area: initialization, login, payment,
 * logout, exit, UI entry, execution and bridge messages, floating button, config, sharing, the 81
 * to 86 group, account inheritance, account binding and device binding. Every value in the class
 * is distinct, but the numbering has gaps and does not follow declaration order. The values are
 * static final compile-time constants, so they are copied into each class compiled against them,
 * and changing one requires rebuilding those callers.
 */
package com.draviza.sdk.event;

public class SDKEventKey {

    /**
     * Zero sits below every other code here, and no other constant in the class reuses it.
     */
    public static final int SDK_EVENT=0;


    //===========================================================================================
    //初始化

    /**
     * 初始化成功
     */
    public static final int ON_INIT_SUCCESS = 1;

    /**
     * 初始化失败
     */
    public static final int ON_INIT_FAILED = 2;


    //===========================================================================================
    //登录  注销

    /**
     * 登录成功
     */
    public static final int ON_LOGIN_SUCCESS_USERID = 3;

    /**
     * 登录成功
     */
    public static final int ON_LOGIN_SUCCESS = 4;

    /**
     * 登录失败，或者手动取消
     */
    public static final int ON_LOGIN_FAILED = 5;


    //===========================================================================================
    //支付

    /**
     * 充值成功
     */
    public static final int ON_ORDER_PAY_SUCC = 7;

    /**
     * 充值取消
     */
    public static final int ON_ORDER_PAY_CANCLE = 8;

    /**
     * 充值失败
     */
    public static final int ON_ORDER_PAY_FAIL = 9;


    //===========================================================================================
    //注销

    /**
     * 注销成功
     */
    public static final int ON_LOGOUT_SUCCESS = 13;

    /**
     * 注销失败
     */
    public static final int ON_LOGOUT_FAILED = 14;


    //===========================================================================================
    // 退出游戏

    /**
     * 退出游戏
     */
    public static final int ON_EXIT_SUCC = 15;

    /**
     * 取消退出
     */
    public static final int ON_EXIT_CANCELED = 16;


    //===========================================================================================
    //进入ui界面

    /**
     * 进入ui界面失败
     */
    public static final int ON_ENTER_UI_FAILED = 19;


    //===========================================================================================
    //执行

    /**
     * 执行成功
     */
    public static final int ON_EXECUTE_SUCC = 20;

    /**
     * 执行失败
     */
    public static final int ON_EXECUTE_FAILED = 21;


    /**
     * 桥接消息
     */
    public static final int ON_BRIDGE_MESSAGE = 22;


    //===========================================================================================
    //回调加载悬浮按钮不现按钮

    /**
     * 回调加载悬浮按钮
     */
    public static final int ON_SHOW_FLOAT_WINDOW = 32;

    /**
     * 回调加载悬浮按钮不现按钮
     */
    public static final int ON_HIDDEN_FLOAT_WINDOW = 33;

    /**
     * 删除悬浮按钮
     */
    public static final int ON_REMOVE_FLOAT_WINDOW = 34;



    // ===========================================================================================
    //SDKConfig初始化
    /**
     * SDK配置初始化
     */
    public static final int ON_SDK_CONFIG_INIT = 31;


    // ===========================================================================================
    //share

    public static final int ON_TWITTER_SHARE_SUCCESS = 44;
    public static final int ON_TWITTER_SHARE_FAILED = 45;
    /**
     * Line's 46 and 47 are followed by the unused values 48 to 50 before the inheritance codes
     * start at 51.
     */
    public static final int ON_LINE_SHARE_SUCCESS = 46;
    public static final int ON_LINE_SHARE_FAILED = 47;
    /**
     * The Facebook pair takes 42 and 43, just below the Twitter pair, although it is declared
     * after Twitter and Line, so declaration order says nothing about numeric order.
     */
    public static final int ON_FACEBOOK_SHARE_SUCCESS = 42;
    public static final int ON_FACEBOOK_SHARE_FAILED = 43;




    //===========================================================================================
    //igaworks eventKey


    public static final int ON_IGAWORKS_FIRST = 81;
    /**
     * The group runs without gaps from ON_IGAWORKS_FIRST at 81 through 86, one code per line in
     * declaration order.
     */
    public static final int ON_IGAWORKS_PURCHASE=82;
    public static final int ON_IGWORKS_RETENTION=83;
    /**
     * Open and close take the adjacent codes 84 and 85.
     */
    public static final int ON_IGAWORKS_PUSH_OPEN=84;
    public static final int ON_IGAWORKS_PUSH_CLOSE=85;
    /**
     * 86 is the top of this group; 87 and 80 are both unused in this class, so either could extend
     * it without clashing with another event here.
     */
    public static final int ON_IGAWORKS_NIGHT_PUSH_ENABLE=86;


    //===========================================================================================
    //继承码 页面--key

    /**
     * 创建继承码 成功
     */
    public static final int CREATE_INHERITANCES_CODE_SUCCESS = 51;

    /**
     * 创建继承码 失败
     */
    public static final int CREATE_INHERITANCES_CODE_FAIL = 52;

    /**
     * 继承帐号 成功
     */
    public static final int INHERITANCES_ACCOUNT_SUCCESS = 53;

    /**
     * 继承帐号 失败
     */
    public static final int INHERITANCES_ACCOUNT_FAIL = 54;


    /**
     * Twitter继承 成功
     */
    public static final int INHERITANCES_TWITTER_SUCCESS = 55;

    /**
     * Twitter继承 失败
     */
    public static final int INHERITANCES_TWITTER_FAIL = 56;

    //===========================================================================================
    //Twitter绑定

    /**
     * Twitter绑定成功
     */
    public static final int BIND_TWITTER_SUCCESS = 61;

    /**
     * Twitter绑定失败
     */
    public static final int BIND_TWITTER_FAIL = 62;

    /**
     * 解绑Twitter绑定成功
     */
    public static final int UNBIND_TWITTER_SUCCESS = 63;

    /**
     * 解绑Twitter绑定失败
     */
    public static final int UNBIND_TWITTER_FAIL = 64;

    /**
     * 用户的Twitter绑定状态成功
     */
    public static final int OBTAIN_TWITTER_BINDING_STATUS_SUCCESS = 71;

    /**
     * 用户的Twitter绑定状态失败
     */
    public static final int OBTAIN_TWITTER_BINDING_STATUS_FAIL = 72;

    /**
     * 用户的发起继承码申请状态成功
     */
    public static final int OBTAIN_INHERITANCES_CODE_STATUS_SUCCESS = 73;

    /**
     * 用户的发起继承码申请状态失败
     */
    public static final int OBTAIN_INHERITANCES_CODE_STATUS_FAIL = 74;



    //===========================================================================================
    // 设备绑定

    /**
     * 设备绑定成功回调
     */
    public static final int ON_DEVICE_BIND_SUCCESS = 91;

    /**
     * 设备绑定失败回调
     */
    public static final int ON_DEVICE_BIND_FAIL = 92;


}
