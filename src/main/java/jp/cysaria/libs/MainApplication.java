package jp.cysaria.libs;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import jp.co.cysaria.abarbarossa.R;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.util.Utilities;

public class MainApplication extends Application {

    public static final String APP_ID = "APP_ID_PLACEHOLDER";
    public static final String API_URI = "http://api.example:10100";

    // Sandbox用
    public static final String SB_APP_ID = "SB_APP_ID_PLACEHOLDER";
    public static final String SB_API_URI = "http://sandbox.api.example:10100";

    @Override
    public void onCreate() {
        super.onCreate();

        // 各端末にあったインスタンスの取得
        Utilities.initialize(this);

        // Push setup runs only when Utilities.isKindle() is false and isPush() is true: the
        // receiver shows the messages Utilities.displayMessage broadcasts.
        if (!Utilities.isKindle()) {
            if (Utilities.isPush()) {
                registerReceiver(mHandleMessageReceiver, new IntentFilter(Utilities.DISPLAY_MESSAGE_ACTION));
            }
        }
    }

    public void terminate() {
        unregisterGCM();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * the catch only logs it, so calling this twice is harmless.
     */
    public void unregisterGCM() {
        try {
            if (mHandleMessageReceiver != null) {
                unregisterReceiver(mHandleMessageReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // プッシュ通知受信設定
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The intent must carry extras with a "message" entry. An intent without
                    // extras throws here.
                    String message = intent.getExtras().getString("message");

                    Context ctx = context;
                    //Specifying the icon of notification
                    int icon = R.drawable.icon;
                    //Specifying the time for notification
                    long when = System.currentTimeMillis();
                    //Get the instance for notification
                    NotificationManager nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                    //Generate the instance for notification
                    Notification notif = new Notification(icon, message, when);
                    //Vibration pattern
                    long[] pattern = {0,
                            200, 100, 200, 100, 200};
                    // The first value is the delay before vibrating, then on/off times alternate
                    // in ms: three 200 ms pulses with 100 ms gaps, 800 ms in total.
                    notif.vibrate = pattern;

                    //Title of the notification
                    String title = ctx.getString(R.string.app_name);
                    Intent notifIntent = new Intent (ctx, AppActivity.class);
                    // An AppActivity already on top is reused and brought forward instead of a new
                    // copy being stacked.
                    notifIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    //Activity launched when the notification is tapped
                    PendingIntent pIntent = PendingIntent.getActivity(ctx, 0, notifIntent, 0);
                    // Because notify() always uses id 0, each new message replaces the
                    // notification already shown.
                    notif.setLatestEventInfo(ctx, title, message, pIntent);
                    //Dismiss the notification when it is tapped
                    notif.flags |= Notification.FLAG_AUTO_CANCEL;
                    //ID of notification
                    nm.notify(0, notif);
                }
            };


}
