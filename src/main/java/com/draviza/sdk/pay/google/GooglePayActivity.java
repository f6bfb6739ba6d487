/*
 * Runs one in-app purchase in its own activity, reports the outcome through EventPublisher and
 * then closes. onCreate reads SDKParams, and for pay way "google" sets up IabHelper. The setup
 * callback queries inventory: an owned purchase of the product goes to server verification, and
 * otherwise createOrder asks the game server for an order number and launches the purchase flow
 * with it. A finished purchase is verified, consumed, and then published as success. Failure,
 * cancel and success each go through a helper that dismisses the shared LoadingDialog, publishes
 * an event and finishes; mHelper is shared by all the callbacks, and each checks it for null.
 */
package com.draviza.sdk.pay.google;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.draviza.sdk.R;
import com.draviza.sdk.api.model.ResultModel;
import com.draviza.sdk.api.model.RoleInfo;
import com.draviza.sdk.api.GameApiManager;
import com.draviza.sdk.common.callback.CreateOrderCallback;
import com.draviza.sdk.common.callback.VerifyPayCallback;
import com.draviza.sdk.event.SDKEventKey;
import com.draviza.sdk.log.LogHelper;
import com.draviza.sdk.util.DateUtil;
import com.draviza.sdk.util.LoadingDialog;
import com.draviza.sdk.util.LocalStore;
import com.draviza.sdk.event.EventPublisher;
import com.draviza.sdk.param.SDKParams;
import com.draviza.sdk.pay.dmm.IabException;
import com.draviza.sdk.pay.dmm.IabResult;
import com.draviza.sdk.pay.dmm.Inventory;
import com.draviza.sdk.pay.dmm.Purchase;
import com.draviza.sdk.pay.dmm.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GooglePayActivity extends FragmentActivity {
    /**
     * Request code passed to launchPurchaseFlow and matched in onActivityResult, so that only this
     * result is handed to mHelper.
     */
    public static final int MAPI_IN_APP_BILLING_RC = 10001;
    private String mCpOrderId;
    private String mCallbackInfo;
    private String mProductId;
    private String mProductName;
    private String notifyUrl;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    /**
     * Set to true in initPay. When false, an owned purchase found in inventory just closes the
     * activity, and a finished purchase is neither verified nor consumed.
     */
    private boolean consumable;

    /**
     * Server order number from CreateOrderSuccess; it is sent as the purchase payload and added to
     * the cancel extras in onActivityResult.
     */
    private String orderNum;

    private String payWay;

    /**
     * While true, a finished purchase is checked by the server before it is consumed; false would
     * consume it at once.
     */
    private boolean needServerVerify = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the "sdk_params" extra nothing is set up and a PARAM_ERROR is published.
        SDKParams sdkParams = (SDKParams) getIntent().getSerializableExtra("sdk_params");
        if (null != sdkParams) {
            initPay(sdkParams);
        } else {
            payParamError("sdkParams can't be null");
        }
    }

    /**
     * Requires non-empty pay_way, cp_order_id and product_id, checked in that order; the first one
     * that is empty is reported as a parameter error. Every other key defaults to "", so later
     * code compares with "" and not with null.
     */
    private void initPay(SDKParams sdkParams) {
        payWay = sdkParams.get("pay_way", "");

        String cpOrderId = sdkParams.get("cp_order_id", "");
        String productId = sdkParams.get("product_id", "");

        if ("".equals(payWay)) {
            LogHelper.logObject("SDKParamKey.PAY_WAY can't be null");
            payParamError("SDKParamKey.PAY_WAY can't be null");
            finish();
            return;
        }

        if ("".equals(cpOrderId)) {
            LogHelper.logObject("SDKParamKey.CP_ORDER_ID can't be null");
            payParamError("SDKParamKey.CP_ORDER_ID can't be null");
            finish();
            return;
        }

        if ("".equals(productId)) {
            LogHelper.logObject("SDKParamKey.PRODUCT_ID can't be null");
            payParamError("SDKParamKey.PRODUCT_ID can't be null");
            finish();
            return;
        }

        notifyUrl = sdkParams.get("notify_url", "");
        mCallbackInfo = sdkParams.get("callback_info", "");
        mProductName = sdkParams.get("product_name", "");

        roleId = sdkParams.get("role_id", "");
        roleName = sdkParams.get("role_name", "");
        serverId = sdkParams.get("zone_id", "");
        serverName = sdkParams.get("zone_name", "");

        this.mCpOrderId = cpOrderId;
        this.mProductId = productId;

        this.consumable = true;
        // Only the "google" pay way starts billing setup here.
        if (payWay.equals("google")) {
            connectGooglePay();
        }
    }

    /**
     * Called from the inventory callback when the product is not already owned. It looks up the
     * product's store details synchronously to get its currency and price, builds the order map,
     * and asks the game server for an order number. The purchase flow starts only from
     * CreateOrderSuccess, once that number is non-empty.
     */
    private void createOrder() {
        LoadingDialog.getInstance().showLoading(this, getString(R.string.bbg_tips_order_creating));
        try {
            List<String> moreSkus = new ArrayList<>();
            moreSkus.add(mProductId);
            Inventory inv = mHelper.queryInventory(true, moreSkus, null);
            SkuDetails skuDetails = inv.getSkuDetails(mProductId);
            // A product the store does not know gives no details, so this fails before any server
            // order exists.
            if (skuDetails == null) {
                inAppBillingError("query skuDetails error");
            } else {

                Map<String, String> cpInfo = new HashMap<>();
                cpInfo.put("attach", mCallbackInfo);
                cpInfo.put("cpOrderNum", mCpOrderId);
                cpInfo.put("notifyUrl", notifyUrl);
                cpInfo.put("productId", mProductId);
                cpInfo.put("productType", "inapp");
                cpInfo.put("outCreateTime", DateUtil.formatDate(System.currentTimeMillis(), 
                        "yyyy-MM-dd HH:mm:ss"));
                cpInfo.put("payCurrency", skuDetails.getPriceCurrencyCode());
                // Micros become a decimal string: 4990000 / 1000000.0 = 4.99, sent as "4.99".
                cpInfo.put("payMoney", String.valueOf(skuDetails.getPriceAmountMicros() / 1000000.0));

                // Role fields from the params are used only when both role_id and zone_id are set;
                // otherwise the role saved in LocalStore is used, and if none is saved the four
                // role keys are left out.
                if (!"".equals(roleId) && !"".equals(serverId)) {
                    cpInfo.put("roleId", roleId);
                    cpInfo.put("roleName", roleName);
                    cpInfo.put("serverId", serverId);
                    cpInfo.put("serverName", serverName);
                } else {
                    RoleInfo roleInfo = LocalStore.getRoleInfo(GooglePayActivity.this);
                    if (roleInfo != null) {
                        cpInfo.put("roleId", roleInfo.getRoleId());
                        cpInfo.put("roleName", roleInfo.getRoleName());
                        cpInfo.put("serverId", roleInfo.getZoneId());
                        cpInfo.put("serverName", roleInfo.getZoneName());
                    }
                }

                GameApiManager.getInstance().createOrder(GooglePayActivity.this, cpInfo, new CreateOrderCallback() {
                    @Override
                    public void CreateOrderSuccess(String orderNum) {
                        GooglePayActivity.this.orderNum = orderNum;
                        // A null or empty order number counts as ORDER_IS_NOT_EXIST, and the
                        // purchase screen never opens.
                        if (null == GooglePayActivity.this.orderNum || "".equals(GooglePayActivity.this.orderNum)) {
                            payError(ResultModel.ORDER_IS_NOT_EXIST, "Create Order Exception");
                        } else {
                            launchGooglePurchaseFlow();
                        }
                    }

                    @Override
                    public void CreateOrderFail(int code, String msg) {
                        payError(code, msg);
                    }
                });
            }
        } catch (IabException e) {
            e.printStackTrace();
            // A failed store query here is published with the fixed code 4, not through
            // inAppBillingError.
            payError(4, "query skuDetails error");
        }
    }

    /**
     * Builds a new helper and starts its setup. On success it queries inventory asynchronously, so
     * mGotInventoryCallback decides between resuming an owned purchase and making a new order.
     */
    private void connectGooglePay() {
        mHelper = new IabHelper(this, null);
        mHelper.enableDebugLogging(true);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                LogHelper.logObject("Setup finished. result:" + result);

                if (!result.isSuccess()) {
                    // Billing-unavailable gets its own result code and a localized message; any
                    // other setup failure is a generic billing error.
                    if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE) {
                        payError(ResultModel.GOOGLE_BILLING_UNAVAILABLE, getString(R.string.common_google_play_services_notification_ticker));
                    } else {
                        inAppBillingError("Problem setting up in-app billing: " + result);
                    }
                    return;
                }

                if (mHelper == null) {
                    inAppBillingError("mHelper is null");
                    return;
                }

                try {
                    mHelper.queryInventoryAsync(mGotInventoryCallback);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    inAppBillingError("Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    /**
     * The loading dialog is closed before the purchase screen opens. The order number goes in as
     * the payload, which verifyGooglePayResult later reads back from the Purchase.
     */
    private void launchGooglePurchaseFlow() {
        LoadingDialog.getInstance().dismissLoading();
        try {
            mHelper.launchPurchaseFlow(this, mProductId, MAPI_IN_APP_BILLING_RC, mPurchaseFinishedListener, orderNum);
        } catch (IabHelper.IabAsyncInProgressException e) {
            inAppBillingError("Error launching purchase flow. Another async operation in progress.");
        }
    }

    IabHelper mHelper;
    /**
     * Entered only after setup succeeds. An owned, unconsumed purchase of mProductId is verified
     * and consumed instead of starting a new order.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryCallback = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            LogHelper.logObject("Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) {
                inAppBillingError("mHelper is null");
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                inAppBillingError("Failed to query inventory: " + result);
                return;
            }

            LogHelper.logObject("Query inventory was successful.");

            Purchase inventoryPurchase = inventory.getPurchase(mProductId);
            if (inventoryPurchase != null) {
                if (consumable) {
                    LogHelper.logObject("==>Inventory's Purchase Verify<==");
                    verifyGooglePayResult(inventoryPurchase);
                } else {
                    finish();
                }
            } else {
                createOrder();
            }
        }
    };

    /**
     * Sends the purchase's payload as the order number, together with its raw JSON, token,
     * signature and store order id, to the server. A non-null returned order number leads straight
     * to consumption. On a null number or a verify failure, LocalStore.consumeVerifyCount for that
     * order number decides between consuming anyway and publishing an error, which leaves the
     * purchase unconsumed.
     */
    private void verifyGooglePayResult(final Purchase purchase) {
        LoadingDialog.getInstance().showLoading(this, getString(R.string.bbg_tips_order_verify));
        HashMap<String, String> verifyResultMap = new HashMap<>();
        verifyResultMap.put("orderNum", purchase.getDeveloperPayload());
        verifyResultMap.put("payResult", purchase.getOriginalJson());
        verifyResultMap.put("payToken", purchase.getToken());
        verifyResultMap.put("signature", purchase.getSignature());
        verifyResultMap.put("channelOrderNum", purchase.getOrderId());
        
        GameApiManager.getInstance().verifyPay(this, purchase.getDeveloperPayload(), verifyResultMap, new VerifyPayCallback() {
            @Override
            public void VerifyPaySuccess(String returnOrderNum) {
                if (returnOrderNum != null) {
                    startConsume(purchase);
                } else {
                    if (LocalStore.consumeVerifyCount(GooglePayActivity.this, purchase.getDeveloperPayload())) {
                        startConsume(purchase);
                    } else {
                        showToast(getString(R.string.bbg_tips_order_exception) + ":returnOrderNum is null");
                        inAppBillingError("Error while consuming: returnOrderNum is null");
                    }
                }
            }

            @Override
            public void VerifyPayFail(int code, String msg) {
                if (LocalStore.consumeVerifyCount(GooglePayActivity.this, purchase.getDeveloperPayload())) {
                    startConsume(purchase);
                } else {
                    showToast(getString(R.string.bbg_tips_order_exception) + ":" + code);
                    inAppBillingError("Error verify:" + msg);
                }
            }
        });
    }

    // Listener that's called when a purchase flow finishes
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Handles the result that mHelper parses in onActivityResult.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            LogHelper.logObject("Purchase finished: " + result + ", purchase: " + purchase);
            if (mHelper == null) {
                inAppBillingError("mHelper is null");
                return;
            }

            //交易被取消，退出SDK流程
            if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
                payCancle();
                return;
            }

            // The cancel check runs first, so a user cancel is published as ON_ORDER_PAY_CANCLE
            // and never as a failure.
            if (result.isFailure()) {
                inAppBillingError("Error purchasing: " + result);
                return;
            }

            LogHelper.logObject("Purchase successful.");

            // Only a purchase of the requested product goes on. With the values set in this class,
            // consumable true and needServerVerify true, it goes to server verification rather
            // than straight to consumption.
            if (purchase.getSku().equals(mProductId)) {
                try {
                    if (consumable) {

                        if (!needServerVerify) {
                            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                        } else {
                            verifyGooglePayResult(purchase);
                        }

                    }
                } catch (IabHelper.IabAsyncInProgressException e) {
                    inAppBillingError("Error consuming gas. Another async operation in progress.");
                    return;
                }
            }
        }
    };

    /**
     * Shared consume step after verification. Its result arrives in mConsumeFinishedListener, and
     * success is published only once consumption itself succeeds.
     */
    private void startConsume(Purchase purchase) {
        if (mHelper == null) {
            inAppBillingError("mHelper is null");
            return;
        }
        try {
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            showToast(getString(R.string.bbg_tips_order_exception) + ":" + e.getMessage());
            inAppBillingError("Error consuming. Another async operation in progress.");
        }
    }

    /**
     * Final step of both the fresh-purchase path and the owned-purchase path. A failed consume
     * shows a toast with the response code and publishes a billing error.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            LogHelper.logObject("Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (mHelper == null) {
                inAppBillingError("mHelper is null");
                return;
            }

            if (result.isSuccess()) {
                paySuccess(purchase);
            } else {
                showToast(getString(R.string.bbg_tips_order_exception) + ":" + result.getResponse());
                inAppBillingError("Error while consuming: " + result);
            }
            LogHelper.logObject("End consumption flow.");
        }
        };

/**
 * Parameter errors are published under the cancel event key, carrying the PARAM_ERROR status code.
 */
