/*
 * Stand-in for Google Play's billing service (not served). It answers unpaid: it owns nothing,
 * and its buy screen ends without a purchase. Only a test's own call to own() gives it a
 * purchase, which its buy screen then returns and which it lets be consumed once.
 */
package standins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

public class BillingServiceStandIn extends IInAppBillingService.Stub {

  private static final int OK = 0;
  private static final int USER_CANCELED = 1;
  private static final int ITEM_NOT_OWNED = 8;

  private final Application application;
  /** Owned purchases by token: product, purchase data and signature. */
  private final Map<String, String[]> owned = new LinkedHashMap<>();
  private String buyProductId;
  private String buyPayload;

  private BillingServiceStandIn(Application application) {
    this.application = application;
  }

  /** Makes the stand-in the service that binding to Google Play's billing reaches. */
  public static BillingServiceStandIn install(Application application) {
    BillingServiceStandIn service = new BillingServiceStandIn(application);
    Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
        .setPackage("com.android.vending");
    shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
        new ComponentName("com.android.vending", "InAppBillingService"), service);
    return service;
  }

  /** A test's own call: the service owns this purchase until it is consumed. */
  public void own(String purchaseData, String signature) throws JSONException {
    JSONObject json = new JSONObject(purchaseData);
    owned.put(json.getString("purchaseToken"),
        new String[] {json.getString("productId"), purchaseData, signature});
  }

  public boolean owns(String purchaseToken) {
    return owned.containsKey(purchaseToken);
  }

  /** Developer payload of the last buy intent. */
  public String buyPayload() {
    return buyPayload;
  }

  /**
   * Ends the buy screen that activity opened: with the owned purchase of its product when a
   * test gave one, else cancelled without a purchase.
   */
  public void closeBuyScreen(Activity activity) {
    ShadowActivity screen = shadowOf(activity);
    Intent result = new Intent().putExtra("RESPONSE_CODE", USER_CANCELED);
    int resultCode = Activity.RESULT_CANCELED;
    for (String[] purchase : owned.values()) {
      if (purchase[0].equals(buyProductId)) {
        result.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", purchase[1])
            .putExtra("INAPP_DATA_SIGNATURE", purchase[2]);
        resultCode = Activity.RESULT_OK;
      }
    }
    screen.callOnActivityResult(screen.getLastIntentSenderRequest().requestCode, resultCode,
        result);
  }

  @Override
  public int isBillingSupported(int apiVersion, String packageName, String type) {
    // Only version 3 with inapp counts as supported here, while Play also supports later versions
    // and subs.
    return apiVersion == 3 && "inapp".equals(type) ? OK : 3;
  }

  @Override
  public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
      String developerPayload) {
    // Play answers ITEM_ALREADY_OWNED for a product that is still owned; this stub always answers
    // OK and ignores type and package.
    buyProductId = sku;
    buyPayload = developerPayload;
    Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
    Bundle answer = new Bundle();
    answer.putInt("RESPONSE_CODE", OK);
    answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(application, 0, screen, 0));
    return answer;
  }

  @Override
  public Bundle getPurchases(int apiVersion, String packageName, String type,
      String continuationToken) {
    // Returns all owned purchases whatever the type, in one page; Play filters by type and pages
    // with a continuation token.
    ArrayList<String> items = new ArrayList<>();
    ArrayList<String> data = new ArrayList<>();
    ArrayList<String> signatures = new ArrayList<>();
    for (String[] purchase : owned.values()) {
      items.add(purchase[0]);
      data.add(purchase[1]);
      signatures.add(purchase[2]);
    }
    Bundle answer = new Bundle();
    answer.putInt("RESPONSE_CODE", OK);
    answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
    answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
    answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
    return answer;
  }

  @Override
  public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
    return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
  }
}
