package com.renralia.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.renralia.purchase.helper.HttpPostHandler;
import com.renralia.purchase.helper.HttpPostTask;
import com.renralia.purchase.helper.IabHelper;
import com.renralia.purchase.helper.IabPurchase;
import com.renralia.purchase.helper.IabResult;
import com.renralia.g.doubt.JSONObjectWrapper;
import com.renralia.g.doubt.LogUtil;

/**
 * @~en It opens Google Play dialog and completes a purchase process
 * (from the purchase request until the completion of the process).
 * @~ja Google Play購入待受ダイアログを起動し、購入～処理完了を担うActivityです。
 *
 * <hr>
 * @~en The Activity launches Google Play dialog in Android and completed a purchase
 * process, including the process of sending a purchase request and the completion of the process.
 * @~ja VF-BridgeライブラリでのAndroidにおいて、Google Play従量課金購入ダイアログの起動、
 *      購入処理、サーバー記録処理、開始・完了報告を通して処理を完了させます。
 */
public class VFPurchaseActivity extends Activity
{
    /** @~en [Purchase request code] Define a general-purpose code to be used for a notice to the
     * otherside when ending each process by Activity completion.
     * @~ja  【購入リクエストコード】 Activityを完了させて各処理の終了を知らせる時に使う汎用的なコードを定義する */
    public static final int ACTION_CHARGE_REQUEST = 1;


    /**
     * Each constant's name is used through toString() as a literal key. Renaming a constant
     * changes the key that is read.
     */
    private static enum UnityParam
    {
        put_extra_unity_data
    }

    /**
     * The constant names must match the JSON keys sent from Unity exactly, for example
     * "product_number" and "start_url".
     */
    private static enum JsonKey
    {
        uid,
        uid_key_name,
        product_number,
        return_object_name,
        return_method_name,
        start_url,
        finish_url
    }

    /** @~en [Context] Application context, set in onCreate.
     * @~ja  【Context】 アプリケーションコンテキスト（onCreateで設定） */
    public static Context context;

    /** @~en [Processing waiting screen]Progress dialog.
     * @~ja  【処理待ち画面】 プログレスダイアログ */
    private ProgressDialog _progressDialog = null;
    /** @~en [BillingHelper] Variable of IabHelper for purchase processing.
     * @~ja  【BillingHelper】 購入処理のためのIabHelper */
    private IabHelper _billingHelper = null;
    /** @~en [Uid] UID
     * @~ja  【uid】 uid */
    private String uid;
    /** @~en [uid Key Name] Key name of UID
     * @~ja  【uid Key Name】 Uidのキー名称 */
    private String uidKeyName;
    /** @~en [Product number] Product number
     * @~ja  【Product number】 商品番号 */
    private String productId;
    /** @~en [Purchase data] After purchase, it records data of the item that user purchased.
     *     It should be only one string and will be erased from device at the point consuming  this.
     * @~ja  【購入データ】 購入後、ユーザーが購入したアイテムのデータ。
     *     消費処理したタイミングで端末から削除され戻って来ない。 */
    private String purchaseData = "";
    /** @~en [Queued data signature] It records a key to secure purchase data queued. */
    /** @~ja  【キューデータのサイン】  購入データキューを保証するkeyを記録する */
    private String signatureData = "";
    /** @~en [Purchase ID] ID that shows the latest record of the purchase record number in the server for confirming that data is duplicated. */
    /** @~ja  【purchase_id】  データ重複確認用のサーバー購入記録番号の最新の記録を示すID */
    private String purchaseId = "";
    /** @~en [Start-processing URL] URL of the server for a notice that the purchase process was started, and for getting purchase consent. */
    /** @~ja  【開始処理URL】 開始処理系のサーバーURL。購入処理が開始したことの通知および購入可能かの取得のためにサーバーを使用する */
    private String startApiUrl;
    /** @~en [Completion processing URL] URL of the server to complete incrementing of charge items. */
    /** @~ja  【完了処理URL】 課金アイテム増加が滞りなく完了したことの通知のためにサーバーを使用する。 */
    private String finishApiUrl;
    /** @~en [Return Object] Callback object name */
    /** @~ja  【Return Object】 コールバックにするオブジェクト名称 */
    private String returnObjectName;
    /** @~en [Return method] Callback method name */
    /** @~ja  【Return Method】 コールバックにするメソッド名称 */
    private String returnMethodName;
    /** @~en [Return JSON] purchase result json up to this point (consumption not included) */
    /** @~ja  【Return JSON】 購入結果json（消費までまだ行っていない時点のもの） */
    private String returnJson;
    /** @~en [Response Flag] Response reception flag, checked in onResume before setting up billing.  */
    /** @~ja  【Response Flag】 レスポンス受信済フラグ。onResumeでセットアップ前に確認する */
    private boolean _responseFlag;
    /** @~en [Set up Flag] Initialization completion flag. */
    /** @~ja  【Setup Flag】 初期化完了フラグ */
    private boolean _setUpFlag;

