/*
 * Wraps Android logging so that every call is gated by isShow(), which returns false here, so
 * nothing is printed. When enabled, each variant reads the current thread's stack trace and takes
 * the element at index 3 as the caller. It builds a tag from the caller's simple class name and
 * method name. __LINE__ also adds the caller's line number and writes to standard output instead
 * of Log.
 */
package jp.cysaria.libs.util;

import android.util.Log;

public class Logs {

    /**
     * ログ出力判定
     *
     * @return ログを出力する場合true
     */
    public static boolean isShow() {
        // This one switch turns every show and __LINE__ call on or off.
        return false;
    }

    private Logs() {

    }

    /**
     * ログ出力
     *
     * @param tag ログタグ
     * @param msg 出力メッセージ
     */
    public static void show(String tag, String msg) {
        if (isShow()) {
            // A failure, such as a stack shorter than four frames, is printed here rather than
            // thrown to the caller.
            try {
                StackTraceElement l = Thread.currentThread()
                        .getStackTrace()[3];
                Log.i(tag, l.getMethodName() + "#" + msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ログ出力
     *
     * @param msg 出力メッセージ
     */
    public static void show(String msg) {
        if (isShow()) {
            try {
                StackTraceElement l = Thread.currentThread()
                        .getStackTrace()[3];
                // Drops the package: "org.cocos2dx.cpp.util.Header" in method "renew" gives the
                // tag "Header#renew".
                String tag = l.getClassName().substring(
                        l.getClassName().lastIndexOf(".") + 1)
                        + "#" + l.getMethodName();
                Log.i(tag, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ログ出力
     */
    public static void show() {
        if (isShow()) {
            try {
                StackTraceElement l = Thread.currentThread()
                        .getStackTrace()[3];
                String tag = l.getClassName().substring(
                        l.getClassName().lastIndexOf(".") + 1)
                        + "#" + l.getMethodName();
                String msg = l.getMethodName();
                Log.i(tag, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 行状態出力
     */
    public static void __LINE__() {
        if (isShow()) {
            final StackTraceElement l = Thread.currentThread().getStackTrace()[3];
            // Example output: "Header#renew[ 120 ]".
            System.out.println(l.getClassName().substring(
                    l.getClassName().lastIndexOf(".") + 1)
                    + "#" + l.getMethodName() + "[ " + l.getLineNumber() + " ]");
        }
    }

}
