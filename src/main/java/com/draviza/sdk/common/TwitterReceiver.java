/*
 * Turns tweet composer broadcasts into SDK share events: upload success publishes the success
 * event, while upload failure and composer cancel both publish the share-failure event.
 */
package com.draviza.sdk.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draviza.sdk.R;
import com.draviza.sdk.event.EventPublisher;
import com.draviza.sdk.event.SDKEventKey;

/**
 * Twitter Share result broadcast receiver
 */
public class TwitterReceiver extends BroadcastReceiver {
    /**
     * The failure string carries -1 for an upload failure and -2 for a cancel, so listeners can
     * tell them apart; any other action is ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            EventPublisher.instance().publish(SDKEventKey.ON_TWITTER_SHARE_SUCCESS);
        } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
            EventPublisher.instance().publish(SDKEventKey.ON_TWITTER_SHARE_FAILED, context.getString(R.string.draviza_twitter_share_fail,
                    -1));
        } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
            EventPublisher.instance().publish(SDKEventKey.ON_TWITTER_SHARE_FAILED, context.getString(R.string.draviza_twitter_share_fail,
                    -2));
        }
    }
}