    /**
     * @~en [For life cycle] onCreate - Start processing of Activity.
     * @~ja 【ライフサイクル用】 onCreate - Activity処理のスタート
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // This is stored as the application context rather than the Activity, so the static field
        // does not keep this screen alive after finish().
        VFPurchaseActivity.context = getApplicationContext();
        LogUtil.logMethodStart();
        super.onCreate(savedInstanceState);
        // Both flags start false on every creation, so the first onResume runs setupBilling.
        _setUpFlag = false;
        _responseFlag = false;

        // @~en [Process data to receive data].
        /* 【受信しているデータの処理】 */
        Intent intent = getIntent();
        // @~en [Get JSON character strings to pass from Unity]. 
        /* 【Unityからパスするjson文字列の取得】  */
        String data = intent.getStringExtra(
                UnityParam.put_extra_unity_data.toString());
        // @~en [Generate a JSON object to be able to use json strings of Unity-side in Android side].
        /* 【UnityからきたjsonStringを、利用できるようにAndroidのJSONObjectにする】  */
        JSONObjectWrapper jsonObject = JSONObjectWrapper.create(data);
        // @~en [JSON data can use from here on].
        /*【○○○to○○○で、jsonデータは使用可】 */
        // @~en [The content of JSON data].
        /*【jsonデータの中身】*/
        this.uid = jsonObject.getString(
                JsonKey.uid.toString());
        this.uidKeyName = jsonObject.getString(
                JsonKey.uid_key_name.toString());
        this.productId = jsonObject.getString(
                JsonKey.product_number.toString());
        this.startApiUrl = jsonObject.getString(
                JsonKey.start_url.toString());
        this.finishApiUrl = jsonObject.getString(
                JsonKey.finish_url.toString());
        this.returnObjectName = jsonObject.getString(
                JsonKey.return_object_name.toString());
        this.returnMethodName = jsonObject.getString(
                JsonKey.return_method_name.toString());
        LogUtil.logD("FromUnity : " + jsonObject.toString());
        LogUtil.logMethodEnd();
    }

    /**
     * @~en [For life cycle] onResume - Set up billing if it is not set up yet
     * @~ja 【ライフサイクル用】 onResume - 未セットアップ時の課金ｾｯﾄｱｯﾌﾟ処理
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {
        LogUtil.logMethodStart();
        super.onResume();
        // onResume also runs when the Google Play purchase screen returns. Setup must happen only
        // once per Activity, otherwise a second buy flow would start.
        if( !_setUpFlag && !_responseFlag )
        {
            setupBilling();
        }
        LogUtil.logMethodEnd();
    }

    /**
     * @~en [For life cycle] onDestroy - Ending of the Activity (disposing the billing helper)
     * @~ja  【ライフサイクル用】 onDestroy - Activityの終了（課金ヘルパーの破棄）
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy()
    {
        LogUtil.logMethodStart();
        super.onDestroy();
        tearDownBilling();
        LogUtil.logMethodEnd();
    }

    /**
     * @~en [Billing setup] Setup of BillingHelper - shows a progress dialog while initializing BillingHelper.
     * @~ja 【課金Setup】 BillingHelperのセットアップ - 初期化中はプログレスダイアログを表示する */
    private void setupBilling()
    {
        LogUtil.logMethodStart();
        // The spinner is shown before setup begins and is closed in the setup callback.
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _progressDialog.setMessage("処理中・・・");
        _progressDialog.show();
        _billingHelper = new IabHelper(this);
        _billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            @Override
            public void onIabSetupFinished(IabResult result)
            {
                LogUtil.logMethodStart();
                // This is set before startBuyFlow, so any onResume that follows, such as the one
                // after the purchase screen, skips setup.
                _setUpFlag = true;
                _progressDialog.cancel();
                startBuyFlow();
                LogUtil.logMethodEnd();
            }
        });
        LogUtil.logMethodEnd();
    }

    /**
     * @~en [Ending of billing] Processing when promoting the ending of billing.
     * @~ja 【課金の終了】   課金の終了を促す際の処理 */
    private void tearDownBilling()
    {
        // onDestroy can run before onResume ever reached setupBilling, so the helper may still be
        // null here. Setting it to null afterwards makes a repeated call do nothing.
        if( _billingHelper != null )
        {
            _billingHelper.dispose();
        }
        _billingHelper = null;
    }

    /**
     * @~en [Purchase flow] Postings and purchase processing start.
     * @~ja  【購入フロー】 投稿・購入処理開始  */
    private void startBuyFlow()
    {
        LogUtil.logMethodStart();
        // @~en [If there is unused purchase data].
        /* 【未使用の購入データがもしあったなら】 */
        IabPurchase purchase = _billingHelper.checkPurchasedItem(productId);
        // An unconsumed purchase of this product means an earlier run was paid for but never
        // consumed. It resumes at the finish API with the stored data and skips the start API, so
        // no new purchase_id is requested.
        if( purchase != null )
        {
            // @~en [If an unconsumed items are left]. - Continuation Dialog.
            /* 【未消費のアイテムがもし残っているなら】 継続ダイアログ */
            LogUtil.logD("Purchase",purchase.getPurchaseData());
            // postFinishApi and startConsumeFlow read these fields, so they must be set before the
            // dialog's OK can trigger them.
            purchaseData = purchase.getPurchaseData();
            signatureData = purchase.getSignatureData();
            showContinueDialog();
        }
        else
        {
            // @~en [Start of purchase processing].
            /* 【購入処理の開始】  */
            postStartApi();
        }
        LogUtil.logMethodEnd();
    }

    /**
     * @~en [Start processing] At a time of purchase, ask the server if purchaseable or not.
     * @~ja 【開始処理】 購入時、サーバーに購入可能か否かを問い合わせる */
    private void postStartApi()
    {
        LogUtil.logMethodStart();
        // @~en [Sending POST].
        /* 【POST送信】 */
        HttpPostHandler handler = new HttpPostHandler()
        {
            @Override
            public void onPostSuccess(String response)
            {
                LogUtil.logD("PostStartResuponse : " , response);
                JSONObjectWrapper jsonObj = JSONObjectWrapper.create(response);
                boolean result = jsonObj.getStringToBoolean("result");
                // A false result stops the flow here. Only the error dialog remains, and its OK
                // sends Unity an empty string.
                if(!result)
                {
                    showErrorDialog("エラー", "予期せぬエラーが発生しました。ERROR:202");
                }
                else
                {
                    // The purchase_id returned by the start API is passed into the buy flow along
                    // with the product.
                    purchaseId =  jsonObj.getString("purchase_id");
                    // The request code passed here is the one onActivityResult matches on.
                    // Changing either side alone means the result is ignored.
                    boolean buyResult = _billingHelper.startBuyFlow(VFPurchaseActivity.this, productId, ACTION_CHARGE_REQUEST, purchaseId);
                    if( !buyResult )
                    {
                        showErrorDialog("エラー", "購入処理が失敗しました");
                    }
                }
            }
            @Override
            public void onPostFailed(String response)
            {
                showErrorDialog("エラー", response);
            }
        };

        HttpPostTask task = new HttpPostTask(VFPurchaseActivity.this, startApiUrl, handler, true);
        // The uid is posted under the key name supplied by Unity. For example, if uid_key_name is
        // "user_id", the post carries user_id=<uid>.
        task.addPostParam(uidKeyName, uid);
        task.execute();
        LogUtil.logMethodEnd();
    }

    /**
     * @~en [Treatment of ActForResult-------------] According to the process of BillingHelper, the result will be received here after the purchase.
     * @~ja  【ActForResultの処理-------------】 BillingHelperの処理により、購入後の結果がここで受け取られる */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data)
    {
        LogUtil.logMethodStart();
        // @~en [Receive purchasing result using request code when it calls an Activity by BillingHelper].
        /* 【BillingHelperによるActivityの呼び出しの際に、リクエストコードを用いて購入結果を取得する】 */
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored.
        if( ACTION_CHARGE_REQUEST == requestCode )
        {
            // @~en [Storing response in the field].
            /* 【レスポンスをフィールドに保存】  */
            purchaseData = data != null ? data.getStringExtra("INAPP_PURCHASE_DATA") : null;
            signatureData = data != null ? data.getStringExtra("INAPP_DATA_SIGNATURE") : null;

            // Null and empty values are both treated as a cancellation. Either missing value is
            // enough to stop before the server is contacted.
            if( purchaseData == null ||
                    signatureData == null ||
                    purchaseData.length() == 0 ||
                    signatureData.length() == 0 )
            {
                // @~en [Get error when cancel purchase processing].
                /* 購入処理をキャンセルしての取得エラー */
                showErrorDialog("エラー","購入処理がキャンセルされました");
            }
            else
            {
                // @~en [Completion processing when purchase was successful] Send to server and give feedback about purchase completion.
                /* 【購入成功時の完了処理】 サーバーに送信して購入完了のフィードバックをする */
                postFinishApi();
            }
        }
        LogUtil.logMethodEnd();
    }

    /**
     * @~en [Completion processing] In case of the value of response successfully ends, it will consume
     *      (this time the process will happen to increase) and end it. Processing will occur
     *      at the server side by sending the uid, the purchase data and the signature.
     * @~ja 【完了処理】 正常にレスポンスの値をもって終了した場合、消費(今回は増幅の処理を行う)して終了。
     *     サーバー側へuid、購入データ、サインを送って処理を行う。 */
    private void postFinishApi()
    {
        LogUtil.logMethodStart();
        // @~en [Post transmission]
        /* 【POST送信】  */
        HttpPostHandler handler = new HttpPostHandler()
        {
            @Override
            public void onPostSuccess(String response)
            {
                LogUtil.logD("PostFinishResuponse : " , response);
                // The raw response is stored before parsing. On success this exact text is what
                // Unity receives.
                returnJson = response;
                JSONObjectWrapper jsonObj = JSONObjectWrapper.create(response);
                boolean result = jsonObj.getStringToBoolean("result");
                if(!result)
                {
                    showErrorDialog("エラー", "予期せぬエラーが発生しました。ERROR:203");
                    return;
                }

                // Only a give_status above zero leads to consumption. Zero or a negative value
                // shows error 207 and leaves the purchase unconsumed.
                int giveStatus = jsonObj.getInt("give_status");
                if( giveStatus > 0 )
                {
                    startConsumeFlow();
                }
                else
                {
                    showErrorDialog("エラー", "予期せぬエラーが発生しました。ERROR:207");
                }
            }
            @Override
            public void onPostFailed(String response)
            {
                showErrorDialog("エラー", response);
            }
        };

        HttpPostTask task = new HttpPostTask(VFPurchaseActivity.this, finishApiUrl, handler, true);
        task.addPostParam(uidKeyName, uid);
        // The purchase data and its signature are sent unchanged, under the keys purchase_data and
        // signature_data.
        task.addPostParam("purchase_data", purchaseData);
        task.addPostParam("signature_data", signatureData);
        task.execute();
        LogUtil.logMethodEnd();
    }

    /**
     * @~en [Consumption processing] It ends after finishing consumption processing and returns it to Unity.
     * @~ja 【消費フロー開始】 消費処理を完了してUnityに戻して終了 */
    protected void startConsumeFlow()
    {
        LogUtil.logMethodStart();
        try
        {
            // The purchase is rebuilt from the stored strings, so the same path serves a fresh
            // purchase and one resumed from the continue dialog.
            IabPurchase purchase = new IabPurchase(purchaseData, signatureData);
            // Any exception skips consumption and shows error 205. The purchase is left
            // unconsumed.
            _billingHelper.startConsumeFlow(purchase, mConsumeFinishedListener);
        }
        catch( Exception e )
        {
            //  @~en [In case of an error]. It will not consume and shows an unintended error dialog.
            /* 【エラーの場合】 未消費のまま、予期せぬエラーとしてダイアログを表示する */
            showErrorDialog("エラー", "予期せぬエラーが発生しました。ERROR:205");
        }
        LogUtil.logMethodEnd();
    }

    /** @~en [Consumption completed] Once it completes posting to the server, return it to Unity. @~ja 【消費終了】 サーバーへのポスティングを完了後、Unityに戻して終了  */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
    {
        @Override
        public void onConsumeFinished(IabPurchase purchase, IabResult result)
        {
            LogUtil.logMethodStart();
            // A failure here comes after the finish API has already answered with a positive
            // give_status.
            if( result.isFailure() )
            {
                showErrorDialog("エラー", "予期せぬエラーが発生しました。ERROR:206");
            }
            else
            {
                showSuccessDialog();
            }
            LogUtil.logMethodEnd();
        }
    };

    
    /** @~en [Error dialog] Display error dialog after receiving response. @~ja 【エラーダイアログ】 レスポンス受信後に、エラーダイアログを表示する */
    private void showErrorDialog (String title, String message)
    {
        // @~en 【Create Dialog】.
        /* ダイアログ作成 */
        AlertDialog.Builder alertDialogBuilder;
        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The error path always sends an empty string and the success path sends
                        // returnJson. An empty payload is how the receiving side can tell failure
                        // apart.
                        UnityPlayer.UnitySendMessage(returnObjectName, returnMethodName, "");
                        VFPurchaseActivity.this.finish();
                    }
                });
        // Without a cancel option, OK is the only way out, so every error sends exactly one
        // message to Unity and finishes the Activity.
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * @~en [Display success dialog] [Not error dialog] displaying success dialog upon reception.
     * @~ja 【成功ダイアログ表示】 [エラーダイアログではない] 成功ダイアログを受信時に表示する */
    private void showSuccessDialog ()
    {
        // This is reached only after consumption reports success.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("購入成功");
        alertDialogBuilder.setMessage("購入しました。");
        alertDialogBuilder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        UnityPlayer.UnitySendMessage(returnObjectName, returnMethodName, returnJson);
                        VFPurchaseActivity.this.finish();
                    }
                });
        // As with the error dialog, OK is the only exit, so the result is sent once before
        // finish().
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /** @~en [Confirmation dialog] Go to the information of last purchasing with continuous dialog when previous user left off during process. @~ja 【確認ダイアログ】  前回途中でユーザーが離脱してしまった際に、前回の購入情報までをダイアログと共に続ける */
    private void showContinueDialog ()
    {
        // This dialog is shown only when an unconsumed purchase of this product was found at
        // startup.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("確認");
        alertDialogBuilder.setMessage("前回中断した処理を再開します。");
        alertDialogBuilder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The purchaseData and signatureData recovered from the earlier purchase
                        // are reused here. The start API and a new buy flow are skipped.
                        postFinishApi();
                    }
                });
        // This dialog cannot be dismissed, so the resumed purchase has to go through
        // postFinishApi.
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
