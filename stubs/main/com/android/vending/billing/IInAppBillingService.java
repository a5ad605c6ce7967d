package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

/**
 * Stand-in for the store's in-app billing service interface, with the calls the billing client
 * stand-in makes. The store's service hands it over as its binder; answers are bundles keyed as
 * the store's protocol keys them (RESPONSE_CODE, DETAILS_LIST, BUY_INTENT, INAPP_PURCHASE_ITEM_LIST).
 */
public interface IInAppBillingService {
    /** 0 when the store supports this api version for the item type. */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** The details (json) of the products named in the bundle's ITEM_ID_LIST. */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus,
            String newSku, String type, String developerPayload) throws RemoteException;

    Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
            String developerPayload, Bundle extraParams) throws RemoteException;

    /** The products of a type the user owns. */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;
}
