/*
 * Holds app-wide static helpers that read the shared Context kept in mcontext, so initialize or
 * setContext must run before any method that dereferences it; getBaseUrl, getServerUrl and
 * _getUserId are the ones that check it for null. Device identity comes from the secure ANDROID_ID
 * and the telephony device id, and is hashed with SHA-256 together with a timestamp and a secret
 * string resource to build request tokens, two kinds of which are cached in the "barbaPref"
 * preferences. The HTTP helpers build URLs from the base URL resource, attach headers and return
 * the body URL-decoded. The ConnectSharedPreferences enum uses them to send stored user ids and
 * prune the ones the server accepts. Further helpers cover screen metrics, first-launch detection,
 * ringer mode, banner state, a package-based root check and running commands.
 */
package org.cocos2dx.cpp.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.cysaria.abarbarossa.R;
import jp.cysaria.libs.util.Logs;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class Utilities {

    public static final boolean SANDBOX_1 = false;   // サンドボックス1
    public static final boolean SANDBOX_3 = false;   // サンドボックス3

    /**
     * Fixed at false, so isKindle always returns false and getUserId always takes the _getUserId
     * path; getKindleUserId is still reachable when called directly.
     */
    private static final boolean KINDLE_FLAG = false;
	/**
	 * Prefix that getKindleUserId puts before whichever id it picks.
	 */
	private final static String KINDLE_ID_BASE="k_";

	public static final boolean PUSH_FLAG = true;
    /**
     * Banner state shared through isBanner and setBannerFlg; it starts false and is held only in
     * memory.
     */
    private static boolean isBannerFlg = false;


	public static final int CAMP_ANDROID_FIAST_LOAD = 5;
    public static final int CAMP_ANDROID_PURCHASE = 6;

    static final String TAG = "Utilities"; // ログに使用
	/**
	 * Private so the class is never instantiated; every member is reached statically.
	 */
	private Utilities() {
        // nop
    }

	/**
	 * Shared Context behind most helpers; it is null until initialize, setContext or changeContext
	 * runs.
	 */
	static Context mcontext = null;
	/**
	 * Cached telephony device id, filled by initialize and lazily by getNewUserId and
	 * getKindleUserId; while it stays null those methods repeat the lookup on each call.
	 */
	static String imei = null;
	/**
	 * Cached ANDROID_ID, set by initialize or lazily by _getUserId.
	 */
	static String userId = null;
    /**
     * Screen values computed by setPhoneInformation; they stay at zero until initialize runs.
     */
    static double RELATE_WIDTH =0.0;
    static double FLASH_DENSITY =0.0;
    static int WIDTH =0;
    static int HEIGHT =0;

    public static Context getContext() {
		return mcontext;
	}
	public static void initialize(Context context) {
		// The context is stored first because getIMEI and setPhoneInformation read mcontext rather
		// than the argument; unlike setContext this overwrites any earlier context.
		mcontext = context;
		userId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		imei = getIMEI();
		Utilities.setPhoneInformation();
		Logs.show("user_id:"+userId + ", imei:" + imei);


	}
    /**
     * Reads density from the resources and pixel size from the default display, then derives the
     * relative width and adjusted density kept in the static fields.
     */
    private static void setPhoneInformation(){
        float scaleRatio = getContext().getResources().getDisplayMetrics().density;
        WindowManager wm = (WindowManager)mcontext.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();

        //TODO:横
        RELATE_WIDTH = disp.getWidth()/640.0;

        //TODO:密度
        scaleRatio = 1.0f<=scaleRatio ? scaleRatio-0.5f :scaleRatio;
        FLASH_DENSITY = scaleRatio;

        //TODO:高さ
        HEIGHT= disp.getHeight();
        WIDTH = disp.getWidth();

    }


	public static void setContext(Context context) {
		// Only the first context is kept and later calls are ignored; changeContext replaces it
		// unconditionally.
		if( mcontext==null){
			mcontext = context;
		}
	}
	public static void changeContext(Context context) {
		mcontext = context;
	}

	static final String preferenceName = "barbaPref";

	public static String getVersionName(){
		String version = "1.0.0";
		// Every exception is swallowed, including the NullPointerException when no context is set,
		// so the result falls back to "1.0.0"; firstIn uses this value as a preference key.
		try{
			PackageManager pm	= mcontext.getPackageManager();
			PackageInfo pi		= pm.getPackageInfo( mcontext.getPackageName(), 0);

			version = pi.versionName;
		}catch( Exception e ){}

		return	version;

	}

	public static String getBaseUrl() {
		// Without a context this gives a fixed fallback; otherwise it reads the baseurl resource,
		// which generateUrl and getPushServerUrl prepend to relative paths.
		return mcontext==null ?  "http://app.example/" :  mcontext.getString(R.string.baseurl);
	}

	public static String getGCMUrl() {
		// Unlike getBaseUrl there is no null check, so this needs a context.
		return  mcontext.getString(R.string.gcmurl);
	}

	public static String userIdHash(final String timestamp,final String pic) {

		final String UIID_SECRET_KEY = mcontext.getString(R.string.UIID_SECRET_KEY);
		final String userId = getUserId();
		// Computed fresh on each call with no caching: the SHA-256 hex of id, timestamp, pic and
		// secret joined by "|", in the form id|T|p|K.
		String userIdHash = hexdigit(userId + "|" + timestamp + "|" + pic + "|" + UIID_SECRET_KEY);
		return userIdHash;
	}


	public static String userIdHash(final String timestamp) {

		// Caches the hash under "user_id_hash" and its timestamp under "user_timestamp",
		// recomputing only when no hash is stored or the timestamp differs; repeated calls with
		// the same timestamp return the stored hash even if the user id has since changed.
		SharedPreferences pref =  mcontext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

		final String key = "user_id_hash";
		final String keyTime = "user_timestamp";


		String userIdHash = pref.getString(key, "");
		final String UIID_SECRET_KEY = mcontext.getString(R.string.UIID_SECRET_KEY);

		//リミットチェック
		String savedTimestamp = pref.getString(keyTime,"");

		// An empty stored hash counts as missing, and hexdigit returns "" on failure, so a failed
		// hash is recomputed on the next call.
		if ( userIdHash.length()<1 || !savedTimestamp.equals(timestamp) ) {
			final String userId = getUserId();
			userIdHash = hexdigit(userId+"|"+timestamp+"|"+UIID_SECRET_KEY);
			// Written as two separate commits, so the hash and the timestamp are saved
			// independently of each other.
			pref.edit().putString(key, userIdHash).commit();
			pref.edit().putString(keyTime,timestamp).commit();

		}
		return userIdHash;

	}
	/**
	 *
	 * @param timestamp
	 * @param pic
	 * @return imei版
	 */
	public static String newUserIdHash(final String timestamp,final String pic) {

		final String UIID_SECRET_KEY = mcontext.getString(R.string.UIID_SECRET_KEY);
		// Same as the two-argument userIdHash except the id comes from getNewUserId, which prefers
		// the device id over ANDROID_ID.
		final String userId = getNewUserId();//ここが違う
		String userIdHash = hexdigit(userId + "|" + timestamp + "|" + pic + "|" + UIID_SECRET_KEY);
		return userIdHash;
	}
	public static String newUserIdHash(final String timestamp) {

		// Mirrors the one-argument userIdHash but caches under its own keys, so the two hash kinds
		// never overwrite each other.
		SharedPreferences pref =  mcontext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

		final String key = "new_user_id_hash";
		final String keyTime = "new_user_timestamp";


		String userIdHash = pref.getString(key, "");
		final String UIID_SECRET_KEY = mcontext.getString(R.string.UIID_SECRET_KEY);

		//リミットチェック
		String savedTimestamp = pref.getString(keyTime,"");

		if ( userIdHash.length()<1 || !savedTimestamp.equals(timestamp) ) {
			final String userId = getNewUserId();
			userIdHash = hexdigit(userId+"|"+timestamp+"|"+UIID_SECRET_KEY);
			pref.edit().putString(key, userIdHash).commit();
			pref.edit().putString(keyTime,timestamp).commit();

		}
		return userIdHash;

	}


	// =========================================
	/**
	 * タイムスタンプを調べる
	 * @return
	 */
	public static String timestamp() {
		// No zone or locale is given, so the device defaults apply; the result runs year, month,
		// day, 24-hour hour, minute and second with no separators.
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		return df.format(new Date().getTime());
	}
	/**
	 * IMEIを取得する
	 * @return IMEI
	 */
    public static String getIMEI() {
        String imei = null;
        // Any failure, such as no context, no telephony service or a SecurityException from a
        // missing permission, is swallowed and yields null.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mcontext.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
        }
        return imei;
    }

    /**
     * MACアドレスを取得する
     * @return MACアドレス
     */
    public static String getMacAddress() {
        String macAddress = null;
        // Any failure, such as no context or no Wi-Fi service, is swallowed and yields null.
        try {
            WifiManager wifiManager = (WifiManager) mcontext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
        } catch (Exception e) {
        }
        return macAddress;
    }

    /**
     * ユーザのIDを取得する<br>
     * 1.ユーザIDがキャッシュにあるならそれを返す<br>
     * 2.imeiがあるならそれを返す<br/>
     * 3.ユーザIDがキャッシュにないなら生成する<br>
     * 4.生成済みのユーザIDを返す
     * @return ユーザのID
     */
    public static String getNewUserId() {
        // Order: cached device id, then a fresh lookup that also refills the cache, and only when
        // both are null the getUserId fallback, which itself returns "" without a context.
        String userId;

        //キャッシュにあるならそれを返す
        if (imei != null) {
            userId = imei;
        }
        //キャッシュにないなら
        else {
            //imeiがあるならそれを返す
            imei = getIMEI();
            if (imei != null) {
                userId = imei;
            }
            //imeiがないなら
            else {
                //キャッシュにあるか確認
                userId = getUserId();
            }
        }
        return userId;
    }
    /**
     * ユーザのIDを取得する<br>
     * 1.ユーザIDがキャッシュにあるならそれを返す<br>
     * 2.ユーザIDがキャッシュにないなら生成する<br>
     * 3.生成済みのユーザIDを返す
     * @return ユーザのID
     */
    public static String getUserId() {
    	// Kindle判定
    	if( isKindle() ) {
    		return getKindleUserId();
    	}

		return _getUserId();
    }

    /**
     * ユーザのIDを取得する<br>
     * 1.ユーザIDがキャッシュにあるならそれを返す<br>
     * 2.ユーザIDがキャッシュにないなら生成する<br>
     * 3.生成済みのユーザIDを返す
     * @return ユーザのID
     */
    @Deprecated
    public static String _getUserId() {
    	// Reads ANDROID_ID once and caches it; without a context it returns "" and leaves the
    	// cache null so a later call can retry.
    	if (userId == null) {
    		if (mcontext == null) {
    			return "";
    		}
    		// Settings.Secure.getString may return null, in which case the cache stays null and
    		// this lookup repeats next time.
    		userId = Settings.Secure.getString(mcontext.getContentResolver(), Settings.Secure.ANDROID_ID);
    	}
    	return userId;
    }

	/**
	 * ユーザのIDを取得する<br>
	 * 1.ユーザIDがキャッシュにあるならそれを返す<br>
	 * 2.ユーザIDがキャッシュにないなら生成する<br>
	 * 3.生成済みのユーザIDを返す
	 * @return ユーザのID
	 */
	public static String getKindleUserId() {
		// Kindle用のIDを取得
		if (imei == null) {
			imei = getIMEI();
		}

		// Kindleの場合はIMEIをDevIceIdの代わりに利用する為、IMEIがnullの場合のみ通常のユーザ判定を参照する。
		String tempUserId = null;
		// A null device id falls back to the ANDROID_ID path; string concatenation turns a null id
		// into the text "null" after the prefix.
		if (imei == null) {
			tempUserId = _getUserId();
		} else {
			tempUserId = imei;
		}
		String userId = KINDLE_ID_BASE + tempUserId;

		Logs.show("userId:"+userId);
		return userId;
	}

	/**
	 * 保存済みのリファラを取得する
	 * @return リファラ
	 */
	public static String getReferrer() {
		final String key = "referrer";

		// A key that has never been stored reads as ""; this class only reads it.
		SharedPreferences preferences = mcontext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}

    /**
     * Hashes o.toString() encoded in the platform default charset with SHA-256 and writes 64
     * lowercase hex characters, two per byte with the high nibble first; any exception is printed
     * and the result is "".
     */
    private static String hexdigit(final Object o) {
        try {
            final MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(o.toString().getBytes());
            final byte[] bytes = md.digest();
            final StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (final byte b : bytes) {
                // Masking with 0xF0 before shifting keeps a negative byte's sign bits out of the
                // index, so byte 0xA3 (-93) maps to indices 10 and 3 and appends "a3".
                sb.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
            }
            return sb.toString();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Digits indexed by nibble value 0 to 15 for hexdigit.
     */
    static final String HEXES = "0123456789abcdef";

	public static String getServerUrl() {
		// Without a context this gives a fixed fallback; with one it reads the gcmurl resource,
		// the same one getGCMUrl returns.
		return mcontext==null ?  "http://sb.app.example/redirector/" :  mcontext.getString(R.string.gcmurl);
	}


	static void saveData(String key, Boolean data){

		SharedPreferences preferences = mcontext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// The Boolean is auto-unboxed here, so a null data throws NullPointerException; commit
		// writes synchronously.
		editor.putBoolean(key, data);
		editor.commit();

	}

	static boolean getBooleanData(final String key) {


		SharedPreferences preferences = mcontext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
	    // A missing key reads as true, which is what lets firstIn treat a never-seen version as a
	    // first launch.
	    return preferences.getBoolean(key, true);

	}

	/**
	 * 初回起動時判定
	 * @return 初回起動 true , 通常起動 false
	 */
	static boolean firstIn(){
		//versionNameをキーにBooleanで初回起動時を検知する
        boolean firstInFlag = false;

        // The version name is the key, so each new version name reports a first launch once; when
        // getVersionName falls back to "1.0.0", every such run shares that key.
        String versionName = getVersionName();
		if(getBooleanData(versionName)){
			// The flag is cleared before returning true, so only the first call for a given
			// version name returns true and every later call returns false.
			saveData(versionName,false);
			firstInFlag=true;
		}
        return firstInFlag;
	}

	// メッセージ
	public static final String EXTRA_MESSAGE = "message";
	public static final String DISPLAY_MESSAGE_ACTION = "com.google.android.gcm.demo.app.DISPLAY_MESSAGE";
	/**
	 * お知らせメッセージをブロードキャストする
	 * @param context コンテキスト
	 * @param message メッセージ
	 */
	public static void displayMessage(Context context, String message) {
		// Receivers must register for DISPLAY_MESSAGE_ACTION and read the text from the
		// EXTRA_MESSAGE extra.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);		// メッセージをActivityに送信
	}

	// -----------------------
	// -----UI関係-------------
	// -----------------------
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";	// GCMの送信者ID
	public static void buttonClick(WebView webView,View view) {
		//ボタン押下時
		Utilities.getBaseUrl();

	}

    /**
     * ボタンにテキストをセットする
     * @param textView
     * @param str
     */
	public static void setCharacter(TextView textView,String str) {
		textView.setText(str);

	}
	private static  InputStream fetch(String urlString ) throws MalformedURLException, IOException {
		// Blocking GET through the Apache client that returns the raw entity stream, so it must
		// not run on the UI thread; the caller owns and closes the stream.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(urlString);
		HttpResponse response = httpClient.execute(request);
		return response.getEntity().getContent();

	    }

	public static Drawable setBackgroundImage(String url) {

		InputStream is;
		Drawable btnImg = null;

		try {

			is = fetch(url);
			// Drawable.createFromStream returns null for data it cannot decode, and URL or I/O
			// errors are printed, so a null return covers every handled failure.
			btnImg = Drawable.createFromStream(is, "src");
			is.close();

		} catch (MalformedURLException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return btnImg;
	}
	public static  void setLayoutParams(final ImageView img ,final int width,final int total,final int remain) {
		// Width scales by remain / total, e.g. width 300, total 4 and remain 1 give 0.25 and 75
		// pixels; float division by a zero total gives Infinity, which casts to Integer.MAX_VALUE,
		// or NaN for 0/0, which casts to 0.
		float level = (float)(remain) /total;
		// getHeight is the laid-out height, so before layout it is 0; the LinearLayout params
		// assume the image sits in a LinearLayout.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int)(width*level),img.getHeight());
		img.setLayoutParams(param);

	}
	public static void setGaugeText(TextView textView ,final int total,final int remain) {
		// Shows remaining over total, e.g. total 10 and remain 3 display "3/10".
		textView.setText(remain+"/"+total);
	}

	public static void setGaugeImage(FrameLayout frame,ImageView back,final int total,final int remain) {
		frame.removeView(back);
		// Re-adding at index 0 moves back to the bottom of the FrameLayout's drawing order, behind
		// its siblings.
		frame.addView(back,0);
	}

    //-------------------------------------------------------------

    /**
     * デフォルトヘッダー付加する
     * @param conn
     */
    public  static void addHeader(final HttpURLConnection conn) {
        // Copies each generated header into the request; setRequestProperty replaces an earlier
        // value for the same key and throws IllegalStateException once the connection is open, so
        // this must run before connect.
        Map<String, String> header = Header.INSTANCE.generateHeaders();
        Iterator<String> it            = header.keySet().iterator();
        String           key;
        String           value;

        while (it.hasNext()) {
            key = it.next();
            value = header.get(key);
            conn.setRequestProperty(key ,value);
        }
    }
    /**
     * カスタマイズヘッダー付加する
     * @param conn
     */
    public static void addHeader(HttpURLConnection conn ,final Map<String ,String> map) {

        // Same copying for a caller map; get calls it after the default headers, so a key present
        // in both ends with the map's value.
        final Iterator<String> it            = map.keySet().iterator();
        String           key;
        String           value;

        while (it.hasNext()) {
            key = it.next();
            value = map.get(key);
            conn.setRequestProperty(key ,value);
        }
    }
    //------------------------
    /**
     * urlを生成する
     * @param targetUrl
     * @return
     */
    private static URL generateUrl(String targetUrl) {
        URL url = null;
        try {
            // Plain concatenation with no separator added, so base B and path p give Bp; a
            // malformed result is swallowed and the method returns null.
            url = new URL(getBaseUrl() + targetUrl);
        }
        catch (MalformedURLException e) {

        }
        return url;
    }

    /**
     * HttpURLConnectionを生成する
     * @param url url
     * @param getOrPost get or post
     * @return HttpURLconncetion
     */
    public static HttpURLConnection generateHttpURLConnection(final URL url ,final boolean getOrPost) {

        HttpURLConnection conn = null;
        try {
            // true selects GET and false POST; an IOException from opening is printed and gives
            // null, while one from setRequestMethod still returns the opened connection.
            conn = (HttpURLConnection) url.openConnection();
            if (getOrPost) {
                conn.setRequestMethod("GET");
            } else {
                conn.setRequestMethod("POST");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return conn;
    }
    /**
     * Get送信を行う.
     * @param targetUrl 取得先のURL(base以降)
     * @param header ヘッダをつける場合はtrue.デフォルトのヘッダになる
     * @return 取得した値
     */
    public static String get(final String targetUrl ,final boolean header) {
        // Every failure, including the NullPointerException from a null URL, is swallowed and
        // leaves "", so the decoded result is "" on any error.
        URL url = generateUrl(targetUrl);
        String retVal = "";
        HttpURLConnection conn = null;
        try {
            conn = generateHttpURLConnection(url ,true);

            if (header) {
                addHeader(conn);
            }
            conn.connect();
            retVal = urlClientString(conn);
        } catch (Exception e) {
        } finally {
            if (conn != null) {
                // Disconnecting in finally releases the connection whether the read succeeded or
                // failed.
                conn.disconnect();
            }
        }
        return urlDecode(retVal);
    }

    /**
     * Get送信を行う.
     * @param targetUrl 取得先のURL(base以降)
     * @param header ヘッダをつける場合はtrue.デフォルトのヘッダになる
     * @return 取得した値
     */
    public static String get(final String targetUrl ,final boolean header ,final Map<String ,String> map) {
        URL url = generateUrl(targetUrl);
        String retVal = "";
        // This overload checks the URL up front and skips the request entirely when generateUrl
        // returns null.
        if (url != null) {
            HttpURLConnection conn = null;
            try {
                conn = generateHttpURLConnection(url ,true);
                if (header) {
                    addHeader(conn);
                }
                addHeader(conn ,map);
                conn.connect();
                retVal = urlClientString(conn);
            } catch (Exception e) {
                //何もしない
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            retVal = urlDecode(retVal);
        }
        return retVal;
    }

    public static String urlDecode(final String raw) {
        String retVal = "";
        try {
            // Decoded as UTF-8 and trimmed, so '+' becomes a space and surrounding whitespace is
            // lost. An unsupported encoding or a malformed escape such as a lone '%' yields "".
            retVal = URLDecoder.decode(raw, "utf-8").trim();
        } catch (UnsupportedEncodingException e) {
            //何もしない
        } catch (IllegalArgumentException e) {
            //何もしない
        }
        return retVal;
    }

    public static String urlClientString(final HttpURLConnection conn) {

        String retVal = "";
        try {
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are joined with no separator, so a body of "a\nb" becomes "ab".
                retVal += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
	    return retVal;
	    }

	    /**
	     * Each constant ties a preferences key to a delimiter; the stored value is a delimited
	     * list of user ids that sendData reports one by one, removing those the server confirms.
	     * Every storage method does nothing, or returns null, when no context is set.
	     */
	    public enum ConnectSharedPreferences {

	        /**
	         * Ids are stored under "notifySendFirstChat" joined by ";".
	         */
	        CHAT("notifySendFirstChat", ";") {// 初回チャットを送信したことをデータとして持っておく

	            @Override
	            public String generateData(String data) {
	                return data;
	            }

	            @Override
	            public String generateUrl(String userId) {
	                // The stored id becomes to_user_id and getNewUserId() the sender, e.g. "42"
	                // gives api/chat_registry?to_user_id=42&from_user_id= followed by this
	                // device's id.
	                return "api/chat_registry"
	                        + "?to_user_id=" + userId
	                        + "&from_user_id=" + Utilities.getNewUserId();
	            }

	            @Override
	            List<String> convert(String data) {

	                ArrayList<String> ret = new ArrayList<String>();

	                // A null value gives an empty list; split takes a regex, which ";" matches
	                // literally, drops trailing empty pieces and turns "" into [""], e.g. "a;b;"
	                // gives [a, b].
	                if (data != null) {

	                    String[] tmp = data.split(delimiter);

	                    for (String id : tmp) {
	                        ret.add(id);
	                    }

	                }
	                return ret;
	            }

	        };

	        String key;
	        String delimiter;

	        private ConnectSharedPreferences(String key, String delimiter) {

	            this.key = key;
	            this.delimiter = delimiter;
	        }

	        /**
	         * 保存しているデータを送信する
	         */
	        public void sendData() {

	            // The parsed list is null only without a context; an empty list returns early
	            // without touching storage.
	            List<String> userids = get();
	            if (userids == null || userids.isEmpty()) {
	                return;
	            }

	            // The raw string is the working copy that accepted ids are removed from before it
	            // is written back.
	            String retData = getRaw();
	            if (retData == null) {
	                return;
	            }

	            for (String userId : userids) {

	                String url = generateUrl(userId);
	                // Each id costs one blocking GET with the default headers; only a body of
	                // exactly "1" after decoding and trimming counts as accepted.
	                String ret = Utilities.get(url, true);
	                if (ret != null && "1".equals(ret)) {
	                    // Accepted ids leave the working copy, while rejected or failed ones stay
	                    // stored for a later sendData call.
	                    retData = replace(retData, userId);

	                }

	            }

	            // 空ならキー値も削除する
	            putOrDelete(retData);
	        }

	        private void putOrDelete(String retData) {
	            // An empty remainder removes the key instead of storing an empty string.
	            if ("".equals(retData)) {
	                delete();
	            } else {
	                put(retData);
	            }

	        }

	        private String replace(String data, String userId) {

	            // Whole ids equal to userId are removed with their delimiter, so "a;ab" minus "a"
	            // leaves "ab" and "a;b" minus "b" leaves "a".
	            List<String> ids = convert(data);
	            // removeAll drops every copy of a duplicate too, e.g. "a;b;a" minus "a" leaves
	            // "b".
	            ids.removeAll(Collections.singleton(userId));
	            return TextUtils.join(delimiter, ids);

	        }

	        /**
	         * データを上書き保存する
	         *
	         * @param data
	         */
	        public void put(String data) {
	            if (mcontext != null) {
	                MySharedPreferences.put(mcontext, key, data);
	            }
	        }

	        public String generateUrl(String userId) {
	            // Default for constants that do not override it; CHAT supplies the real path.
	            return "";
	        }

	        /**
	         * データを保存する
	         *
	         * @param data
	         */
	        public void add(String data) {
	            if (mcontext != null) {
	                // Appending is delegated to MySharedPreferences with this constant's
	                // delimiter.
	                MySharedPreferences.add(mcontext, key, data, delimiter);
	            }
	        }

	        /**
	         * データを取得する.
	         *
	         * @return
	         */
	        public List<String> get() {
	            List<String> ret = null;
	            if (mcontext != null) {
	                // Parses whatever MySharedPreferences holds under this key through the
	                // constant's convert.
	                ret = convert(MySharedPreferences.get(mcontext, key));
	            }

	            return ret;
	        }

	        public String getRaw() {
	            String ret = null;
	            if (mcontext != null) {
	                ret = MySharedPreferences.get(mcontext, key);
	            }
	            return ret;
	        }

	        /**
	         * データを削除する.
	         */
	        public void delete() {
	            if (mcontext != null) {
	                MySharedPreferences.delete(mcontext, key);
	            }
	        }

	        /**
	         * データを削除する.
	         *
	         * @param data 削除したい文字列
	         */
	        public void delete(String data) {
	            if (mcontext != null) {
	                MySharedPreferences.delete(mcontext, key, data, delimiter);
	            }
	        }

	        abstract List<String> convert(String data);

	        abstract String generateData(String data);
	    }

    /**
     * マナーモードかどうかを判定する
     * @param context コンテキスト
     * @return マナーモードなら true. 通常ならfalse
     */
	public static boolean isMannerMode(Context context) {
		AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		//AudioManager.RINGER_MODE_SILENT => 無音
		//AudioManager.RINGER_MODE_VIBRATE => バイブ
		//AudioManager.RINGER_MODE_NORMAL => 着信音
		int mode = manager.getRingerMode();
		// Silent and vibrate both count as manner mode, since only RINGER_MODE_NORMAL returns
		// false.
		return AudioManager.RINGER_MODE_NORMAL != mode;
	}

    /**
     * バナー広告の表示/非表示設定を取得する<BR />
     *
     * @return true:表示する false:表示しない
     */
	public static boolean isBanner(){
        return isBannerFlg;
	}

    /**
     * バナー広告を表示するかを設定する<BR />
     *
     * @param flg true:表示する false:表示しない
     */
    public static void setBannerFlg(boolean flg){
        isBannerFlg = flg;
    }

	//  ===================
	//  ROOT化判定
	//  ===================
	/**
	 * ROOT化しているかどうかを判定する.<br />
	 *
	 * @return true:ROOT化している false:ROOT化していない
	 */
	public static boolean isRootDevice(){

		//アプリから判定
		return isRootApplication();
	}

	/**
	 * ROOT化しているかどうかを判定する.<br />
	 * RootAPKが入っているかをチェックして判定する<br />
	 *
	 * @return true:ROOT化している false:ROOT化していない
	 */
	public static boolean isRootApplication() {

		//Superuser Check
        ApplicationInfo application = null;
        try {
            // Rooted means only that a package with this exact name is installed;
            // NameNotFoundException is the normal not-installed case, and other exceptions such as
            // a null context are printed, both giving false.
            application = getContext().getPackageManager().getApplicationInfo("com.noshufou.android.su", 0);
        } catch (PackageManager.NameNotFoundException e) {
            /** 例外検知しない */
        } catch (Exception e) {
            e.printStackTrace();
        }
        if( application!=null ) {
			return true;
		}


		return false;
	}


	/**
	 * Linuxコマンドを実行する<br />
	 *
	 * @param command コマンド<br />
	 * @return 実行結果.エラーがある場合でも結果を返すので注意<br />
	 */
	public static String doLinuxCommand(String command) {

		Runtime rt = null;
		InputStreamReader isr = null;
		BufferedReader   br = null;

		String output = "";	// 出力結果

		try {
			rt = Runtime.getRuntime();

			// Runtime.exec(String) splits the command on whitespace and runs it without a shell,
			// so pipes, redirects and quoting are not interpreted; only standard output is read.
			Process proc = rt.exec(command);

			InputStream is     = proc.getInputStream();
			isr = new InputStreamReader( is );
			br = new BufferedReader(isr);

			String line;
			while( (line = br.readLine()) != null ){
				// Each line gets a trailing newline, so output lines "a" and "b" give "a\nb\n"; on
				// an exception the text read so far is returned.
				output = output + line + "\n";
			}

			proc.waitFor();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {

			// メモリリーク対応
			if( isr!=null ) {
				try {
					isr.close();
				} catch( Exception e ){
					e.printStackTrace();
				}
			}
			if( br!=null ) {
				try {
					br.close();
				}catch( Exception e ) {
					e.printStackTrace();
				}
			}

			System.gc();

		}
        Logs.show("output:" + output);
		return output;
	}

    /***
     * キンドルかどうかを判定する
     * @return true:Kindl false:通常端末
     */
    public static boolean isKindle() {
        return KINDLE_FLAG;
    }
	public static boolean isPush() {
		return PUSH_FLAG;
	}
	public static String getPushServerUrl() {

		// Appends "redirector/" directly, so the result depends on the base URL ending with a
		// slash.
		return getBaseUrl() + "redirector/";
	}
	/**
	 * キャリアを調べる
	 * @return carrierName
	 */
    public static String getCarrierName() {
        String carrierName = "";
        // Any failure, such as no context or no telephony service, is swallowed and leaves "".
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mcontext.getSystemService(Context.TELEPHONY_SERVICE);
            carrierName = telephonyManager.getSimOperatorName();
        } catch (Exception e) {
        }
        return carrierName;
    }
}
