/*
 * Action flag strings for sharing and inviting through Facebook, Twitter, Line and Kakao. Each
 * value is a lowercase string that starts with action_, and none of them repeats a value used in
 * the other action classes.
 */
package com.draviza.sdk.open;

/**
 * 社交分享动作标志值
 */

public class SocialAction {

    public static final String ACTION_FACEBOOK_SHARE = "action_facebook_share"; // Facebook分享
    public static final String ACTION_TWITTER_SHARE = "action_twitter_share";   // Twitter分享
    public static final String ACTION_FACEBOOK_INVITE = "action_facebook_invite"; //Facebook邀请
    public static final String ACTION_LINE_SHARE = "action_line_share"; // | Line分享
    public static final String ACTION_KAKAO_SHARE = "action_kakao_share"; // | Kakao分享标志值
    public static final String ACTION_FACEBOOK_REMOTE_SHARE = "action_facebook_remote_share"; //  Facebook远程分享标志值

}
