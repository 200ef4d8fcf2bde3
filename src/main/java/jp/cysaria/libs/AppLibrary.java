/*
 * Exposes device, app and user details through a shared instance, mostly by asking Utilities or
 * android.os.Build for a value, logging it and returning it as a string. The first AppLibrary
 * constructed becomes the shared instance, and getInstance() creates one on demand. setContext()
 * must run before launchUrl(), which starts an activity through the stored context. Several
 * methods return fixed strings. transPackData() serializes a small bean with MessagePack and reads
 * it back.
 */
package jp.cysaria.libs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;
import java.util.Arrays;

import jp.cysaria.libs.util.Logs;

import org.cocos2dx.cpp.util.Utilities;
import org.msgpack.MessagePack;

public class AppLibrary {
  public static AppLibrary m_instance;
  public Context m_context;
  
  public AppLibrary() {
    // Only the first instance ever constructed is stored, and later constructions give separate
    // objects that getInstance() does not return.
    if (m_instance == null) {
      m_instance = this;
    }
  }
  
  public static AppLibrary getInstance() {
    if (m_instance == null) {
      // The constructor stores itself in m_instance, so the new object need not be kept here.
      new AppLibrary();
    }
    return m_instance;
  }

  public void setContext(Context context) {
    this.m_context = context;
  }


  public String registerPushNotification(String gcmProjectNo) {
    Logs.show();
    // Returns an empty string whatever project number is passed.
    return "";
  }

  public String getPushToken() {
    Logs.show();
    return "";
  }

  public static boolean _getKindleFlag() {
    // getKindleFlag() returns "0", so this evaluates to false.
    return getKindleFlag().equals("1");
  }

  public String getCarrierName() {
    String carrierName = Utilities.getCarrierName();
    Logs.show("carrierName:"+carrierName);
    return carrierName;
  }

  public String getAppVersion() {
    String version = Utilities.getVersionName();
    Logs.show("version:"+version);
    return version;
  }

  public String getOsSystemVersion() {
    String version = android.os.Build.VERSION.RELEASE;
    Logs.show("version:"+version);
    return version;
  }

  public String getDeviceModel() {
    String model = android.os.Build.MODEL;
    Logs.show("model:"+model);
    return model;
  }

  public String getSystemNameVersion() {
    StringBuilder sb = new StringBuilder();
    // For example, a release string of "4.4" gives "Android 4.4".
    sb.append("Android ");
    sb.append(getOsSystemVersion());
    String version = sb.toString();
    Logs.show("getSystemNameVersion version:"+version);
    return version;
  }

  public String getPlatform() {
    Logs.show();
    // Which of the two platform names is returned depends only on Utilities.isKindle().
    return (Utilities.isKindle() ? "Kindle" : "Android");
  }

  public String isNetworkConnection() {
    Logs.show();
    // Returns "1" without querying the network state.
    return "1";
  }

  public String getUiid() {
    String uiid = Utilities.getUserId();
    Logs.show("uiid:"+uiid);
    return uiid;
  }

  public String getTimestamp() {
    String timestamp = Utilities.timestamp();
    Logs.show("timestamp:"+timestamp);
    return timestamp;
  }

  public String getHashKey() {
    // Calls getTimestamp(), which also logs it, and hashes the current timestamp through
    // Utilities.userIdHash.
    String hash = Utilities.userIdHash(getTimestamp());
    Logs.show("hash:"+hash);
    return hash;
  }

  public String getHashKey(String uiid, String timestamp) {
    // The hash comes from Utilities.userIdHash applied to the timestamp passed in.
    String hash = Utilities.userIdHash(timestamp);
    Logs.show("hash:"+hash);
    return hash;
  }

  public String getNewUiid() {
    String newuiid = Utilities.getNewUserId();
    Logs.show("newuiid:"+newuiid);
    return newuiid;
  }

  public String getNewHashKey(String uiid, String timestamp) {
    String hash = Utilities.newUserIdHash(timestamp);
    Logs.show("newUserIdHash:"+hash);
    return hash;
  }

  public String launchUrl(String _url) {
    Logs.show();
    Uri uridata = Uri.parse(_url);
    Intent intent = new Intent(Intent.ACTION_VIEW, uridata);
    // Needs setContext() to have been called first. It opens the parsed URI with an ACTION_VIEW
    // intent and returns an empty string.
    m_context.startActivity(intent);
    return "";
  }


  /*
   * MessagePack
   */
  public byte[] transPackData(String hex) {
    JavaBeansEntity src = new JavaBeansEntity();
    src.setStr(hex);
    // The numeric field is always 0.6, and only the string comes from the caller.
    src.setNum(0.6);
    
    MessagePack msgpack = new MessagePack();
    // Registers the bean class so MessagePack can serialize its fields.
    msgpack.register(JavaBeansEntity.class);
    
    // write() replaces this array with the packed bytes. If write throws, the 4096-byte array
    // created here is what gets returned.
    byte[] raw = new byte[4096];
    try {
      raw = msgpack.write(src);
      System.out.println("message pack data length=" + raw.length);
      System.out.println(Arrays.toString(raw));
      // 明示的に型を指定または、リフレクション で取得した型を指定する事で
      // 型が明示されていないデータをオブジェクトに変換する
      JavaBeansEntity dst = msgpack.read(raw, JavaBeansEntity.class);
      // The decoded copy is only printed, and the method returns the packed bytes.
      System.out.println(dst.getNum());
      System.out.println(dst.getStr());
    } catch (IOException e) {
      e.printStackTrace();
    }
    
    return raw;
  }

  private static String getKindleFlag() {
    return "0";
  }
  
  /**
   * Plain bean with a string and a double, read and written through its getters and setters.
   */
  public static class JavaBeansEntity {
    private String str;
    private double num;
    
    public JavaBeansEntity() {
    }
    
    public String getStr() {
      return str;
    }
    
    public double getNum() {
      return num;
    }
    
    public void setStr( String s ) {
      str = s;
    }
    
    public void setNum( double d ) {
      num = d;
    }
    
  }

}
