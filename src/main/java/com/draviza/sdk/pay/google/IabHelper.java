/*
 * Turns the store's binder calls into the helper's flows: startSetup binds the service and stores
 * its interface in mService, which later calls reach through service(); queryInventory pages
 * getPurchases and then asks getSkuDetails; launchPurchaseFlow and handleActivityResult form one
 * purchase split across the activity result; consumeAsync calls consumePurchase. Failures become
 * IabResult codes, either the store's responses or the helper's negative codes. mAsyncOperation
 * allows one async operation at a time, and dispose unbinds and stops pending results from being
 * posted. startSetup has to finish, as its listener reports, before the other calls can reach the
 * service.
 */
package com.draviza.sdk.pay.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.draviza.sdk.pay.dmm.IabException;
import com.draviza.sdk.pay.dmm.IabResult;
import com.draviza.sdk.pay.dmm.Inventory;
import com.draviza.sdk.pay.dmm.Purchase;
import com.draviza.sdk.pay.dmm.SkuDetails;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing (API version 3) against the store's billing service, bound with bindService:
 * setup and billing support, owned purchases and SKU details, the purchase flow (the buy intent
 * started with startIntentSenderForResult, its result read in handleActivityResult) and
 * consumption. Async results are delivered on the main thread. pay.dmm.IabHelper speaks the same
 * protocol to the DMM store by extending this class.
 */
public class IabHelper {
    /**
     * The package makes the service intent explicit, which bindService needs, and pins it to one
     * store app.
     */
    public static final String BILLING_BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String BILLING_PACKAGE = "com.android.vending";

    /**
     * Store response codes are zero or positive; 0 is success everywhere, and getResponseCode also
     * returns 0 when no code is present.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Helper-made codes are negative so they never collide with store codes; IabResult.isSuccess
     * treats every one of them as a failure.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    /**
     * Bundle keys and values of the billing protocol; they have to match the service's strings
     * exactly.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    static final String TAG = "IabHelper";

    /**
     * The application context, taken in the constructor, so holding the helper does not keep an
     * activity alive.
     */
    protected final Context mContext;
    /**
     * When this is null or empty, verifyPurchase returns true for every purchase without checking
     * a signature.
     */
    private final String mSignatureBase64;
    private final Intent mServiceIntent;
    /**
     * The main-looper handler that postResult uses, so async listeners run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onServiceConnected and cleared on disconnect or dispose; protected so
     * pay.dmm.IabHelper can cast it to IDmmBillingService.
     */
    protected IInAppBillingService mService;
    /**
     * Set only once bindService has succeeded, so dispose unbinds only a connection that was
     * bound.
     */
    private ServiceConnection mServiceConn;
    private boolean mDebugLog;
    /**
     * Set by dispose; afterwards onServiceConnected ignores a late connection and postResult drops
     * results.
     */
    private boolean mDisposed;
    /**
     * Name of the running async operation, or null when none runs; read and written only inside
     * the synchronized flag methods.
     */
    private String mAsyncOperation;
    /**
     * Request code of the purchase screen in flight; handleActivityResult matches a result on it
     * together with mPurchaseListener.
     */
    private int mRequestCode;
    /**
     * Non-null only while a purchase screen is pending; a null listener makes handleActivityResult
     * return false.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Thrown when an async operation starts while another runs; unchecked, the DMM flow does not catch it. */
    public static class IabAsyncInProgressException extends IllegalStateException {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * @param base64PublicKey the store's public key (base64 X.509) that purchase signatures are
     *                        verified with; null or empty: nothing to verify with, not verified here
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // Binds the Play Store billing service by default.
        this(ctx, base64PublicKey, new Intent(BILLING_BIND_ACTION).setPackage(BILLING_PACKAGE));
    }

