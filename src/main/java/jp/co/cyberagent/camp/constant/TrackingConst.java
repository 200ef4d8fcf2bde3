/*
 * Holds the SDK's fixed values: its version and log tag, the key and file name for each piece of
 * saved state, the server URLs, the query-parameter names the URL builders append, and on/off flag
 * strings. PG_URL is a compile-time constant, so PG_SERVER_CHECK_URL can name it before its
 * declaration and still gets the full domain plus the check path. SDK_USER_AGENT and the time zone
 * are worked out once, when the class first loads, from the running device. The static block then
 * fills FILE_MAP, so code holding only a storage key can look up its file name.
 */
package jp.co.cyberagent.camp.constant;

import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Camp 3.1 SDK 定数クラス<br>
 * <p>
 * 本クラスはCamp 定数クラスです。
 * </p>
 * 
 */
public final class TrackingConst {

	/** SDKバージョン. **/
	public static final String SDK_VER = "3.1.3";
	/** SDKのタグ名. **/
	public static final String SDK_TAG = "CAMP_SDK";
	/** 端末OSID [2:Android]. **/
	public static final String MST_OS_SP_ID = "2";
	/** CV時の、ショートURLへのアクセス用メソッドKEY. **/
	public static final String KEY_METHOD = "method";
	/** 起動Activityの履歴保存のためのKEY. **/
	public static final String KEY_LAUNCH_FLAG = "KEY_BROWSER_LAUNCH_FLAG";
	/** 起動Activityの履歴保存正式ファイル名. **/
	public static final String LAUNCH_CONFIG_FILE = "camp_launch.config";
	/** CVパラメータの設定保存のためのKEY. **/
	public static final String KEY_CV_PARAM = "KEY_CV_PARAMETER";
	/** CVパラメータの設定保存正式ファイル名. **/
	public static final String CV_PARAM_CONFIG_FILE = "camp_cv_param.config";
	/** LTVパラメータの設定保存のためのKEY. **/
	public static final String KEY_LTV_PARAM = "KEY_LTV_PARAMETER";
	/** LTVパラメータの設定保存正式ファイル名. **/
	public static final String LTV_PARAM_CONFIG_FILE = "camp_ltv_param.config";
	/** アプリ起動情報パラメータの設定保存のためのKEY. **/
	public static final String KEY_APL_PARAM = "KEY_APL_PARAMETER";
	/** アプリ起動情報パラメータの設定保存正式ファイル名. **/
	public static final String APL_PARAM_CONFIG_FILE = "camp_apl_param.config";
	/** CV URL保存のためのKEY. **/
	public static final String KEY_CV_PAGE_URL = "KEY_CV_PAGE_URL";
	/** CV URL保存正式ファイル名. **/
	public static final String CV_PAGE_URL_CONFIG_FILE = "camp_url.config";
	/** 一時CV URL保存のためのKEY. **/
	public static final String KEY_UPDATE_CV_PAGE_URL = "KEY_UPDATE_CV_PAGE_URL";
	/** 一時CV URL保存正式ファイル名. **/
	public static final String UPDATE_CV_PAGE_URL_CONFIG_FILE = "camp_update_url.config";
	/** カスタムCV有効期間保存のためのKEY. **/
	public static final String KEY_CV_PERIOD = "KEY_CV_PERIOD";
	/** カスタムCV有効期間保存ファイル名. **/
	public static final String CV_PERIOD_CONFIG_FILE = "camp_cv_period.config";
	/** 世代管理IDの保存キー. **/
	public static final String KEY_APL_KEY = "KEY_APL_KEY_FILE";
	/** 世代管理IDの保存ファイル名. **/
	public static final String APL_KEY_FILE = "camp_apl_key.config";
	/** アプリインストール時間保存のためのKEY. **/
	public static final String KEY_APL_DL_DATE = "CAMP_APP_DL_DATE";
	/** 世代管理IDのKEYと時間取得処理で使用しているフォーマット文字列. **/
	public static final String CAMP_APL_ID_DATE_FORMAT_PATTERN = "yyyyMMddHHmmssS";
	/** アプリIDのJSON解析用Key. **/
	public static final String KEY_CONF_APL = "aplid";
	/** SDK内の時間処理取得で使用しているフォーマット文字列. **/
	public static final String CAMP_DATE_FORMAT_PATTERN = "yyyyMMdd";
	/** Androidのマーケットリファラー名. **/
	public static final String CAMP_REFERRER_HEADER = "camp";
	/** エラーログのヘッダ情報(エラーと明記). **/
	public static final String MESSAGE_TYPE_ERROR = "[CAMP:ERROR]";
	/** ログのヘッダ情報(情報と明記). **/
	public static final String MESSAGE_TYPE_INFO = "[CAMP:INFO]";
	/** ログのヘッダ情報(デバッグと明記). **/
	public static final String MESSAGE_TYPE_DEBUG = "[CAMP:DEBUG]";
	/** ログのヘッダ情報(警告と明記). **/
	public static final String MESSAGE_TYPE_WARN = "[CAMP:WARN]";
	/** 設定ファイル群の保存キーとファイル名のマップ. **/
	public static final Map<String, String> FILE_MAP = new HashMap<String, String>();

