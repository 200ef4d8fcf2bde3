package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.amazon.device.messaging.ADM;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.kamcord.android.Kamcord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.cyberagent.camp.tracking.CampCvTracking;
import jp.co.cysaria.abarbarossa.R;
import jp.cysaria.libs.AppLibrary;
import jp.cysaria.libs.BaseActivity;
import jp.cysaria.libs.MainApplication;
import jp.cysaria.libs.amazon.AppPurchasingObserver;
import jp.cysaria.libs.amazon.AppPurchasingObserverListener;
import jp.cysaria.libs.amazon.ServerHandler;
import jp.cysaria.libs.util.IabHelper;
import jp.cysaria.libs.util.IabResult;
import jp.cysaria.libs.util.Inventory;
import jp.cysaria.libs.util.Logs;
import jp.cysaria.libs.util.MySKU;
import jp.cysaria.libs.util.Purchase;
import jp.cysaria.libs.util.ServerUtilities;

import net.metaps.sdk.Factory;
import net.metaps.sdk.JSController;

import org.cocos2dx.cpp.graphics.RectF;
import org.cocos2dx.cpp.util.MySharedPreferences;
import org.cocos2dx.cpp.util.Utilities;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.Cocos2dxWebView;
import org.cocos2dx.lib.Cocos2dxWebViewHelper;

/** 起動Activity。 */
public class AppActivity extends BaseActivity implements AppPurchasingObserverListener {
	/** Kindle用購入データ保存 */
	private AppPurchasingObserver.PurchaseDataStorage purchaseDataStorage;

	/**
	 * Static handle to the activity, set in onCreate and read through getInstance(); it stays null
	 * until the first onCreate runs.
	 */
	private static AppActivity m_instance = null;

	public static FrameLayout _FrameSurfaceView;

	/**
	 * Request code passed to launchPurchaseFlow; onActivityResult forwards every result to
	 * mHelper.handleActivityResult, which decides whether the result belongs to billing.
	 */
	static final int RC_REQUEST = 10001;

	/**
	 * Wraps cocos2dxWebView; both are built in init().
	 */
	private Cocos2dxWebViewHelper mWebViewHelper = null;

	private Cocos2dxWebView cocos2dxWebView;

	/**
	 * Billing helper, created in onCreate and disposed and nulled in onDestroy. That is why most
	 * callers check it for null and for getSetupDone() first.
	 */
	private IabHelper mHelper;

	/**
	 * Receiver for push messages, created and registered by setReceiver on the isKindle() path
	 * only.
	 */
	private BroadcastReceiver msgReceiver;

	// 新規登録キー
	private static final String PRE_INSTALL = "PRE_INSTALL";

	//metaps関連
	private static String metaID = "YOUR_METAPS_USER_ID";
	/**
	 * Passed to JSController.start in initMetaps on every onResume.
	 */
	private static String metaAppID = "YOUR_METAPS_APP_ID";
	private static String metaKey = "YOUR_METAPS_APP_KEY";

	/** 拡張外部ライブラリ検証用処理 */
	private Context mcontext = null;

	/**
	 * Points to this activity, like mcontext. JsObject uses it for the purchase flow, toasts and
	 * PackageManager lookups.
	 */
	private Activity mactivity = null;

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the activity, the main
	 * thread. Runnables JsObject posts here therefore run on the UI thread, not on the thread the
	 * WebView uses for bridge calls.
	 */
	final Handler jsHandler = new Handler();

	/**
	 * Same role as jsHandler, but used by the activity-level banner and offer methods.
	 */
	private Handler mHandler = new Handler();

	static {
		// Loaded once, when the class is initialised, so they are in place before onCreate calls
		// the native Kamcord getters.
		System.loadLibrary("compiler_rt_shared");
		System.loadLibrary("c++_shared");
	}

	/**
	 * インスタンスを取得する
	 */
	public static AppActivity getInstance() {
		// Returns null before the first onCreate, and afterwards the most recently created
		// activity.
		return m_instance;
	}

	public Cocos2dxWebView getCocos2dxWebView() {
		return cocos2dxWebView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kindleでは行わない処理群
		if (!Utilities.isKindle()) {
			// CV計測
			CampCvTracking.launchBrowserForSendAction(this);
			// Kamcord
			String isEnable = getKamcordValidFlag();
			String key = getKamcordKey();
			String secret = getKamcordSecret();
			String name = getKamcordGameName();
			// Kamcord is set up only when the native flag is exactly "1". Any other value,
			// including null, skips both calls without an exception, because the literal is on the
			// left of equals.
			if ("1".equals(isEnable)) {
				Kamcord.initKeyAndSecret(key, secret, name);
				Kamcord.initActivity(this);
			}
		}

		// iab-library初期化
		mHelper = new IabHelper(this);

		// mactivity, mcontext and m_instance are all assigned before iabInitialize, so billing
		// callbacks and AppLibrary can already reach them.
		mactivity = this;

		// 拡張外部ライブラリ用
		mcontext = this;

		m_instance = this;

		// インスタンスの生成
		Cocos2dxWebViewHelper.getInstance();

		// ヘルパーにcontext情報を付加
		AppLibrary.getInstance();
		// Hands the activity to the AppLibrary singleton, which was first obtained on the line
		// above.
		AppLibrary.getInstance().setContext(mcontext);

		// iab初期化
		iabInitialize();

		// Runs before the first-launch check below, which calls Utilities.isKindle() again.
		Utilities.initialize(this);

		// 初回起動時のCV計測
		if (!this.isInstall()) {
			// PRE_INSTALL is written only in the non-isKindle branch. On the other path the flag
			// stays false, so this block is entered on every launch but does nothing.
			if (!Utilities.isKindle()) {
				CampCvTracking.launchBrowserForSendAction(this);
				this.saveInstall();
			}
		}

		// Kindle
		if (Utilities.isKindle()) {
			// ADMに接続
			this.registerADM();
			// Registers the push receiver after ADM registration. Then setupIAPOnCreate creates
			// purchaseDataStorage, which JsObject.purchaseProduct needs on this path.
			this.setReceiver();
			// 購入するための処理群
			this.setupIAPOnCreate();
		}
		// プッシュ通知
		if(Utilities.isPush()) {
			// GCM registration is attempted only when Utilities.isPush() is true, independently of
			// the isKindle() branch.
			executeGcm();
		}

	}