    /**
     * Subclasses pass their own service intent; pay.dmm.IabHelper also passes a null key, so its
     * purchases are not signature-checked.
     */
    protected IabHelper(Context ctx, String base64PublicKey, Intent serviceIntent) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
        mServiceIntent = serviceIntent;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** Binds the store's billing service; no service on the device: response 3 (billing unavailable). */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // Queried first so a device without a matching service fails at once with response 3,
        // instead of binding to nothing.
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(mServiceIntent, 0);
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored, and the setup listener is
                // not called.
                if (mDisposed) return;
                mService = asInterface(service);
                // onServiceConnected runs on the main thread, so the setup listener does too; its
                // result is the isBillingSupported answer.
                listener.onIabSetupFinished(checkBillingSupported());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // After a disconnect, calls that go through service() fail with response 3 until
                // the service connects again.
                mService = null;
            }
        };
        // The || short-circuits, so bindService runs only when a matching service exists; either
        // failure is reported to the listener synchronously, before startSetup returns.
        if (services == null || services.isEmpty()
                || !mContext.bindService(mServiceIntent, conn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        mServiceConn = conn;
    }

    /**
     * Hook that pay.dmm.IabHelper overrides to look the service up by its own descriptor;
     * Stub.asInterface returns null for a binder that is not the in-process Stub, which
     * checkBillingSupported then reports as response 3.
     */
    protected IInAppBillingService asInterface(IBinder service) {
        return IInAppBillingService.Stub.asInterface(service);
    }

    private IabResult checkBillingSupported() {
        if (mService == null) {
            return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        }
        try {
            // Asks for API version 3 and the in-app type; a nonzero answer is kept as the result
            // code, so a response of 3 gives IabResult(3, ...).
            int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
            logDebug("Billing v3 support response: " + response);
            return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                    ? "Setup successful." : "Error checking for billing v3 support.");
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
        }
    }

    public void dispose() {
        logDebug("Disposing.");
        // A second dispose finds mServiceConn null and skips unbinding.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        // Worker threads already running keep going, but once this is set their results are not
        // posted.
        mDisposed = true;
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Owned purchases of the app, and the details of moreItemSkus (plus, with querySkuDetails, of
     * the owned SKUs); subscriptions the same when moreSubsSkus is given.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus)
            throws IabException {
        Inventory inv = new Inventory();
        try {
            // In-app items are queried first; subscriptions only when moreSubsSkus is non-null,
            // whatever querySkuDetails says.
            queryType(inv, ITEM_TYPE_INAPP, querySkuDetails, moreItemSkus);
            if (moreSubsSkus != null) {
                queryType(inv, ITEM_TYPE_SUBS, querySkuDetails, moreSubsSkus);
            }
        } catch (RemoteException e) {
            // Binder and JSON failures become IabExceptions with helper codes; IabExceptions
            // thrown by queryType pass through with their own code.
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inv;
    }

    private void queryType(Inventory inv, String type, boolean querySkuDetails, List<String> moreSkus)
            throws RemoteException, JSONException, IabException {
        // SKUs to ask details for: the owned ones collected over every page, then moreSkus
        // appended without duplicates.
        ArrayList<String> skus = new ArrayList<>();
        String continuationToken = null;
        // Each getPurchases call passes the previous page's continuation token, null on the first
        // call, and the loop ends when a page returns no token or an empty one.
        do {
            Bundle owned = service().getPurchases(3, mContext.getPackageName(), type, continuationToken);
            int response = getResponseCode(owned);
            ArrayList<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The response code is checked before the lists, so a store error keeps its own code
            // instead of becoming IABHELPER_BAD_RESPONSE.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            } else if (data == null || signatures == null) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "getPurchases() answered without its lists.");
            }
            // Each purchase JSON is paired with the signature at the same index of the other list.
            for (int i = 0; i < data.size(); i++) {
                // A purchase that fails verification is logged and left out of both the inventory
                // and the SKU list, so it also gets no details.
                if (verifyPurchase(data.get(i), signatures.get(i))) {
                    // Invalid purchase JSON throws JSONException here, which queryInventory turns
                    // into IABHELPER_BAD_RESPONSE.
                    Purchase purchase = new Purchase(type, data.get(i), signatures.get(i));
                    inv.addPurchase(purchase);
                    skus.add(purchase.getSku());
                } else {
                    Log.w(TAG, "Purchase signature verification FAILED, not added: " + data.get(i));
                }
            }
            continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continuationToken));

        // Without querySkuDetails no details are requested, and moreSkus is ignored.
        if (!querySkuDetails) return;
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                // Example: owned [a] with moreSkus [a, b] asks details for [a, b].
                if (!skus.contains(sku)) skus.add(sku);
            }
        }
        // With nothing owned and nothing extra, the getSkuDetails call is skipped.
        if (skus.isEmpty()) return;
        Bundle query = new Bundle();
        query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skus);
        Bundle details = service().getSkuDetails(3, mContext.getPackageName(), type, query);
        int response = getResponseCode(details);
        ArrayList<String> list = details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "Error refreshing inventory (querying prices of items).");
        } else if (list == null) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "getSkuDetails() answered without DETAILS_LIST.");
        }
        // Each entry is added under the SKU that its SkuDetails reports, so a later entry with the
        // same SKU replaces an earlier one.
        for (String json : list) {
            inv.addSkuDetails(new SkuDetails(type, json));
        }
    }

    /** Owned purchases (no SKU details) queried off the main thread; the listener runs on the main thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Throws IabAsyncInProgressException on the caller's thread, before any thread starts,
        // when another operation is running.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as success; an IabException replaces it and leaves inv null, so the
                // listener gets either code 0 with an inventory or a failure with null.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    // Owned items only: querySkuDetails is false and there are no extra SKUs, so
                    // no details are fetched.
                    inv = queryInventory(false, null, null);
                } catch (IabException e) {
                    result = e.getResult();
                }
                // Cleared on the worker before posting, so the listener can start the next async
                // operation straight away.
                flagEndAsync();
                final IabResult r = result;
                final Inventory i = inv;
                // Dropped if the helper was disposed in the meantime.
                postResult(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(r, i);
                    }
                });
            }
        }).start();
    }

    /**
     * Asks the service for the buy intent of sku with payload as developer payload and starts its
     * purchase screen for requestCode; the activity passes the result to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String payload) {
        // Runs on the caller's thread and makes a blocking binder call; the flag stays set until
        // handleActivityResult or one of the failure paths below clears it.
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            // In-app type only; payload goes to the service as the developer payload, which
            // Purchase later reads back as developerPayload.
            Bundle buyIntentBundle = service().getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            int response = getResponseCode(buyIntentBundle);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
                // Both are stored before the screen starts, because handleActivityResult matches
                // on them and may run as soon as the screen returns.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // On success the listener is not called here; handleActivityResult calls it later.
                return;
            }
            result = new IabResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        } catch (IabException e) {
            result = e.getResult();
        }
        // Every failure path ends here: the listener is cleared, the flag released and the
        // listener called synchronously with a null purchase.
        mPurchaseListener = null;
        flagEndAsync();
        listener.onIabPurchaseFinished(result, null);
    }

    /** Reads the purchase screen's result; false when requestCode is not the purchase flow's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A foreign request code or no pending purchase returns false without touching any state,
        // so an activity can pass all its results through here.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so a second delivery of the same result returns false.
        mPurchaseListener = null;
        flagEndAsync();

        // Missing data counts as response 0 here, but the data == null branch below still fails
        // the purchase when resultCode is OK.
        int response = data == null ? BILLING_RESPONSE_RESULT_OK : getResponseCode(data.getExtras());
        IabResult result;
        Purchase purchase = null;
        // Checked in order: a cancel (by resultCode or response 1), then any other non-OK
        // resultCode, missing data, a store error, and only then the purchase itself; for example
        // RESULT_OK with a RESPONSE_CODE n other than 0 or 1 gives IabResult(n, ...).
        if (resultCode == Activity.RESULT_CANCELED || response == BILLING_RESPONSE_RESULT_USER_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else if (response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else {
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            if (purchaseData == null || signature == null) {
                result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
            } else if (!verifyPurchase(purchaseData, signature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    // The item type is in-app, the type the buy intent was requested for.
                    purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        logDebug("Purchase result: " + result);
        // The listener runs on whatever thread delivered the activity result.
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Consumes purchase off the main thread; the listener runs on the main thread. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // Throws IabAsyncInProgressException on the caller's thread, before any thread starts,
        // when another operation is running.
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    consume(purchase);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
                } catch (IabException e) {
                    result = e.getResult();
                }
                // Cleared before posting, even when the helper was disposed and the result is then
                // dropped.
                flagEndAsync();
                final IabResult r = result;
                postResult(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, r);
                    }
                });
            }
        }).start();
    }

    private void consume(Purchase purchase) throws IabException {
        // Only in-app purchases are consumable; any other type fails with
        // IABHELPER_INVALID_CONSUMPTION without a binder call.
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            throw new IabException(IABHELPER_INVALID_CONSUMPTION,
                    "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        // The token is the purchase JSON's purchaseToken; an absent one arrives as an empty string
        // and fails here with IABHELPER_MISSING_TOKEN.
        if (TextUtils.isEmpty(purchase.getToken())) {
            throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        try {
            // A nonzero store response becomes the result code unchanged.
            int response = service().consumePurchase(3, mContext.getPackageName(), purchase.getToken());
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error consuming sku " + purchase.getSku());
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. " + purchase, e);
        }
    }

    private boolean verifyPurchase(String purchaseData, String signature) {
        // No key configured: every purchase passes.
        if (TextUtils.isEmpty(mSignatureBase64)) return true;
        try {
            // RSA with SHA-1 over the exact UTF-8 bytes of the purchase JSON; the public key is
            // decoded from the base64 X.509 text of the constructor on every call.
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            sig.update(purchaseData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return false;
        }
    }

    /**
     * mService is read once into a local so the null check and the use see the same value even if
     * a disconnect clears the field in between; no service becomes an IabException with response
     * 3.
     */
    private IInAppBillingService service() throws IabException {
        IInAppBillingService service = mService;
        if (service == null) {
            throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service is not connected.");
        }
        return service;
    }

    /**
     * A missing bundle or key gives 0; any Number, such as an Integer or a Long, is narrowed with
     * intValue; a value of another type also gives 0.
     */
    protected static int getResponseCode(Bundle b) {
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        return o instanceof Number ? ((Number) o).intValue() : BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Synchronized with flagEndAsync so two threads cannot both claim the slot; a consumeAsync
     * started during a running inventory refresh throws.
     */
    private synchronized void flagStartAsync(String operation) {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    /**
     * Clears unconditionally; called with no operation running, it only logs null.
     */
    private synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = null;
    }

    private void postResult(Runnable r) {
        // Drops the result once dispose has run; a result posted before that still reaches its
        // listener.
        if (!mDisposed) mHandler.post(r);
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
