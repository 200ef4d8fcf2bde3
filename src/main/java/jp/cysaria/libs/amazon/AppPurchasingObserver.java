/*
 * Receives callbacks from the in-app purchasing SDK, persists purchase state and forwards each
 * outcome to one AppPurchasingObserverListener. When the SDK becomes available, the observer
 * requests the user id. A successful user id response stores the id and then requests item data
 * for every MySKU and all purchase updates from the beginning. Purchase responses update
 * PurchaseDataStorage, which keeps JSON records per request id, per purchase token and per sku in
 * SharedPreferences. setListener must be called before any response arrives, because each response
 * handler calls the listener without a null check.
 */
package jp.cysaria.libs.amazon;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.HashSet;
import java.util.Set;

import jp.cysaria.libs.util.Logs;
import jp.cysaria.libs.util.MySKU;

import org.json.JSONException;
import org.json.JSONObject;

/** Amazonの購入サービスの応答を受け、購入データを保存してリスナーに伝える */
public class AppPurchasingObserver extends BasePurchasingObserver {

	private final PurchaseDataStorage purchaseDataStorage;

	private AppPurchasingObserverListener listener;

	public AppPurchasingObserver(Activity activity, PurchaseDataStorage purchaseDataStorage) {
		super(activity);
		this.purchaseDataStorage = purchaseDataStorage;
	}

