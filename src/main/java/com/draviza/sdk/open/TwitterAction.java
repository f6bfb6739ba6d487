/*
 * Action flag strings for Twitter account operations: binding, unbinding, querying the binding
 * status, and using the Twitter account for inheritance.
 */
package com.draviza.sdk.open;

/**
 * Twitter动作标志值
 */

public class TwitterAction {

    public static final String ACTION_TWITTER_BIND = "action_twitter_bind";     // 绑定推特
    public static final String ACTION_TWITTER_INHERITANCES = "action_twitter_inheritance"; // 使用推特继承
    public static final String ACTION_TWITTER_UNBIND = "action_twitter_unbind"; // 解绑推特
    public static final String ACTION_TWITTER_BINDING_STATUS = "action_twitter_binding_status";   // 查询推特绑定状态
}
