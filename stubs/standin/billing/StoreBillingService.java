/*
 * Stand-in for the stores' in-app billing services (the Play Store's IInAppBillingService and the
 * DMM store's IDmmBillingService; not rebuilt): one in-process binder serving both, which a run
 * or test registers as the device's store service. It knows the products it is given (addProduct),
 * owns nothing, and its purchase screen (PurchaseScreen) ends without payment: RESULT_CANCELED
 * with RESPONSE_CODE 1, which the helpers report as -1005 (user cancelled). The DMM store's
 * signed-in user is the one a run or test sets with setDmmUser; none is signed in until then.
 * The stand-in holds no store key, so the signatures it hands out are empty.
 *
 * Registering it (Robolectric, in the test or start code; this file must not import Robolectric):
 *   StoreBillingService store = new StoreBillingService(app);
 *   ShadowPackageManager pm = shadowOf(app.getPackageManager());
 *   for each store (IabHelper.BILLING_PACKAGE / BILLING_BIND_ACTION of pay.google, and
 *   DMM_BILLING_PACKAGE / DMM_BILLING_BIND_ACTION of pay.dmm):
 *     ComponentName cn = new ComponentName(pkg, StoreBillingService.class.getName());
 *     pm.addServiceIfNotPresent(cn);
 *     pm.addIntentFilterForService(cn, new IntentFilter(action));
 *   shadowOf(app).setComponentNameAndServiceForBindService(cn, store);
 * Without it the store's intent resolves to nothing and setup fails with response 3.
 *
 * The purchase screen: launchPurchaseFlow starts the buy intent; Robolectric records it
 * (shadowOf(payActivity).getLastIntentSenderRequest()) and the screen's intent is the next started
 * activity. A run shows it (Robolectric.buildActivity(PurchaseScreen.class, intent).setup()) and
 * hands its result back: shadowOf(payActivity).callOnActivityResult(requestCode,
 * shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent()).
 * Paying is test code only: the test puts the purchase data JSON (orderId, packageName, productId,
 * purchaseTime, purchaseState, developerPayload = the buy intent's developerPayload extra,
 * purchaseToken) into owned (from a subclass or package standin.billing) and hands back RESULT_OK
 * with RESPONSE_CODE 0, INAPP_PURCHASE_DATA = that JSON and INAPP_DATA_SIGNATURE = "".
 */
package standin.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IInterface;

import com.android.vending.billing.IInAppBillingService;
import com.draviza.sdk.pay.dmm.IDmmBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class StoreBillingService extends IDmmBillingService.Stub {
    private final Context mContext;
    private final Map<String, String> mProducts = new LinkedHashMap<>();
    /** Owned purchases: purchase token to purchase data JSON. */
    protected final Map<String, String> owned = new LinkedHashMap<>();
    private String mDmmGamesId;
    private String mDmmGamesIdSignature;

    public StoreBillingService(Context context) {
        mContext = context.getApplicationContext();
    }

    /** A product ("inapp") the store sells. */
    public synchronized void addProduct(String sku, String title, String currencyCode, long priceAmountMicros) {
        try {
            mProducts.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
                    .put("price", String.format(Locale.US, "%s %.2f", currencyCode, priceAmountMicros / 1e6))
                    .put("title", title).put("description", title)
                    .put("priceCurrencyCode", currencyCode).put("priceAmountMicros", priceAmountMicros).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The DMM user signed in to the DMM store (the store's ids for it). */
    public synchronized void setDmmUser(String dmmGamesId, String dmmGamesIdSignature) {
        mDmmGamesId = dmmGamesId;
        mDmmGamesIdSignature = dmmGamesIdSignature;
    }

    /** One binder for both stores: it also answers as the Play Store's service. */
    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return IInAppBillingService.DESCRIPTOR.equals(descriptor) ? this : super.queryLocalInterface(descriptor);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        for (int i = 0; skus != null && i < skus.size() && "inapp".equals(type); i++) {
            if (mProducts.containsKey(skus.get(i))) details.add(mProducts.get(skus.get(i)));
        }
        Bundle b = response(0);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        if (!"inapp".equals(type) || !mProducts.containsKey(sku)) return response(4);
        for (String json : owned.values()) {
            if (sku.equals(skuOf(json))) return response(7);
        }
        Intent screen = new Intent(mContext, PurchaseScreen.class).putExtra("packageName", packageName)
                .putExtra("productId", sku).putExtra("type", type).putExtra("developerPayload", developerPayload);
        Bundle b = response(0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return b;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String json : "inapp".equals(type) ? owned.values() : new ArrayList<String>()) {
            items.add(skuOf(json));
            data.add(json);
            signatures.add("");
        }
        Bundle b = response(0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }

    @Override
    public synchronized Bundle getDmmGamesId(int apiVersion, String packageName) {
        Bundle b = response(0);
        if (mDmmGamesId != null) {
            b.putString("DMM_GAMES_ID", mDmmGamesId);
            b.putString("DMM_GAMES_ID_SIGNATURE", mDmmGamesIdSignature);
        }
        return b;
    }

    private static String skuOf(String purchaseJson) {
        try {
            return new JSONObject(purchaseJson).optString("productId");
        } catch (JSONException e) {
            return null;
        }
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }

    /** The store's purchase screen: it takes no payment and ends as cancelled by the user. */
    public static class PurchaseScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
            finish();
        }
    }
}
