/*
 * Drives the purchase flow that Unity starts, end to end under Robolectric, against a billing
 * service bound in-process and a local HTTP purchase server, both made fresh for each test. Each
 * test starts a purchase through UnityHost and has the billing side return or withhold a purchase.
 * It then waits for the resulting alert dialog, presses OK and checks the last message the Unity
 * side received. The helpers share Robolectric's dialog and looper state, so every step after a
 * click waits through awaitDialog rather than reading the latest dialog at once.
 */
package com.renralia.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.renralia.g.doubt.UnityHost;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standins.BillingServiceStandIn;
import standins.PurchaseServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

  private Activity player;
  private BillingServiceStandIn billing;
  private PurchaseServerStandIn server;

  @Before
  public void start() throws Exception {
    player = UnityHost.launch();
    billing = BillingServiceStandIn.install(RuntimeEnvironment.getApplication());
    // Port 0 lets the system pick a free port, which url() reads back; the start API takes the uid
    // from the form field user_id.
    server = new PurchaseServerStandIn(0, "user_id");
  }

  @After
  public void stop() {
    server.stop();
  }

  @Test
  public void paidPurchaseIsGivenConsumedAndReported() throws Exception {
    VFPurchaseActivity shop = buy("u1", server.url("start"));
    // The buy intent's payload is the purchase id the start API issued, so the finish API gives
    // the item. own() must come before closeBuyScreen, which only returns a purchase whose product
    // matches the requested sku.
    billing.own(purchase("token-1", billing.buyPayload()), "signature-1");
    billing.closeBuyScreen(shop);

    AlertDialog success = awaitDialog(null);
    assertEquals("購入しました。", shadowOf(success).getMessage());
    assertFalse(billing.owns("token-1"));
    pressOk(success);
    // The expected text has the object.method(message) shape that UnityPlayer logs, with the
    // finish API's JSON as the message.
    assertEquals("Shop.OnPurchase({\"result\":\"1\",\"give_status\":\"1\"})",
        UnityHost.lastUnityMessage());
    assertTrue(shop.isFinishing());
  }

  @Test
  public void unpaidBuyScreenIsCancelled() throws Exception {
    VFPurchaseActivity shop = buy("u1", server.url("start"));
    billing.closeBuyScreen(shop);

    assertErrorSentToUnity("購入処理がキャンセルされました");
  }

  @Test
  public void startApiRefusalIsError202() throws Exception {
    // An empty uid makes the start API answer result 0.
    buy("", server.url("start"));

    assertErrorSentToUnity("ERROR:202");
  }

  @Test
  public void purchaseTheServerDidNotStartIsError207AndStaysUnconsumed() throws Exception {
    VFPurchaseActivity shop = buy("u1", server.url("start"));
    // forged was never issued, so the finish API answers give_status 0.
    billing.own(purchase("token-2", "forged"), "signature-2");
    billing.closeBuyScreen(shop);

    assertErrorSentToUnity("ERROR:207");
    assertTrue(billing.owns("token-2"));
  }

  @Test
  public void unconsumedPurchaseResumesAtTheFinishApi() throws Exception {
    // Owned before the purchase starts, so the app meets it among the owned purchases instead of
    // through a new buy screen.
    billing.own(purchase("token-3", server.issuePurchaseId()), "signature-3");
    buy("u1", server.url("start"));

    AlertDialog confirm = awaitDialog(null);
    assertEquals("前回中断した処理を再開します。", shadowOf(confirm).getMessage());
    pressOk(confirm);
    // Passing confirm skips the resume dialog, which stays the latest until the next one shows.
    pressOk(awaitDialog(confirm));
    // The billing object is new in each test, so null proves getBuyIntent was not called.
    assertNull("no new buy flow", billing.buyPayload());
    assertFalse(billing.owns("token-3"));
    assertEquals("Shop.OnPurchase({\"result\":\"1\",\"give_status\":\"1\"})",
        UnityHost.lastUnityMessage());
  }

  @Test
  public void finishApiErrorIsError203AloneAndStaysUnconsumed() throws Exception {
    // A second server on a free port, whose finish API answers result 0 with give_status 1.
    HttpServer finish = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    finish.createContext("/finish", exchange -> {
      byte[] body = "{\"result\":\"0\",\"give_status\":\"1\"}".getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    finish.start();
    try {
      billing.own(purchase("token-4", server.issuePurchaseId()), "signature-4");
      // Called directly because buy() always passes the main server's finish URL.
      UnityHost.startPurchase(player, "u1", server.url("start"),
          "http://127.0.0.1:" + finish.getAddress().getPort() + "/finish");
      pressOk(awaitDialog(null));

      assertErrorSentToUnity("ERROR:203");
      assertTrue(billing.owns("token-4"));
    } finally {
      finish.stop(0);
    }
  }

  @Test
  public void httpFailureIsAnError() throws Exception {
    // No context is bound to /missing, so the HTTP server answers 404.
    buy("u1", server.url("missing"));

    assertErrorSentToUnity("通信エラーが発生しました。(404)");
  }

  /** Starts the purchase as Unity does and waits until it opens the buy screen or a dialog. */
  private VFPurchaseActivity buy(String uid, String startUrl) throws Exception {
    VFPurchaseActivity shop =
        UnityHost.startPurchase(player, uid, startUrl, server.url("finish"));
    // Returns once the buy screen was requested or a non-progress dialog shows, whichever the flow
    // reaches first.
    UnityHost.await(() -> shadowOf(shop).getLastIntentSenderRequest() != null
        || isShown(ShadowAlertDialog.getLatestAlertDialog()));
    return shop;
  }

  private static String purchase(String token, String developerPayload) throws Exception {
    return new JSONObject().put("productId", "gem_100").put("purchaseToken", token)
        .put("developerPayload", developerPayload).toString();
  }

  private static void assertErrorSentToUnity(String message) throws Exception {
    AlertDialog error = awaitDialog(null);
    assertTrue(shadowOf(error).getMessage().toString(),
        shadowOf(error).getMessage().toString().contains(message));
    pressOk(error);
    // Failures send an empty message to Shop.OnPurchase.
    assertEquals("Shop.OnPurchase()", UnityHost.lastUnityMessage());
  }

  /** Waits for a shown dialog other than a progress dialog and the one given. */
  private static AlertDialog awaitDialog(Dialog previous) throws Exception {
    // ProgressDialog extends AlertDialog, so isShown filters it out while requests are in flight.
    UnityHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
        && isShown(ShadowAlertDialog.getLatestAlertDialog()));
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  private static boolean isShown(AlertDialog dialog) {
    return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
  }

  private static void pressOk(AlertDialog dialog) {
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Runs the work the click posted, such as the next dialog or the Unity message.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
