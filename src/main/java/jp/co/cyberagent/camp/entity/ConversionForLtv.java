package jp.co.cyberagent.camp.entity;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import jp.co.cyberagent.camp.constant.TrackingConst;
import jp.co.cyberagent.camp.util.StringUtils;
import jp.co.cyberagent.camp.util.exception.CvUrlGenerateException;

/**
 * CvUrl作成するためのEntity.
 * 
 */
public final class ConversionForLtv {
	/** 管理ID. **/
	private String i4c;

	/** CV IDに代入される値. **/
	private int cvid;

	/** i4sa. **/
	private String i4sa;
	/** method. **/
	private String method;

	/** CVオプション(prc, ex1～ex10). **/
	private Map<String, String> options;
	/** SDKバージョン. **/
	private String ver;

	/** クラスID. **/
	private static final String CLASS_ID = "Conversion";

	/** アプリID. **/
	private String aplId;

	/** SDKが認識したID. **/
	private String i4au;

	/** アトリビューションタイプ. **/
	private String atType;

	/**
	 * コンバージョンCV用ViewObjectConstractor.
	 * 
	 * @param cvid
	 *            cvId
	 * @param i4c
	 *            管理ID
	 * @param i4sa
	 *            i4sa
	 * @param ver
	 *            ver
	 * @param method
	 *            method
	 * @param options
	 *            option引数
	 * @param aplId
	 *            アプリID
	 * @param i4au
	 *            SDKが認識したユーザID
	 * @param atType
	 *            アトリビューションタイプ
	 */
	public ConversionForLtv(final int cvid, final String i4c,
			final String i4sa, final String ver, final String method,
			final Map<String, String> options, final String aplId,
			final String i4au, final String atType) {

		/** 管理ID. **/
		this.i4c = i4c;

		/** CV IDに代入される値. **/
		this.cvid = cvid;

		/** i4sa. **/
		this.i4sa = i4sa;
		/** method. **/
		this.method = method;

		/** CVオプション. **/
		this.options = options;
		/** バージョン. **/
		this.ver = ver;

		/** アプリID. **/
		this.aplId = aplId;
		/** SDKが認識したID. **/
		this.i4au = i4au;

		/** アトリビューションタイプ. **/
		this.atType = atType;
	}

	/**
	 * 引数をURLエンコードする.エンコード出来ない場合は空文字を返す
	 * 
	 * @param param
	 *            エンコードする文字列
	 * @return エンコード後の文字列
	 */
	private static final String encodeParameter(String param) {
		// Returns an empty string for null, so absent values are sent as "key=" instead of
		// "key=null".
		String ret = "";

		try {
			if (param != null) {
				// UTF-8 is always available on the Java platform, so the swallowed exception is
				// not expected.
				ret = URLEncoder.encode(param, "UTF-8");
			}

		} catch (UnsupportedEncodingException e) {

		}
		return ret;
	}