private void payParamError(final String msg) {
        LoadingDialog.getInstance().dismissLoading();
        ResultModel resultModel = new ResultModel();
        resultModel.setStatusCode(ResultModel.PARAM_ERROR);
        resultModel.setMsg(msg);
        EventPublisher.instance().publish(SDKEventKey.ON_ORDER_PAY_CANCLE, resultModel);
        finish();
        }

/**
 * Posted through runOnUiThread so that the billing and server callbacks can call it from any
 * thread.
 */
private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
@Override
public void run() {
        Toast.makeText(GooglePayActivity.this, msg, Toast.LENGTH_LONG).show();
        }
        });
        }

/**
 * Every billing error here carries the same IABHELPER_UNKNOWN_ERROR status; only the message tells
 * the cases apart.
 */
private void inAppBillingError(String msg) {
        LoadingDialog.getInstance().dismissLoading();
        LogHelper.logObject("Google in app billing Error: " + msg);
        ResultModel resultModel = new ResultModel();
        resultModel.setStatusCode(IabHelper.IABHELPER_UNKNOWN_ERROR);
        resultModel.setMsg(msg);
        EventPublisher.instance().publish(SDKEventKey.ON_ORDER_PAY_FAIL, resultModel);
        finish();
        }

/**
 * Like inAppBillingError, but the caller picks the status code, such as a server code from
 * CreateOrderFail.
 */
