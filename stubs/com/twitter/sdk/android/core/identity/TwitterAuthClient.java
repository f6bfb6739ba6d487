// Stand-in for the Twitter Kit SDK (not served): sign-in. authorize()
// answers as the sign-in screen would, through onActivityResult: with the session of the device's
// Twitter account (the session manager's active session), or a failure when there is none.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static final int REQUEST_CODE = 140;
    private volatile Callback<TwitterSession> pending;

    /**
     * A null callback is accepted in this stub, while Twitter Kit throws IllegalArgumentException
     * for it.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        final boolean signedIn = TwitterCore.getInstance().getSessionManager().getActiveSession() != null;
        if (activity.isFinishing()) {
            Twitter.getLogger().e("Twitter", "Cannot authorize, activity is finishing.");
            return;
        }
        // A second call here replaces a callback still waiting, while Twitter Kit fails the second
        // call.
        pending = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onActivityResult(REQUEST_CODE, signedIn ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            }
        });
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        pending = null;
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (resultCode == Activity.RESULT_OK && session != null) {
            callback.success(new Result<>(session));
        } else {
            callback.failure(new TwitterException("Authorize failed."));
        }
    }
}
