package com.renralia.purchase.helper;

/**
 * HttpPostTaskの結果を受け取るハンドラー. UIスレッドで呼ばれる.
 */
public interface HttpPostHandler {

  /**
   * 200が返った時.
   * @param response レスポンスボディ
   */
  void onPostSuccess(String response);

  /**
   * 通信に失敗した時、または200以外が返った時.
   * @param response エラーダイアログに出すメッセージ
   */
  void onPostFailed(String response);
}