	public void setListener(AppPurchasingObserverListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSdkAvailable(boolean isSandboxMode) {
		Logs.show("isSandboxMode (" + isSandboxMode + ")");
		// This starts the request chain. The user id response in turn triggers the item data and
		// purchase updates requests.
		PurchasingManager.initiateGetUserIdRequest();
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse response) {
		// Any non-SUCCESSFUL status reports only the request id. Storage stays unchanged and no
		// further requests are sent.
		if (response.getUserIdRequestStatus() != GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
			listener.onGetUserIdResponseFailed(response.getRequestId());
			return;
		}
		String userId = response.getUserId();
		// userChanged is true on the first run, when no id is stored, and whenever the account
		// differs from the stored one. The new id is saved before the listener hears of it.
		boolean userChanged = !userId.equals(purchaseDataStorage.getUserId());
		purchaseDataStorage.setUserId(userId);
		listener.onGetUserIdResponseSuccessful(userId, userChanged);

		// 販売するパックの情報と購入の更新を問い合わせる
		Set<String> skus = new HashSet<String>();
		for (MySKU mySKU : MySKU.values()) {
			skus.add(mySKU.getSku());
		}
		// Both requests go out only after a successful user id response. Their replies arrive
		// later through onItemDataResponse and onPurchaseUpdatesResponse.
		PurchasingManager.initiateItemDataRequest(skus);
		PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
	}

	@Override
	public void onItemDataResponse(ItemDataResponse response) {
		ItemDataResponse.ItemDataRequestStatus status = response.getItemDataRequestStatus();
		Logs.show("requestId (" + response.getRequestId() + ") status (" + status + ")");
		// FAILED stops here. Any other status reports the item data;
		// SUCCESSFUL_WITH_UNAVAILABLE_SKUS first reports the unavailable skus.
		if (status == ItemDataResponse.ItemDataRequestStatus.FAILED) {
			listener.onItemDataResponseFailed(response.getRequestId());
			return;
		}
		if (status == ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS) {
			listener.onItemDataResponseSuccessfulWithUnavailableSkus(response.getUnavailableSkus());
		}
		listener.onItemDataResponseSuccessful(response.getItemData());
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		String requestId = response.getRequestId();
		String userId = response.getUserId();
		PurchaseResponse.PurchaseRequestStatus status = response.getPurchaseRequestStatus();
		Logs.show("requestId (" + requestId + ") status (" + status + ")");
		if (status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
			Receipt receipt = response.getReceipt();
			// Storage is updated before the listener runs, so the listener can already read the
			// RECEIVED state and the incremented have count.
			purchaseDataStorage.setPurchaseReceived(requestId, receipt.getSku(), receipt.getPurchaseToken());
			listener.onPurchaseResponseSuccess(userId, receipt.getSku(), receipt.getPurchaseToken());
			return;
		}
		// 購入できなかった要求は保存しておく必要がない。レシートが無いのでskuは分からない
		purchaseDataStorage.removePurchaseData(requestId);
		if (status == PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED) {
			listener.onPurchaseResponseAlreadyEntitled(userId, null);
		} else if (status == PurchaseResponse.PurchaseRequestStatus.INVALID_SKU) {
			listener.onPurchaseResponseInvalidSKU(userId, null);
		} else {
			// Every other status reports the request id rather than the user id.
			listener.onPurchaseResponseFailed(requestId, null);
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		if (response.getPurchaseUpdatesRequestStatus() != PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL) {
			listener.onPurchaseUpdatesResponseFailed(response.getRequestId());
			return;
		}
		String userId = response.getUserId();
		// Updates are only relayed: receipts and revoked skus go to the listener, and nothing is
		// written to storage here.
		for (Receipt receipt : response.getReceipts()) {
			listener.onPurchaseUpdatesResponseSuccess(userId, receipt.getSku(), receipt.getPurchaseToken());
		}
		for (String revokedSku : response.getRevokedSkus()) {
			listener.onPurchaseUpdatesResponseSuccessRevokedSku(userId, revokedSku);
		}
	}

	/** 要求の状態 */
	public enum RequestState {
		/** 要求を送り、応答を待っている */
		SENT,
		/** 購入の応答を受け取った */
		RECEIVED,
		/** 購入をゲームに反映した */
		FULFILLED
	}

	/** 購入要求の記録 */
	public static class PurchaseData {
		/**
		 * Snapshot assembled by PurchaseDataStorage.getPurchaseData. purchaseTokenFulfilled comes
		 * from the token record, not from the request record.
		 */
		private final RequestState requestState;
		private final String sku;
		private final String purchaseToken;
		private final boolean purchaseTokenFulfilled;

		PurchaseData(RequestState requestState, String sku, String purchaseToken, boolean purchaseTokenFulfilled) {
			this.requestState = requestState;
			this.sku = sku;
			this.purchaseToken = purchaseToken;
			this.purchaseTokenFulfilled = purchaseTokenFulfilled;
		}

		public RequestState getRequestState() {
			return requestState;
		}

		public String getSKU() {
			return sku;
		}

		public String getPurchaseToken() {
			return purchaseToken;
		}

		public boolean isPurchaseTokenFulfilled() {
			return purchaseTokenFulfilled;
		}
	}

	/** パックごとの数: 受け取ってまだ反映していない数と反映した数 */
	public static class SKUData {
		/**
		 * haveQuantity counts received purchases of a sku not yet fulfilled; consumedQuantity
		 * counts fulfilled ones. Fulfilling moves one from have to consumed, so their sum stays
		 * the number of receipts recorded.
		 */
		private final int haveQuantity;
		private final int consumedQuantity;

		SKUData(int haveQuantity, int consumedQuantity) {
			this.haveQuantity = haveQuantity;
			this.consumedQuantity = consumedQuantity;
		}

		public int getHaveQuantity() {
			return haveQuantity;
		}

		public int getConsumedQuantity() {
			return consumedQuantity;
		}
	}

	/** 購入データをSharedPreferencesにJSONで保存する(起動をまたいで残る) */
	public static class PurchaseDataStorage {
		/**
		 * Each key is a prefix plus an id. "request."+requestId holds state, sku and token.
		 * "token."+purchaseToken holds sku and fulfilled. "sku."+sku holds have and consumed. The
		 * user id is stored under its own key.
		 */
		private static final String PREFERENCES_NAME = "AppPurchasingObserver";
		private static final String KEY_USER_ID = "userId";
		private static final String REQUEST = "request.";
		private static final String TOKEN = "token.";
		private static final String SKU = "sku.";

		private final SharedPreferences pref;

		public PurchaseDataStorage(Activity activity) {
			pref = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		}

		public PurchaseData newPurchaseData(String requestId) {
			// This overwrites any record for the same id. JSONObject.put with a null value leaves
			// the key out, so the record holds only the state.
			pref.edit().putString(REQUEST + requestId, requestJson(RequestState.SENT, null, null)).commit();
			return getPurchaseData(requestId);
		}

		public PurchaseData getPurchaseData(String requestId) {
			JSONObject request = read(REQUEST + requestId);
			if (request == null) {
				return null;
			}
			// The null default keeps a missing token as null rather than "", so no token record is
			// looked up for it.
			String token = request.optString("token", null);
			JSONObject tokenData = token == null ? null : read(TOKEN + token);
			boolean fulfilled = tokenData != null && tokenData.optBoolean("fulfilled");
			// valueOf throws IllegalArgumentException if the stored state is missing or is not a
			// RequestState name.
			return new PurchaseData(RequestState.valueOf(request.optString("state")), request.optString("sku", null), token, fulfilled);
		}

		public Set<String> getAllRequestIds() {
			Set<String> requestIds = new HashSet<String>();
			// Every stored key is scanned, and only keys with the request prefix count; token, sku
			// and user id entries are skipped.
			for (String key : pref.getAll().keySet()) {
				if (key.startsWith(REQUEST)) {
					requestIds.add(key.substring(REQUEST.length()));
				}
			}
			return requestIds;
		}

		public boolean isRequestStateSent(String requestId) {
			PurchaseData purchaseData = getPurchaseData(requestId);
			return purchaseData != null && purchaseData.getRequestState() == RequestState.SENT;
		}

		public void setRequestStateFulfilled(String requestId) {
			PurchaseData purchaseData = getPurchaseData(requestId);
			// The stored sku and token are kept and only the state becomes FULFILLED. The token's
			// fulfilled flag is separate and is set by setPurchaseTokenFulfilled.
			pref.edit().putString(REQUEST + requestId,
					requestJson(RequestState.FULFILLED, purchaseData.getSKU(), purchaseData.getPurchaseToken())).commit();
		}

		/** 反映済みにし、そのパックを1つ受け取り済みから反映済みへ移す。2度目は何もしない */
		public void setPurchaseTokenFulfilled(String purchaseToken) {
			JSONObject tokenData = read(TOKEN + purchaseToken);
			// For example, a token whose sku has have 2 and consumed 0 leaves have 1 and consumed
			// 1 after the first call. A second call for that token leaves the counts unchanged.
			if (tokenData == null || tokenData.optBoolean("fulfilled")) {
				return;
			}
			String sku = tokenData.optString("sku");
			SKUData skuData = getSKUData(sku);
			// The token flag and the sku counts go into one editor commit, so they are stored
			// together.
			pref.edit()
					.putString(TOKEN + purchaseToken, tokenJson(sku, true))
					.putString(SKU + sku, skuJson(skuData.getHaveQuantity() - 1, skuData.getConsumedQuantity() + 1))
					.commit();
		}

		public SKUData getSKUData(String sku) {
			JSONObject skuData = read(SKU + sku);
			if (skuData == null) {
				return null;
			}
			// optInt yields 0 for a field that is missing.
			return new SKUData(skuData.optInt("have"), skuData.optInt("consumed"));
		}

		/** 購入の応答を記録し、そのパックの受け取り数を1つ増やす */
		void setPurchaseReceived(String requestId, String sku, String purchaseToken) {
			SKUData skuData = getSKUData(sku);
			// A sku seen for the first time starts from 0 and 0, so its first receipt gives have 1
			// and consumed 0.
			int have = skuData == null ? 0 : skuData.getHaveQuantity();
			int consumed = skuData == null ? 0 : skuData.getConsumedQuantity();
			// All three records go in one commit. The request becomes RECEIVED even if no SENT
			// record existed for it.
			pref.edit()
					.putString(REQUEST + requestId, requestJson(RequestState.RECEIVED, sku, purchaseToken))
					.putString(TOKEN + purchaseToken, tokenJson(sku, false))
					.putString(SKU + sku, skuJson(have + 1, consumed))
					.commit();
		}

		void removePurchaseData(String requestId) {
			pref.edit().remove(REQUEST + requestId).commit();
		}

		String getUserId() {
			return pref.getString(KEY_USER_ID, null);
		}

		void setUserId(String userId) {
			pref.edit().putString(KEY_USER_ID, userId).commit();
		}

		private JSONObject read(String key) {
			String value = pref.getString(key, null);
			if (value == null) {
				return null;
			}
			try {
				return new JSONObject(value);
			} catch (JSONException e) {
				// A stored value that is not valid JSON is rethrown as an unchecked exception
				// rather than skipped.
				throw new RuntimeException(e);
			}
		}

		private static String requestJson(RequestState state, String sku, String purchaseToken) {
			try {
				return new JSONObject().put("state", state.name()).put("sku", sku).put("token", purchaseToken).toString();
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}

		private static String tokenJson(String sku, boolean fulfilled) {
			try {
				return new JSONObject().put("sku", sku).put("fulfilled", fulfilled).toString();
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}

		private static String skuJson(int have, int consumed) {
			try {
				return new JSONObject().put("have", have).put("consumed", consumed).toString();
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
