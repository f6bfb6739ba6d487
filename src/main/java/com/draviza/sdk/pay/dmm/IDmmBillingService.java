package com.draviza.sdk.pay.dmm;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * The DMM store's billing service interface: the in-app billing calls of IInAppBillingService plus
 * the store's signed-in user. Written by hand as a Binder interface, in-process binder only, like
 * IInAppBillingService.
 */
public interface IDmmBillingService extends IInAppBillingService {
    String DESCRIPTOR = "com.draviza.sdk.pay.dmm.IDmmBillingService";

    /** Answers RESPONSE_CODE and, when a DMM user is signed in, DMM_GAMES_ID and DMM_GAMES_ID_SIGNATURE. */
    Bundle getDmmGamesId(int apiVersion, String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IDmmBillingService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDmmBillingService asInterface(IBinder obj) {
            IInterface iin = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IDmmBillingService ? (IDmmBillingService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
