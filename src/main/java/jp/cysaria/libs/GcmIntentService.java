package jp.cysaria.libs;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.co.cysaria.abarbarossa.R;

import org.cocos2dx.cpp.AppActivity;

/**
 * IntentService handles each intent on a worker thread, one intent at a time.
 */
public class GcmIntentService extends IntentService {
  
  private Notification mNotification;
  private NotificationManager mNotificationManager;
  NotificationCompat.Builder mBuilder;

  /**
   * コンストラクタ
   */
  public GcmIntentService()
  {
    super("GcmIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    Bundle extras = intent.getExtras();
    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
    // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
    String messageType = gcm.getMessageType(intent);
    // Intents with empty extras are dropped without a notification.
    if (!extras.isEmpty())
    { 
      /*
       * filter messages based on message type.
       * just ignore any message types you're not interested in, or that you don't recognize.
       */
      if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
      {
        // Send errors are ignored.
      }
      else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
      {
        // Deleted messages are ignored.
      }
      // If it's a regular GCM message, do some work.
      else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
      {
        String message = "";
        try {
          // If the extra is absent, message becomes null, and the ticker below ends in "null".
          message = intent.getStringExtra("message");

        } catch (Exception e) {
          e.printStackTrace();
        }
        
        Intent i = new Intent(getApplicationContext(), AppActivity.class);
        // Tapping opens AppActivity. Request code 0 with no flags gives every notification the
        // same matching PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);
        Notification.Builder pushNotification = new Notification.Builder(getApplicationContext());
        pushNotification.setContentIntent(pi);
        pushNotification.setSmallIcon(R.drawable.notification_icon);
        pushNotification.setContentTitle(getString(R.string.app_name));
        pushNotification.setContentText(message);
        pushNotification.setTicker(getString(R.string.app_name) + "\n" + message);
        
        try {
          mNotification = pushNotification.build();
          // The notification is removed once the user taps it.
          mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
          mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
          // The id is always R.string.app_name, so a new message replaces the previous
          // notification instead of stacking.
          mNotificationManager.notify(R.string.app_name, mNotification);
          
        } catch (Exception e1) {
          e1.printStackTrace();
        }

      }
    }
    // Release the wake lock provided by the WakefulBroadcastReceiver, whatever the message.
    GcmBroadcastReceiver.completeWakefulIntent(intent);
  }
}
