/*
 * Stand-in for Google Play's In-app Billing version 3 interface (its AIDL is not served): the
 * methods IabHelper calls, and Stub.asInterface for a billing service bound in this process.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

  int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

  Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
      String developerPayload) throws RemoteException;

  Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
      throws RemoteException;

  int consumePurchase(int apiVersion, String packageName, String purchaseToken)
      throws RemoteException;

  /** Base of a billing service's binder. */
  abstract class Stub extends Binder implements IInAppBillingService {

    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /** The billing service behind the binder, or null when there is none. */
    public static IInAppBillingService asInterface(IBinder binder) {
      IInterface service = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
      // Unlike the AIDL-generated asInterface, which wraps a remote binder in a Proxy, this gives
      // null for any binder not in this process.
      return service instanceof IInAppBillingService ? (IInAppBillingService) service : null;
    }

    @Override
    public IBinder asBinder() {
      return this;
    }
  }
}