	/** 接続タイムアウト設定(ms). **/
	public static final int URL_CHECK_TIMEOUT = 3000;
	/** CV URLのデフォルト値. **/
	public static final String CV_URL = "http://sp.ca-mpr.jp/s/";
	/** CV用サーバチェックURL. **/
	public static final String PG_SERVER_CHECK_URL = TrackingConst.PG_URL + "/sp.socket.check";

	/** 広告主が任意で指定できるカスタムコンバージョンの最大有効期間(日). **/
	public static final int CUSTOM_CV_PERIOD_MAX_DAY = 90 * 2;
	/** 広告主が任意で指定できるカスタムコンバージョンの最大ID値. **/
	public static final int MAX_CV_ID = 999;
	/** 広告主が任意で指定できるカスタムコンバージョンのデフォルト有効期間(日). **/
	public static final int DEFAULT_CV_PERIOD_DAY = 90;
	
	/** SDKのユーザーエージェント文字列. **/
	public static final String SDK_USER_AGENT =  "CAMP_SDK Version/" +  TrackingConst.SDK_VER + " "
	 												+ " (Android " + Build.VERSION.RELEASE +  "; SDK/"
													+ Build.VERSION.SDK	+ "; " +  Build.PRODUCT + " " + Build.MODEL +	")";

	/** CAMPにて取り扱う日付の地域設定 **/
	public static final Locale CAMP_DATE_LOCALE = Locale.JAPAN;

	/** CAMPにて取り扱う日付の時間帯設定 **/
	public static final TimeZone CAMP_DATE_TIMEZONE = TimeZone.getTimeZone("Asia/Tokyo");

	/** コンバージョン用のドメイン. **/
	private static final String PG_URL = "http://sp.ca-mpr.jp";
	/** アクション用のドメイン. **/
	private static final String ACT_DOMAIN = "http://sf.ca-mpr.jp";
	/** Action用URL **/
	public static final String ACT_URL = ACT_DOMAIN + "/s/";
	/** Actionの情報取得用URL **/
	public static final String ACT_INFO_URL = ACT_DOMAIN + "/if/";
	/** Action用サーバチェックURL **/
	public static final String ACT_SERVER_CHECK_URL = ACT_DOMAIN + "/sp.socket.check";
	/** ダイレクトコンバージョン用の管理ID JSON解析用Key. **/
	public static final String KEY_CONF_I4C = "i4c";
	/** CV URLのJSON解析用Key. **/
	public static final String KEY_CONF_URL = "url";
	/** 更新用URLのJSON解析用Key. **/
	public static final String KEY_CONF_UPD_URL = "update_url";

