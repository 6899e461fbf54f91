/*
 * Wraps the Google Play In-app Billing version 3 service for one-time "inapp" products. startSetup
 * must come first. It binds the Play Store's billing service, and once the service connects it
 * checks that billing is supported and reports through the listener. The other calls use the bound
 * service field and turn any exception into null, false or an error result. The usual order is
 * startSetup, then checkPurchasedItem to find an unconsumed purchase, then startBuyFlow,
 * startConsumeFlow, and finally dispose to unbind. Response codes are wrapped by result, which
 * also logs failures.
 */
package com.renralia.purchase.helper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.renralia.g.doubt.LogUtil;

import java.util.ArrayList;

/**
 * Google Play In-app Billing（バージョン3）のヘルパー.
 */
public class IabHelper {

  /** 成功. */
  public static final int BILLING_RESPONSE_RESULT_OK = 0;
  /** 課金が利用できない. */
  public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
  /** エラー. */
  public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

  private static final int API_VERSION = 3;
  private static final String ITEM_TYPE_INAPP = "inapp";

  /** 初期化完了のリスナー. */
  public interface OnIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
  }

  /** 消費完了のリスナー. */
  public interface OnConsumeFinishedListener {
    void onConsumeFinished(IabPurchase purchase, IabResult result);
  }

  private final Context context;
  /**
   * Set when the connection arrives and cleared on disconnect or dispose; null before setup has
   * connected.
   */
  private IInAppBillingService service;
  private ServiceConnection serviceConnection;

  public IabHelper(Context context) {
    // The application context is kept, so the binding is not tied to the caller's activity.
    this.context = context.getApplicationContext();
  }

  /**
   * Google Playの課金サービスに接続する. 結果はlistenerに返す.
   * @param listener 初期化完了のリスナー
   */
  public void startSetup(final OnIabSetupFinishedListener listener) {
    // The callback arrives later on the main thread, so the listener is normally called from
    // there, not from within startSetup.
    serviceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
        service = IInAppBillingService.Stub.asInterface(binder);
        // Starts as BILLING_UNAVAILABLE, so a null service from asInterface reports that code.
        int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        try {
          if (service != null) {
            response = service.isBillingSupported(API_VERSION, context.getPackageName(),
                ITEM_TYPE_INAPP);
          }
        } catch (Exception e) {
          response = BILLING_RESPONSE_RESULT_ERROR;
        }
        listener.onIabSetupFinished(result(response, "setup"));
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        service = null;
      }
    };
    Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    intent.setPackage("com.android.vending");
    // If bindService returns false, the connection is dropped so dispose will not unbind it, and
    // the listener hears BILLING_UNAVAILABLE at once.
    if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
      serviceConnection = null;
      listener.onIabSetupFinished(result(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "setup"));
    }
  }

  /**
   * 未消費の購入データを取得する.
   * @param productId 商品番号
   * @return その商品の未消費の購入データ. なければnull
   */
  public IabPurchase checkPurchasedItem(String productId) {
    try {
      // The null continuation token asks for the first page of owned items only.
      Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP,
          null);
      if (owned.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK) {
        return null;
      }
      ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
      ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
      // The two lists are paired by index: signature i belongs to purchase data i.
      for (int i = 0; i < data.size(); i++) {
        // A JSONException from bad purchase data is caught below and ends the search with null.
        IabPurchase purchase = new IabPurchase(data.get(i), signatures.get(i));
        if (purchase.getProductId().equals(productId)) {
          return purchase;
        }
      }
    } catch (Exception e) {
      // Any exception, including a null service when setup has not connected, is logged and gives
      // null.
      LogUtil.logW("checkPurchasedItem: " + e);
    }
    return null;
  }

  /**
   * Google Playの購入画面を開く. 結果はactivityのonActivityResultに返る.
   * @return 購入画面を開けなかった時はfalse
   */
  public boolean startBuyFlow(Activity activity, String productId, int requestCode,
      String developerPayload) {
    try {
      Bundle buyIntent = service.getBuyIntent(API_VERSION, context.getPackageName(), productId,
          ITEM_TYPE_INAPP, developerPayload);
      int response = buyIntent.getInt("RESPONSE_CODE");
      if (response != BILLING_RESPONSE_RESULT_OK) {
        // Called only for its log line; the caller gets just false, not the response code.
        result(response, "getBuyIntent");
        return false;
      }
      PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
      // The fill-in intent is empty and all flags are 0; the outcome comes back to the activity's
      // onActivityResult with this requestCode.
      activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
          new Intent(), 0, 0, 0);
      return true;
    } catch (Exception e) {
      LogUtil.logW("startBuyFlow: " + e);
      return false;
    }
  }

  /**
   * 購入データを消費する. 結果はlistenerに返す.
   */
  public void startConsumeFlow(IabPurchase purchase, OnConsumeFinishedListener listener) {
    int response;
    try {
      response = service.consumePurchase(API_VERSION, context.getPackageName(),
          purchase.getToken());
    } catch (Exception e) {
      // A thrown call maps to ERROR (6), so the listener is called in both cases.
      response = BILLING_RESPONSE_RESULT_ERROR;
    }
    listener.onConsumeFinished(purchase, result(response, "consume"));
  }

  /** 課金サービスとの接続を切る. */
  public void dispose() {
    if (serviceConnection != null) {
      // Unbinds only after a bind that succeeded; the fields are cleared afterwards, so a second
      // dispose does nothing.
      context.unbindService(serviceConnection);
    }
    serviceConnection = null;
    service = null;
  }

  /** 結果を作り、失敗ならログに出す. */
  private static IabResult result(int response, String message) {
    IabResult result = new IabResult(response, message);
    // E.g. response 3 during setup logs "IabResult: setup (response: 3)".
    if (result.isFailure()) {
      LogUtil.logW(result.toString());
    }
    return result;
  }
}
