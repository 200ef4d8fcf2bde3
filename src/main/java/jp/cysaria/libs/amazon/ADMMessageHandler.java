/*
 * Handles Amazon Device Messaging callbacks, which reach this handler through either of the two
 * nested receiver classes. For each incoming message, onMessage compares an MD5 it computes over
 * the extras with the one ADM sent and logs any mismatch. It then shows a notification and
 * rebroadcasts the message and time, using an action and category read from string resources.
 * After ADM registration or unregistration, the registration id goes to ServerHandler. A
 * registration error is only logged.
 */
package jp.cysaria.libs.amazon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.co.cysaria.abarbarossa.R;
import jp.cysaria.libs.util.Logs;

import org.cocos2dx.cpp.AppActivity;

public class ADMMessageHandler extends ADMMessageHandlerBase
{    
    public ADMMessageHandler() 
    {
        // The base class is given this handler's own fully qualified class name.
        super(ADMMessageHandler.class.getName()); 
    }
   
    public ADMMessageHandler(String className) 
    {
        super(className);
    } 

    // This gets executed when a message is received
    @Override
    protected void onMessage(final Intent intent) 
    {
        Logs.show();
        // These keys come from string resources, so they must match the data field names in the
        // pushed JSON message, or the lookups below return null.
        final String msgKey = getString(R.string.json_data_msg_key);
        final String timeKey = getString(R.string.json_data_time_key);
        final String intentAction = getString(R.string.intent_msg_action);

        final Bundle extras = intent.getExtras();
        
        // Calculate the message checksum and verify it has been received intact
        verifyMD5Checksum(extras);
        
        final String msg = extras.getString(msgKey);
        final String time = extras.getString(timeKey);
       

        // Verify the message has the data we are looking for
        if (msg == null || time == null)
        {
        	Logs.show("SampleADMMessageHandler:onMessage Unable to extract message data." +
                    		"Make sure that msgKey and timeKey values match data elements of your JSON message" );
        }

        showNotification(msg);

        // Send the message to the UI
        final String msgCategory = getString(R.string.intent_msg_category);
        // Listeners must filter on both intent_msg_action and intent_msg_category; the message and
        // time are stored under the same keys they were read with.
        final Intent broadCastIntent = new Intent();
        broadCastIntent.setAction(intentAction);
        broadCastIntent.addCategory(msgCategory);
        broadCastIntent.putExtra(msgKey, msg);
        broadCastIntent.putExtra(timeKey, time);
        sendBroadcast(broadCastIntent);
    }

	private void showNotification(final String message)
	{
		final Intent mainIntent = new Intent(this, AppActivity.class); 

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// extras, so no new one is created for each message.
		final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
		notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setTicker(message); 
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setContentText(message);
        notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        notificationBuilder.setWhen(System.currentTimeMillis());
        // Set the notification sound and vibrate
        notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        notificationBuilder.setAutoCancel(true);

        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotification is the older name for building the Notification from the builder's
        // settings.
        final Notification notification = notificationBuilder.getNotification();
        // The resource id of app_name serves as a fixed notification id, so each new message
        // replaces the previous notification instead of adding another.
        notificationManager.notify(R.string.app_name, notification);
	}
    
    // This gets executed when the app successfully registers with ADM
    @Override
    protected void onRegistered(String registrationId) 
    {
    	Logs.show("registered id : " + registrationId);

    	// サーバーに送信
    	final ServerHandler srv = new ServerHandler();
        // The application context is passed, not the service itself, so the context used is not
        // tied to this handler's lifetime.
        srv.registerAppInstance(getApplicationContext(), registrationId);
    }

    // 登録失敗時
    @Override
    protected void onRegistrationError(String registrationId)
    {
    	// Only logged; no retry or server call happens on a registration error.
    	Logs.show("registered id : " + registrationId);
    }

    @Override
    protected void onUnregistered(String registrationId) 
    {
    	Logs.show("registered id : " + registrationId);

        final ServerHandler srv = new ServerHandler();
        // Mirrors onRegistered: the id ADM reports as unregistered is passed to ServerHandler for
        // removal.
        srv.unregisterAppInstance(getApplicationContext(), registrationId);
    }  

    private void verifyMD5Checksum(final Bundle extras)
    {
    	Logs.show();
        /* Make sure the message received has not been corrupted during transport*/
        final String consolidationKey = getString(R.string.json_data_consolidation_key);
        
        // Every extra is read with getString, so the checksum input is a map of key to string
        // value.
        final Set<String> extrasKeySet = extras.keySet();
        final Map<String,String> extrasHashMap = new HashMap<String,String>();
        for (final String key: extrasKeySet)
        {
            // The consolidation key and the checksum itself are not part of the checksum calculation
            if (!key.equals("adm_message_md5") && !key.equals(consolidationKey))
            {
                extrasHashMap.put(key, extras.getString(key));
            }
        }
        
        // The computed MD5 is later compared with the value ADM sent under adm_message_md5.
        final ADMMD5ChecksumCalculator checksumCalculator = new ADMMD5ChecksumCalculator();
        // Calculate the MD5 checksum value
        final String md5 = checksumCalculator.calculateChecksum(extrasHashMap);
        
        Logs.show("onMessage App md5: " + md5);
        
        final String admMd5 = extras.getString("adm_message_md5");
        
        Logs.show("onMessage ADM md5: " + admMd5);
        // 送られてきたMD5と同じものになったかチェック
        if(!admMd5.trim().equals(md5.trim())){
            Logs.show("onMessage MD5 checksum verification failure. Message received with errors");
        }
    }
    
    // Entry point for ADM registration, message and unregistration callbacks
    public static class Receiver extends ADMMessageReceiver 
    {
        public Receiver()
        {
            // Both receiver classes pass ADMMessageHandler.class, so ADM intents delivered to
            // either one are handled by this same handler.
            super(ADMMessageHandler.class);
        }
    }

    public static class MessageAlertReceiver extends ADMMessageReceiver  { 
        public MessageAlertReceiver() { 
            super(ADMMessageHandler.class); 
        } 
    }
}
