/*
 * Runs one DMM in-app purchase as a short-lived activity. It reports the outcome through
 * EventPublisher as ON_ORDER_PAY_SUCC, ON_ORDER_PAY_FAIL or ON_ORDER_PAY_CANCLE, and each of these
 * reports calls finish(). onCreate reads an SDKParams bundle, checks the required keys and, for
 * the DMM pay way, sets up IabHelper; once setup succeeds, an inventory query runs. If the product
 * is already owned, that purchase goes straight to server verification. Otherwise a worker thread
 * reads the SKU price, asks the game server to create an order, and launches the purchase flow
 * with the returned order number as developer payload. A finished purchase is verified, then
 * consumed, and only a successful consume publishes the success event.
 */
package com.draviza.sdk.pay.dmm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.draviza.sdk.R;
import com.draviza.sdk.api.GameApiManager;
import com.draviza.sdk.api.model.ResultModel;
import com.draviza.sdk.api.model.RoleInfo;
import com.draviza.sdk.common.callback.CreateOrderCallback;
import com.draviza.sdk.common.callback.VerifyPayCallback;
import com.draviza.sdk.event.EventPublisher;
import com.draviza.sdk.event.SDKEventKey;
import com.draviza.sdk.log.LogHelper;
import com.draviza.sdk.param.SDKParamKey;
import com.draviza.sdk.param.SDKParams;
import com.draviza.sdk.pay.PayWay;
import com.draviza.sdk.util.DateUtil;
import com.draviza.sdk.util.LoadingDialog;
import com.draviza.sdk.util.LocalStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DmmPayActivity extends FragmentActivity {
    static final String TAG = "BBGSDK-DmmPay";
    /**
     * Request code passed to launchPurchaseFlow; onActivityResult forwards results to mHelper only
     * when they carry this code.
     */
    public static final int MAPI_IN_APP_BILLING_RC = 10001;
    private String mCallbackInfo; // Callback传输参数
    /**
     * Created in connectDmmPay, then disposed and set to null in onDestroy. Every listener and
     * startConsume check it for null and publish a failure instead of using it.
     */
    IabHelper mHelper;
    private String mCpOrderId;//SDKParamKey.CP_ORDER_ID,游戏订单号,
    /**
     * SDK order number from the create-order callback. It is passed as the developer payload, and
     * verifyDmmPayResult reads it back from the purchase as orderNum.
     */
    private String orderNum;
    private String payWay;
    private String notifyUrl;
    private String serverId;        // 所选服务器ID
    private String serverName;      // 所选服务器名称
    private String roleId;          // 创建订单时上报的roleId
    private String roleName;
    private String mProductId;
    private String mProductName;
    /**
     * initPay sets this to true for every purchase. While it is true, an owned or newly bought
     * item goes on to server verification and consumption.
     */
    private boolean consumable;
    /**
     * For a new purchase, chooses between server verification before consuming (true) and
     * consuming at once (false).
     */
    private boolean needServerVerify = true;


    /**
     * Last step of every path that can succeed. A successful consume publishes success with the
     * Purchase as data. A failed consume shows a toast with the response code and publishes a
     * failure.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            LogHelper.logObject("Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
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
     * Called once setup has finished. It decides whether to complete an earlier, unconsumed
     * purchase of the same product or to create a new order.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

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

            Log.d(TAG, "Query inventory was successful.");


            // 检查是否已拥有该商品
            Purchase inventoryPurchase = inventory.getPurchase(mProductId);
            // If the requested product is still in the inventory, it has not been consumed yet. It
            // is sent to verification and consumption instead of being bought a second time.
            if (inventoryPurchase != null) {
                //0、判断是否是消耗型商品
                if (consumable) {
                    //1、DmmPay重复发货： Inventory查询到的有效发货,发送服务器验证
                    LogHelper.logObject("==>Inventory's Purchase Verify<==");
                    verifyDmmPayResult(inventoryPurchase);
                } else {
                    //3、确认为非消耗型商品，无需发送给服务器
                    finish();
                }
            } else {
                // createOrder makes the synchronous queryInventory call and the order request, so
                // it runs on a new thread rather than inside this callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        createOrder();// 创建订单耗时操作
                    }
                }).start();
            }

        }
    };


    // Listener that's called when we finish a purchase flow.
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Routes the purchase flow's result three ways: a user cancel, a failure, or a successful
        // purchase that is verified or consumed.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            LogHelper.logObject("Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                inAppBillingError("mHelper is null");
                return;
            }
            //用户取消支付
            if (result.getResponse() == -1005) {
                payCancle();
            } else

                if (result.isFailure()) {
                    inAppBillingError("Error purchasing: " + result);
                }

                //BEGIN Buy Result
                else if (result.isSuccess()) {
                    LogHelper.logObject("Purchase successful.");
                    // Only a purchase of the SKU this activity was started for goes on to
                    // verification or consumption.
                    if (purchase.getSku().equals(mProductId)) {
                        //0、判断是否是消耗型商品，购买成功后发送服务器验证
                        if (consumable) {
                            //1、是游戏可重复购买商品类型
                            if (!needServerVerify) {
                                //2、无需发送服务器验证，直接消费
                                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                            } else {
                                //3、发送服务器验证，验证成功后发起消费
                                verifyDmmPayResult(purchase);
                            }


                        }
                    }
                } else {
                    inAppBillingError("Error purchasing: " + result);
                }
            //END for buy

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SDKParams sdkParams = (SDKParams) getIntent().getSerializableExtra(SDKParamKey.SDK_PARAMS);

        if (sdkParams != null) {
            initPay(sdkParams);
        } else {
            payParamError("sdkParams can't be null");
        }
    }


    /**
     * 初始化支付平台sdk参数
     *
     * @param sdkParams 支付参数
     */
    private void initPay(SDKParams sdkParams) {
        // The empty-string default passed to each lookup is what the checks below compare against,
        // so an absent key and a blank value fail the same way.
        payWay = sdkParams.get(SDKParamKey.PAY_WAY, "");
        String cpOrderId = sdkParams.get(SDKParamKey.CP_ORDER_ID, "");
        String productId = sdkParams.get(SDKParamKey.PRODUCT_ID, "");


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

        //支付参数
        notifyUrl = sdkParams.get(SDKParamKey.NOTIFY_URL, "");
        this.mCallbackInfo = sdkParams.get(SDKParamKey.CALLBACK_INFO,"");
        mProductName = sdkParams.get(SDKParamKey.PRODUCT_NAME,"");
        roleId = sdkParams.get(SDKParamKey.STRING_ROLE_ID,"");
        roleName = sdkParams.get(SDKParamKey.STRING_ROLE_NAME,"");
        serverId = sdkParams.get(SDKParamKey.STRING_ZONE_ID, "");//serverId为空，认为需要查询角色信息
        serverName = sdkParams.get(SDKParamKey.STRING_ZONE_NAME, "");


        this.mCpOrderId = cpOrderId;
        this.mProductId = productId;
        this.consumable = true;
        //0初始化IabHelper
        if (payWay.equals(PayWay.PAY_WAY_DMM)) {
            connectDmmPay();
        }

    }

    /**
     * Runs on a worker thread. It fetches price details for the product, builds the create-order
     * request and, once the server returns an order number, launches the purchase flow.
     */
    private void createOrder() {
        LoadingDialog.getInstance().showLoading(DmmPayActivity.this, getString(R.string.bbg_tips_order_creating));

        //0 拼接and 请求创建订单
        try {
            List<String> moreSkus = new ArrayList<>();
            moreSkus.add(mProductId);
            // A synchronous query that asks for SKU details of this one product; it supplies the
            // currency and price sent below.
            Inventory inventory = mHelper.queryInventory(true, moreSkus, null);

            SkuDetails skuDetail = inventory.getSkuDetails(mProductId);
            if (skuDetail == null) {
                inAppBillingError("query skuDetails error");
            } else {
                Map<String, String> params = new HashMap<String, String>();
                // 支付参数
                params.put("attach", mCallbackInfo); // 透传参数 |
                params.put("cpOrderNum", mCpOrderId); // |  CP订单号
                params.put("notifyUrl", notifyUrl); //| 支付回调接口URL
                params.put("productId", mProductId);// |  商品ID
                params.put("productType", "inapp"); // |  商品类型inapp
                // Order time comes from the device clock, formatted to whole seconds.
                params.put("outCreateTime", DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")); // |  下单时间
                params.put("payCurrency", skuDetail.getPriceCurrencyCode()); // |  支付货币代码
                // The price arrives in micros, so dividing by 1,000,000 gives the amount: for
                // example, 1200000000 micros becomes "1200.0".
                params.put("payMoney", String.valueOf(skuDetail.getPriceAmountMicros() / 1000000d)); // |  支付金额
                // If the role ID or the zone ID is empty, all four role fields come from
                // LocalStore. When nothing is stored, the four fields are left out of the request
                // entirely.
                if("".equals(roleId)||"".equals(serverId)){
                    // 查询本地保存的角色信息
                    RoleInfo roleInfo = LocalStore.getRoleInfo(this);
                    if(roleInfo != null){
                       params.put("roleId", roleInfo.getRoleId());
                       params.put("roleName",roleInfo.getRoleName());
                       params.put("serverId",roleInfo.getZoneId());
                       params.put("serverName",roleInfo.getZoneName());

                    }
                }else{
                    params.put("roleId", roleId);
                    params.put("roleName",roleName);
                    params.put("serverId",serverId);
                    params.put("serverName",serverName);
                }
                // 请求创建订单接口，获取OrderNum
                GameApiManager.getInstance().createOrder(DmmPayActivity.this, params,
                        new CreateOrderCallback() {
                            @Override
                            public void CreateOrderSuccess(String orderNumber) {
                                orderNum = orderNumber;
                                // orderNum为NULL, 返回创建订单失败. 否则发起购买订单
                                if (orderNum == null || "".equals(orderNum)) {
                                    payError(ResultModel.ORDER_IS_NOT_EXIST, "Create Order Exception");
                                } else {
                                    launchDmmPurchaseFlow();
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
            // A thrown query failure reports code 4. A null skuDetail goes through
            // inAppBillingError and reports -1008 instead.
            payError(4, "query skuDetails error");
        }

    }

    /**
     * Setup is asynchronous. The inventory query starts only from the setup callback, so no
     * purchase begins before billing is ready.
     */
    private void connectDmmPay() {
        Log.d(TAG, "Creating IAB helper.");
        // enable debug logging (for a production application, you should set this to false).
        mHelper = new IabHelper(this);
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener will be called once setup completes.
        Log.d(TAG, "Starting setup.");

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(Bundle bundleInfo, IabResult result) {
                Log.d(TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    inAppBillingError("Problem setting up in-app billing: " + result);
                } else {
                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) {
                        inAppBillingError("mHelper is null");
                        return;
                    }

                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Log.d(TAG, "Setup successful. Querying inventory.");
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
    }

    /**
     * Dismisses the loading dialog shown by createOrder, then passes orderNum as the developer
     * payload so the purchase carries the SDK order number back for verification.
     */
    private void launchDmmPurchaseFlow() {
        LoadingDialog.getInstance().dismissLoading();
        mHelper.launchPurchaseFlow(DmmPayActivity.this, mProductId, MAPI_IN_APP_BILLING_RC, mPurchaseFinishedListener, orderNum);
    }

    /**
     * Sends the purchase's payload, raw JSON, token, signature and provider order ID to the game
     * server, keyed by the payload that launchDmmPurchaseFlow set to orderNum.
     */
    private void verifyDmmPayResult(final Purchase purchase){
        LoadingDialog.getInstance().showLoading(DmmPayActivity.this, getString(R.string.bbg_tips_order_verify));
        HashMap<String, String> bbgPayParams = new HashMap<>();
        bbgPayParams.put("orderNum", purchase.getDeveloperPayload());
        bbgPayParams.put("payResult", purchase.getOriginalJson());
        bbgPayParams.put("payToken", purchase.getToken());
        bbgPayParams.put("signature", purchase.getSignature());
        bbgPayParams.put("channelOrderNum", purchase.getOrderId());
        //*********************************2.调用支付校验************************************************

        GameApiManager.getInstance().verifyPay(DmmPayActivity.this,purchase.getDeveloperPayload(),bbgPayParams, new VerifyPayCallback() {
            @Override
            public void VerifyPaySuccess(String returnOrderNum) {

                if (returnOrderNum != null) {
                    //2、服务器验证返回成功，发起消费
                    startConsume(purchase);
                } else {
                    // A success without an order number, like any failure below, asks
                    // LocalStore.consumeVerifyCount about this order. If it returns true, the
                    // purchase is consumed anyway; if false, the payment ends with a failure
                    // event.
                    if(LocalStore.consumeVerifyCount(DmmPayActivity.this, purchase.getDeveloperPayload())){
                        startConsume(purchase);
                    }else{
                        showToast(getString(R.string.bbg_tips_order_exception) + ":returnOrderNum is null");
                        inAppBillingError("Error while consuming: returnOrderNum is null");
                    }
                }

            }

            @Override
            public void VerifyPayFail(int code, String errMsg) {
                // Same count check as in the success callback; if it returns true, the item is
                // consumed even though verification failed.
                if(LocalStore.consumeVerifyCount(DmmPayActivity.this, purchase.getDeveloperPayload())){
                    startConsume(purchase);
                }else{
                    showToast(getString(R.string.bbg_tips_order_exception) + ":" + code);
                    inAppBillingError("Error verify:" + errMsg);
                }

            }
        });
    }

    /**
     * Checks the helper again because the verify call returns later, after a network round trip,
     * and the activity may have been destroyed in the meantime.
     */
    private void startConsume(Purchase purchase) {

        if (mHelper == null) {
            inAppBillingError("mHelper is null");
        } else {
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        }
    }

    /**
     * Publishes PARAM_ERROR with a message that names the missing key, then finishes.
     */
    private void payParamError(String msg) {
        LoadingDialog.getInstance().dismissLoading();
        ResultModel resultModel = new ResultModel();
        resultModel.setStatusCode(ResultModel.PARAM_ERROR);
        resultModel.setMsg(msg);
        EventPublisher.instance().publish(SDKEventKey.ON_ORDER_PAY_FAIL, resultModel);
        finish();
    }


    /**
     * Wrapped in runOnUiThread so that callbacks on any thread can show a toast.
     */
    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DmmPayActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Every billing-helper failure shares status -1008, and the message carries the detail.
     */
    private void inAppBillingError(String msg) {
        LoadingDialog.getInstance().dismissLoading();
        LogHelper.logObject("Dmm in app billing Error: " + msg);
        ResultModel resultModel = new ResultModel();
        resultModel.setStatusCode(-1008);
        resultModel.setMsg(msg);
        EventPublisher.instance().publish(SDKEventKey.ON_ORDER_PAY_FAIL, resultModel);
        finish();
    }

    /**
     * Passes the caller's code through, for example the server's code from CreateOrderFail or 4
     * from a failed SKU query.
     */
    private void payError(int resultCode, String errMsg) {
        LoadingDialog.getInstance().dismissLoading();
        LogHelper.logObject("app billing Error: " + errMsg);
        ResultModel resultModel = new ResultModel();
        resultModel.setStatusCode(resultCode);
        resultModel.setMsg(errMsg);
        EventPublisher.instance().publish(SDKEventKey.ON_ORDER_PAY_FAIL, resultModel);
        finish();
    }

    /**
     * Unlike success and failure, the cancel event carries no ResultModel.
     */
    private void payCancle() {
        LoadingDialog.getInstance().dismissLoading();
        LogHelper.logObject("app billing cancel");
        EventPublisher.instance().publish(SDKEventKey.ON_ORDER_PAY_CANCLE);
        finish();
    }

    /**
     * Attaches the raw Purchase object as the event data.
     */
    private void paySuccess(Purchase purchase) {
        LoadingDialog.getInstance().dismissLoading();
        ResultModel resultModel = new ResultModel();
        resultModel.setStatusCode(ResultModel.SUCCESS_CODE);
        resultModel.setMsg("Dmm Pay success");
        resultModel.setData(purchase);
        EventPublisher.instance().publish(SDKEventKey.ON_ORDER_PAY_SUCC, resultModel);
        finish();
    }

    //************************Activity Override Start**************
    @Override
    public void onDestroy() {
        // Disposing mHelper and setting it to null sends any later listener callback down its null
        // branch.
        super.onDestroy();
        // very important:
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case MAPI_IN_APP_BILLING_RC:
                if (mHelper != null) {
                    // On a non-OK result, the pay way and the CP order, SDK order and product IDs
                    // are added as cancel_ extras before the intent reaches handleActivityResult.
                    // A null intent skips this step.
                    if (resultCode != Activity.RESULT_OK && intent != null) {
                        intent.putExtra("cancel_payWay", payWay);
                        intent.putExtra("cancel_cpOrderNum", mCpOrderId);
                        intent.putExtra("cancel_orderNum", orderNum);
                        intent.putExtra("cancel_productId", mProductId);
                    }
                    mHelper.handleActivityResult(requestCode, resultCode, intent);
                }
                break;
            default:
                break;
        }

    }
    //************************Activity Override END**************
}
