package jp.cysaria.libs.amazon;

import android.content.Context;

import jp.cysaria.libs.util.Logs;
import jp.cysaria.libs.util.ServerUtilities;

/**
 * Tells the push server about ADM registration ids, on a worker thread since callers run on the
 * UI thread (AppActivity.registerADM) or in ADM's callbacks.
 */
public class ServerHandler {

    /** GET redirector/register?regId=... */
    public void registerAppInstance(final Context context, final String registrationId) {
        send("register", registrationId);
    }

    /** GET redirector/unregister?regId=... */
    public void unregisterAppInstance(final Context context, final String registrationId) {
        send("unregister", registrationId);
    }

    private void send(final String action, final String registrationId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = ServerUtilities.send(action, registrationId);
                Logs.show(action + " " + registrationId + " : " + ok);
            }
        }).start();
    }
}
