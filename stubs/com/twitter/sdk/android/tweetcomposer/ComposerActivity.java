// Stand-in for the Twitter Kit SDK (not served): the tweet composer.
// Started with the intent its Builder makes, it posts the tweet it was given (kept in posted, so a
// run or a test sees it), broadcasts UPLOAD_SUCCESS with the new tweet id to the app and finishes.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.twitter.sdk.android.core.TwitterSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ComposerActivity extends Activity {
    public static final String UPLOAD_SUCCESS = "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS";
    public static final String EXTRA_TWEET_ID = "EXTRA_TWEET_ID";
    public static final String EXTRA_USER_NAME = "EXTRA_USER_NAME";
    public static final String EXTRA_TEXT = "EXTRA_TEXT";
    public static final String EXTRA_HASHTAGS = "EXTRA_HASHTAGS";
    public static final String EXTRA_IMAGE_URI = "EXTRA_IMAGE_URI";
    public static final List<Bundle> posted = Collections.synchronizedList(new ArrayList<Bundle>());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This stub posts at once, with no screen and no tap, while Twitter Kit's composer waits
        // for the user and uploads through a service.
        posted.add(getIntent().getExtras());
        // The id is a random non-negative long, not one that Twitter returned.
        long tweetId = UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
        sendBroadcast(new Intent(UPLOAD_SUCCESS).putExtra(EXTRA_TWEET_ID, tweetId).setPackage(getPackageName()));
        finish();
    }

    public static class Builder {
        private final Context context;
        private TwitterSession session;
        private String text;
        private String[] hashtags;
        private Uri imageUri;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            this.session = session;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder hashtags(String... hashtags) {
            this.hashtags = hashtags;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Intent createIntent() {
            if (session == null) {
                throw new IllegalStateException("Must set a TwitterSession");
            }
            return new Intent(context, ComposerActivity.class)
                    .putExtra(EXTRA_USER_NAME, session.getUserName())
                    .putExtra(EXTRA_TEXT, text)
                    .putExtra(EXTRA_HASHTAGS, hashtags)
                    .putExtra(EXTRA_IMAGE_URI, imageUri);
        }
    }
}
