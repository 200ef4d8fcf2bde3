package jp.co.cyberagent.camp.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.cyberagent.camp.constant.TrackingConst;
import jp.co.cyberagent.camp.util.StringUtils;
import jp.co.cyberagent.camp.util.exception.CvUrlGenerateException;

/**
 * 情報取得用Entity.
 * 
 */
public final class ActionForInfo {
	/** 取得したI4C. **/
	private String i4c;
	/** アプリID. **/
	private String aplId;
	/** 情報取得対象OS. **/
	private String os;
	/** 情報取得対象OSVer. **/
	private String osVer;
	/** 情報取得対象アプリバージョン. **/
	private String aplVer;
	/** 情報取得対象のルート権限有無 1:権限あり . **/
	private String rootFlag;
	/** 情報取得対象のFacebook連携情報. **/
	private String facebookAttr;
	/** CLASSのID. **/
	private static final String CLASS_ID = "ActionForInfo";

	/**
	 * 情報取得用ViewObjectConstractor.
	 * 
	 * @param i4c
	 *            i4c
	 * @param aplId
	 *            アプリID
	 * @param os
	 *            OS
	 * @param osVer
	 *            OSバージョン
	 * @param aplVer
	 *            アプリバージョン
	 * @param rootFlag
	 *            ルート化判定
	 * @param facebookAttr
	 *            Facebook連携情報（※attribute）
	 */
	public ActionForInfo(final String i4c, final String aplId,
			final String os, final String osVer, final String aplVer,
			final String rootFlag, final String facebookAttr) {

		/** 取得したI4C. **/
		this.i4c = i4c;
		/** アプリID. **/
		this.aplId = aplId;
		/** 情報取得対象OS. **/
		this.os = os;
		/** 情報取得対象OSVer. **/
		this.osVer = osVer;
		/** 情報取得対象アプリバージョン. **/
		this.aplVer = aplVer;
		/** 情報取得対象のルート権限有無 1:権限あり . **/
		this.rootFlag = rootFlag;
		/** Facebook連携情報<attribute> **/
		this.facebookAttr = facebookAttr;
	}

	/**
	 * 引数をURLエンコードする.エンコード出来ない場合は空文字を返す
	 * 
	 * @param param
	 *            エンコードする文字列
	 * @return エンコード後の文字列
	 */
	private static final String encodeParameter(String param) {
		// Starts as an empty string, so a null param still yields a usable value. The query then
		// carries "key=" with nothing after it rather than the text "null".
		String ret = "";

		try {
			if (param != null) {
				// UTF-8 is a charset every Java platform must support, so the catch below is not
				// expected to run. If it did, the empty string would be returned.
				ret = URLEncoder.encode(param, "UTF-8");
			}

		} catch (UnsupportedEncodingException e) {

		}
		return ret;
	}

	/**
	 * 情報取得用URLを作成する.
	 * 
	 * @return 情報取得用URL（取得した情報のすべてを含む）
	 * @throws CvUrlGenerateException
	 *             URL生成時例外
	 */
	public String generateInfoUrl() throws CvUrlGenerateException {
		// i4c and aplId become path segments of the URL, so either being null aborts URL
		// generation. The other fields may be null and still go into the query.
		if (i4c == null) {
			throw new CvUrlGenerateException();
		}
		if (aplId == null) {
			throw new CvUrlGenerateException();
		}
		StringBuffer result = new StringBuffer();
		String encodeI4c;
		String encodeAplId;

		// Unlike encodeParameter, a failure here is not hidden behind an empty string. It is
		// rethrown so that no URL is built with a broken path.
		try {
			// URLエンコードさせる.
			encodeI4c = URLEncoder.encode(i4c, "UTF-8");
			encodeAplId = URLEncoder.encode(aplId, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new CvUrlGenerateException(e);
		}
		// URL組み立て
		result.append(TrackingConst.ACT_INFO_URL).append(encodeI4c).append("/")
				.append(encodeAplId).append("/").append("?")
				// ★OS種別
				.append(TrackingConst.KEY_OS).append("=").append(encodeParameter(os))
				.append("&")
				// ★OSバージョン
				.append(TrackingConst.KEY_OS_VER).append("=").append(encodeParameter(osVer))
				.append("&")
				// ★アプリバージョン
				.append(TrackingConst.KEY_APL_VER).append("=")
				.append(encodeParameter(aplVer)).append("&")
				// ★JB/RT処理
				.append(TrackingConst.KEY_OS_ROOT).append("=")
				.append(encodeParameter(rootFlag));
		// The "attr" parameter is appended only when facebookAttr is non-empty by
		// StringUtils.isEmpty. By contrast, o, ov, av and b are always present, empty if null.
		// Example with i4c "abc", aplId "app1", os "2", osVer "4.4", aplVer "1.0", rootFlag "0"
		// and no attr: ACT_INFO_URL + "abc/app1/?o=2&ov=4.4&av=1.0&b=0".
		if (!StringUtils.isEmpty(facebookAttr)) {
			// ★FB連携情報
			result.append("&").append(TrackingConst.KEY_FB_ATTR).append("=")
					.append(encodeParameter(facebookAttr));
		}
		return result.toString();
	}

	/**
	 * アプリIDを返す.
	 * 
	 * @return aplId
	 */
	public final String getAplId() {
		return aplId;
	}

	/**
	 * アプリ起動バージョンを返す.
	 * 
	 * @return aplVer
	 */
	public final String getAplVer() {
		return aplVer;
	}

	/**
	 * 管理IDを返す.
	 * 
	 * @return i4c
	 */
	public final String getI4c() {
		return i4c;
	}

	/**
	 * OS情報を返す.
	 * 
	 * @return Os
	 */
	public final String getOs() {
		return os;
	}

	/**
	 * OSバージョン情報を返す.
	 * 
	 * @return osVer
	 */
	public final String getOsVer() {
		return osVer;
	}

	/**
	 * ルート化判定結果を返す.
	 * 
	 * @return rootFlag
	 */
	public final String getRootFlag() {
		return rootFlag;
	}

	/**
	 * アプリIDを設定する.
	 * 
	 * @param aplId
	 *            the aplId to set
	 */
	public final void setAplId(final String aplId) {
		this.aplId = aplId;
	}

	/**
	 * アプリ起動バージョンを設定する.
	 * 
	 * @param aplVer
	 *            アプリ起動バージョン
	 */
	public final void setAplVer(final String aplVer) {
		this.aplVer = aplVer;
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
	 * OS情報設定.
	 * 
	 * @param os
	 *            the OS to set
	 */
	public final void setOs(final String os) {
		this.os = os;
	}

	/**
	 * OSバージョン情報設定.
	 * 
	 * @param osVer
	 *            the osVer to set
	 */
	public final void setOsVer(final String osVer) {
		this.osVer = osVer;
	}

	/**
	 * ルート化実施判定結果設定.
	 * 
	 * @param rootFlag
	 *            the rootFlag to set
	 */
	public final void setRootFlag(final String rootFlag) {
		this.rootFlag = rootFlag;
	}

}
