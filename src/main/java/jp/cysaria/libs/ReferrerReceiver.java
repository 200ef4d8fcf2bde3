/*
 * Saves an install referrer that arrives by broadcast and later sends it to a server. onReceive
 * stores the referrer in MySharedPreferences under one key, so a newer referrer replaces an older
 * one. sendReferrer reads that value, starts SendReferrerService with it and deletes the stored
 * copy at once. The service URL-encodes the referrer and sends it with Utilities.get. If the send
 * fails, the service stores the value again so a later sendReferrer call can retry, and a separate
 * counter limits how many times that happens.
 */
package jp.cysaria.libs;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.cysaria.libs.util.Logs;

import org.cocos2dx.cpp.util.MySharedPreferences;
import org.cocos2dx.cpp.util.Utilities;

public class ReferrerReceiver extends BroadcastReceiver {

    private static final String EXTRA_REFERRER = "referrer";
    // 一時保持用
    private static final String PRE_REFERRER = "PRE_REFERRER";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra gives null and is ignored, so any referrer already saved
        // stays.
        String referrer = intent.getStringExtra(EXTRA_REFERRER);
        if (referrer != null) {
            Logs.show("referrer:" + referrer);
            // referrerに値があるので保存
            saveReferrer(context, referrer);
        }

    }

    /**
     * A referrer is pending exactly when the preference under PRE_REFERRER is non-null;
     * sendReferrer deletes it.
     */
    public static boolean isReferrer(Context context) {
        return MySharedPreferences.get(context, PRE_REFERRER) != null;
    }

    /**
     * 保存したreferrerがある場合、送信サービスに渡して保存分を削除する
     * @return 送信を開始した場合true
     */
    public static boolean sendReferrer(Context context) {
        Logs.show();
        if (!isReferrer(context)) {
            return false;
        }

        String referrer = MySharedPreferences.get(context, PRE_REFERRER);

        Intent intent = new Intent(context, SendReferrerService.class);
        intent.putExtra(EXTRA_REFERRER, referrer);
        // startService returns before the send has run, so the delete below happens before the
        // outcome is known; a failed send can only come back through the service's own re-save.
        context.startService(intent);

        MySharedPreferences.delete(context, PRE_REFERRER);
        Logs.show("delete referrer:" + referrer);

        return true;
    }

    public static void saveReferrer(Context context, String referrer) {
        Logs.show("referrer:" + referrer);
        MySharedPreferences.put(context, PRE_REFERRER, referrer);
    }

    public static class SendReferrerService extends Service {
        // Referrerを送った回数を保存
        private static final String PRE_REFERRER_COUNT = "EXTRA_REFERRER_COUNT";
        // Referrer送信に成功した場合のレスポンス
        private static final String RESULT_SUCCESS = "1";
        /**
         * A failed send is stored again only while the counter is below this value, so once the
         * counter reaches five, later failures are dropped.
         */
        private static final int SAVE_MAX_COUNT = 5;

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            Logs.show();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // The system can restart a service with a null intent, so this guard avoids a crash;
            // with no referrer, nothing is sent.
            String referrer = intent != null ? intent.getStringExtra(EXTRA_REFERRER) : null;
            if (referrer != null) {
                boolean success = sendReferrer(referrer);
                Logs.show("success:" + success);
                // A re-save puts the referrer back under PRE_REFERRER and adds one to the counter,
                // so the next sendReferrer call starts another attempt.
                if (!success && isSaveRange()) {
                    Logs.show("失敗したので再セット referrer:" + referrer);
                    saveReferrer(getApplicationContext(), referrer);
                    updateSaveCount();
                }
            }
            // stopSelf(startId) stops the service only if no newer start request has arrived since
            // this one.
            stopSelf(startId);
            return super.onStartCommand(intent, flags, startId);
        }

        private boolean isSaveRange() {
            int saveCount = getSaveCount();
            return saveCount < SAVE_MAX_COUNT;
        }

        private void updateSaveCount() {
            MySharedPreferences.put(getApplicationContext(), PRE_REFERRER_COUNT, getSaveCount()+1);
        }

        private int getSaveCount() {
            return MySharedPreferences.getInt(getApplicationContext(), PRE_REFERRER_COUNT);
        }

        private boolean sendReferrer(String referrer) {
            String encodedReferrer;
            try {
                // Encoding keeps characters such as '&' or '=' in the referrer from breaking the
                // query string it is appended to.
                encodedReferrer = URLEncoder.encode(referrer, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            }
            String result = Utilities.get("redirector/mynet_referrer?referrer=" + encodedReferrer, true);
            Logs.show("result:" + result);
            // Only a response exactly equal to "1" counts as success; any other text, including
            // "1" with surrounding whitespace, counts as a failure.
            return result.equals(RESULT_SUCCESS);
        }
    }
}
