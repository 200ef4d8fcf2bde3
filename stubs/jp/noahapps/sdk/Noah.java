/*
 * Stand-in for the Noah ad SDK. The ad service is not rebuilt: connect, commit and GUID answer the
 * activity's listeners at once, and the banner is a plain placeholder view.
 */
package jp.noahapps.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Keeps one static session: connect stores the activity and sets it connected, and commit and
 * setGUID call that activity's listener at once if it implements one. onPause clears the connected
 * flag, which getBanner and getOfferFlag read. getBanner reuses one placeholder view until connect
 * gets a different activity, and closeBanner detaches it from its parent.
 */
public final class Noah {
	public static final int SUCCESS = 900;
	public static final int FAILURE = 901;

	/** What the next commits answer; a test sets FAILURE to see the retry rule. */
	public static int commitResult = SUCCESS;

	private static Activity sActivity = null;
	private static boolean sConnected = false;
	private static String sGuid = null;
	private static TextView sBanner = null;
	private static int sCommits = 0;

	private Noah() {
	}

	public interface OnPurchasedListener { void onPurchased(int result, List<String> receipt); }
	public interface OnBannerViewListener { void onBannerView(int result, View bannerView); }
	public interface On15minutesListener { void on15minutes(); }
	public interface OnRewardViewListener { void onRewardView(int result, View rewardView); }
	public interface OnGetPointListener { void onGetPoint(int result, int point); }
	public interface OnUsePointListener { void onUsedPoint(int result, int point); }
	public interface OnCommittedListener { void onCommit(int result, String actionId); }
	public interface OnConnectedListener { void onConnect(int result); }
	public interface OnGUIDListener { void onGUID(int result); }
	public interface OnDeletedListener { void onDelete(int result); }
	public interface OnBannerListener { void onBanner(int result); }
	public interface OnReviewListener { void onReview(int result); }

	public static void setDebugMode(boolean debug) {
	}

	public static void connect(Activity activity, String appId, String secretKey, int mode) {
		if (sActivity != activity) {
			sBanner = null;
		}
		sActivity = activity;
		sConnected = true;
		if (activity instanceof OnConnectedListener) {
			((OnConnectedListener) activity).onConnect(SUCCESS);
		}
	}

	public static void connect(Activity activity, String appId, String secretKey, int mode, String actionId) {
		connect(activity, appId, secretKey, mode);
		commit(actionId);
	}

	public static boolean isConnect() {
		return sConnected;
	}

	public static void onPause() {
		sConnected = false;
	}

	public static void commit(String actionId) {
		sCommits++;
		if (sActivity instanceof OnCommittedListener) {
			((OnCommittedListener) sActivity).onCommit(commitResult, actionId);
		}
	}

	public static int getCommitCount() {
		return sCommits;
	}

	public static void setGUID(String guid) {
		sGuid = guid;
		if (sActivity instanceof OnGUIDListener) {
			((OnGUIDListener) sActivity).onGUID(SUCCESS);
		}
	}

	public static String getGUID() {
		return sGuid;
	}

	public static void setBannerEffect(int effect) {
	}

	public static View getBanner(int size) {
		if (!sConnected) {
			return null;
		}
		if (sBanner == null) {
			sBanner = new TextView(sActivity);
			sBanner.setText("AD");
			sBanner.setGravity(Gravity.CENTER);
			sBanner.setTextColor(Color.WHITE);
			sBanner.setBackgroundColor(Color.rgb(0, 102, 204));
		}
		return sBanner;
	}

	public static void closeBanner() {
		if (sBanner != null && sBanner.getParent() != null) {
			((ViewGroup) sBanner.getParent()).removeView(sBanner);
		}
	}

	/** Offers are available while connected. */
	public static boolean getOfferFlag() {
		return sConnected;
	}
}