	/**
	 * CV用のURLを作成する.
	 * 
	 * @return CV用コンバージョンURL
	 * @throws CvUrlGenerateException
	 *             URL作成例外発生時
	 */
	public String generateCvUrl() throws CvUrlGenerateException {
		// Only i4c is required because it is the path segment. aplId, i4au and atType are optional
		// and are skipped below when empty.
		if (i4c == null) {
			throw new CvUrlGenerateException();
		}

		StringBuffer result = new StringBuffer();
		String encodeI4c;
		try {
			// URLエンコードさせる.
			encodeI4c = URLEncoder.encode(i4c, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			throw new CvUrlGenerateException(e);
		}

		// CV時オプションのセット
		boolean existsOption = (options != null) && !options.isEmpty();
		String option = new String();
		if (existsOption) {
			// 許可されたキーのみ付与し、それ以外は警告して無視する
			StringBuffer buf = new StringBuffer("");
			Set<Map.Entry<String, String>> entrySet = options.entrySet();
			// Parameter order follows the iteration order of the given map. Keys are compared with
			// equals, so a null key throws NullPointerException here. Only prc and ex1 to ex10 are
			// accepted; any other key is logged as a warning and left out of the URL.
			for (Map.Entry<String, String> entry : entrySet) {
				String key = entry.getKey();
				if (key.equals(TrackingConst.KEY_PRC)
						|| key.equals(TrackingConst.KEY_EX1)
						|| key.equals(TrackingConst.KEY_EX2)
						|| key.equals(TrackingConst.KEY_EX3)
						|| key.equals(TrackingConst.KEY_EX4)
						|| key.equals(TrackingConst.KEY_EX5)
						|| key.equals(TrackingConst.KEY_EX6)
						|| key.equals(TrackingConst.KEY_EX7)
						|| key.equals(TrackingConst.KEY_EX8)
						|| key.equals(TrackingConst.KEY_EX9)
						|| key.equals(TrackingConst.KEY_EX10)) {
					// Each accepted entry adds its own leading "&", so the finished option string
					// fits directly after the i4sa value. A null value is sent empty.
					buf.append("&").append(key).append("=")
							.append(encodeParameter(entry.getValue()));
				} else {
					String msg = CLASS_ID + ":generateCvUrl;"
							+ " In Valid CV Option Key:key(" + key + "):Ignore";
					Log.w(TrackingConst.SDK_TAG,
							TrackingConst.MESSAGE_TYPE_WARN + msg);
				}
			}

			// Example: options {prc=100, foo=1} give "&prc=100" here, with foo only logged.
			option = buf.toString();
		}

		// URL組み立て
		result.append(TrackingConst.CV_URL).append(encodeI4c).append("/")
				.append("?")
				// ★CV ID
				.append(TrackingConst.KEY_CV).append("=").append(cvid)
				.append("&")
				// ★i4sa
				.append(TrackingConst.KEY_I4SA).append("=")
				.append(encodeParameter(i4sa)).append(option).append("&")
				// SDKバージョン
				.append(TrackingConst.KEY_VER).append("=")
				.append(encodeParameter(ver)).append("&")
				// Method
				.append(TrackingConst.KEY_METHOD).append("=")
				.append(encodeParameter(method));

		// ★APLID
		if (!StringUtils.isEmpty(aplId)) {
			// Example: i4c "abc", cvid 5, i4sa "x", options {prc=100}, ver "3.1.3", method "m",
			// aplId "app1" give CV_URL + "abc/?cv=5&i4sa=x&prc=100&ver=3.1.3&method=m&aplid=app1".
			// cvid is an int and is appended without encoding.
			result.append("&")
					// ★APLID
					.append(TrackingConst.KEY_APL_ID).append("=")
					.append(encodeParameter(aplId));
		}
		// ★I4AU
		if (!StringUtils.isEmpty(i4au)) {
			// i4au and attype follow aplid in that fixed order, each only when non-empty.
			result.append("&")
					// ★I4AU
					.append(TrackingConst.KEY_I4AU).append("=")
					.append(encodeParameter(i4au));
		}
		// ★アトリビューションタイプ
		if (!StringUtils.isEmpty(atType)) {
			result.append("&")
					// ★ATTYPE
					.append(TrackingConst.KEY_MEDIA_ATTR_TYPE).append("=")
					.append(encodeParameter(atType));
		}
		return result.toString();
	}

	/**
	 * cvIDを取得する.
	 * 
	 * @return cvId
	 */
	public final int getCvid() {
		return cvid;
	}

	/**
	 * 管理IDを取得する.
	 * 
	 * @return i4c
	 */
	public final String getI4c() {
		return i4c;
	}

	/**
	 * i4saを取得する.
	 * 
	 * @return i4sa
	 */
	public final String getI4sa() {
		return i4sa;
	}

	/**
	 * メソッド情報を取得する.
	 * 
	 * @return method
	 */
	public final String getMethod() {
		return method;
	}

	/**
	 * オプションマップ情報を取得する.
	 * 
	 * @return option
	 */
	public final Map<String, String> getOptions() {
		// This is the same map object that was passed to the constructor or to setOptions. Changes
		// made to it before generateCvUrl runs show up in the URL.
		return options;
	}

	/**
	 * verを取得する.
	 * 
	 * @return ver
	 */
	public final String getVer() {
		return ver;
	}

	/**
	 * cvidを設定する.
	 * 
	 * @param cvid
	 *            cvidを設定
	 */
	public final void setCvid(final int cvid) {
		this.cvid = cvid;
	}

	/**
	 * 管理IDを設定する.
	 * 
	 * @param i4c
	 *            the i4c to set
	 */
	public final void setI4c(final String i4c) {
		this.i4c = i4c;
	}

	/**
	 * i4saを設定する.
	 * 
	 * @param i4sa
	 *            the i4sa to set
	 */
	public final void setI4sa(final String i4sa) {
		this.i4sa = i4sa;
	}

	/**
	 * メソッドを設定する.
	 * 
	 * @param method
	 *            the method to set
	 */
	public final void setMethod(final String method) {
		this.method = method;
	}

	/**
	 * オプションを設定する.
	 * 
	 * @param options
	 *            the options to set
	 */
	public final void setOptions(final Map<String, String> options) {
		this.options = options;
	}

	/**
	 * verを設定する.
	 * 
	 * @param ver
	 *            the ver to set
	 */
	public final void setVer(final String ver) {
		this.ver = ver;
	}
}
