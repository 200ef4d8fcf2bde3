package jp.cysaria.libs.util;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.cocos2dx.cpp.util.Utilities;

/**
 * Talks to the push server (Utilities.getPushServerUrl()) about registration ids.
 */
public final class ServerUtilities {

    private ServerUtilities() {
    }

    /**
     * Tells the push server the GCM registration id: GET redirector/register?regId=... with the
     * default headers, which name the user. Network work: call it off the UI thread.
     *
     * @return true only when the server answers "1"
     */
    public static boolean register(final Context context, final String regId) {
        return send("register", regId);
    }

    /**
     * GET redirector/{action}?regId=... with the default headers.
     *
     * @return true only when the server answers "1"
     */
    public static boolean send(final String action, final String regId) {
        String ret = "";
        try {
            ret = Utilities.get("redirector/" + action + "?regId=" + URLEncoder.encode(regId, "UTF-8"), true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logs.show(action + " regId:" + regId + " ret:" + ret);
        return "1".equals(ret);
    }
}
