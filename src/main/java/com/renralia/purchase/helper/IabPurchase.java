/*
 * Holds one Google Play purchase: the raw JSON and signature exactly as given, plus the productId
 * and purchaseToken read from the JSON. The raw strings are public so they can be passed on. The
 * id and token are package-private and used by IabHelper for matching and consuming.
 */
package com.renralia.purchase.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Playの購入データ.
 */
public class IabPurchase {

  private final String purchaseData;
  private final String signatureData;
  private final String productId;
  private final String token;

  /**
   * 購入データのJSONを解析する.
   * @param purchaseData 購入データ(JSON)
   * @param signatureData 購入データのサイン
   * @throws JSONException 購入データがJSONでない時
   */
  public IabPurchase(String purchaseData, String signatureData) throws JSONException {
    // Parsing comes first, so malformed JSON throws before any field is set and no object is made.
    JSONObject json = new JSONObject(purchaseData);
    this.purchaseData = purchaseData;
    this.signatureData = signatureData;
    // optString gives an empty string rather than null when a key is missing.
    this.productId = json.optString("productId");
    this.token = json.optString("purchaseToken");
  }

  public String getPurchaseData() {
    return purchaseData;
  }

  public String getSignatureData() {
    return signatureData;
  }

  String getProductId() {
    return productId;
  }

  String getToken() {
    return token;
  }
}
