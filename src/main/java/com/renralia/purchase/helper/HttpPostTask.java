/*
 * Sends form-encoded key/value pairs by POST on a background thread and hands the outcome to an
 * HttpPostHandler on the UI thread. Callers add parameters with addPostParam before execute.
 * onPreExecute can show a progress dialog. doInBackground leaves only two fields behind: the
 * status code, and the UTF-8 body when the status is 200. onPostExecute closes the dialog and uses
 * the status to choose the success call or one of two failure messages. Status 0 stands for any
 * thrown exception, which separates a network failure from a server error code.
 */
package com.renralia.purchase.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * パラメータをフォーム形式でPOSTし、結果をHttpPostHandlerに返すタスク.
 */
public class HttpPostTask extends AsyncTask<Void, Void, Void> {

  private final Context context;
  private final String url;
  private final HttpPostHandler handler;
  private final boolean showProgress;
  /**
   * Used only to collect and percent-encode the pairs; its encoded query becomes the request body,
   * e.g. ("a","1") then ("b","2") gives "a=1&b=2".
   */
  private final Uri.Builder params = new Uri.Builder();
  private ProgressDialog progressDialog;
  /**
   * 0 after an exception, otherwise the HTTP code; written in doInBackground and read in
   * onPostExecute.
   */
  private int status;
  /**
   * Set only when status is 200, so it stays null on every failure path.
   */
  private String body;

  /**
   * @param context ダイアログを出すContext
   * @param url POST先
   * @param handler 結果を受け取るハンドラー
   * @param showProgress 通信中にプログレスダイアログを出すか
   */
  public HttpPostTask(Context context, String url, HttpPostHandler handler, boolean showProgress) {
    this.context = context;
    this.url = url;
    this.handler = handler;
    this.showProgress = showProgress;
  }

  /**
   * Must be called before execute, because params is read in doInBackground; the same key added
   * twice is sent twice.
   */
  public void addPostParam(String key, String value) {
    params.appendQueryParameter(key, value);
  }

  @Override
  protected void onPreExecute() {
    if (showProgress) {
      // Indeterminate and not cancelable, so the user cannot dismiss it while the request runs.
      progressDialog = ProgressDialog.show(context, null, "通信中・・・", true, false);
    }
  }

  @Override
  protected Void doInBackground(Void... unused) {
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setRequestMethod("POST");
      // Needed so getOutputStream can send a request body.
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      try (OutputStream out = connection.getOutputStream()) {
        // With no parameters added, getEncodedQuery gives null, this line throws, and the catch
        // turns it into status 0.
        out.write(params.build().getEncodedQuery().getBytes("UTF-8"));
      }
      status = connection.getResponseCode();
      // Only 200 reads a body; any other code, including other 2xx codes, goes to onPostFailed
      // with the code in the message.
      if (status == HttpURLConnection.HTTP_OK) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
          byte[] chunk = new byte[4096];
          // read returns -1 at end of stream, which ends the loop; each pass copies up to 4096
          // bytes.
          for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
          }
        }
        body = buffer.toString("UTF-8");
      }
      connection.disconnect();
    } catch (Exception e) {
      // Resets any code already read, so an exception while reading a 200 body still reports the
      // connection-failure message.
      status = 0;
    }
    return null;
  }

  @Override
  protected void onPostExecute(Void unused) {
    // Null when showProgress was false.
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    if (status == HttpURLConnection.HTTP_OK) {
      handler.onPostSuccess(body);
    } else if (status == 0) {
      handler.onPostFailed("通信に失敗しました。通信環境をご確認ください。");
    } else {
      // E.g. a 500 response shows "通信エラーが発生しました。(500)".
      handler.onPostFailed("通信エラーが発生しました。(" + status + ")");
    }
  }
}
