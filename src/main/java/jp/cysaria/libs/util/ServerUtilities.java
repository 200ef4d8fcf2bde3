package jp.cysaria.libs.util;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.cocos2dx.cpp.util.Utilities;

/**
 * Talks to the push server (Utilities.getServerUrl(), R.string.gcmurl) about registration ids.
 */
public final class ServerUtilities {

    private ServerUtilities() {
    }

    /**
     * Tells the push server the GCM registration id: GET {gcmurl}register?regId=... with the
     * default headers, which name the user. Network work: call it off the UI thread.
     *
     * @return true only when the server answers "1"
     */
    public static boolean register(final Context context, final String regId) {
        return send("register", regId);
    }

    /**
     * GET {gcmurl}{action}?regId=... with the default headers.
     *
     * @return true only when the server answers "1"
     */
    public static boolean send(final String action, final String regId) {
        String ret = "";
        HttpURLConnection conn = null;
        try {
            URL url = new URL(Utilities.getServerUrl() + action + "?regId=" + URLEncoder.encode(regId, "UTF-8"));
            conn = Utilities.generateHttpURLConnection(url, true);
            Utilities.addHeader(conn);
            conn.connect();
            ret = Utilities.urlDecode(Utilities.urlClientString(conn));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        Logs.show(action + " regId:" + regId + " ret:" + ret);
        return "1".equals(ret);
    }
}
