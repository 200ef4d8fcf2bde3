/*
 * Base Cocos2dx activity that places all screen content inside a container layout next to a banner
 * strip, and drives the Noah library's connection lifecycle. init() installs the base layout,
 * caches the contents frame and adds the banner strip. After that, the setContentView overloads
 * and findViewById work only inside contents, so they depend on init() having run. onResume
 * reconnects to Noah with the action ID and onPause pauses it. onConnect sets the user GUID when
 * the result is 900, and onCommit resends a commit with result 901 up to three times. showBanner
 * places a banner once per resetBanner.
 */
package jp.cysaria.libs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import jp.co.cysaria.abarbarossa.R;
import jp.cysaria.libs.util.Logs;
import jp.noahapps.sdk.Noah;

import org.cocos2dx.cpp.util.Utilities;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 
 * Javaで作られた共通のActivityを基段とする。
 *
 */
public class BaseActivity extends Cocos2dxActivity implements
  Noah.OnPurchasedListener,
  Noah.OnBannerViewListener,
  Noah.On15minutesListener,
  Noah.OnRewardViewListener,
  Noah.OnGetPointListener,
  Noah.OnUsePointListener,
  Noah.OnCommittedListener,
  Noah.OnConnectedListener,
  Noah.OnGUIDListener,
  Noah.OnDeletedListener,
  Noah.OnBannerListener,
  Noah.OnReviewListener
  {
  /**
   * Assigned in init(), and used by setContentView(int) to inflate into contents.
   */
  protected LayoutInflater _Inflater;
  private RelativeLayout base;
  private FrameLayout contents;
  private LinearLayout banner;
  /**
   * Starts true so the first showBanner places a banner. It is then cleared until resetBanner sets
   * it again.
   */
  private boolean isStartBanner = true;
  /**
   * Counts recommits after failures. It is reset to zero on success or once retries are used up.
   */
  private int retry = 0;

  
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void init() {
    // Calls the superclass version because this class's setContentView overloads redirect into
    // contents, which is not found until after this line.
    super.setContentView(R.layout.base);
    _Inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    contents = (FrameLayout) super.findViewById(R.id.contents);
    base = (RelativeLayout) super.findViewById(R.id.base);
    // The strip first sits at the top centre of base. setBannerView later gives it bottom-centre
    // parameters.
    banner = new LinearLayout(getApplicationContext());
    RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    bannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    base.addView(banner, bannerParams);
    Noah.setDebugMode(false);
  }
  
  @Override
  public void onResume() {
    super.onResume();
    connectAndCommit();
  }
  
  @Override
  public void onPause() {
    super.onPause();
    Noah.onPause();
  }
  
  /**
   * {@inheritDoc}
   */
  public void setContentView(int layoutResID) {
    // Clears the previous screen so only the newly inflated layout remains in contents.
    contents.removeAllViews();
    _Inflater.inflate(layoutResID, contents);
  }

  /**
   * {@inheritDoc}
   */
  public void setContentView(View view) {
    contents.removeAllViews();
    contents.addView(view);
  }

  /**
   * {@inheritDoc}
   */
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    contents.removeAllViews();
    contents.addView(view, params);
  }

  /**
   * {@inheritDoc}
   */
  public View findViewById(int id) {
    // Searches only the contents subtree, so views in base outside contents, such as the banner
    // strip, are not found here.
    return contents.findViewById(id);
  }
  
  
  /**
   * These three values are the credentials passed to every Noah.connect call.
   */
  private static final String APP_ID = "YOUR_NOAH_APP_ID";
  private static final String SECRET_KEY = "YOUR_NOAH_SECRET_KEY";
  private static final String ACTION_ID = "YOUR_NOAH_ACTION_ID";
  
  private void setBannerView() {
    Noah.setBannerEffect(401);
    View v = Noah.getBanner(100);
    if (v != null) {
      // Skips the work when this banner view is already attached to the strip, so repeated calls
      // do not re-add it.
      if (v.getParent() != banner) {
        // Raises the banner flag in Utilities, which closeBanner lowers again.
        Utilities.setBannerFlg(true);
        banner.removeAllViews();
        RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Moves the strip to the bottom centre of base, replacing the top alignment set in init().
        bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        banner.setLayoutParams(bannerLayoutParams);
        banner.addView(v);
      }
    }
  }
  
  protected void showOfferView(String user_id) {
  }

  public void closeBanner() {
    Logs.show();
    Noah.closeBanner();
    Utilities.setBannerFlg(false);
  }

  protected void showBanner() {
    // Places the banner only once. Later calls do nothing until resetBanner re-arms the flag.
    if (isStartBanner()) {
      setBannerView();
      isStartBanner = false;
    }
  }

  protected void resetBanner() {
    isStartBanner = true;
  }

  protected boolean isStartBanner() {
    return isStartBanner;
  }

  protected void removeBanner() {
    banner.removeAllViews();
  }
  
  public void setGUID(String user_id) {
    Logs.show("user_id:"+user_id);
    Noah.setGUID(user_id);
  }
  public void connectAndCommit() {
    Logs.show();
    // Pauses an existing connection first, so each connect begins from a paused session.
    if (Noah.isConnect()) Noah.onPause();
    // The five-argument form also passes ACTION_ID, unlike connect().
    Noah.connect(this, APP_ID, SECRET_KEY, 0, ACTION_ID);
  }
  public void connect() {
    Logs.show();
    if (Noah.isConnect()) Noah.onPause();
    Noah.connect(this, APP_ID, SECRET_KEY, 0);
  }


  @Override
  public void onBannerView(int result, View bannerView) {
    Logs.show();
  }

  @Override
  public void onBanner(int result) {
    Logs.show();
  }

  @Override
  public void on15minutes() {
  }

  @Override
  public void onGetPoint(int result, int point) {
  }

  @Override
  public void onUsedPoint(int result, int point) {
  }

  @Override
  public void onCommit(int result, String action_id) {
    Logs.show("result:"+result+", action_id:"+action_id);
    // With repeated 901 results, retry goes 1, 2, 3 with a commit each time, and a fourth 901
    // resets it to 0 without committing. Any 900 also resets it to 0.
    switch (result) {
      case 900:
        // コミット成功
        retry = 0;
        break;
      case 901:
        // コミット失敗時は3回までリトライする
        if (retry < 3) {
          retry++;
          // Resends the commit for the same action ID. Its result comes back through this same
          // callback.
          Noah.commit(action_id);
        } else {
          retry = 0;
        }
        break;
      default:
          break;
    }
  }

  @Override
  public void onDelete(int result) {
  }

  @Override
  public void onPurchased(int result, List<String> receipt) {
  }

  @Override
  public void onGUID(int result) {
    Logs.show("result:"+result);
  }

  @Override
  public void onConnect(int result) {
    Logs.show("result:"+result);
    switch (result) {
      // On result 900 the GUID is set from Utilities.getNewUserId(). Other results only get
      // logged.
      case 900:
        // 接続成功時にユーザーIDを設定する
          setGUID(Utilities.getNewUserId());
        break;
      default:
        break;
    }
  }

  @Override
  public void onRewardView(int arg0, View arg1) {
  }

  @Override
  public void onReview(int arg0) {
  }
  
}
