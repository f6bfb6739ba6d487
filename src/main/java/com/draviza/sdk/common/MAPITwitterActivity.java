/*
 * Runs Twitter sign-in through Twitter Kit's TwitterAuthClient, then one follow-up chosen by
 * 'twitter_action' in the 'sdk_params' extra. The follow-up binds or unbinds the account's Twitter
 * link, logs in by Twitter inheritance, or opens the tweet composer. In UI mode the inheritance
 * action first shows a confirm screen and the other actions authorize at once; without a UI, every
 * action authorizes at once. Sign-in results come back through onActivityResult, which forwards
 * them to the single static auth client so the authorize callback fires. Server results show a
 * toast in UI mode or publish an SDK event without a UI, and the activity then finishes.
 */
package com.draviza.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.draviza.sdk.R;
import com.draviza.sdk.api.model.ResultModel;
import com.draviza.sdk.callback.EmptyCallback;
import com.draviza.sdk.callback.ResultCallback;
import com.draviza.sdk.callback.StatusCallback;
import com.draviza.sdk.api.AccountLoginManager;
import com.draviza.sdk.event.SDKEventKey;
import com.draviza.sdk.util.ResourceLookup;
import com.draviza.sdk.log.LogHelper;
import com.draviza.sdk.event.EventPublisher;
import com.draviza.sdk.param.SDKParams;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.internal.CommonUtils;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

public class MAPITwitterActivity extends Activity implements View.OnClickListener {


