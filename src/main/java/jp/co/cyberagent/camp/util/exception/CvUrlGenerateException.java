/*
 * Checked exception raised when a conversion or info URL cannot be built, optionally wrapping a
 * cause.
 */
package jp.co.cyberagent.camp.util.exception;

/**
 * CV/情報取得用URL生成時の例外.
 * 
 */
public class CvUrlGenerateException extends Exception {

	private static final long serialVersionUID = 1L;

	public CvUrlGenerateException() {
		super();
	}

	public CvUrlGenerateException(final Throwable cause) {
		super(cause);
	}
}
