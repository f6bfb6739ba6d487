package com.draviza.sdk.pay.dmm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * In-app billing against the DMM store's billing service (IDmmBillingService): the protocol of
 * pay.google.IabHelper, bound to the DMM store, whose setup also hands out the store's signed-in
 * user: the Bundle carries DMM_GAMES_ID and DMM_GAMES_ID_SIGNATURE, or is null when setup failed
 * or no DMM user is signed in.
 */
public class IabHelper extends com.draviza.sdk.pay.google.IabHelper {
    public static final String DMM_BILLING_BIND_ACTION = "com.dmm.games.billing.InAppBillingService.BIND";
    public static final String DMM_BILLING_PACKAGE = "com.dmm.games.store";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(Bundle bundleInfo, IabResult result);
    }

    public IabHelper(Context ctx) {
        super(ctx, null, new Intent(DMM_BILLING_BIND_ACTION).setPackage(DMM_BILLING_PACKAGE));
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        super.startSetup(new com.draviza.sdk.pay.google.IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Bundle user = null;
                if (result.isSuccess()) {
                    try {
                        user = ((IDmmBillingService) mService).getDmmGamesId(3, mContext.getPackageName());
                        int response = getResponseCode(user);
                        if (response != BILLING_RESPONSE_RESULT_OK) {
                            result = new IabResult(response, "Error getting the DMM user.");
                        }
                        if (response != BILLING_RESPONSE_RESULT_OK || user == null || user.getString("DMM_GAMES_ID") == null) {
                            user = null;
                        }
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while getting the DMM user.");
                    }
                }
                listener.onIabSetupFinished(user, result);
            }
        });
    }

    @Override
    protected IInAppBillingService asInterface(IBinder service) {
        return IDmmBillingService.Stub.asInterface(service);
    }
}
