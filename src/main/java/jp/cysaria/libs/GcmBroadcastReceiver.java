package jp.cysaria.libs;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Receives GCM messages (com.google.android.c2dm.intent.RECEIVE) and hands them to
 * GcmIntentService, holding a partial wake lock until the service calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    private static final String EXTRA_WAKE_LOCK_ID = "jp.cysaria.libs.wakelockid";
    // A lock whose intent is never completed, e.g. when the service is killed, times out.
    private static final long WAKE_LOCK_TIMEOUT = 60 * 1000;

    private static final SparseArray<PowerManager.WakeLock> sWakeLocks = new SparseArray<PowerManager.WakeLock>();
    private static int sNextId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = intent.setComponent(new ComponentName(context, GcmIntentService.class));
        synchronized (sWakeLocks) {
            int id = sNextId++;
            service.putExtra(EXTRA_WAKE_LOCK_ID, id);
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GcmBroadcastReceiver");
            wl.setReferenceCounted(false);
            wl.acquire(WAKE_LOCK_TIMEOUT);
            sWakeLocks.put(id, wl);
        }
        context.startService(service);
    }

    /**
     * Releases the wake lock taken for this intent in onReceive, if it is still held.
     */
    public static void completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        synchronized (sWakeLocks) {
            PowerManager.WakeLock wl = sWakeLocks.get(id);
            if (wl != null) {
                wl.release();
                sWakeLocks.remove(id);
            }
        }
    }
}