	/** 起動処理の場合のイベントキー. **/
	public static final String KEY_ACT_FLAG = "a";
	/** App-IDにセットされる値. **/
	public static final String KEY_APL_ID = "aplid";
	/** OSにセットされる値. **/
	public static final String KEY_OS = "o";
	/** OSのルート化フラグにセットされる値. **/
	public static final String KEY_OS_ROOT = "b";
	/** OSのバージョン情報にセットされる値. **/
	public static final String KEY_OS_VER = "ov";
	/** App-Verにセットされる値. **/
	public static final String KEY_APL_VER = "av";
	/** i4cにセットされる値. **/
	public static final String KEY_I4C = "i4c";
	/** 外部参照IDにセットされる値. **/
	public static final String KEY_RF = "rf";
	/** 金額キー. **/
	public static final String KEY_PRC = "prc";
	/** 任意項目キー1. **/
	public static final String KEY_EX1 = "ex1";
	/** 任意項目キー2. **/
	public static final String KEY_EX2 = "ex2";
	/** 任意項目キー3. **/
	public static final String KEY_EX3 = "ex3";
	/** 任意項目キー4. **/
	public static final String KEY_EX4 = "ex4";
	/** 任意項目キー5. **/
	public static final String KEY_EX5 = "ex5";
	/** 任意項目キー6. **/
	public static final String KEY_EX6 = "ex6";
	/** 任意項目キー7. **/
	public static final String KEY_EX7 = "ex7";
	/** 任意項目キー8. **/
	public static final String KEY_EX8 = "ex8";
	/** 任意項目キー9. **/
	public static final String KEY_EX9 = "ex9";
	/** 任意項目キー10. **/
	public static final String KEY_EX10 = "ex10";
	/** Facebook連携情報キー. **/
	public static final String KEY_FB_ATTR = "attr";
	/** アトリビューションタイプキー. **/
	public static final String KEY_MEDIA_ATTR_TYPE = "attype";
	/** cv ID KEY . **/
	public static final String KEY_CV = "cv";
	/**
	 *  i4au KEY .
	 *  */
	public static final String KEY_I4AU = "i4au";

	/** i4sa KEY . **/
	public static final String KEY_I4SA = "i4sa";
	/** ver KEY . **/
	public static final String KEY_VER = "ver";
	/** sbr KEY . **/
	public static final String KEY_SBR = "sbr";

	/** アクションフラグON(start). **/
	public static final String ACT_FLAG_ON = "1";
	/** アクションフラグOFF(停止). **/
	public static final String ACT_FLAG_OFF = "0";

	/** ブラウザ起動フラグ:ON. **/
	public static final String CAMP_BROWSER_LAUNCH_ON = "1";
	/** ブラウザ起動フラグ:OFF. **/
	public static final String CAMP_BROWSER_LAUNCH_OFF = "0";

	static {
		// Static initializers run once, in textual order, at class load; FILE_MAP's declaration
		// above this block is what makes the empty HashMap exist before these puts run, so the
		// block must stay below it.
		FILE_MAP.put(KEY_LAUNCH_FLAG, LAUNCH_CONFIG_FILE);
		FILE_MAP.put(KEY_CV_PARAM, CV_PARAM_CONFIG_FILE);
		FILE_MAP.put(KEY_LTV_PARAM, LTV_PARAM_CONFIG_FILE);
		// All eight keys here are distinct strings, so no put overwrites another and the map ends
		// with eight entries; a new saved setting needs its own key and file constants plus a line
		// here, or a FILE_MAP lookup by its key returns null.
		FILE_MAP.put(KEY_APL_PARAM, APL_PARAM_CONFIG_FILE);
		FILE_MAP.put(KEY_CV_PAGE_URL, CV_PAGE_URL_CONFIG_FILE);
		FILE_MAP.put(KEY_UPDATE_CV_PAGE_URL, UPDATE_CV_PAGE_URL_CONFIG_FILE);
		// This pair is for the custom CV period, for which the class also fixes a default of 90
		// days and a maximum of 90 * 2 = 180 days in CUSTOM_CV_PERIOD_MAX_DAY.
		FILE_MAP.put(KEY_CV_PERIOD, CV_PERIOD_CONFIG_FILE);
		// Last entry; KEY_APL_DL_DATE and the JSON and query keys get no file here, so looking
		// them up in FILE_MAP gives null.
		FILE_MAP.put(KEY_APL_KEY, APL_KEY_FILE);

	}

	/**
	 * Private and empty so the class, which has only static members, cannot be instantiated from
	 * outside; with the final modifier it also cannot be subclassed.
	 */
	private TrackingConst() {
	}
}
