package jp.cysaria.libs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.cysaria.libs.util.Logs;
import jp.cysaria.libs.util.ServerUtilities;

import org.cocos2dx.cpp.util.Utilities;

/**
 * GCMサービス
 * 
 */
public class GCMService_old {

  public GoogleCloudMessaging mGcm;
  String regId;
  AsyncTask<Void,Void,Void> mRegisterTask;
  TextView mDisplay;
  
  private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String newMessage = intent.getExtras().getString("message");
      mDisplay.append(newMessage + "\n");
    }
  };

    public GCMService_old(final Context context) {
      // Construction fails with NullPointerException when the server URL is null. The name
      // argument does not appear in the exception.
      checkNotNull(Utilities.getServerUrl(), "SERVER_URL");
      checkNotNull("YOUR_GCM_SENDER_ID", "SENDER_ID");
      // These checks throw if the device or the manifest does not support GCM, so construction
      // stops there.
      GCMRegistrar.checkDevice(context);
      GCMRegistrar.checkManifest(context);
      regId = GCMRegistrar.getRegistrationId(context);
      Logs.show( "registrationId:"+regId);
      // An empty id means the device is not registered yet. register only starts the process, so
      // regId keeps the empty value here.
      if (regId.equals("")) {
        // Automatically registers application on startup.
        GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
      } else {
        // Device is already registered on GCM, check server.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
          Logs.show("registrationId already registered:");
        } else {
          Logs.show("registrationId not registered:");
        }
        // Register with the app server, but not in the UI thread.
        mRegisterTask = new AsyncTask<Void, Void, Void>() {

          @Override
          protected Void doInBackground(Void... params) {
            // Server registration is network work, so it runs off the UI thread.
            boolean registered = ServerUtilities.register(context, regId);
            // If registration with the app server failed,
            // unregister the device from GCM.
            if (!registered) {
              Logs.show("registrationId not registered. then unregister");
              // Unregistering keeps the device from staying registered with GCM while the server
              // has no record of it.
              GCMRegistrar.unregister(context);
            } else {
              Logs.show("registrationId registerd");
            }
            return null;
          }

          @Override
          protected void onPostExecute(Void result) {
            // Clears the reference once the task has finished.
            mRegisterTask = null;
          }

        };
        mRegisterTask.execute(null, null, null);
      }
    }
    
    public String getRegId() {
      return this.regId;
    }

    /**
     * Ensures the given reference is not {@code null}.
     *
     * @throws NullPointerException if {@code reference} is {@code null}.
     */
    private void checkNotNull(Object reference, String name) {
      // Only null fails this check; any other value passes.
      if (reference == null) {
        throw new NullPointerException();
      }
    }

}