	@Override
	public void init() {
		// Builds the view hierarchy: a full-screen FrameLayout holding the WebView and the GL
		// surface, which has an attached edit text for text input.
		super.init();

		// FrameLayout
		ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mFrameLayout = new FrameLayout(this);
		mFrameLayout.setLayoutParams(framelayout_params);

		// Cocos2dxEditText
		ViewGroup.LayoutParams edittext_layout_params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Cocos2dxEditText edittext = new Cocos2dxEditText(this);
		edittext.setLayoutParams(edittext_layout_params);

		// surfaceview生成
		mGLSurfaceView = onCreateView();
		// On an emulator, asks for an RGBA8888 config with a 16-bit depth buffer and no stencil
		// buffer.
		if (isAndroidEmulator()) {
			mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		}

		mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
		mGLSurfaceView.setCocos2dxEditText(edittext);

		cocos2dxWebView = new Cocos2dxWebView(this, -1);

		// Exposes a new JsObject to page scripts under the name "android", so the page calls its
		// methods as android.xxx().
		cocos2dxWebView.addJavascriptInterface(new JsObject(), "android");

		mWebViewHelper = new Cocos2dxWebViewHelper(cocos2dxWebView);

		// ...add to FrameLayout
		mFrameLayout.addView(cocos2dxWebView);
		// A FrameLayout draws later children on top, so the GL surface sits above the WebView.
		// Which touches reach the WebView is governed by setWebViewTouchEvent and the rects added
		// through addRect.
		mFrameLayout.addView(mGLSurfaceView);

		// Set framelayout as the content view
		setContentView(mFrameLayout);
	}

	/**
	 * 矩形を追加する
	 *
	 * @param x
	 *            X
	 * @param y
	 *            Y
	 * @param width
	 *            幅
	 * @param height
	 *            高さ
	 */
	public String addRect(String x, String y, String width, String height) {
		// The four strings go unchanged to RectF and the rect is added to the GL surface. The
		// method always returns "", which callers receive as a string result.
		Logs.show("addRect ### x:" + x + ", y:" + y + ", width:" + width + ", height:"
				+ height);

		RectF rect = new RectF(x, y, width, height);
		mGLSurfaceView.addRect(rect);

		return "";
	}

	/**
	 * すべての矩形を削除する
	 */
	public String removeAllRect() {
		// Clears every rect added through addRect and always returns "".
		Logs.show();

		mGLSurfaceView.removeAllRect();

		return "";
	}

	/**
	 * WebViewへのタッチイベント の ON/OFFを制御する
	 *
	 * @param value
	 *            1:OFF, 0:ON
	 */
	public String setWebViewTouchEvent(String value) {
		Logs.show("value:" + value);

		// The value is inverted: "0" passes true, enabling WebView touches. Any other string,
		// including "1" or null, passes false.
		mGLSurfaceView.setWebViewTouchEvent("0".equals(value));

		return "";
	}

	/**
	 * WebViewへのタッチイベントの状態を取得する
	 */
	public String getWebViewTouchEvent() {
		boolean flg = mGLSurfaceView.getWebViewTouchEvent();
		// Mirrors the mapping in setWebViewTouchEvent: enabled becomes "0" and disabled becomes
		// "1".
		return flg ? "0" : "1";
	}

	/**
	 * カムコーダーが録画可能か チェックする(準備ができた状態か)
	 *
	 * @return "1"：準備完了, "0"：準備未完了
	 */
	public String getIsKamcordEnabled() {
		// Kamcord state is returned as "1" or "0" strings, like the other bridge getters.
		boolean ret = Kamcord.isEnabled();
		return ret ? "1" : "0";
	}

	/**
	 * カムコーダーが録画中かチェックする
	 *
	 * @return "1"：録画中, "0"：録画中ではない
	 */
	public String getIsKamcordRecording() {
		boolean ret = Kamcord.isRecording();
		return ret ? "1" : "0";
	}

	/**
	 * カムコーダーの録画状態がpauseか
	 *
	 * @return "1"：pause状態, "0"：pause状態ではない
	 */
	public String getIskamcordPaused() {
		boolean ret = Kamcord.isPaused();
		return ret ? "1" : "0";
	}

	/**
	 * カムコーダーを起動する
	 *
	 * @return "1"
	 */
	public String kamcordShowView() {
		// Returns "1" at once, before the view is shown. A new thread waits 1000 ms and then calls
		// Kamcord.showView(); any exception there is only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					Kamcord.showView();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

		return "1";
	}

	/**
	 * カムコーダー:録画開始
	 *
	 * @return "1"
	 */
	public String kamcordStartRecording() {
		// Recording starts on a new thread, so the "1" returned here does not reflect whether
		// startRecording succeeded.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Kamcord.startRecording();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

		return "1";
	}

	/**
	 * カムコーダー:録画停止
	 *
	 * @return "1"
	 */
	public String kamcordStopRecording() {
		// Same pattern as kamcordStartRecording: fire on a background thread and always return
		// "1".
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Kamcord.stopRecording();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

		return "1";
	}

	/**
	 * カムコーダー:再開
	 *
	 * @return "1"
	 */
	public String kamcordResumeRecording() {
		// Same pattern: the resume call runs on its own thread and the result is not reported.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Kamcord.resumeRecording();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

		return "1";
	}

	/**
	 * カムコーダー:一時停止
	 *
	 * @return "1"
	 */
	public String kamcordPauseRecording() {
		// Same pattern: the pause call runs on its own thread and the result is not reported.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Kamcord.pauseRecording();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

		return "1";
	}

	/**
	 * Kamcord用秘密鍵Getter
	 *
	 * @return kamcord用秘密鍵
	 */
	private native static String getKamcordSecret();

	/**
	 * Kamcordアプリキー取得
	 *
	 * @return Kamcordアプリキー
	 */
	private native static String getKamcordKey();

	/**
	 * Kamcord ゲーム名取得
	 *
	 * @return Kamcordゲーム名
	 */
	private native static String getKamcordGameName();

	/**
	 * カムコーダー:Enable設定取得
	 *
	 * @return 有効・無効(0:無効, 1:有効)
	 */
	private native static String getKamcordValidFlag();

