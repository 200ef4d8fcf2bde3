/*
 * Fills {n} placeholders in a pattern with args[n] in a single regex pass, keeping all other text
 * as it is.
 */
package jp.co.galterix.android;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {0}, {1}, ... 形式のパターンに値を埋め込む。
 */
public final class TextFormatter {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d+)\\}");

    private TextFormatter() {
    }

    /**
     * パターンの {n} を args[n] で置き換える(値はそのまま埋め込む)。
     * @param pattern パターン
     * @param args 埋め込む値
     * @return 置き換え後の文字列
     */
    public static String format(String pattern, String[] args) {
        Matcher m = PLACEHOLDER.matcher(pattern);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // An index past the end of args throws ArrayIndexOutOfBoundsException. Digits too
            // large for an int throw NumberFormatException. A null argument becomes "".
            String value = args[Integer.parseInt(m.group(1))];
            // quoteReplacement keeps $ and \ literal. For example, format("{0} x {1}", {"a$1",
            // null}) yields "a$1 x ".
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
