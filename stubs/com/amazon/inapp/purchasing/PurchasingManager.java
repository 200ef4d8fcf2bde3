/**
 * Stand-in for Amazon In-App Purchasing's PurchasingManager: takes requests, answers the registered
 * observer later on the main thread. It answers unpaid: a purchase fails unless a test called
 * payNextPurchase(); it sells only the items a test added with addItem.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingManager {
	static final String USER_ID = "stub-user";

	private static BasePurchasingObserver observer;
	private static final Map<String, Item> catalog = new HashMap<String, Item>();
	private static boolean payNext = false;

	private PurchasingManager() {
	}

	public static void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		post(new Runnable() {
			public void run() {
				// Sandbox mode is always reported true here; the real SDK reports false outside
				// its tester setup.
				observer.onSdkAvailable(true);
			}
		});
	}

	public static String initiateGetUserIdRequest() {
		final String requestId = UUID.randomUUID().toString();
		post(new Runnable() {
			public void run() {
				// Every user id request succeeds with the fixed USER_ID, while the real service
				// answers with the signed-in customer's id and can fail.
				observer.onGetUserIdResponse(new GetUserIdResponse(requestId, GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER_ID));
			}
		});
		return requestId;
	}

	public static String initiateItemDataRequest(Set<String> skus) {
		final String requestId = UUID.randomUUID().toString();
		final Map<String, Item> items = new HashMap<String, Item>();
		final Set<String> unavailable = new HashSet<String>();
		for (String sku : skus) {
			if (catalog.containsKey(sku)) {
				items.put(sku, catalog.get(sku));
			} else {
				unavailable.add(sku);
			}
		}
		post(new Runnable() {
			public void run() {
				ItemDataResponse.ItemDataRequestStatus status = unavailable.isEmpty() ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
						: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
				observer.onItemDataResponse(new ItemDataResponse(requestId, status, items, unavailable));
			}
		});
		return requestId;
	}

	public static String initiatePurchaseRequest(final String sku) {
		final String requestId = UUID.randomUUID().toString();
		final boolean paid = payNext;
		payNext = false;
		post(new Runnable() {
			public void run() {
				if (paid) {
					observer.onPurchaseResponse(new PurchaseResponse(requestId, USER_ID, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
							new Receipt(sku, UUID.randomUUID().toString())));
				} else {
					observer.onPurchaseResponse(new PurchaseResponse(requestId, USER_ID, PurchaseResponse.PurchaseRequestStatus.FAILED, null));
				}
			}
		});
		return requestId;
	}

	/** Consumable purchases are not reported again, so updates carry no receipts. */
	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		// The offset is ignored and every answer is one complete page, while the real service
		// pages from the given offset.
		final String requestId = UUID.randomUUID().toString();
		post(new Runnable() {
			public void run() {
				observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, USER_ID,
						PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, Collections.<Receipt>emptySet(), Collections.<String>emptySet()));
			}
		});
		return requestId;
	}

	/** Test only: the next purchase request is paid. */
	public static void payNextPurchase() {
		payNext = true;
	}

	/** Test only: the service sells this sku. */
	public static void addItem(String sku, String price) {
		catalog.put(sku, new Item(sku, price));
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
