/*
 * Signs a player in to the SDK backend through several routes and manages the account links and
 * inheritance codes tied to that sign-in, using a single shared instance. The two sign-in routes,
 * loginWithDmm and loginAsGuest, do not take a callback: they report through EventPublisher as
 * ON_LOGIN_SUCCESS with the user's token or ON_LOGIN_FAILED with a message. Every other method
 * reports through the callback it is given. State is shared through LocalStore's current login
 * user: successful logins overwrite it, loginAsGuest reuses it, and the token-based calls read its
 * token and fail at once without it. Every response is read the same way: an integer "code" where
 * 0 means success, a "desc" text and a "data" object.
 */
package com.draviza.sdk.api;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.appsflyer.AppsFlyerLib;
import com.draviza.sdk.R;
import com.draviza.sdk.api.model.MAPIUser;
import com.draviza.sdk.api.model.OpenType;
import com.draviza.sdk.api.model.ResultModel;
import com.draviza.sdk.callback.CodeCallback;
import com.draviza.sdk.callback.EmptyCallback;
import com.draviza.sdk.callback.ResultCallback;
import com.draviza.sdk.callback.SimpleCallback;
import com.draviza.sdk.callback.StatusCallback;
import com.draviza.sdk.callback.StringCallback;
import com.draviza.sdk.callback.TextCallback;
import com.draviza.sdk.event.EventPublisher;
import com.draviza.sdk.event.SDKEventKey;
import com.draviza.sdk.lib.network.BbgHttpClient;
import com.draviza.sdk.lib.network.callback.ResponseCallback;
import com.draviza.sdk.log.LogHelper;
import com.draviza.sdk.pay.dmm.IabHelper;
import com.draviza.sdk.pay.dmm.IabResult;
import com.draviza.sdk.util.DeviceUtil;
import com.draviza.sdk.util.LocalStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountLoginManager {

    /**
     * Only instance state. loginWithDmm creates it, and it is disposed and set to null as soon as
     * setup finishes, whatever the outcome. It is therefore non-null only while a setup is
     * pending, and a second loginWithDmm during that time replaces the helper the first listener
     * refers to.
     */
    private IabHelper iabHelper;

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private AccountLoginManager() {
    }

    /**
     * Initialization-on-demand holder: the JVM initializes InstanceHolder only on the first call
     * here, and class initialization is thread-safe. One instance is therefore created lazily,
     * without explicit locking.
     */
    public static AccountLoginManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {

        private final static AccountLoginManager INSTANCE = new AccountLoginManager();
    }

    /**
     * Sign-in in three stages: the IabHelper setup supplies a signed id bundle, the id and its
     * signature are posted to the sign-in URL, and the returned user is stored. The result arrives
     * only as an ON_LOGIN_SUCCESS or ON_LOGIN_FAILED event.
     */
    public void loginWithDmm(final Activity activity) {
        iabHelper = new IabHelper(activity);
        iabHelper.enableDebugLogging(true);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(Bundle bundleInfo, IabResult result) {
                // A failed setup ends here. The helper is released, the result's message is
                // published as the failure, and no network request is made.
                if (!result.isSuccess()) {
                    iabHelper.dispose();
                    iabHelper = null;
                    EventPublisher.instance().publish(SDKEventKey.ON_LOGIN_FAILED, result.getMessage());
                    return;
                }
                // A successful setup without a bundle gives nothing to sign in with, so it fails
                // with a fixed message.
                if (bundleInfo == null) {
                    iabHelper.dispose();
                    iabHelper = null;
                    EventPublisher.instance().publish(SDKEventKey.ON_LOGIN_FAILED, "DMM_GAMES_ID is null");
                    return;
                }
                // Bundle.getString returns null for an absent key, and HashMap accepts null
                // values, so a bundle missing either key still produces a request with null
                // entries.
                String signInUrl = ApiUrls.getInstance().getSignInUrl();
                final Map<String, String> params = new HashMap<String, String>();
                params.put("openType", OpenType.DMM);
                params.put("dmm_games_id_signature", bundleInfo.getString("DMM_GAMES_ID_SIGNATURE"));
                params.put("dmm_games_id", bundleInfo.getString("DMM_GAMES_ID"));

                // The helper is only needed to obtain the bundle, so it is released before the
                // slow network round trip rather than after.
                if (iabHelper != null) {
                    iabHelper.dispose();
                    iabHelper = null;
                }

                BbgHttpClient.getInstance().postJson(signInUrl, params, new ResponseCallback() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        // Transport or HTTP failure: the message comes from
                        // R.string.draviza_login_fail formatted with the status code. The error
                        // text is not published.
                        EventPublisher.instance().publish(SDKEventKey.ON_LOGIN_FAILED,
                                activity.getString(R.string.draviza_login_fail, statusCode));
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // A response without "code" becomes -1 and falls to the default branch, so
                        // it is reported as a failure.
                        int code = response.optInt("code", -1);
                        LogHelper.logObject("code=" + code);

                        switch (code) {

                            case 0:
                                // Code 0 without a data object still counts as a failure and is
                                // reported with code 0 in the message.
                                JSONObject json = response.optJSONObject("data");
                                if (json != null) {
                                    final MAPIUser user = GameApiManager.getInstance().parseUser(json);
                                    // new Handler() attaches to the Looper of the thread running
                                    // this callback. Saving the user and publishing success run
                                    // 300 ms later on that thread. Meanwhile the registration
                                    // tracking below runs first, before LocalStore holds the new
                                    // user or any listener hears of the login.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            LocalStore.saveCurrentLoginUser(activity, user);
                                            EventPublisher.instance().publish(SDKEventKey.ON_LOGIN_SUCCESS, user.getToken());
                                        }
                                    }, 300);

                                    // getIsCreate() == 1 marks an account newly created by this
                                    // sign-in. params always holds openType here, so "from" is the
                                    // OpenType.DMM value and the empty-string branch is not taken.
                                    if (user.getIsCreate() == 1) {
                                        // 登录帐号创建要统计
                                        Map<String, Object> eventValues = new HashMap<String, Object>();
                                        eventValues.put("from", params.get("openType") == null ? "" : params.get("openType"));
                                        AppsFlyerLib.getInstance().trackEvent(activity, "af_complete_registration", eventValues);
                                    }

                                } else {
                                    EventPublisher.instance().publish(SDKEventKey.ON_LOGIN_FAILED,
                                            activity.getString(R.string.draviza_login_fail, code));
                                }
                                break;

                            default:
                                EventPublisher.instance().publish(SDKEventKey.ON_LOGIN_FAILED,
                                        activity.getString(R.string.draviza_login_fail, code));
                                break;
                        }
                    }
                });

            }
        });
    }

    /**
     * Guest sign-in that keeps the same backend account across launches. With no stored user, the
     * device id is sent as the account, as on a first launch. Once a user is stored, its account
     * and id are sent instead, so later launches sign in to that same user.
     */
    public void loginAsGuest(final Activity activity) {
        String signInUrl = ApiUrls.getInstance().getSignInUrl();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("openType", OpenType.GUEST);

        MAPIUser currentUser = LocalStore.getCurrentLoginUser(activity);

        if (currentUser == null) {
            params.put("account", DeviceUtil.generateDeviceId(activity));
        } else {
            params.put("account", currentUser.getAccount());
            params.put("userUid", currentUser.getId());
        }

        BbgHttpClient.getInstance().postJson(signInUrl, params, new ResponseCallback() {
            @Override
            public void onFailure(int statusCode, String error) {
                EventPublisher.instance().publish(SDKEventKey.ON_LOGIN_FAILED,
                        activity.getString(R.string.draviza_login_fail, statusCode));
            }

            @Override
            public void onSuccess(JSONObject response) {
                int code = response.optInt("code", -1);
                LogHelper.logObject("code=" + code);

                // Handled the same way as in loginWithDmm. Code 0 with data stores the user and
                // publishes success after 300 ms, and every other outcome publishes
                // ON_LOGIN_FAILED with the formatted code.
                switch (code) {
                    case 0:
                        JSONObject json = response.optJSONObject("data");
                        if (json != null) {
                            final MAPIUser user = GameApiManager.getInstance().parseUser(json);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LocalStore.saveCurrentLoginUser(activity, user);
                                    EventPublisher.instance().publish(SDKEventKey.ON_LOGIN_SUCCESS, user.getToken());
                                }
                            }, 300);

                            // Here "from" is the OpenType.GUEST value.
                            if (user.getIsCreate() == 1) {
                                // 登录帐号创建要统计
                                Map<String, Object> eventValues = new HashMap<String, Object>();
                                eventValues.put("from", params.get("openType") == null ? "" : params.get("openType"));
                                AppsFlyerLib.getInstance().trackEvent(activity, "af_complete_registration", eventValues);
                            }

                        } else {
                            EventPublisher.instance().publish(SDKEventKey.ON_LOGIN_FAILED,
                                    activity.getString(R.string.draviza_login_fail, code));
                        }
                        break;

                    default:
                        EventPublisher.instance().publish(SDKEventKey.ON_LOGIN_FAILED,
                                activity.getString(R.string.draviza_login_fail, code));
                        break;
                }
            }
        });
    }

    /**
     * Creates a new inheritance code protected by the given password. This needs only a stored
     * token; unlike the Twitter calls, the account is not checked.
     */
    public void requestInheritanceCode(final Activity activity, String password, final StringCallback callback) {
        MAPIUser user = LocalStore.getCurrentLoginUser(activity);
        if (user == null || user.getToken() == null) {
            // The precondition fails synchronously, before any request, with
            // ResultModel.ACCESS_TOKEN_ERROR.
            callback.onFailure(ResultModel.ACCESS_TOKEN_ERROR, activity.getString(R.string.bbg_tips_account_exception));
            return;
        }

        String createInheritanceUrl = ApiUrls.getInstance().getInheritanceCreateUrl();
        Map<String, String> param = new HashMap<>();
        param.put("inheritancePassword", password);

        BbgHttpClient.getInstance().postJsonWithToken(createInheritanceUrl, param, user.getToken(), new ResponseCallback() {
            @Override
            public void onFailure(int statusCode, String error) {
                callback.onFailure(statusCode, error);
            }

            @Override
            public void onSuccess(JSONObject response) {
                int code = response.optInt("code", -1);
                String desc = response.optString("desc");
                // Non-zero codes pass the server's code and desc straight to the caller. Transport
                // failures pass the HTTP status and error text instead.
                switch (code) {
                    case 0:
                        // optString gives an empty string when "inheritanceCode" is absent, so
                        // onSuccess can receive an empty code.
                        String inheritanceCode = response.optJSONObject("data").optString("inheritanceCode");
                        callback.onSuccess(inheritanceCode);
                        break;
                    default:
                        callback.onFailure(code, desc);
                        break;
                }
            }
        });
    }

    /**
     * Recovers an account on this device from an inheritance code and its password; no session is
     * needed. The device id is sent as the new account. On success only the returned userUid and
     * that account are set on a fresh MAPIUser, which replaces any stored user. A later
     * loginAsGuest will then send this account and userUid.
     */
    public void loginWithInheritanceCode(final Activity activity, String password,
                                         String inheritanceCode, final SimpleCallback callback) {
        String inheritanceCodesUrl = ApiUrls.getInstance().getInheritanceCodesUrl();
        final String account = DeviceUtil.generateDeviceId(activity);
        Map<String, String> param = new HashMap<>();
        // This endpoint's password key is "inheritancePwd", while requestInheritanceCode sends
        // "inheritancePassword". Each key must match its own endpoint.
        param.put("inheritancePwd", password);
        param.put("inheritanceCode", inheritanceCode);
        param.put("account", account);
        param.put("openType", OpenType.GUEST);

        BbgHttpClient.getInstance().postJson(inheritanceCodesUrl, param, new ResponseCallback() {
            @Override
            public void onFailure(int statusCode, String error) {
                callback.onFailure(statusCode, error);
            }

            @Override
            public void onSuccess(JSONObject response) {
                int code = response.optInt("code", -1);
                String desc = response.optString("desc");
                switch (code) {
                    case 0:
                        String userUid = response.optJSONObject("data").optString("userUid");
                        // Even with code 0, a missing or empty userUid is reported as a failure
                        // with code 0 and the server's desc, and nothing is stored.
                        if (userUid == null || "".equals(userUid)) {
                            callback.onFailure(code, desc);
                            return;
                        }
                        MAPIUser user = new MAPIUser();
                        user.setId(userUid);
                        user.setAccount(account);

                        // The user is saved before onSuccess runs, so the callback can already
                        // read it from LocalStore.
                        LocalStore.saveCurrentLoginUser(activity, user);
                        callback.onSuccess();
                        break;
                    default:
                        callback.onFailure(code, desc);
                        break;
                }
            }
        });
    }

    /**
     * Links OAuth access credentials to the current account by a POST with the session token. Both
     * a stored account and a stored token are required.
     */
    public void bindTwitter(final Activity activity, String accessToken, String accessSecret,
                            final EmptyCallback callback) {
        MAPIUser user = LocalStore.getCurrentLoginUser(activity);

        if (user == null || user.getAccount() == null || user.getToken() == null) {
            callback.onFailure(ResultModel.ACCESS_TOKEN_ERROR, activity.getString(R.string.bbg_tips_account_exception));
            return;
        }

        String twitterBindUrl = ApiUrls.getInstance().getAccountsUrl();

        Map<String, String> param = new HashMap<>();
        param.put("account", user.getAccount());
        param.put("openType", OpenType.TWITTER);
        param.put("outhAccessToken", accessToken);
        param.put("outhAccessSecret", accessSecret);

        BbgHttpClient.getInstance().postJsonWithToken(twitterBindUrl, param, user.getToken(), new ResponseCallback() {
            @Override
            public void onFailure(int statusCode, String error) {
                callback.onFailure(statusCode, error);
            }

            @Override
            public void onSuccess(JSONObject response) {
                int code = response.optInt("code", -1);
                String desc = response.optString("desc");
                switch (code) {
                    case 0:
                        JSONObject json = response.optJSONObject("data");
                        if (json == null) { // 这里意味着返回的结果为空，是不合法的
                            callback.onFailure(code, desc);
                            return;
                        }
                        // Success here needs both code 0 and a data object; the data's contents
                        // are not read.
                        callback.onSuccess();
                        break;
                    default:
                        callback.onFailure(code, desc);
                        break;
                }
            }
        });
    }

    /**
     * Sends the same parameters to the same accounts URL as bindTwitter, but as a DELETE. Success
     * needs only code 0; any data is ignored.
     */
    public void unbindTwitter(final Activity activity, String accessToken, String accessSecret,
                              final StatusCallback callback) {
        MAPIUser user = LocalStore.getCurrentLoginUser(activity);

        if (user == null || user.getAccount() == null || user.getToken() == null) {
            callback.onFailure(ResultModel.ACCESS_TOKEN_ERROR, activity.getString(R.string.bbg_tips_account_exception));
            return;
        }

        String twitterUnbindUrl = ApiUrls.getInstance().getAccountsUrl();

        Map<String, String> param = new HashMap<>();
        param.put("account", user.getAccount());
        param.put("openType", OpenType.TWITTER);
        param.put("outhAccessToken", accessToken);
        param.put("outhAccessSecret", accessSecret);

        BbgHttpClient.getInstance().deleteJsonWithToken(twitterUnbindUrl, param, user.getToken(), new ResponseCallback() {
            @Override
            public void onFailure(int statusCode, String error) {
                callback.onFailure(statusCode, error);
            }

            @Override
            public void onSuccess(JSONObject response) {
                int code = response.optInt("code", -1);
                String desc = response.optString("desc");
                switch (code) {
                    case 0:
                        callback.onSuccess();
                        break;
                    default:
                        callback.onFailure(code, desc);
                        break;
                }
            }
        });
    }

    /**
     * Signs this device in with OAuth credentials instead of a session. The device id is sent as
     * the account with openType GUEST, and the endpoint comes from getInheritanceTwitterUrl.
     */
    public void loginWithTwitter(final Activity activity, String accessToken, String accessSecret,
                                 final ResultCallback callback) {
        String url = ApiUrls.getInstance().getInheritanceTwitterUrl();
        final String account = DeviceUtil.generateDeviceId(activity);

        Map<String, String> param = new HashMap<>();
        param.put("outhAccessToken", accessToken);
        param.put("outhAccessSecret", accessSecret);
        param.put("account", account);
        param.put("openType", OpenType.GUEST);

        BbgHttpClient.getInstance().postJson(url, param, new ResponseCallback() {
            @Override
            public void onFailure(int statusCode, String error) {
                callback.onFailure(statusCode, error);
            }

            @Override
            public void onSuccess(JSONObject response) {
                int code = response.optInt("code", -1);
                String desc = response.optString("desc");
                switch (code) {
                    case 0:
                        String userUid = response.optJSONObject("data").optString("userUid");

                        // As in loginWithInheritanceCode, an empty userUid fails even on code 0.
                        // On success, a MAPIUser holding only that id and the device-id account
                        // replaces the stored user.
                        if (userUid == null || "".equals(userUid)) {
                            callback.onFailure(code, desc);
                            return;
                        }

                        MAPIUser user = new MAPIUser();
                        user.setId(userUid);
                        user.setAccount(account);

                        LocalStore.saveCurrentLoginUser(activity, user);
                        callback.onSuccess();
                        break;
                    default:
                        callback.onFailure(code, desc);
                        break;
                }
            }
        });
    }

    /**
     * On success the bind state arrives through onSuccess(isBind, screenName). A missing session,
     * transport errors and non-zero codes all go through onFailure.
     */
    public void checkTwitterBindStatus(final Activity activity, final CodeCallback callback) {
        // Same session precondition as the bind calls: account and token must both be stored.
        MAPIUser user = LocalStore.getCurrentLoginUser(activity);

        if (user == null || user.getAccount() == null || user.getToken() == null) {
            callback.onFailure(ResultModel.ACCESS_TOKEN_ERROR, activity.getString(R.string.bbg_tips_account_exception));
            return;
        }

        String bindStatusUrl = ApiUrls.getInstance().getTwitterBindStatusUrl();

        // A GET with no query parameters. The token alone identifies whose link status is read.
        BbgHttpClient.getInstance().getWithAccessToken(bindStatusUrl, null, user.getToken(), new ResponseCallback() {
            @Override
            public void onFailure(int statusCode, String error) {
                callback.onFailure(statusCode, error);
            }

            @Override
            public void onSuccess(JSONObject response) {
                int code = response.optInt("code", -1);
                String desc = response.optString("desc");
                switch (code) {
                    case 0:
                        // optInt gives 0 when "isBind" is absent, and optString gives an empty
                        // screen name, so a sparse data object still reaches onSuccess.
                        int isBind = response.optJSONObject("data").optInt("isBind");
                        String screenName = response.optJSONObject("data").optString("screenName");
                        callback.onSuccess(isBind, screenName);
                        break;
                    default:
                        callback.onFailure(code, desc);
                        break;
                }
            }
        });
    }

    /**
     * Reads the account's existing inheritance code with a GET, while requestInheritanceCode
     * creates one with a password. Both take the result from data.inheritanceCode.
     */
    public void fetchInheritanceCode(final Activity activity, final TextCallback callback) {
        MAPIUser user = LocalStore.getCurrentLoginUser(activity);
        if (user == null || user.getAccount() == null || user.getToken() == null) {
            callback.onFailure(ResultModel.ACCESS_TOKEN_ERROR, activity.getString(R.string.bbg_tips_account_exception));
            return;
        }

        String inheritanceInfoUrl = ApiUrls.getInstance().getInheritanceInfoUrl();
        BbgHttpClient.getInstance().getWithAccessToken(inheritanceInfoUrl, null, user.getToken(), new ResponseCallback() {
            @Override
            public void onFailure(int statusCode, String error) {
                callback.onFailure(statusCode, error);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The code/desc handling is the same as in requestInheritanceCode, but the result
                // is delivered through a TextCallback rather than a StringCallback.
                int code = response.optInt("code", -1);
                String desc = response.optString("desc");
                switch (code) {
                    case 0:
                        String inheritanceCode = response.optJSONObject("data").optString("inheritanceCode");
                        callback.onSuccess(inheritanceCode);
                        break;
                    default:
                        callback.onFailure(code, desc);
                        break;
                }
            }
        });
    }
}