private void payError(final int code, String msg) {
        LoadingDialog.getInstance().dismissLoading();
        LogHelper.logObject("app billing Error: " + msg);
        ResultModel resultModel = new ResultModel();
        resultModel.setStatusCode(code);
        resultModel.setMsg(msg);
        EventPublisher.instance().publish(SDKEventKey.ON_ORDER_PAY_FAIL, resultModel);
        finish();
        }

/**
 * The cancel event is published with no ResultModel.
 */
private void payCancle() {
        LoadingDialog.getInstance().dismissLoading();
        LogHelper.logObject("app billing cancel");
        EventPublisher.instance().publish(SDKEventKey.ON_ORDER_PAY_CANCLE);
        finish();
        }

/**
 * The consumed Purchase is attached as the event data, so listeners get its JSON, token and order
 * id.
 */
private void paySuccess(Purchase purchase) {
        LoadingDialog.getInstance().dismissLoading();
        ResultModel resultModel = new ResultModel();
        resultModel.setStatusCode(ResultModel.SUCCESS_CODE);
        resultModel.setMsg("Google Pay success");
        resultModel.setData(purchase);
        EventPublisher.instance().publish(SDKEventKey.ON_ORDER_PAY_SUCC, resultModel);
        finish();
        }

/**
 * Handles only MAPI_IN_APP_BILLING_RC, and returns early if the helper was cleared. For a result
 * that is not OK and has an intent, the pay way, CP order, server order and product ids are added
 * as cancel_* extras before mHelper parses it.
 */
@Override
protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case MAPI_IN_APP_BILLING_RC:
        if (mHelper == null) return;
        if (resultCode != RESULT_OK) {
        if (data != null) {
        data.putExtra("cancel_payWay", payWay);
        data.putExtra("cancel_cpOrderNum", mCpOrderId);
        data.putExtra("cancel_orderNum", orderNum);
        data.putExtra("cancel_productId", mProductId);
        }
        }
        mHelper.handleActivityResult(requestCode, resultCode, data);
        break;
default:
        break;
        }
        }

        }
