/*
 * Runs one social action per launch, chosen by the "social_action" value in the SDKParams passed
 * as the "sdk_params" extra: a Facebook share dialog, a Facebook friend invite, a Facebook share
 * whose text is first fetched from the client config endpoint, or a LINE text share. Outcomes go
 * out through EventPublisher, and each known action ends in finish() once its outcome is in, so
 * the activity lives for one action only. Both Facebook dialogs register on a CallbackManager kept
 * in a field, and onActivityResult forwards the dialog result to it, which is what fires their
 * callbacks.
 */
package com.draviza.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.draviza.sdk.R;
import com.draviza.sdk.api.ApiUrls;
import com.draviza.sdk.event.SDKEventKey;
import com.draviza.sdk.lib.network.BbgHttpClient;
import com.draviza.sdk.lib.network.callback.ResponseCallback;
import com.draviza.sdk.log.LogHelper;
import com.draviza.sdk.event.EventPublisher;
import com.draviza.sdk.param.SDKParams;
import com.draviza.sdk.util.LoadingDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BbgSocialActivity extends Activity {
    /**
     * Created by whichever Facebook flow runs; it stays null for the LINE share, which is why
     * onActivityResult checks it.
     */
    private CallbackManager callbackManager;
    private String socialAction;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry an SDKParams under "sdk_params"; the cast and the get()
        // call below assume it is there.
        SDKParams sdkParams = (SDKParams) getIntent().getSerializableExtra("sdk_params");
        // A missing or unmatched action matches no branch, so nothing is shown and the activity is
        // not finished.
        socialAction = sdkParams.get("social_action", "");
        if (socialAction.equals("action_facebook_share")) {
            shareFacebookContent(sdkParams);
        } else if (socialAction.equals("action_facebook_invite")) {
            inviteFacebookFriends(sdkParams);
        } else if (socialAction.equals("action_facebook_remote_share")) {
            // The loading dialog covers the network fetch; the share callbacks or the failure
            // paths in the fetch dismiss it.
            LoadingDialog.getInstance().showLoading(this);
            fetchFacebookShareData();
        } else if (socialAction.equals("action_line_share")) {
            shareLineContent(sdkParams);
        }
    }

    /**
     * Fetches the share text from the client config and shares it as link content, since no image
     * URI is set. Every failure path here publishes 43, dismisses the loading dialog and finishes.
     */
    private void fetchFacebookShareData() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "share");
        // Asks the client config for type=share; the callback either builds share params from the
        // response's "data" object or reports failure.
        BbgHttpClient.getInstance().get(ApiUrls.getInstance().getClientConfigUrl(), params, new ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                EventPublisher.instance().publish(SDKEventKey.ON_FACEBOOK_SHARE_FAILED, "Facebook share fail");
                LoadingDialog.getInstance().dismissLoading();
                finish();
            }

            @Override
            public void onSuccess(JSONObject response) {
                // A missing "code" reads as -1, so only an explicit 0 counts as success.
                if (response.optInt("code", -1) == 0) {
                    try {
                        // getJSONObject throws when "data" is absent or not an object, which lands
                        // in the catch below.
                        JSONObject data = response.getJSONObject("data");
                        if (data == null) {
                            EventPublisher.instance().publish(SDKEventKey.ON_FACEBOOK_SHARE_FAILED, "Facebook share fail");
                            LoadingDialog.getInstance().dismissLoading();
                            finish();
                        } else {
                            // optString gives "" for absent fields, and shareFacebookContent skips
                            // empty parts, so a partial config still produces a share.
                            String contentUrl = data.optString("shareContentUrl");
                            String shareTag = data.optString("shareTag");
                            String shareQuote = data.optString("shareQuote");
                            SDKParams shareParams = new SDKParams();
                            shareParams.put("facebook_share_content_url", contentUrl);
                            shareParams.put("facebook_share_quote", shareQuote);
                            shareParams.put("facebook_share_tag", shareTag);
                            shareFacebookContent(shareParams);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        EventPublisher.instance().publish(SDKEventKey.ON_FACEBOOK_SHARE_FAILED, "Facebook share fail");
                        LoadingDialog.getInstance().dismissLoading();
                        finish();
                    }
                } else {
                    EventPublisher.instance().publish(SDKEventKey.ON_FACEBOOK_SHARE_FAILED, "Facebook share fail");
                    LoadingDialog.getInstance().dismissLoading();
                    finish();
                }
            }
        });
    }

    /**
     * Builds link content when no image URI is given, else photo content, shows the Facebook share
     * dialog, and maps its success, cancel or error to SDK events before dismissing the loading
     * dialog and finishing.
     */
    public void shareFacebookContent(SDKParams sdkParams) {
        if (sdkParams == null) {
            EventPublisher.instance().publish(SDKEventKey.ON_FACEBOOK_SHARE_FAILED, "share content is null");
            finish();
        } else {
            String contentUrl = sdkParams.get("facebook_share_content_url", "");
            String shareTag = sdkParams.get("facebook_share_tag", "");
            String shareQuote = sdkParams.get("facebook_share_quote", "");
            String shareImageUri = sdkParams.get("facebook_share_image_uri", "");
            // A fresh CallbackManager is stored in the field so that onActivityResult can route
            // the dialog's result to shareCallback.
            callbackManager = CallbackManager.Factory.create();
            ShareDialog shareDialog = new ShareDialog(this);

            FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    LoadingDialog.getInstance().dismissLoading();
                    LogHelper.logObject("facebook share success" + result.getPostId());
                    EventPublisher.instance().publish(SDKEventKey.ON_FACEBOOK_SHARE_SUCCESS);
                    finish();
                }

                @Override
                public void onCancel() {
                    LoadingDialog.getInstance().dismissLoading();
                    LogHelper.logObject("facebook share cancel");
                    EventPublisher.instance().publish(SDKEventKey.ON_FACEBOOK_SHARE_FAILED, "facebook share canceled");
                    finish();
                }

                @Override
                public void onError(FacebookException e) {
                    LoadingDialog.getInstance().dismissLoading();
                    LogHelper.logObject("facebook share error, error:" + e);
                    EventPublisher.instance().publish(SDKEventKey.ON_FACEBOOK_SHARE_FAILED, "facebook error:" + e);
                    finish();
                }
            };

            shareDialog.registerCallback(callbackManager, shareCallback);
            ShareContent shareContent;
            // In the link branch the URL, hashtag and quote are each set only when non-empty; for
            // example tag "game" becomes hashtag "#game".
            if (shareImageUri.isEmpty()) {
                ShareLinkContent.Builder linkContentBuilder = new ShareLinkContent.Builder();
                if (!TextUtils.isEmpty(contentUrl)) {
                    linkContentBuilder.setContentUrl(Uri.parse(contentUrl));
                }
                if (!TextUtils.isEmpty(shareTag)) {
                    ShareHashtag hashtag = new ShareHashtag.Builder().setHashtag("#" + shareTag).build();
                    linkContentBuilder.setShareHashtag(hashtag);
                }
                if (!TextUtils.isEmpty(shareQuote)) {
                    linkContentBuilder.setQuote(shareQuote);
                }
                shareContent = linkContentBuilder.build();
            } else {
                // Photo content gets no quote here, so tag and quote are merged into one hashtag
                // string: tag "game" and quote "Join me" give "#game Join me", and with both empty
                // it is "".
                SharePhotoContent.Builder photoContentBuilder = new SharePhotoContent.Builder();
                Uri shareImgUri = Uri.parse(shareImageUri);
                photoContentBuilder.addPhoto(new SharePhoto.Builder().setImageUrl(shareImgUri).build());
                StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(shareTag)) {
                    builder.append("#").append(shareTag).append(" ");
                }
                if (!TextUtils.isEmpty(shareQuote)) {
                    builder.append(shareQuote);
                }
                ShareHashtag hashtag = new ShareHashtag.Builder().setHashtag(builder.toString()).build();
                photoContentBuilder.setShareHashtag(hashtag);
                shareContent = photoContentBuilder.build();
            }

            // When the dialog cannot show this content, shareCallback.onError is called directly
            // so the failure event and finish() still happen.
            if (shareDialog.canShow(shareContent)) {
                shareDialog.show(shareContent);
            } else {
                shareCallback.onError(new FacebookException("Facebook can not show dialog"));
            }
        }
    }

    /**
     * Opens LINE with a prefilled text message through a view intent on the line scheme; success
     * is reported as soon as an app resolves the intent, not when a message is sent.
     */
    private void shareLineContent(SDKParams sdkParams) {
        String contentUrl = sdkParams.get("line_share_content_url", "");
        String shareQuote = sdkParams.get("line_share_quote", "");
        String shareTag = sdkParams.get("line_share_tag", "");
        // Text is "quote url #tag": quote "Hi", url "u" and tag "go" give "Hi u #go"; empty values
        // still leave the spaces and the "#".
        StringBuffer sb = new StringBuffer();
        sb.append(shareQuote).append(" ");
        sb.append(contentUrl).append(" ");
        sb.append("#").append(shareTag);
        Uri uri = Uri.parse("line://msg/text/" + sb.toString());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity returns null when no installed app handles the line scheme, which
        // reports failure with the localized message.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
            EventPublisher.instance().publish(SDKEventKey.ON_LINE_SHARE_SUCCESS);
        } else {
            EventPublisher.instance().publish(SDKEventKey.ON_LINE_SHARE_FAILED, getString(R.string.draviza_line_share_fail));
        }
        // Finishes in both cases; LINE itself runs in a new task.
        finish();
    }


    /**
     * Shows a Facebook game request dialog limited to friends who do not use the app, with the
     * message from "facebook_invite_content", empty by default.
     */
    public void inviteFacebookFriends(SDKParams sdkParams) {
        // Reuses the manager if a share already created one.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        String cpInviteContent = sdkParams.get("facebook_invite_content", "");
        GameRequestDialog requestDialog = new GameRequestDialog(this);
        // None of the invite outcomes publish an SDK event; each only dismisses the loading dialog
        // and finishes.
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                LoadingDialog.getInstance().dismissLoading();
                finish();
            }

            @Override
            public void onCancel() {
                LogHelper.logObject("Facebook invite canceled");
                LoadingDialog.getInstance().dismissLoading();
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                LogHelper.logObject("Facebook invite failed, Error:" + error.getMessage());
                LoadingDialog.getInstance().dismissLoading();
                finish();
            }
        });

        GameRequestContent gameRequestContent = new GameRequestContent.Builder()
                .setMessage(cpInviteContent)
                .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                .build();
        requestDialog.show(gameRequestContent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with these two request codes go to the CallbackManager; any other request
        // code is ignored.
        switch (requestCode) {
            case 64207:
            case 64210:
                // Null when neither Facebook flow has run in this activity.
                if (callbackManager != null) {
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }
}
