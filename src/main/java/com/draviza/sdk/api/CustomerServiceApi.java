/*
 * Wraps the customer-service requests: posting and listing replies, listing, resolving and
 * cancelling complaints, rating a reply, fetching upload credentials, and submitting a complaint.
 * Each method builds its URL from ApiUrls and sends it through BbgHttpClient with an access token.
 * Apart from rateReply, which uses a raw OkHttp callback and reports nothing back, the JSON
 * envelope is turned into a callback. A code of 0 means success, any other code goes to onFailure
 * with the "desc" text, and transport failures pass through unchanged. Some methods read the
 * logged-in user from LocalStore and stop early, others take the user from the caller, and several
 * show or dismiss the shared LoadingDialog.
 */
package com.draviza.sdk.api;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.draviza.sdk.SdkCore;
import com.draviza.sdk.api.model.MAPIUser;
import com.draviza.sdk.api.model.ResultModel;
import com.draviza.sdk.customerservice.callback.CancelComplaintCallback;
import com.draviza.sdk.customerservice.callback.LoadComplaintsCallback;
import com.draviza.sdk.customerservice.callback.LoadRepliesCallback;
import com.draviza.sdk.customerservice.callback.ResolveCallback;
import com.draviza.sdk.customerservice.callback.SubmitComplaintCallback;
import com.draviza.sdk.customerservice.callback.SubmitReplyCallback;
import com.draviza.sdk.customerservice.callback.UploadCredentialsCallback;
import com.draviza.sdk.lib.network.BbgHttpClient;
import com.draviza.sdk.lib.network.callback.ResponseCallback;
import com.draviza.sdk.util.DeviceUtil;
import com.draviza.sdk.util.LoadingDialog;
import com.draviza.sdk.util.LocalStore;
import com.draviza.sdk.util.ResourceLookup;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerServiceApi {
    private CustomerServiceApi(){}

    private static class InstanceHolder {
        private final static CustomerServiceApi instance = new CustomerServiceApi();
    }

    public static CustomerServiceApi getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Posts a reply to complaint questionId as JSON, with fromUser always sent as "0", and reports
     * code 0 as onSuccess.
     */
    public void submitReply(final Activity activity, long questionId, String content,
                            final SubmitReplyCallback callback) {
        MAPIUser user = LocalStore.getCurrentLoginUser(activity);
        // A missing user or an empty id fails at once, before any request, with USER_IS_NOT_EXIST
        // and the localized bbg_tips_account_exception text looked up by name.
        if (user == null || TextUtils.isEmpty(user.getId())) {
            callback.onFailure(ResultModel.USER_IS_NOT_EXIST, activity.getString(ResourceLookup.getStringId(activity,
                    "bbg_tips_account_exception")));
            return;
        }
        String url = ApiUrls.getInstance().getReplicationsUrl();
        Map<String, String> param = new HashMap<>();

        // The parameter map holds strings only, so the id is sent in decimal form; for example, 42
        // becomes "42".
        param.put("questionId", questionId + "");
        param.put("content", content);
        param.put("fromUser", "0");
        BbgHttpClient.getInstance().postJsonWithToken(url, param, user.getToken(), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject ret) {
                LoadingDialog.getInstance().dismissLoading();
                // A missing "code" yields -1, which falls to the default branch. That branch
                // reports the "desc" text, which is empty when absent.
                int code = ret.optInt("code", -1);
                String message = ret.optString("desc");
                switch (code) {
                    case 0:
                        callback.onSuccess();
                        break;
                    default:
                        callback.onFailure(code, message);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // Transport-level failures pass the client's code and message straight through.
                callback.onFailure(code, message);
                LoadingDialog.getInstance().dismissLoading();
            }
        });

    }

    /**
     * Fetches the replies of one complaint as a single page (pageNo 0, pageSize 100) by GET to the
     * replications prefix plus the complaint id. For example, id 7 ends the URL in
     * "/complaints/replications/7". The loading dialog is shown before sending, and every response
     * path dismisses it.
     */
    public void loadReplies(final Activity activity, long complaintId, final LoadRepliesCallback callback) {
        MAPIUser user = LocalStore.getCurrentLoginUser(activity);
        if (user == null || TextUtils.isEmpty(user.getId())) {
            callback.onFailure(ResultModel.USER_IS_NOT_EXIST, activity.getString(ResourceLookup.getStringId(activity,
                    "bbg_tips_account_exception")));
            return;
        }
        LoadingDialog.getInstance().showLoading(activity);

        String url = ApiUrls.getInstance().getReplicationDetailUrl() + complaintId;

        Map<String, String> param = new HashMap<>();
        param.put("pageNo", "0");
        param.put("pageSize", "100");

        BbgHttpClient.getInstance().getWithAccessToken(url, param, user.getToken(), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject ret) {
                Log.d("ReplyResponse", ret.toString());
                LoadingDialog.getInstance().dismissLoading();
                int code = ret.optInt("code", -1);
                String message = ret.optString("desc");
                switch (code) {
                    case 0:
                        // The array under data.list goes to the callback as it is, so a missing
                        // list arrives as null.
                        JSONArray replies = ret.optJSONObject("data").optJSONArray("list");
                        callback.onSuccess(replies);
                        break;
                    // An expired-token code is reported with that same code, but the message is
                    // the localized account text prefixed by the literal "110113:" instead of the
                    // server's desc.
                    case ResultModel.REFRESH_TOKEN:
                        callback.onFailure(ResultModel.REFRESH_TOKEN, "110113:" + activity.getString(ResourceLookup.getStringId(activity,
                                "bbg_tips_account_exception")));
                        break;
                    default:
                        callback.onFailure(code, message);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
                LoadingDialog.getInstance().dismissLoading();
            }
        });
    }

    /**
     * Sends a POST with a null parameter map to the complaints prefix plus the complaint id. The
     * loading dialog stays up until a response or failure arrives.
     */
    public void resolveComplaint(final Activity activity, long complaintID, final ResolveCallback callback) {
        MAPIUser user = LocalStore.getCurrentLoginUser(activity);
        if (user == null || TextUtils.isEmpty(user.getId())) {
            callback.onFailure(ResultModel.USER_IS_NOT_EXIST, activity.getString(ResourceLookup.getStringId(activity,
                    "bbg_tips_account_exception")));
            return;
        }
        LoadingDialog.getInstance().showLoading(activity);
        String url = ApiUrls.getInstance().getComplaintUpdateUrl() + complaintID;

        BbgHttpClient.getInstance().postJsonWithToken(url, null, user.getToken(), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject ret) {
                LoadingDialog.getInstance().dismissLoading();
                int code = ret.optInt("code", -1);
                String message = ret.optString("desc");
                switch (code) {
                    case 0:
                        callback.onSuccess();
                        break;
                    default:
                        callback.onFailure(code, message);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
                LoadingDialog.getInstance().dismissLoading();
            }
        });
    }

    /**
     * Sends a PUT with replyId and star to the replications prefix plus the reply id, using the
     * token passed in rather than the stored user's. No result reaches the caller; the response is
     * only logged.
     */
    public void rateReply(final Activity activity, long replyId, int rate, String accessToken) {
        String url = ApiUrls.getInstance().getReplicationUpdateUrl() + replyId;

        Map<String, String> param = new HashMap<>();
        param.put("replyId", String.valueOf(replyId));
        param.put("star", String.valueOf(rate));

        BbgHttpClient.getInstance().putJsonWithToken(url, param, accessToken, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("ReplyResponse", response.toString());
                // Closing the response releases its connection, since nothing here reads the body.
                response.close();
            }
        });
    }

    /**
     * Lists the current game's complaints, one page of up to 50, with the game id taken from
     * SdkCore. The caller supplies the user, so there is no login check. Every response path
     * dismisses the loading dialog.
     */
    public void loadComplaints(final Activity activity,MAPIUser user, final LoadComplaintsCallback  callback) {

        Map<String,String> params = new HashMap<>();

        params.put("gameId", SdkCore.getInstance().getGameId());
        params.put("pageNo","0");
        params.put("pageSize","50");
        BbgHttpClient.getInstance().getWithAccessToken(ApiUrls.getInstance().getComplaintsListUrl(),
                    params,user.getToken(), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LoadingDialog.getInstance().dismissLoading();
                int code = jsonObject.optInt("code", -1);
                String message = jsonObject.optString("desc");
                switch (code) {
                    case 0:
                        JSONArray rowsArray = jsonObject.optJSONObject("data").optJSONArray("list");

                        callback.onSuccess(rowsArray);
                        break;
                    // This branch uses the same expired-token handling as loadReplies: the
                    // "110113:"-prefixed localized message replaces desc.
                    case ResultModel.REFRESH_TOKEN:
                        callback.onFailure(ResultModel.REFRESH_TOKEN, "110113:" + activity.getString(ResourceLookup.getStringId(activity,
                                "bbg_tips_account_exception")));
                        break;
                    default:
                        callback.onFailure(code, message);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                LoadingDialog.getInstance().dismissLoading();
                callback.onFailure(errorCode, message);
            }
        });
    }


    /**
     * Sends a DELETE with no parameters to the complaint prefix plus its id. Every branch notifies
     * the callback first and then dismisses the dialog shown just before the request.
     */
    public void cancelComplaint(final Activity activity,long complaintID, MAPIUser user, final CancelComplaintCallback callback) {
        LoadingDialog.getInstance().showLoading(activity);
        String url = ApiUrls.getInstance().getComplaintDetailUrl() + complaintID;

        BbgHttpClient.getInstance().deleteJsonWithToken(url, null, user.getToken(), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject ret) {
                int code = ret.optInt("code", -1);
                String message = ret.optString("desc");
                switch (code) {
                    case 0:
                        callback.onSuccess();
                        LoadingDialog.getInstance().dismissLoading();
                        break;
                    default:
                        callback.onFailure(code, message);
                        LoadingDialog.getInstance().dismissLoading();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
                LoadingDialog.getInstance().dismissLoading();
            }
        });
    }

    /**
     * Fetches upload credentials by GET with no parameters and without touching the loading
     * dialog.
     */
    public void loadUploadCredentials(final Activity activity, MAPIUser user, final UploadCredentialsCallback callback) {
        String url = ApiUrls.getInstance().getFilesTokenUrl();

        BbgHttpClient.getInstance().getWithAccessToken(url, null, user.getToken(), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject ret) {
                int code = ret.optInt("code", -1);
                String message = ret.optString("desc");
                JSONObject credentials = null;
                // getJSONObject throws when data or credentials is missing or not an object. The
                // exception is caught and leaves credentials null.
                try {
                    credentials = ret.getJSONObject("data").getJSONObject("credentials");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The credentials are checked before the code, so a code of 0 without credentials
                // still reaches onFailure, with code 0 and the envelope's desc.
                if (credentials == null) {
                    callback.onFailure(code, message);
                    return;
                }

                switch (code) {
                    case 0:
                        callback.onSuccess(credentials);
                        break;
                    default:
                        callback.onFailure(code, message);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }
        });
    }

    /**
     * Posts a new complaint with its type, content, attachment URL under "picUrl", and device
     * details (os "android", SDK version, model). The stored user's token is used, and no loading
     * dialog is shown.
     */
    public void submitComplaint(final Activity activity, String type, String content,String attachFile, String roleId, String roleName, String serverId, String serverName, final SubmitComplaintCallback callback) {
        MAPIUser user = LocalStore.getCurrentLoginUser(activity);
        if (user == null || TextUtils.isEmpty(user.getId())) {
            callback.onFailure(ResultModel.USER_IS_NOT_EXIST, activity.getString(ResourceLookup.getStringId(activity,
                    "bbg_tips_account_exception")));
            return;
        }

        String url = ApiUrls.getInstance().getComplaintsUrl();

        Map<String, String> params = new HashMap<>();
        // The four role and server fields are sent only when both roleId and serverId are
        // non-null. roleName and serverName go along as they are.
        if (roleId != null && serverId != null) {
            params.put("roleId", roleId);
            params.put("roleName", roleName);
            params.put("serverId", serverId);
            params.put("serverName", serverName);
        }
        params.put("type", type);
        params.put("content", content);
        params.put("os", "android");
        params.put("osVersion", DeviceUtil.getSdkVersion());
        params.put("model", DeviceUtil.getModel());
        params.put("picUrl",attachFile);
        BbgHttpClient.getInstance().postJsonWithToken(url, params, user.getToken(), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject ret) {
                int code = ret.optInt("code", -1);
                String message = ret.optString("desc");
                switch (code) {
                    case 0:
                        callback.onSuccess();
                        break;
                    default:
                        callback.onFailure(code, message);
                }
            }
            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }
        });
    }
}