	/**
	 * Androidメモリに記録する.
	 */
	private boolean saveInstall() {
		// Writes PRE_INSTALL = true to the default shared preferences. commit() writes
		// synchronously and its success flag is returned.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(PRE_INSTALL, true);
		return editor.commit();
	}

	/**
	 * Androidメモリから記録値を取得する
	 *
	 * @return PRE_INSTALLの値
	 */
	private boolean isInstall() {
		// Reads false until saveInstall has succeeded at least once.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return (settings.getBoolean(PRE_INSTALL, false));
	}

	/**
	 * Starts billing setup. Only on success does it query inventory, which leads into consuming
	 * leftover purchases. A failed setup is dropped here, and later callers skip work because
	 * getSetupDone() is false.
	 */
	private void iabInitialize() {
		// IABの初期化
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
	}

	/** 未消費のアイテムリストを取得する */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// A failed query changes nothing. On success, serverConnect is set to true only when
		// nothing is left to consume. With pending purchases it goes back to false, and one
		// purchase uses the single-consume listener while two or more go in one batch call. With
		// none, consumeFlag is cleared.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				// コネクションエラーなど
			} else {
				mHelper.setServerConnect(true);

				// 未消費のアイテムがあればconsumeする
				List<Purchase> purchaseList = inventory.getAllPurchases();
				if (!purchaseList.isEmpty()) {
					mHelper.setServerConnect(false);
					if (purchaseList.size() == 1) {
						mHelper.consumeAsync(purchaseList.get(0), mConsumeFinishedListener);
					} else {
						mHelper.consumeAsync(purchaseList, mConsumeMultiFinishedListener);
					}
				} else {
					MySharedPreferences.put(getContext(), "consumeFlag", false);
				}
			}
		}
	};

	// 購入した製品をConsumeする
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				// On a successful consume, the page gets a purchase_callback redirect and
				// consumeFlag is cleared. On failure both are skipped, so iabConsume will query
				// again later.
				String sku = purchase.getSku();

				String chip = PURCHASE_MAP.get(sku);
				Logs.show("jsPurchaseSuccess call.");
				AppActivity.getInstance().getCocos2dxWebView().onJsCallBack("android://purchase_callback(\"redirect\" : \"1\")");
				MySharedPreferences.put(getContext(), "consumeFlag", false);
			}
		}
	};

	IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
			// consumeに失敗した商品リストを取得する
			List<Purchase> failList = new ArrayList<Purchase>();
			// purchases and results are paired by index. For example, results [ok, fail, ok] put
			// purchases.get(1) in failList, and consumeFlag then stays unchanged. This path sends
			// no purchase_callback to the page.
			for (int i = 0; i < results.size(); i++) {
				if (!results.get(i).isSuccess()) {
					failList.add(purchases.get(i));
				}
			}

			// consumeに失敗した商品があればpreferenceを更新しない
			if (failList.isEmpty()) {
				MySharedPreferences.put(getContext(), "consumeFlag", false);
			}
		}
	};


	/** 購入完了時にそのまま成否を取得する */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// A failure is only logged through complain. On success the consume is started
		// asynchronously, so sendCampPurchase runs before the consume listener fires.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) { // 失敗
				complain("Error purchasing: " + result);
			} else { // 成功
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				// CVイベント送信
				sendCampPurchase(purchase);
			}

		}

		/**
		 * キャンペーンCV送信
		 *
		 * @param purchase
		 */
		private void sendCampPurchase(Purchase purchase) {
			// Insertion order is kept for the options map. For SKU "barba600", amount is "600" and
			// the name is looked up under "barba600_name". An unknown SKU gives null for both, and
			// "prc" is sent as null.
			Map<String, String> prcOptions = new LinkedHashMap<String, String>();

			String key = purchase.getSku();
			String name = PURCHASE_NAME_MAP.get(key + "_name");
			String amount = PURCHASE_MAP.get(key);
			prcOptions.put("prc", amount);

			Logs.show("purase key:" + key + ", name:" + name + ", coin:" + amount);

			CampCvTracking.sendConversionWithOptions(AppActivity.this, Utilities.CAMP_ANDROID_PURCHASE, prcOptions);
		}
	};

	/**
	 * SKU to amount string, used only as the "prc" value of the conversion event. The double-brace
	 * form builds an anonymous HashMap subclass filled at class initialisation.
	 */
	private static final Map<String, String> PURCHASE_MAP = new HashMap<String, String>() {
		{
			put("barba350", "350");
			put("barba600", "600");
			put("barba1000", "1000");
			put("barba2000", "2000");
			put("barba3000", "3000");
			put("barba5200", "5200");
			put("barba8500", "8500");
		}
	};

	/**
	 * Display names keyed by SKU plus "_name"; sendCampPurchase reads them only for logging.
	 */
	private static final Map<String, String> PURCHASE_NAME_MAP = new HashMap<String, String>() {
		{
			put("barba350_name", "ポケコイン（Pack A）");
			put("barba600_name", "ポケコイン（Pack B）");
			put("barba1000_name", "ポケコイン（Pack C）");
			put("barba2000_name", "ポケコイン（Pack D）");
			put("barba3000_name", "ポケコイン（Pack E）");
			put("barba5200_name", "ポケコイン（Pack F）");
			put("barba8500_name", "ポケコイン（Pack G）");
		}
	};

	@Override
	public void onResume() {
		// The result of isKindle() is discarded here. initMetaps runs on every resume, so
		// JSController.start and the install report repeat each time the activity returns to the
		// front.
		super.onResume();
		Utilities.isKindle();
		initMetaps();
	}

	private void initMetaps() {
		// The mode is fixed at 0 and passed to JSController.start along with the WebView.
		int mode = 0;

		Logs.show("Metaps mode : "+mode);
		JSController.start(this, cocos2dxWebView, metaAppID, mode);

		Factory.runInstallReport();
	}

	/**
	 * Needs a Looper on the calling thread, because new Handler() binds to it. It acts only when
	 * setup is done and serverConnect is false. It then waits 1*60*1000 = 60000 ms on a new
	 * thread, checks again, and posts an inventory query back to the caller's thread.
	 */
	public void checkPayment(){
		final Handler handler = new Handler();
		if(mHelper != null){
			if(mHelper.getSetupDone() && !mHelper.getServerConnect()){
				new Thread(new Runnable(){
					public void run(){
						try {
							Thread.sleep(1*60*1000);
						} catch (Exception e) {}
						if(!mHelper.getServerConnect()){
							handler.post(new Runnable() {
								@Override
								public void run() {
									mHelper.queryInventoryAsync(mGotInventoryListener);
								}
							});
						}
					}
				}).start();
			}
		}
	}

	@Override
    public void onStart() {
        super.onStart();
        Logs.show("--------------onStart Called");
    }

	@Override
	public void onDestroy() {
		super.onDestroy();

		// After this, mHelper is null, and the methods that check for null skip billing work.
		if (mHelper != null) mHelper.dispose();
		mHelper = null;

		MainApplication app = (MainApplication)this.getApplication();
		// The application object is told to terminate whenever this activity is destroyed.
		app.terminate();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Metapsのインストール計測
		try {
			// Install reporting also runs from onResume through initMetaps; here any exception is
			// printed and ignored.
			Factory.runInstallReport();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showMessageToast(String message) {
		// A long toast, centred on screen with no offset.
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void purchaseProduct(String productId) {
		try {
			// A NullPointerException from the purchase flow shows a wait message and clears the
			// helper's async flag. If no async operation is then marked as running, inventory is
			// queried again, so leftover purchases get consumed.
			mHelper.launchPurchaseFlow(this, productId, RC_REQUEST, mPurchaseFinishedListener);
		} catch (NullPointerException e) {
			Toast.makeText(getApplicationContext(),
					"大変申し訳ありませんが、もうしばらくお待ち下さい。",
					Toast.LENGTH_LONG).show();
			mHelper.flagEndAsync();
			if (!mHelper.getAsyncFlag()) mHelper.queryInventoryAsync(mGotInventoryListener);
		}
	}

	public void iabConsume() {
		// All three must hold before querying: setup done, no async billing operation in flight,
		// and consumeFlag true.
		if (mHelper != null && mHelper.getSetupDone()) {
			if (!mHelper.getAsyncFlag()) {
				if (MySharedPreferences.getBoolean(getContext(), "consumeFlag")) {
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		}
	}

	public void iabConsumeWeak() {
		// Same checks as iabConsume, except consumeFlag is ignored, so inventory is queried
		// whenever the helper is idle.
		if (mHelper != null && mHelper.getSetupDone()) {
			if (!mHelper.getAsyncFlag()) {
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		}
	}

	public void jsNoahBanner() {
		Logs.show();
		// The banner is shown on the main thread through mHandler. Exceptions are swallowed
		// without being printed, unlike in jsRemoveNoahBanner.
		mHandler.post(new Runnable() {
			public void run() {
				try {
					AppActivity.this.showBanner();
				} catch (Exception e) {
				}
			}
		});
	}

	public void jsRemoveNoahBanner() {
		Logs.show();
		mHandler.post(new Runnable() {
			public void run() {
				try {
					AppActivity.this.removeBanner();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * A null user_id posts a runnable that does nothing.
	 */
	public void jsNoahOfferView(final String user_id) {
		Logs.show("user_id:" + user_id);
		mHandler.post(new Runnable() {
			public void run() {
				if (user_id != null) {
					try {
						AppActivity.this.showOfferView(user_id);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 端末にアプリがインストールされているかを確認する
	 *
	 * @param path
	 *            アプリケーションのpackage名
	 */
	public boolean isApplication(String path) {
		// getApplicationInfo throws NameNotFoundException when the package is not installed, which
		// leaves isApp false.
		boolean isApp = false;
		PackageManager packageManager = getApplicationContext().getPackageManager();
		try {
			packageManager.getApplicationInfo(path, 0);
			isApp = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return isApp;
	}

	/**
	 * Bridge object whose public methods page scripts call as android.xxx(). The calls arrive off
	 * the UI thread, so banner and offer work is posted to jsHandler. Sound and display requests
	 * go back to the page as onJsCallBack messages.
	 */
	public class JsObject {

		static final int RC_REQUEST = 10001;

		String mlevel = "";
		String leaderUrl = "";
		int maxLife = 0;
		int currentLife = 0;
		int maxAttack = 0;
		int currentAttack = 0;
		int maxDefence = 0;
		int currentDefence = 0;

		/**
		 * The filename is concatenated into the callback text without escaping, so it must not
		 * contain double quotes or backslashes.
		 */
		public void voiceCall(String filename) {
			Logs.show("voiceCall call.");
			Cocos2dxWebView webView = AppActivity.getInstance().getCocos2dxWebView();
			webView.onJsCallBack("android://start_voice_sound({ \"sound_name\" : \""+filename+"\" })");

		}

		/**
		 * When isKindle() is false, this runs the same IabHelper flow and fallback as
		 * AppActivity.purchaseProduct. Otherwise it starts a PurchasingManager request and records
		 * it in purchaseDataStorage under the returned request id. The outcome then arrives
		 * through the onPurchaseResponse callbacks.
		 */
		public void purchaseProduct(String sku) {
			// iab

			if (!Utilities.isKindle()) {
				try {
					mHelper.launchPurchaseFlow(AppActivity.this.mactivity, sku,
							AppActivity.RC_REQUEST, mPurchaseFinishedListener);
				}catch (NullPointerException e) {
					Toast toast = Toast.makeText(
							AppActivity.this.mactivity,
							"大変申し訳ありませんが、もうしばらくお待ち下さい。",
							Toast.LENGTH_LONG);
					toast.show();
					mHelper.flagEndAsync();
					if(!mHelper.getAsyncFlag()) mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			} else {
				// リクエストIDを取得するメソッド
				MySKU item = MySKU.valueForSKU(sku);
				String requestId = PurchasingManager.initiatePurchaseRequest(item.getSku());
				// リクエストIDからPurchaseDataを生成する
				AppPurchasingObserver.PurchaseData purchaseData = purchaseDataStorage.newPurchaseData(requestId);
				// The request id is the key that onGetUserIdResponseSuccessful later walks through
				// getAllRequestIds.
				Logs.show("requestId (" + requestId + ") requestState (" + purchaseData.getRequestState() + ")");
			}

		}

		public void iabConsume() {
			// 未消費のアイテムがあればconsumeする
			if (mHelper != null && mHelper.getSetupDone()) {
				if (!mHelper.getAsyncFlag()) {
					// Same gate as the activity's iabConsume: the query is sent only when
					// consumeFlag is true and the helper is idle.
					if (MySharedPreferences.getBoolean(mcontext, "consumeFlag")) {
						mHelper.queryInventoryAsync(mGotInventoryListener);
					}
				}
			}
		}

		public void iabConsumeWeak() {
			// 未消費のアイテムがあればconsumeする
			if (mHelper != null && mHelper.getSetupDone()) {
				if (!mHelper.getAsyncFlag()) {
					// Queries whenever the helper is set up and idle, without checking
					// consumeFlag.
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}

		}

		public void jsNoahBanner() {
			// noah呼び出しする
			Logs.show();
			// showBanner runs on the UI thread through jsHandler; any exception is printed.
			jsHandler.post(new Runnable() {
				public void run() {
					try {
						AppActivity.this.showBanner();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		public void jsRemoveNoahBanner() {
			// noah呼び出しする
			Logs.show();
			// Same posting pattern as jsNoahBanner, for removing the banner.
			jsHandler.post(new Runnable() {
				public void run() {
					try {
						AppActivity.this.removeBanner();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		public void jsNoahOfferView(final String user_id) {
			Logs.show("user_id:" +user_id);
			// noah呼び出しする
			jsHandler.post(new Runnable() {
				public void run() {
					// Nothing is shown for a null user_id.
					if (user_id != null) {
						try {
							AppActivity.this.showOfferView(user_id);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}

		public void jsOnKoukaon() {
		}

		public void jsOffKoukaon() {
		}

		public void jsOnMusic() {

		}

		public void jsOffMusic() {

		}

		/**
		 * キッズアプリサイト対応のための インターフェース メソッド イメージ
		 *
		 * @param url
		 * @param data
		 */
		public void goToWebPage(String url, String data) {

			// Only logs; neither url nor data is read.
			Logs.show("goToWebPage call."); // ここに呼び出しされている証拠に
											// ログを表示する
		}

		public void jsStartMusic(String id) {

			Logs.show("jsStartMusic call. id=" + id);

			Cocos2dxWebView webView = AppActivity.getInstance().getCocos2dxWebView();
			// The id is inserted unescaped, with the same quoting rule as voiceCall.
			webView.onJsCallBack("android://start_bgm_sound({ \"sound_name\" : \""+id+"\" })");

		}

		public void jsStopMusic() {
			Logs.show("jsStopMusic call");
		}

		public void jsStartKoukaon() {
			Logs.show("jsStartKoukaon call.");
			Cocos2dxWebView webView = AppActivity.getInstance().getCocos2dxWebView();
			// Always asks the page to play the fixed effect "click"; no argument is taken.
			webView.onJsCallBack("android://start_effect_sound({ \"sound_name\" : \"click\" })");

		}

		public void jsHeaderOff() {
			Logs.show("jsHeaderOff call.");
			// Each header and footer call sends update_display with a fixed payload. The named
			// part gets "0" or "1", and the other part, where present, is sent as "2".
			AppActivity.getInstance().getCocos2dxWebView()
					.onJsCallBack("android://update_display({ \"header\" : \"0\",\"footer\" : \"2\" })");
		}

		public void jsHeaderSubOff() {
			Logs.show("jsHeaderSubOn call.");
			AppActivity.getInstance().getCocos2dxWebView()
					.onJsCallBack("android://update_display({ \"headerSub\" : \"0\" })");
		}

		public void jsHeaderOn() {
			Logs.show("jsHeaderOn call.");
			AppActivity.getInstance().getCocos2dxWebView()
					.onJsCallBack("android://update_display({ \"header\" : \"1\", \"footer\" : \"2\" })");
		}

		public void jsHeaderSubOn() {
			Logs.show("jsHeaderSubOn call.");
			AppActivity.getInstance().getCocos2dxWebView()
					.onJsCallBack("android://update_display({ \"headerSub\" : \"1\" })");
		}

		public void jsFooterOff() {
			Logs.show("jsFooterOn call.");
			AppActivity.getInstance().getCocos2dxWebView()
					.onJsCallBack("android://update_display({ \"footer\" : \"0\", \"header\" : \"2\" })");
		}

		public void jsFooterOn() {
			Logs.show("jsFooterOn call.");
			AppActivity.getInstance().getCocos2dxWebView()
					.onJsCallBack("android://update_display({\"footer\":\"1\", \"header\":\"2\"})");
		}

		public void jsOnTutorial() {
			Logs.show("jsOnTutorial call.");
			// Asks the page to run the "tutorial" scene through scene_execute.
			AppActivity.getInstance().getCocos2dxWebView()
					.onJsCallBack("android://scene_execute({\"scene\":\"tutorial\"})");
		}

		public void setLeaderCard(String url) {

		}

		public void setGauge(String type, int max, int current) {

		}

		public void setLevel(String num) {

		}

		public void setNickName(String name) {

		}

		/**
		 * isApplicationにより、アプリがインストールされていたら起動する
		 *
		 * @param path
		 *            アプリケーションのpackage名
		 */
		public void startApplication(String path) {

			// Launches the explicit component path + ".MainActivity", for example "a.b" becomes
			// "a.b.MainActivity", in a new task. It does nothing when the package is missing. An
			// installed package without that activity makes startActivity throw
			// ActivityNotFoundException.
			if (isApplication(path)) {

				Intent intent = new Intent();
				intent.setClassName(path, path + ".MainActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}

		/**
		 * 端末にアプリがインストールされているかを確認する
		 *
		 * @param path
		 *            アプリケーションのpackage名
		 */
		public boolean isApplication(String path) {
			// Same check as the activity's isApplication, using mactivity's PackageManager.
			boolean isApp = false;
			PackageManager packageManager = mactivity.getPackageManager();
			try {
				packageManager.getApplicationInfo(path, 0);
				isApp = true;
			} catch (PackageManager.NameNotFoundException e) {
				isApp = false;
			}
			return isApp;
		}

		/**
		 * Chat entry points are kept as no-ops; getUnreadCount always returns 0.
		 */
		@Deprecated
		public void callChat() {
		}

		@Deprecated
		public void callChat(String jsonData) {
		}

		@Deprecated
		public int getUnreadCount() {
			return 0;
		}

		@Deprecated
		public void sendMessage(String ids, String message) {
		}

		@Deprecated
		private void chatPushnotification(boolean isPush) {
		}

		/**
		 * チャット通知を受け取らないようにする.
		 */
		@Deprecated
		public void offChatPushnotification() {
		}

		/**
		 * チャット通知を受け取るようにする.
		 */
		@Deprecated
		public void onChatPushnotification() {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// handleActivityResult returns true when it handled the result itself. Only other results
		// reach the default Activity handling.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// インアッププラグインに処理させなければActivityに処理させる
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Logs.show("onActivityResult handled by IABUtil.");
		}
	}

	void complain(String message) {
		// Purchase failures are only logged; the user sees nothing.
		Logs.show("**** TrivialDrive Error: " + message);
	}

	// 接続エラーダイアログを生成する
	@Override
	public Dialog onCreateDialog(int id) {
		// The id is ignored, so every dialog id yields the same connection-error dialog.
		return createDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
	}

	private Dialog createDialog(int titleId, int messageId) {
		// The help URL string has its placeholders filled before parsing. The dialog cannot be
		// cancelled: OK just closes it, and the learn-more button opens the URL with ACTION_VIEW.
		String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
		final Uri helpUri = Uri.parse(helpUrl);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning).setMessage(messageId)
				.setCancelable(false).setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
						startActivity(intent);
					}
				});
		return builder.create();
	}

	/**
	 * Locale ja_JP turns ".../%lang%/%region%" into ".../ja/jp", because getCountry() gives "JP"
	 * and that is lower-cased. A string without either placeholder is returned unchanged.
	 */
	private String replaceLanguageAndRegion(String str) {
		// Substitute language and or region if present in string
		if (str.contains("%lang%") || str.contains("%region%")) {
			Locale locale = Locale.getDefault();
			str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}
		return str;
	}

	/**
	 * No items are added, so context menus stay empty.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	private void finishDialog() {
		// Both buttons share mFinishListener, which tells them apart by the which code.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("アプリを終了させますか？");
		// はいボタンのリスナー
		dialog.setPositiveButton("終了する", mFinishListener);

		// いいえボタンのリスナー
		dialog.setNegativeButton("終了させない", mFinishListener);

		dialog.create().show();
	}

	// ダイアログのボタンがタップされた時に呼び出されるコールバック・リスナー
	private DialogInterface.OnClickListener mFinishListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Positive closes the dialog and finishes the activity. Negative only closes it. Any
			// other code is ignored.
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// はいボタンがタップされたときの処理を実装
				dialog.cancel();
				finish();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				// いいえボタンがタップされたときの処理を実装
				dialog.cancel();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCommit(int result, String appkey) {
		super.onCommit(result, appkey);
		// After the base class handles the commit, the banner is shown.
		AppActivity.this.showBanner();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		// Only the back key's down event is taken over. It sends a browser back request to the
		// page and is marked handled. The up event and all other keys go to the default dispatch.
		// The root check is only logged.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			boolean isRoot = Utilities.isRootDevice();
			Logs.show("is root:" + isRoot);
			Cocos2dxWebView webView = AppActivity.getInstance().getCocos2dxWebView();
			webView.onJsCallBack("android://browser({ \"back\" : \"1\" })");

			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	// onCreate時に呼び出すGCMメソッド
	public void executeGcm(){
		try {
			// Reads the saved id, which is empty when none is stored or when it was saved under
			// another version code. Only an empty id triggers background registration. Any
			// exception is printed and ignored.
			mGcm = GoogleCloudMessaging.getInstance(mcontext);

			String registrationId = getRegistrationId();

			Logs.show("記憶領域よりregistrationIdを正常に取得できました。regId="+registrationId);
			if("".equals(registrationId)) {
				Logs.show("記憶領域のregistrationIdは空です");
				registerGcm();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/** GooglePlayServiceオブジェクト. */
	public GoogleCloudMessaging mGcm;
	/** googleCloudMessage 登録用非同期タスク. */
	AsyncTask<Void,Void,String> mAsyncGcmTask = null;

	private void registerGcm() {
		// Registers with GCM and then with the app server. The id is saved only if the server
		// accepts it; otherwise GCM is unregistered. Since nothing is saved in that case, the next
		// executeGcm tries again.
		mAsyncGcmTask = new AsyncTask<Void,Void,String>() {
			protected String doInBackground(Void... params) {
				// インスタンスを生成
				if(mGcm == null) mGcm = GoogleCloudMessaging.getInstance(mcontext);

				try {
					// 登録実行し、registrationIdを取得
					String regId = mGcm.register("YOUR_GCM_SENDER_ID");

					Logs.show("registrationId=" + regId);

					// サーバーに登録
					boolean isRegistered = ServerUtilities.register(mcontext, regId);

					if(isRegistered){
						Logs.show("registrationIdが正常に登録されました");
						// 保存
						saveRegistrationId(regId);
					}else{
						Logs.show("registrationIdが正常に登録できませんでした");
						// GoogleCloudMessagingの解除
						mGcm.unregister();
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(String value) {
				// Runs on the main thread after doInBackground; clearing the field marks that no
				// registration task is running.
				mAsyncGcmTask = null;
			}
		};

		mAsyncGcmTask.execute(null,null,null);
	}

	/** SharedPreferences用定数. */
	public static final String PREFS_GCM_REG_ID  = "prefs_gcm_reg_id";
	/** SharedPreferences用定数. */
	public static final String PREFS_GCM_VERSION_CODE = "prefs_gcm_version_code";

	/**
	 * registrationId を取得する. 存在しない場合は、空文字列が返る.
	 *
	 * @return 保持されているregistrationId
	 */
	public String getRegistrationId(){
		// Uses its own preferences file named after the class, separate from the default
		// preferences. A version saved as 5 while the app now reports 6 returns "", forcing
		// registration again. A missing version reads Integer.MIN_VALUE, which never equals a real
		// version code.
		SharedPreferences prefs = getSharedPreferences(AppActivity.class.getSimpleName(),Context.MODE_PRIVATE);
		String regId = prefs.getString(PREFS_GCM_REG_ID,"");

		if(!"".equals(regId)) {
			// 登録時のアプリバージョンを取得
			int gcmVersionCode = prefs.getInt(PREFS_GCM_VERSION_CODE, Integer.MIN_VALUE);
			// 現在のバージョンコードを取得
			int currentVersionCode = getVersionCode(mcontext);

			// 一致しなければ空文字
			if(gcmVersionCode != currentVersionCode) {
				regId="";
			}
		}
		return regId;
	}

	/**
	 * registrationIdの保存.
	 *
	 * @param regId 取得したregistrationId
	 */
	private void saveRegistrationId(String regId){
		SharedPreferences prefs = getSharedPreferences(AppActivity.class.getSimpleName(),Context.MODE_PRIVATE);
		// The current version code is stored next to the id, so getRegistrationId can detect an
		// app update.
		int appVersion = getVersionCode(mcontext);

		SharedPreferences.Editor editor = prefs.edit();

		editor.putString(PREFS_GCM_REG_ID, regId);
		editor.putInt(PREFS_GCM_VERSION_CODE, appVersion);

		// A synchronous commit is acceptable here because this runs inside doInBackground.
		editor.commit();
	}

	/**
	 * Failures become a RuntimeException. Both callers reach this inside a catch for Exception, so
	 * it is printed rather than crashing.
	 */
	private int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return versionCode;
	}

	// -----------------------------------------------------------------------------------
	// ADM Header Intent Extras
	// -----------------------------------------------------------------------------------
    public static final String ACTION_BADGE = "android.webkit.WebBackForwardList.ACTION_BADGE";
    public static final String EXTRA_COUNT = "EXTRA_COUNT";

    /**
     * Must run before JsObject.purchaseProduct on the isKindle() path, because that method writes
     * to purchaseDataStorage. The observer reports back to this activity through the listener
     * methods below.
     */
    private void setupIAPOnCreate() {
		Logs.show();

		// Create and register an observer to handle PurchasingManager events.
		// IAP is initialized synchronously from the main thread, so the data storage
		// is from the same thread.
		purchaseDataStorage = new AppPurchasingObserver.PurchaseDataStorage(this);
		final AppPurchasingObserver purchasingObserver = new AppPurchasingObserver(this, purchaseDataStorage);
		purchasingObserver.setListener(this);
		Logs.show("onCreate: registering AppPurchasingObserver");
		PurchasingManager.registerObserver(purchasingObserver);
	}

	@Override
	public void onGetUserIdResponseSuccessful(String userId, boolean userChanged) {
		Logs.show("onGetUserIdResponseSuccessful: update display based on current userId");

		// Walks every saved request id. Missing data and requests still in SENT state are skipped.
		// Unfulfilled tokens are marked fulfilled, first the token and then the request, and the
		// rest report have and consumed counts. Both updateOrangesInView overloads only log.
		final Set<String> requestIds = purchaseDataStorage.getAllRequestIds();

		Logs.show("onGetUserIdResponseSuccessful: (" + requestIds.size() + ") saved requestIds");

		for (final String requestId : requestIds) {

			final AppPurchasingObserver.PurchaseData purchaseData = purchaseDataStorage.getPurchaseData(requestId);
			if (purchaseData == null) {
				Logs.show("onGetUserIdResponseSuccessful: could NOT find purchaseData for requestId (" + requestId + "), skipping");
				continue;
			}
			if (purchaseDataStorage.isRequestStateSent(requestId)) {
				Logs.show("onGetUserIdResponseSuccessful: have not received purchase response for requestId still in SENT status: requestId (" + requestId
						+ "), skipping");
				continue;
			}
			Logs.show("onGetUserIdResponseSuccessful: requestId (" + requestId + ")" + " " + purchaseData);

			final String sku = purchaseData.getSKU();
			final AppPurchasingObserver.SKUData skuData = purchaseDataStorage.getSKUData(sku);

			if (!purchaseData.isPurchaseTokenFulfilled()) {
				Logs.show("onGetUserIdResponseSuccessful: purchaseToken (" + purchaseData.getPurchaseToken() + ") was NOT fulfilled, fulfilling purchase now");
				updateOrangesInView(skuData.getHaveQuantity());
				purchaseDataStorage.setPurchaseTokenFulfilled(purchaseData.getPurchaseToken());
				purchaseDataStorage.setRequestStateFulfilled(requestId);
				continue;
			}

			Logs.show("onGetUserIdResponseSuccessful: for purchaseToken (" + purchaseData.getPurchaseToken() + ") call fulfillSKU on SKU: " + purchaseData.getSKU());

			final int haveQuantity = skuData.getHaveQuantity();
			final int consumedQuantity = skuData.getConsumedQuantity();

			Logs.show("onGetUserIdResponseSuccessful: call updateOrangesInView, have (" + haveQuantity + ") oranges and consumed (" + consumedQuantity + ") oranges");

			updateOrangesInView(haveQuantity, consumedQuantity);
		}
	}

	@Override
	public void onGetUserIdResponseFailed(String requestId) {
		   // get customerId failed
		Logs.show("onGetUserIdResponseFailed for requestId (" + requestId + ")");
	}


	@Override
	public void onItemDataResponseSuccessfulWithUnavailableSkus(Set<String> unavailableSkus) {
		Logs.show("unavailableSkus : " + unavailableSkus);
	}

	@Override
	public void onItemDataResponseSuccessful(Map<String, Item> itemData) {

		// Each returned item is only logged; a non-null MySKU mapping adds a success log, and
		// nothing is stored.
		for(Map.Entry<String, Item> entry : itemData.entrySet()) {
			String sku = entry.getKey();
			Item item = entry.getValue();
			Logs.show("sku : " + sku + ", item : " + item);

			MySKU mySKU = MySKU.valueForSKU(sku);
			if(mySKU != null) {
				Logs.show("sucess!!");
			}
		}

	}

	@Override
	public void onItemDataResponseFailed(String requestId) {
		Logs.show("onItemDataResponseFailed: for requestId (" + requestId + ")");
	}

	@Override
	public void onPurchaseResponseSuccess(String userId, String sku, String purchaseToken) {
		Logs.show("for userId (" + userId + ") sku (" + sku + ")");
		// Only SKUs known to the storage trigger the callback. This path loads
		// Utilities.getBaseUrl() + "purchase_callback" into the WebView, while the IabHelper path
		// uses onJsCallBack instead.
		final AppPurchasingObserver.SKUData skuData = purchaseDataStorage.getSKUData(sku);
		if(skuData != null) {
			Logs.show("success!!");
			cocos2dxWebView.loadUrl(Utilities.getBaseUrl() + "purchase_callback");
		}
	}

	@Override
	public void onPurchaseResponseAlreadyEntitled(String userId, String sku) {
		Logs.show("onPurchaseResponseAlreadyEntitled: for userId (" + userId + ") sku (" + sku + ")");
	}

	@Override
	public void onPurchaseResponseInvalidSKU(String userId, String sku) {
		Logs.show("onPurchaseResponseInvalidSKU: for userId (" + userId + ") sku (" + sku + ")");
	}

	@Override
	public void onPurchaseResponseFailed(String requestId, String sku) {
		Logs.show("onPurchaseResponseFailed: for requestId (" + requestId + ") sku (" + sku + ")");
	}

	@Override
	public void onPurchaseUpdatesResponseSuccess(String userId, String sku, String purchaseToken) {
		Logs.show("onPurchaseUpdatesResponseSuccess: for userId (" + userId + ") sku (" + sku + ") purchaseToken (" + purchaseToken + ")");
	}

	@Override
	public void onPurchaseUpdatesResponseSuccessRevokedSku(String userId, String revokedSku) {

		Logs.show("onPurchaseUpdatesResponseSuccessRevokedSku: for userId (" + userId + ")");

	}


	@Override
	public void onPurchaseUpdatesResponseFailed(String requestId) {
		Logs.show("onPurchaseUpdatesResponseFailed: for requestId (" + requestId + ")");
	}

	/**
	 * Only logs the count; the two-argument overload does the same with the consumed count.
	 */
	protected void updateOrangesInView(int haveQuantity) {
		Logs.show("with haveQuantity (" + haveQuantity + ")");
	}

	protected void updateOrangesInView(int haveQuantity, int consumedQuantity) {
		Logs.show("with haveQuantity (" + haveQuantity + ") and consumedQuantity (" + consumedQuantity + ")");
	}

	// ADMの認証に必要な処理
	private void registerADM() {
		Logs.show();

		// Does nothing on devices without ADM support. Without an id it starts registration, whose
		// result arrives outside this method. With an id it sends that id to the server through
		// ServerHandler on every launch.
		final ADM adm = new ADM(this);
		Logs.show("adm.isSupported() : " + adm.isSupported());
		if (adm.isSupported()) {
			if (adm.getRegistrationId() == null) {
				Logs.show("adm start register");
				adm.startRegister();
			} else {
				System.out.println("adm.getRegistrationId() : " + adm.isSupported());
				Logs.show("registrationId : " + adm.getRegistrationId());

				ServerHandler serverHandler = new ServerHandler();
				serverHandler.registerAppInstance(this.getApplicationContext(), adm.getRegistrationId());
			}
		}
	}

	/**
	 * Unregisters only when ADM is supported and an id exists.
	 */
	private void unregisterADM() {
		Logs.show();

		final ADM adm = new ADM(this);
		if (adm.isSupported()) {
			if (adm.getRegistrationId() != null) {
				adm.startUnregister();
			}
		}
	}

	private void setReceiver() {
		// Keys and intent action and category come from string resources. If the launching intent
		// carries both message and time extras, the app's notification is cancelled. The receiver
		// is then registered for that action and category.
		final String msgKey = getString(R.string.json_data_msg_key);
		final String timeKey = getString(R.string.json_data_time_key);
		final String intentAction = getString(R.string.intent_msg_action);
		final String msgCategory = getString(R.string.intent_msg_category);

		// Intent getIntent(): Activityの開始時に渡されたIntentを返す
		final Intent nIntent = getIntent();

		if (nIntent != null) {
			// プッシュ通知
			// エンコードされた文字列を取得する
			final String msg = nIntent.getStringExtra(msgKey);
			// サーバーの時間
			final String srvTimeStamp = nIntent.getStringExtra(timeKey);

			// getStringExtra()は，EXTRA文字列が存在する場合は値を返すが
			// 存在しない場合はnullを返す
			if (msg != null && srvTimeStamp != null) {
				// 通知領域にある自アプリの通知を削除する
				NotificationManager mNotificationManager =
				        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// The notification id comes from an integer resource and is the same id the
				// receiver below cancels.
				mNotificationManager.cancel(this.getResources().getInteger(R.integer.adm_notification_id));
			}
		}

		// 受信用のBroadcastReceiverを生成する
		msgReceiver = createBroadcastReceiver(msgKey, timeKey);
		// プッシュ通知のメッセージ受信するインテントを定義する
		final IntentFilter messageIntentFilter = new IntentFilter(intentAction);
		// インテントカテゴリーを設定する
		messageIntentFilter.addCategory(msgCategory);
		// レシーバーを登録する
		registerReceiver(msgReceiver, messageIntentFilter);
	}

	/**
	 * BroadcastReceiverのインスタンスを生成する。
	 *
	 * @param msgKey JSONの項目キー名(msg)
	 * @param timeKey JSONの項目キー名(TimeStamp)
	 * @return BroadcastReceiverのインスタンス
	 */
	private BroadcastReceiver createBroadcastReceiver(final String msgKey, final String timeKey) {
		// Logs the message only when both extras are present. It cancels the app's notification
		// for any non-null intent, even one missing the extras.
		final BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent broadcastIntent) {
				if (broadcastIntent != null) {
					// エンコードされた文字列を取得する
					final String msg;
					// サーバーの時間
					final String srvTimeStamp;
					// 取得したインテントからキーを指定して文字列を取得する
					msg = broadcastIntent.getStringExtra(msgKey);
					srvTimeStamp = broadcastIntent.getStringExtra(timeKey);

					if (msg != null && srvTimeStamp != null) {
						Logs.show("msg : " + msg);
					}

					// 通知領域にある自アプリの通知を削除する
					NotificationManager mNotificationManager =
					        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.cancel(context.getResources().getInteger(R.integer.adm_notification_id));
				}
			}
		};
		return broadcastReceiver;
	}

}
