/*
 * Pairs a Google Play billing response code with a label for the step that produced it. Every code
 * other than 0 counts as a failure, and toString formats both values for the log.
 */
package com.renralia.purchase.helper;

/**
 * 課金処理の結果（レスポンスコードとメッセージ）.
 */
public class IabResult {

  /** Google Playのレスポンスコード. 0が成功. */
  private final int response;
  /** メッセージ. */
  private final String message;

  public IabResult(int response, String message) {
    this.response = response;
    this.message = message;
  }

  public boolean isFailure() {
    return response != IabHelper.BILLING_RESPONSE_RESULT_OK;
  }

  @Override
  public String toString() {
    return "IabResult: " + message + " (response: " + response + ")";
  }
}