    /**
     * Defaults to true; the bbg_game_is_show_ui resource, when present, overrides it.
     */
    private boolean showUi = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏展示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int resourceId = ResourceLookup.getResourceId(this, "bbg_game_is_show_ui");
        if (resourceId != 0){
            showUi = Boolean.parseBoolean(getString(resourceId));
        }
        // Only the 'twitter_action' entry is read here; the whole params object goes on into
        // authorizeTwitter for the share fields.
        SDKParams sdkParams = (SDKParams) getIntent().getSerializableExtra("sdk_params");
        if (showUi) {
            String action = sdkParams.get("twitter_action", "");
            // In UI mode every other action (bind, unbind, share) skips the confirm screen and
            // authorizes immediately.
            if (action.equals("action_twitter_inheritance")) {
                setContentView(R.layout.bbg_activity_inheritances_twitter);

                TextView inheritanceTitle = findViewById(R.id.inheritance_title);
                // The fixed title text overrides whatever this shared confirm layout declares.
                inheritanceTitle.setText("Twitterでログイン");

                findViewById(R.id.btn_cancel).setOnClickListener(this);
                findViewById(R.id.btn_inheritance_twitter_confirm).setOnClickListener(this);
            } else {
                authorizeTwitter(sdkParams);
            }
        } else {
            authorizeTwitter(sdkParams);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            finish();
        }
        if (id == R.id.btn_inheritance_twitter_confirm) {
            // Confirm rebuilds the params with only the inheritance action, which needs nothing
            // else from the intent.
            SDKParams sdkParams = new SDKParams();
            sdkParams.put("twitter_action", "action_twitter_inheritance");
            authorizeTwitter(sdkParams);
        }
    }

    public void authorizeTwitter(final SDKParams sdkParams) {
        // If TwitterCore is not ready, the IllegalStateException is only logged and authorization
        // is still attempted.
        ensureTwitterCore();
        checkActivity(this);
        // The same sdkParams decides both the follow-up after sign-in and which failure event is
        // published.
        getAuthClient().authorize(MAPITwitterActivity.this, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // The user name becomes the payload of success events without a UI; the token and
                // secret go to the SDK server calls.
                String userName = result.data.getUserName();
                String token = result.data.getAuthToken().token;
                String secret = result.data.getAuthToken().secret;

                String action = sdkParams.get("twitter_action", "");
                // Each chosen method ends the activity once its server call or the composer launch
                // is done.
                switch (action) {
                    case "action_twitter_bind":
                        bindTwitter(userName, token, secret);
                        break;
                    case "action_twitter_unbind":
                        unbindTwitter(userName, token, secret);
                        break;
                    case "action_twitter_inheritance":
                        inheritTwitter(userName, token, secret);
                        break;
                    case "action_twitter_share":
                        // Sharing only needs the signed-in session, which shareTweet reads back
                        // from TwitterCore's active session.
                        shareTweet(sdkParams);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void failure(TwitterException e) {
                String action = sdkParams.get("twitter_action", "");
                switch (action) {
                    case "action_twitter_bind":
                        // Each action fails on its own event id, all with the fixed code 540102.
                        // Nothing is shown in UI mode; the activity finishes after the switch.
                        EventPublisher.instance().publish(SDKEventKey.BIND_TWITTER_FAIL, getString(R.string.draviza_twitter_login_fail,
                                ResultModel.TWITTER_ACCOUT_ERROR));
                        break;
                    case "action_twitter_unbind":
                        EventPublisher.instance().publish(SDKEventKey.UNBIND_TWITTER_FAIL, getString(R.string.draviza_twitter_login_fail,
                                ResultModel.TWITTER_ACCOUT_ERROR));
                        break;
                    case "action_twitter_inheritance":
                        EventPublisher.instance().publish(SDKEventKey.INHERITANCES_TWITTER_FAIL, getString(R.string.draviza_twitter_login_fail,
                                ResultModel.TWITTER_ACCOUT_ERROR));
                        break;
                    case "action_twitter_share":
                        EventPublisher.instance().publish(SDKEventKey.ON_TWITTER_SHARE_FAILED, getString(R.string.draviza_twitter_login_fail,
                                ResultModel.TWITTER_ACCOUT_ERROR));
                        break;
                    default:
                        break;
                }
                finish();
            }
        });
    }

    //Twitter绑定
    private void bindTwitter(final String userName, String token, String secret) {
        // Server bind result: a toast in UI mode; without a UI, success carries the user name and
        // failure the server's code. Both outcomes end the activity.
        AccountLoginManager.getInstance().bindTwitter(this, token, secret, new EmptyCallback() {
            @Override
            public void onSuccess() {
                if(showUi) {
                    showToast(getString(R.string.bbg_text_twitter_bind_success));
                } else {
                    EventPublisher.instance().publish(SDKEventKey.BIND_TWITTER_SUCCESS, userName);
                }
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                if(showUi) {
                    showToast(message);
                } else {
                    EventPublisher.instance().publish(SDKEventKey.BIND_TWITTER_FAIL, getString(R.string.draviza_bind_twitter_fail, code));
                }
                finish();
            }
        });
    }

    //Twitter解绑
    private void unbindTwitter(final String userName, String token, String secret) {
        // Mirrors bindTwitter with a StatusCallback, whose failure passes a status number that
        // fills the unbind failure string.
        AccountLoginManager.getInstance().unbindTwitter(this, token, secret, new StatusCallback() {
            @Override
            public void onSuccess() {
                if(showUi) {
                    showToast(getString(R.string.bbg_text_twitter_unbind_success));
                } else {
                    EventPublisher.instance().publish(SDKEventKey.UNBIND_TWITTER_SUCCESS, userName);
                }
                finish();
            }

            @Override
            public void onFailure(int status, String message) {
                if(showUi) {
                    showToast(message);
                } else {
                    EventPublisher.instance().publish(SDKEventKey.UNBIND_TWITTER_FAIL, getString(R.string.draviza_unbind_twitter_fail, status));
                }
                finish();
            }
        });
    }

    //Twitter继承
    public void inheritTwitter(final String userName, String token, String secret ) {
        // Hands the Twitter token and secret to AccountLoginManager.loginWithTwitter; the result
        // is reported the same way as in the bind flows.
        AccountLoginManager.getInstance().loginWithTwitter(this, token, secret, new ResultCallback() {
            @Override
            public void onSuccess() {
                if(showUi) {
                    showToast(getString(R.string.bbg_text_inheritance_twitter_success));
                } else {
                    EventPublisher.instance().publish(SDKEventKey.INHERITANCES_TWITTER_SUCCESS, userName);
                }
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                // USER_IS_NOT_EXIST changes only the message used without a UI: the not-exist
                // string plus ': ' and the code, instead of the formatted inheritance failure
                // string. UI mode shows the server's message in both cases.
                if (code == ResultModel.USER_IS_NOT_EXIST) {
                    if(showUi) {
                        showToast(message);
                    } else {
                        EventPublisher.instance().publish(SDKEventKey.INHERITANCES_TWITTER_FAIL, getString(R.string.draviza_twitter_account_not_exist) + ": "+ code);
                    }
                } else {
                    if(showUi) {
                        showToast(message);
                    } else {
                        EventPublisher.instance().publish(SDKEventKey.INHERITANCES_TWITTER_FAIL, getString(R.string.draviza_inheritances_twitter_fail, code));
                    }
                }
                finish();
            }
        });
    }

    public void shareTweet(SDKParams sdkParams) {
        String contentUrl = sdkParams.get("twitter_share_content_url", "");
        String tag = sdkParams.get("twitter_share_tag", "");
        // The quote and URL form the tweet text; the tag and picture only add to it.
        String shareQuote = sdkParams.get("twitter_share_quote", "");
        String tweetShareImage = sdkParams.get("twitter_share_pic", "");

        ComposerActivity.Builder builder = new ComposerActivity.Builder(MAPITwitterActivity.this);
        // The tweet text is the quote, two spaces, then the URL. For example, quote 'Hi' and URL u
        // give 'Hi  u', and a quote alone gives 'Hi  ' with trailing spaces.
        StringBuffer sb = new StringBuffer();
        if(!TextUtils.isEmpty(shareQuote)) {
            sb.append(shareQuote).append("  ");
        }
        if (!TextUtils.isEmpty(contentUrl)) {
            sb.append(contentUrl);
        }
        if (!TextUtils.isEmpty(tag)) {
            // The tag is passed without its own '#': 'game' becomes the hashtag '#game'.
            builder.hashtags("#" + tag);
        }

        // A hashtag alone does not count as content. With neither quote nor URL, event 45 is
        // published with 110002 and the activity finishes.
        if (TextUtils.isEmpty(sb)) {
            EventPublisher.instance().publish(SDKEventKey.ON_TWITTER_SHARE_FAILED, getString(R.string.draviza_twitter_share_fail,
                    ResultModel.PARAM_NULL));
            finish();
            return;
        }
        if (!TextUtils.isEmpty(tweetShareImage)) {
            // Any exception here is printed, and the tweet still opens without the image.
            try {
                Uri uri = Uri.parse(tweetShareImage);
                LogHelper.logInfo(uri.toString());
                // Grants read, write and persistable access to this app's own package before the
                // URI is attached to the composer.
                grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                builder.image(uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reads the session that the just-finished authorize stored as active.
        TwitterSession twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
        builder.session(twitterSession);
        builder.text(sb.toString());
        Intent intent = builder.createIntent();
        // The activity finishes right after starting the composer, so the share outcome is not
        // seen here; the composer reports it by broadcast, which TwitterReceiver handles.
        startActivity(intent);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only the auth client's own request code is forwarded; this is where the authorize
        // callback's success or failure is triggered.
        if (requestCode == getAuthClient().getRequestCode()) {
            getAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }
    /** Lazy initializes and returns the authClient.  */
    private static TwitterAuthClient getAuthClient() {
        return AuthClientHolder.authClient;
    }

    /**
     * Holder-class idiom: the JVM creates the client once, when getAuthClient first touches this
     * class.
     */
    private static class AuthClientHolder {
        private static final TwitterAuthClient authClient = new TwitterAuthClient();
    }


    /**
     * The same centered custom toast as in InheritancesActivity, posted through runOnUiThread so
     * the server callbacks can call it from any thread.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = new Toast(MAPITwitterActivity.this);
                View view = LayoutInflater.from(MAPITwitterActivity.this).inflate(R.layout.bbg_activity_inheritances_toast, null);
                TextView textView = view.findViewById(R.id.tx_inheritance_toast);
                textView.setText(message);
                toast.setView(view);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    @Override
    public Resources getResources() {
        // A font scale other than 1 resets the whole configuration to defaults, which pins text at
        // scale 1.
        Resources resources = super.getResources();
        if (resources.getConfiguration().fontScale != 1) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }


    /**
     * Log tag and message used by the two Twitter Kit checks below.
     */
    final String logTag = "Twitter";
    final String missingActivityMessage =
            "TwitterLoginButton requires an activity. "
                    + "Override getActivity to provide the activity for this button.";

    private void ensureTwitterCore() {
        try {
            TwitterCore.getInstance();
        } catch (IllegalStateException e) {
            Twitter.getLogger().e(logTag, e.getMessage());
        }
    }

    /**
     * When this activity is null or already finishing, this takes CommonUtils' log-or-throw
     * IllegalStateException path with missingActivityMessage.
     */
    private void checkActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            CommonUtils.logOrThrowIllegalStateException(logTag, missingActivityMessage);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
