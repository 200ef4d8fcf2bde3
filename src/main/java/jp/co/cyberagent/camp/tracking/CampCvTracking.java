/*
 * Reports app launches and conversions to a tracking server through two static entry points.
 * launchBrowserForSendAction builds an info URL from the fixed app identifiers, the OS release,
 * the app's version name and a root flag, and opens it in a browser. It then records a launch flag
 * in private SharedPreferences, so later calls return at once. sendConversionWithOptions builds a
 * conversion URL on the calling thread and hands it to a new thread, which issues one GET and only
 * logs the status or the failure. Neither entry point reports an outcome back to its caller.
 */
package jp.co.cyberagent.camp.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import jp.co.cyberagent.camp.constant.TrackingConst;
import jp.co.cyberagent.camp.entity.ActionForInfo;
import jp.co.cyberagent.camp.entity.ConversionForLtv;
import jp.co.cyberagent.camp.util.exception.CvUrlGenerateException;

/**
 * CAMP 計測クラス.
 * <p>
 * 起動時のアクション(ブラウザ起動)とコンバージョン送信を行う。
 * </p>
 * 
 */
public final class CampCvTracking {

	/** CAMPのアプリID(aplid). **/
	static final String APL_ID = "YOUR_CAMP_APP_ID";
	/** CAMPの管理ID(i4c). **/
	static final String I4C = "YOUR_CAMP_I4C";

	/** ルート化判定で確認するsuコマンドのパス. **/
	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su" };

	/** クラスID. **/
	private static final String CLASS_ID = "CampCvTracking";

	/**
	 * Private constructor, because every member is static.
	 */
	private CampCvTracking() {
	}

	/**
	 * アクション情報取得URLをブラウザで開く.一度開いた後は起動フラグにより開かない.
	 * 
	 * @param activity
	 *            起動元Activity
	 */
	public static void launchBrowserForSendAction(final Activity activity) {
		// The preferences file name is looked up in TrackingConst.FILE_MAP under the same key that
		// names the flag inside that file.
		SharedPreferences pref = activity.getSharedPreferences(
				TrackingConst.FILE_MAP.get(TrackingConst.KEY_LAUNCH_FLAG), Context.MODE_PRIVATE);
		String flag = pref.getString(TrackingConst.KEY_LAUNCH_FLAG,
				TrackingConst.CAMP_BROWSER_LAUNCH_OFF);
		// Once the flag reads ON, the browser is not opened again. A missing value defaults to
		// OFF, so the first run goes ahead.
		if (TrackingConst.CAMP_BROWSER_LAUNCH_ON.equals(flag)) {
			return;
		}

		// The root flag travels as the string "1" or "0", taken from isRooted.
		ActionForInfo info = new ActionForInfo(I4C, APL_ID, TrackingConst.MST_OS_SP_ID,
				Build.VERSION.RELEASE, getAplVer(activity), isRooted() ? "1" : "0", null);
		try {
			String url = info.generateInfoUrl();
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			// The flag is written only after startActivity returns. A URL generation failure skips
			// this line, so the flag stays OFF and the next call tries again.
			pref.edit().putString(TrackingConst.KEY_LAUNCH_FLAG,
					TrackingConst.CAMP_BROWSER_LAUNCH_ON).commit();
		} catch (CvUrlGenerateException e) {
			Log.e(TrackingConst.SDK_TAG, TrackingConst.MESSAGE_TYPE_ERROR + CLASS_ID
					+ ":launchBrowserForSendAction; info url not generated", e);
		}
	}

	/**
	 * オプション付きでコンバージョンを送信する(別スレッド).
	 * 
	 * @param activity
	 *            呼び出し元Activity
	 * @param cvId
	 *            CV ID
	 * @param options
	 *            CVオプション(prc, ex1～ex10)
	 */
	public static void sendConversionWithOptions(final Activity activity, final int cvId,
			final Map<String, String> options) {
		final String url;
		try {
			// The URL is built before any thread exists. A generation failure is logged and
			// returns without starting network work.
			url = new ConversionForLtv(cvId, I4C, null, TrackingConst.SDK_VER, null, options,
					APL_ID, null, null).generateCvUrl();
		} catch (CvUrlGenerateException e) {
			Log.e(TrackingConst.SDK_TAG, TrackingConst.MESSAGE_TYPE_ERROR + CLASS_ID
					+ ":sendConversionWithOptions; cv url not generated", e);
			return;
		}
		// Each conversion gets its own thread, with no queue, no retry and no callback after send
		// finishes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				send(url);
			}
		}).start();
	}

	/**
	 * URLへGETでアクセスする.
	 * 
	 * @param url
	 *            送信先URL
	 */
	private static void send(final String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("User-Agent", TrackingConst.SDK_USER_AGENT);
			// One timeout constant bounds both the connect phase and the read phase.
			conn.setConnectTimeout(TrackingConst.URL_CHECK_TIMEOUT);
			conn.setReadTimeout(TrackingConst.URL_CHECK_TIMEOUT);
			// getResponseCode performs the request. The body is never read, and the status is only
			// logged.
			int status = conn.getResponseCode();
			Log.i(TrackingConst.SDK_TAG, TrackingConst.MESSAGE_TYPE_INFO + CLASS_ID
					+ ":send; status(" + status + ")");
		} catch (IOException e) {
			Log.e(TrackingConst.SDK_TAG, TrackingConst.MESSAGE_TYPE_ERROR + CLASS_ID
					+ ":send; conversion not sent", e);
		} finally {
			// conn is still null if URL parsing or openConnection threw, so disconnect is guarded.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * アプリのバージョン名を返す.
	 * 
	 * @param context
	 *            Context
	 * @return versionName
	 */
	private static String getAplVer(final Context context) {
		try {
			// Flag 0 asks for no extra package data, since only versionName is used. On
			// NameNotFoundException a warning is logged and null is passed on as the version.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TrackingConst.SDK_TAG, TrackingConst.MESSAGE_TYPE_WARN + CLASS_ID
					+ ":getAplVer; " + e.getMessage());
			return null;
		}
	}

	/**
	 * suコマンドの有無でルート化を判定する.
	 * 
	 * @return ルート化されている場合 true
	 */
	private static boolean isRooted() {
		// Only the two SU_PATHS entries are checked, in order. The first one that exists yields
		// true.
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
