/*
 * Handles payment-result intents on the IntentService worker thread, one at a time, and ignores
 * intents with any other action. It rebuilds a PaymentResult from the intent's string extras and
 * posts it as JSON, with the logged-in user's token, to the order's payments URL. If the server
 * replies with code 0 and a non-empty data.orderNum, the matching record is removed through
 * LocalStore; any other reply leaves it in place. After starting that request, it logs a Firebase
 * analytics event with device details, but only when Google Play services are available.
 */
package com.draviza.sdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.draviza.sdk.api.ApiUrls;
import com.draviza.sdk.api.model.MAPIUser;
import com.draviza.sdk.util.DeviceUtil;
import com.draviza.sdk.util.LocalStore;
import com.draviza.sdk.lib.network.callback.ResponseCallback;
import com.draviza.sdk.lib.network.BbgHttpClient;
import com.draviza.sdk.log.LogHelper;
import com.draviza.sdk.pay.PaymentResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in a service on a separate handler thread.
 * <p>
 */
public class DraviZaService extends IntentService {

    public DraviZaService() {
        // The name is given to the IntentService worker thread that runs onHandleIntent.
        super("DraviZaService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if ("handle_payment_result_action".equals(intent.getAction())) {
            // getStringExtra returns null for a missing extra, so absent fields reach the request
            // map as null values.
            PaymentResult paymentResult = new PaymentResult();
            paymentResult.setPurchaseDate(intent.getStringExtra("purchaseDate"));
            paymentResult.setProtocolVersion(intent.getStringExtra("protocolVersion"));
            paymentResult.setSignature(intent.getStringExtra("signature"));
            paymentResult.setPayToken(intent.getStringExtra("payToken"));
            paymentResult.setPayResult(intent.getStringExtra("payResult"));
            paymentResult.setChannelOrderNum(intent.getStringExtra("channelOrderNum"));
            paymentResult.setOrderNum(intent.getStringExtra("orderNum"));
            reportPaymentResult(paymentResult);
            // Any exception while building or logging the analytics event is caught and dropped,
            // so it cannot affect the payment report already started above.
            try {
                Bundle param = new Bundle();
                param.putString("PackageName", this.getPackageName());
                param.putString("DeviceId", ApiUrls.getInstance().getGameInfo().getDeviceId());
                param.putString("Version", "Android " + Build.VERSION.RELEASE);
                param.putString("Model", "Android " + Build.MODEL);
                param.putString("Brand", Build.BRAND);
                param.putString("NetWork", DeviceUtil.getNetworkType(this));
                param.putString("Language", Locale.getDefault().getLanguage());
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.getApplicationContext()) == ConnectionResult.SUCCESS) { //判断google服务是否存在
                    FirebaseAnalytics.getInstance(this).logEvent("loseOrder", param);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * With no logged-in user, nothing is sent and nothing is removed from LocalStore.
     */
    private void reportPaymentResult(final PaymentResult paymentResult) {
        final MAPIUser user = LocalStore.getCurrentLoginUser(this);
        if (null != user) {
            final HashMap<String, String> params = new HashMap<>();
            params.put("orderNum", paymentResult.getOrderNum());
            params.put("payResult", paymentResult.getPayResult());
            params.put("payToken", paymentResult.getPayToken());
            params.put("signature", paymentResult.getSignature());
            params.put("channelOrderNum", paymentResult.getChannelOrderNum());
            params.put("purchaseDate", paymentResult.getPurchaseDate());
            params.put("protocolVersion", paymentResult.getProtocolVersion());

            final StringBuilder urlBuilder = new StringBuilder();
            // No separator is added between the orders path and the order number, so base path B
            // and order 42 give B42/payments.
            urlBuilder.append(ApiUrls.getInstance().getOrdersPathUrl())
                    .append(paymentResult.getOrderNum())
                    .append("/payments");

            BbgHttpClient.getInstance().postJsonWithToken(urlBuilder.toString(),
                    params,
                    user.getToken(),
                    new ResponseCallback() {
                        @Override
                        public void onSuccess(final JSONObject response) {
                            // A reply without a code field gives -1, which falls to the default
                            // branch and keeps the stored record.
                            final int retCode = response.optInt("code", -1);
                            LogHelper.logObject("handlePaymentResult=" + response.toString());
                            switch (retCode) {
                                case 0:
                                    JSONObject data = response.optJSONObject("data");
                                    String orderNum = null;
                                    if (data != null) {
                                        orderNum = data.optString("orderNum");
                                    }
                                    // optString returns an empty string for a missing key, so this
                                    // check treats an absent orderNum the same as an empty one.
                                    if (orderNum != null && !"".equals(orderNum)) { //补单成功
                                        // This is the only place the record is cleared: failed
                                        // requests, replies with other codes and an empty orderNum
                                        // all leave it stored.
                                        LocalStore.removePaymentResult(DraviZaService.this.getApplicationContext(), paymentResult);
                                    }
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String responseString) {

                        }
                    });
        }
    }

    @Override
    public void onCreate() {
        LogHelper.logObject("DraviZa Service onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        LogHelper.logObject("DraviZa Service onDestroy");
        super.onDestroy();
    }
}
