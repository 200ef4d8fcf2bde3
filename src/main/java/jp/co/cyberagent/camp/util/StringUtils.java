package jp.co.cyberagent.camp.util;

/**
 * 文字列ユーティリティ.
 * 
 */
public final class StringUtils {

	/**
	 * null または空文字かを判定する.
	 * 
	 * @param str
	 *            判定する文字列
	 * @return null または空文字の場合 true
	 */
	public static boolean isEmpty(final String str) {
		return str == null || str.length() == 0;
	}

	private StringUtils() {
	}
}
